/*
 * Shows one image full screen and offers two toolbar actions on it: copying the file into the
 * app's download folder, and sharing it through a chooser. The name and location come from a
 * HashMap passed in the launching Intent under "map". They are read once in onCreate and captured
 * by the menu listener, so the title, the copy and the share all act on the same file.
 */
package com.renrano.bestvideodownloader.Views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;
import com.renrano.bestvideodownloader.core.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ImagesActivity extends Activity {
    ImageView imageView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activmages);


        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener((View v) -> onBackPressed());
        toolbar.inflateMenu(R.menu.statudddsimageplay);
        Intent intent = getIntent();
        // The Intent must carry a HashMap extra under "map" with String values at "name" and
        // "url". If the extra is missing, these casts and lookups fail before any view is filled.
        String filename = (String) ((HashMap) intent.getSerializableExtra("map")).get("name");
        String fileUrl = (String) ((HashMap) intent.getSerializableExtra("map")).get("url");
        toolbar.setTitle(filename);
        toolbar.setSelected(true);
        toolbar.setOnMenuItemClickListener((MenuItem item) -> {
            switch (item.getItemId()) {
                case R.id.item_delete:
                    // The item_delete entry performs the copy, synchronously inside this listener,
                    // between the two toasts.
                    Toast.makeText(ImagesActivity.this, "Download Image", Toast.LENGTH_SHORT).show();
                    String sourceLocation = "" + fileUrl;
                    // The copy keeps the source's own file name. A url of /sdcard/x/cat.jpg
                    // becomes VideoListFragment.folderPath followed by /cat.jpg, so copying the
                    // same image twice targets the same path.
                    String targetLocation = VideoListFragment.folderPath + "/"+new File(sourceLocation).getName();
                    try {

                        File inputfile = new File(sourceLocation);
                        File outputfile = new File(targetLocation);
                        // An IOException from the copy is caught and reported by toast, and the
                        // menu item still counts as handled.
                        FileCopier.copy(inputfile, outputfile);
                        Toast.makeText(ImagesActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ImagesActivity.this, "Failed to Download", Toast.LENGTH_SHORT).show();
                    }
                    return true;

                case R.id.item_share:
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    final File photoFile = new File(fileUrl);
                    // The share sends a file URI built from the same url string, with a generic
                    // image MIME type.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
                    startActivity(Intent.createChooser(shareIntent, "Share Image..!!"));
                    return true;

                default:
                    return false;
            }
        });

        imageView = (ImageView) findViewById(R.id.imgView);
        // fileUrl is parsed as a URI here but used as a plain file path by both actions, so it
        // must work both ways.
        imageView.setImageURI(Uri.parse(fileUrl));
    }
}
