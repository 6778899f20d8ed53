/*
 * Shows one image full screen from the intent extra "map", a HashMap. Its "name" entry becomes the
 * toolbar title, and its "url" entry is used as a file path. The toolbar menu offers share, which
 * sends the file through an ACTION_SEND chooser, and property, which opens a Details dialog with
 * the name, the path and the file's last-modified time. Both menu actions use the title and url
 * captured once in onCreate.
 */
package com.renrano.bestvideodownloader.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class DownagesActivity extends Activity {

    Toolbar toolbar;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activmages);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menuddd_play);
        Intent intent = getIntent();

        // Callers must pass a "map" extra holding a HashMap. Without it, the cast yields null and
        // get throws. A missing key only gives a null title or url.
        final String title = (String) ((HashMap) intent.getSerializableExtra("map")).get("name");
        final String url = (String) ((HashMap) intent.getSerializableExtra("map")).get("url");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_share:
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        File file = new File(url);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(Intent.createChooser(shareIntent, "Share Image..!!"));
                        return true;

                    case R.id.item_property:
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                        Dialog dialog;
                        TextView filename;
                        TextView location;
                        TextView date;
                        // Any setDataSource failure is swallowed, so a path the retriever cannot
                        // open still leads on to the dialog below.
                        try {
                            retriever.setDataSource(url);
                        } catch (Exception ignored) {
                        }
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        // release frees the retriever's native resources. A failure there is
                        // ignored as well.
                        try {
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                        dialog = new Dialog(DownagesActivity.this, R.style.mydialogstyle);
                        dialog.setContentView(R.layout.imagepopup);
                        dialog.setTitle(Html.fromHtml("<font color='#5F03F4'>Details</font>"));
                        filename = dialog.findViewById(R.id.filename);
                        location = dialog.findViewById(R.id.location);
                        date = dialog.findViewById(R.id.date);
                        filename.setText(title);
                        location.setText(url);
                        file = new File(url);
                        // File.lastModified returns 0 for a missing or unreadable file, so the
                        // dialog then shows the epoch start time in the device's zone.
                        date.setText("" + new Date(file.lastModified()).toString());

                        dialog.show();
                        return true;

                    default:
                        // Returning false reports any other menu item as not handled.
                        return false;
                }
            }
        });

        imageView = findViewById(R.id.imgView);

        toolbar.setTitle(title);

        // Uri.parse on a path with no scheme gives a URI without a scheme, which ImageView loads
        // as a file path.
        imageView.setImageURI(Uri.parse(url));

    }
}
