/*
 * Shows downloaded images in a swipeable pager. Each item is a map whose "Title" key fills the
 * toolbar title and whose "Path" key locates the file. For each page, instantiateItem inflates a
 * layout, loads the image from the path and wires a toolbar. Its back arrow finishes the host
 * activity, so the context must be an Activity. Its share item sends the file to a chooser, and
 * its property item opens a dialog with the name, path and last-modified date.
 */
package com.renrano.bestvideodownloader.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // Each page gets its own inflated layout with its own toolbar, so every page carries its
        // own menu and listeners for its position.
        View imageLayout = inflater.inflate(R.layout.activmages, view, false);
        assert imageLayout != null;


        ImageView imageView = imageLayout.findViewById(R.id.imgView);
        final Toolbar toolbar = imageLayout.findViewById(R.id.toolbar);


        // The cast fails with ClassCastException if the adapter was built with a context that is
        // not an Activity.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        // The two items handled below must be defined in this menu resource.
        toolbar.inflateMenu(R.menu.menuddd_play);
        toolbar.setTitle(items.get(position).get("Title"));
        // The toolbar is marked selected; the title is set from the same "Title" value that the
        // dialog later shows.
        toolbar.setSelected(true);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    // The "Path" value is wrapped as a file Uri and sent with an image MIME type
                    // through a system chooser.
                    case R.id.item_share:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        File file1 = new File(items.get(position).get("Path"));
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file1));
                        context.startActivity(Intent.createChooser(intent, "Share Image..!!"));
                        return true;
                    case R.id.item_property:
                        TextView filename, location, date;
                        // A failure to open the path is caught and ignored, so the details dialog
                        // still opens for files the retriever cannot read.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(items.get(position).get("Path"));
                        } catch (Exception e) {
                        }
                        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        try {
                            // Any error from release is also ignored, so cleanup never stops the
                            // dialog from showing.
                            retriever.release();
                        } catch (Exception e) {
                        }
                        // The dialog shows three fields: the title, the full path and the file's
                        // last-modified time.
                        Dialog customDialog = new Dialog(context, R.style.mydialogstyle);
                        customDialog.setContentView(R.layout.imagepopup);
                        customDialog.setTitle(Html.fromHtml("<font color='#5F03F4'>Details</font>"));
                        filename = customDialog.findViewById(R.id.filename);
                        location = customDialog.findViewById(R.id.location);
                        date = customDialog.findViewById(R.id.date);

                        filename.setText(items.get(position).get("Title"));
                        location.setText(items.get(position).get("Path"));
                        File file = new File(items.get(position).get("Path"));

                        // File.lastModified returns 0 when the file is missing, so a deleted file
                        // shows the start of the epoch in the device's time zone.
                        date.setText("" + new Date(file.lastModified()).toString());
                        customDialog.show();
                        return true;
                }

                // Menu items other than share and property are left for other handlers.
                return false;
            }
        });

        // The raw path string is parsed as a Uri to load the image into the page.
        imageView.setImageURI(Uri.parse(items.get(position).get("Path")));
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
