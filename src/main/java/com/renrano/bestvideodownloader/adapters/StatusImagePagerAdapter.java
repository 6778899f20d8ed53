/*
 * Pages through status images, one inflated page per map whose "Title" key labels the toolbar and
 * whose "Path" key locates the file. The toolbar's back arrow finishes the host activity. Its
 * share item sends the file through a chooser, and the item with id item_delete copies the file
 * into VideoListFragment's static folder path. The copy result is reported with a toast.
 */
package com.renrano.bestvideodownloader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;
import com.renrano.bestvideodownloader.core.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class StatusImagePagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;

    public StatusImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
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

        // This reuses the image page layout, with a different menu inflated below.
        View imageLayout = inflater.inflate(R.layout.activmages, view, false);
        assert imageLayout != null;


        ImageView imageView = imageLayout.findViewById(R.id.imgView);
        final Toolbar toolbar = imageLayout.findViewById(R.id.toolbar);


        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        // This menu must contain item_share and item_delete, the only two ids handled here.
        toolbar.inflateMenu(R.menu.statudddsimageplay);
        toolbar.setTitle(items.get(position).get("Title"));
        toolbar.setSelected(true);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    // The path is wrapped as a file Uri and offered to other apps through a
                    // chooser.
                    case R.id.item_share:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        File file1 = new File(items.get(position).get("Path"));
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file1));
                        context.startActivity(Intent.createChooser(intent, "Share Image..!!"));
                        return true;


                    // copies the status image into the app's download folder
                    case R.id.item_delete:
                    // This toast appears before the copy begins, so it shows even when the copy
                    // later fails.
                    Toast.makeText(context, "Download Image", Toast.LENGTH_SHORT).show();

                    // The empty-string prefix turns a missing "Path" into the string "null", so a
                    // missing entry fails during the copy instead of in the File constructor.
                    String sourcepath = "" + items.get(position).get("Path");
                    File source = new File(sourcepath);
                    // Only the file name is kept. For example, a source path ending in /a.jpg
                    // becomes folderPath + "/a.jpg", so any two sources with the same name map to
                    // the same target.
                    String destpath = VideoListFragment.folderPath + "/" + source.getName();
                    File target = new File(destpath);
                    try {
                        // An IOException is reported with a failure toast and leaves the menu
                        // click handled.
                        FileCopier.copy(source, target);
                        Toast.makeText(context, "Download Completed", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();

                        Toast.makeText(context, "Failed to Download", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                // Ids other than share and item_delete are not consumed.
                return false;
            }
        });

        imageView.setImageURI(Uri.parse(items.get(position).get("Path")));
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
