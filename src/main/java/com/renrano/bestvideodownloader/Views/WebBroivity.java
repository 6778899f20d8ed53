/*
 * Shows a web page in a WebView and starts downloads from it in two ways. Download links the page
 * hands over go to the DownloadBinder, which comes from binding DownloadService in onCreate and is
 * released in onDestroy. The download button runs FormatFetchTask on the address kept in
 * currentUrl. onFormatsLoaded then lets the user pick one format, which is enqueued under
 * folderPath with the typed name. Both paths refuse to start while the file name field is empty.
 */
package com.renrano.bestvideodownloader.Views;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrano.bestvideodownloader.Download.DownloadBinder;
import com.renrano.bestvideodownloader.Download.DownloadService;
import com.renrano.bestvideodownloader.NestedScrollWebView;
import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.fetch.FormatFetchTask;
import com.renrano.bestvideodownloader.fragments.DownloadsFragment;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;
import com.renrano.bestvideodownloader.listener.FormatsListener;
import com.renrano.bestvideodownloader.model.VideoFormat;

import java.util.ArrayList;

/**
 * Browser for the page in the "url" extra. The download button lists the page's formats; a file
 * the page hands over as a download goes to DownloadService.
 */
public class WebBroivity extends AppCompatActivity implements FormatsListener {

    /**
     * The page shown, set as each page starts loading.
     */
    public static String currentUrl;
    /**
     * The name, without ".mp4", that downloads are saved under.
     */
    public static EditText fileNameField;

    private NestedScrollWebView webView;
    /**
     * Stays null until onServiceConnected runs; binding is asynchronous, so it is set some time
     * after onCreate returns.
     */
    private DownloadBinder downloadBinder;

    /**
     * Only records the binder; a disconnect leaves downloadBinder as it was.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_broivity);

        webView = findViewById(R.id.web_view);
        fileNameField = findViewById(R.id.file_name);
        Button downloadButton = findViewById(R.id.download_button);

        // BIND_AUTO_CREATE creates the service if it is not running, and the service's onBind
        // gives its notifier this service before returning the binder.
        bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Static, so other screens can read the last page this activity began loading.
                currentUrl = url;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The name field is checked even though startDownload gets only the url; an empty
                // field shows a toast and drops the download.
                if (fileNameField.getText().toString().isEmpty()) {
                    Toast.makeText(WebBroivity.this, "Enter a file name", Toast.LENGTH_SHORT).show();
                    return;
                }
                downloadBinder.startDownload(url);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task for each click, with this activity as the listener that receives
                // the formats.
                FormatFetchTask task = new FormatFetchTask();
                task.callback = WebBroivity.this;
                task.execute(currentUrl);
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onFormatsLoaded(final ArrayList<VideoFormat> formats) {
        // Labels are built in list order, so the dialog's which index picks the same entry from
        // formats.
        String[] labels = new String[formats.size()];
        for (int i = 0; i < formats.size(); i++) {
            labels[i] = formats.get(i).label;
        }
        new AlertDialog.Builder(this)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is read when an item is picked, not when the dialog opened, so
                        // edits made in between count.
                        String name = fileNameField.getText().toString();
                        if (name.isEmpty()) {
                            Toast.makeText(WebBroivity.this, "Enter a file name", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Example: folderPath F and name clip give F/clip.mp4; the extension is
                        // always added, so a typed clip.mp4 becomes clip.mp4.mp4.
                        String path = VideoListFragment.folderPath + "/" + name + ".mp4";
                        MyApddddlication.fetch.enqueue(formats.get(which).url, path, DownloadsFragment.videoListKey);
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Matches the bind in onCreate; without it the activity leaks its service connection.
        unbindService(connection);
        super.onDestroy();
    }
}
