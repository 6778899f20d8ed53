/*
 * Shows the download queue in a RecyclerView through DownloadAdapter, fed from the static
 * MyApddddlication.fetch object. onCreate requests the list under videoListKey. Its callback sorts
 * the list, shows or hides the empty layout and adds each download to the adapter, while progress
 * updates reach the adapter through onProgress. The DownloadActionListener methods pass a download
 * id on to fetch. onBackPressed requests the list again and inserts each item, and onDestroy
 * passes app.fetchListener to fetch.b.
 */
package com.renrano.bestvideodownloader.Views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.DownloadActionListener;
import com.renrano.bestvideodownloader.adapters.DownloadAdapter;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownlstsActivity extends AppCompatActivity implements MyApddddlication.ProgressListener, DownloadActionListener {

    /**
     * A fixed int derived from the string's hashCode. Both list requests pass it as their key.
     */
    public static final int videoListKey = "videoList".hashCode();
    private MyApddddlication app;
    DownloadAdapter adapter;
    public ArrayList downloads;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Button browseButton;
    LinearLayout emptyLayout;

    @Override
    public void onProgress(Download download, long eta, long speed) {
        // Forwards each update to the adapter, which is created in onCreate before this activity
        // is registered as the progress listener.
        adapter.updateProgress(download, eta, speed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activload_progress);
        toolbar = findViewById(R.id.toolbar);

        recyclerView = findViewById(R.id.recyclerView);
        emptyLayout = findViewById(R.id.linear_dVideo_progress);
        browseButton = findViewById(R.id.browseButton);


        getDelegate().setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().show();


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // A new MyApddddlication instance is made here, and this activity is stored as its
        // progressListener. Its fetchListener is the one given to fetch below and in onDestroy.
        app = new MyApddddlication();
        app.progressListener = this;

        // The callback's a receives the result as a raw List and hands it to showDownloads. The
        // returned object is then given app.fetchListener.
        MyApddddlication.fetch.a(videoListKey, new k() {
            @Override
            public void a(Object result) {
                List list = (List) result;
                showDownloads(DownlstsActivity.this, list);
            }

        }).a(app.fetchListener);


        SharedPreferences pref = getSharedPreferences("defaultprocess", MODE_PRIVATE);
        // An unset "defaultprocessitem" reads as 1. The first visit stores 2, so later visits find
        // 2 and write nothing.
        int defaultProcessItem = pref.getInt("defaultprocessitem", 1);
        if (defaultProcessItem == 1) {

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("defaultprocessitem", 2);
            editor.apply();
        }
    }

    /**
     * Copies list before sorting, so the caller's list keeps its order. Items are added to
     * downloadActivity.adapter, while the empty view and button belong to this activity, so
     * callers pass this, as onCreate does.
     */
    public final void showDownloads(final DownlstsActivity downloadActivity, final List list) {
        downloads = new ArrayList<>(list);

        // Orders downloads in ascending order of n(). Collections.sort is stable, so items with
        // equal values keep their incoming order.
        Collections.sort(downloads, new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1) {
                if (((Download) arg0).n() > ((Download) arg1).n()) {
                    return 1;
                } else if (((Download) arg0).n() == ((Download) arg1).n()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });


        // An empty list shows emptyLayout, and one or more downloads hide it.
        if (downloads.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Every element must be a Download, since the raw list is cast both here and in the
        // comparator. Any other type throws ClassCastException.
        for (Download download : (ArrayList<Download>) downloads) {
            downloadActivity.adapter.addDownload(download);
        }

        // Set again on each showDownloads call, replacing the previous listener. Tapping it opens
        // DowdeoActivity.
        browseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intentToGoDownloadedVideo = new Intent(DownlstsActivity.this, DowdeoActivity.class);
                startActivity(intentToGoDownloadedVideo);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApddddlication.fetch.b(app.fetchListener);
    }

    /**
     * Each of these four actions passes the id unchanged to a different fetch method and keeps no
     * state here.
     */
    @Override
    public final void pauseDownload(int id) {
        MyApddddlication.fetch.a(id);
    }

    @Override
    public final void resumeDownload(int id) {
        MyApddddlication.fetch.b(id);
    }

    @Override
    public final void removeDownload(int id) {
        MyApddddlication.fetch.e(id);
    }

    @Override
    public final void retryDownload(int id) {
        MyApddddlication.fetch.f(id);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the activity is already finishing when the list
        // request below is made.
        super.onBackPressed();
        MyApddddlication.fetch.a(videoListKey, new k() {
            @Override
            public void a(Object result) {
                List list = (List) result;
                downloads = new ArrayList<>(list);
                Collections.sort(downloads, new Comparator<Object>() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        if (((Download) arg0).n() > ((Download) arg1).n()) {
                            return 1;
                        } else if (((Download) arg0).n() == ((Download) arg1).n()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });


                if (downloads.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                for (Download download : (ArrayList<Download>) downloads) {
                    // This pass uses insertDownload, where showDownloads uses addDownload. The
                    // sort and the empty-view toggle are the same as in showDownloads.
                    adapter.insertDownload(download);
                }
            }

        }).b(app.fetchListener);

    }
}
