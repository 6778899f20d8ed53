/*
 * Lists status images in a grid or list with a Glide thumbnail, a title and an overflow menu per
 * row. The constructor stores the given list in a static field and reverses it in place, so the
 * caller's list, the adapter and any other reader of StatusListAdapter.items all see the same
 * reversed order. Tapping a card or choosing view sets ImagageAct's static start position and
 * launches ImagageAct. The menu can also share the file or copy it into VideoListFragment's folder
 * path.
 */
package com.renrano.bestvideodownloader.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.ImagageAct;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;
import com.renrano.bestvideodownloader.core.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class StatusListAdapter extends BaseAdapter {

    /**
     * This field is static, so building a new adapter replaces the list seen through every
     * existing instance.
     */
    public static ArrayList<HashMap<String, String>> items;
    android.support.v7.app.AppCompatActivity activity;
    /**
     * These view fields are overwritten on every getView call. The listeners do not read them;
     * they use only the captured position.
     */
    private TextView title;
    private CardView cardView;
    private ImageView thumbView;
    private ImageView moreButton;

    public StatusListAdapter(android.support.v7.app.AppCompatActivity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        StatusListAdapter.items = items;
        // The reversal changes the caller's list itself: [a, b, c] becomes [c, b, a]. Passing the
        // same list to a second adapter restores the original order.
        Collections.reverse(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated each time instead of reusing the passed-in view.
        view = LayoutInflater.from(activity).inflate(R.layout.statusltem, viewGroup, false);
        title = (TextView) view.findViewById(R.id.custvname);
        cardView = view.findViewById(R.id.card_view);
        thumbView = (ImageView) view.findViewById(R.id.custimage);
        moreButton = view.findViewById(R.id.more);
        title.setText(items.get(position).get("Title"));
        // Selecting the title lets a marquee-styled TextView scroll a long name.
        title.setSelected(true);

        // Glide loads the thumbnail asynchronously from the file path and shows play_logo until it
        // is ready.
        Glide.with(activity).load(items.get(position).get("Path")).placeholder(R.drawable.play_logo).into(thumbView);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is an index into the reversed list, and it is set in a static field
                // before the activity starts.
                ImagageAct.startPosition = position;
                Intent intent = new Intent(activity, ImagageAct.class);
                activity.startActivity(intent);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, view);
                popup.getMenuInflater().inflate(R.menu.meaaanu_statusimageplay, popup.getMenu());
                // The lint suppressions cover text, locale and colour warnings, though none of
                // those calls appears in this handler.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @SuppressLint({"SetTextI18n", "DefaultLocale", "ResourceAsColor"})
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            // This case has the same effect as tapping the card: set the static
                            // start position, then open ImagageAct.
                            case R.id.item_view:
                                ImagageAct.startPosition = position;
                                Intent intent = new Intent(activity, ImagageAct.class);
                                activity.startActivity(intent);
                                return true;

                            case R.id.item_share:
                                Intent intent2 = new Intent(Intent.ACTION_SEND);
                                intent2.setType("image/*");
                                // The path is wrapped as a file Uri and offered to other apps
                                // through a chooser with an image MIME type.
                                File file1 = new File(items.get(position).get("Path"));
                                intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file1));
                                activity.startActivity(Intent.createChooser(intent2, "Share Video..!!"));
                                return true;


                            // copies the status image into the app's download folder
                            case R.id.item_delete:
                                // This toast is shown before the copy, whatever the outcome.
                                Toast.makeText(activity, "Download Image", Toast.LENGTH_SHORT).show();

                                // Unlike the pager version, there is no empty-string prefix, so a
                                // missing "Path" makes the File constructor throw
                                // NullPointerException.
                                String sourcepath = items.get(position).get("Path");
                                File source = new File(sourcepath);
                                // The target keeps only the source file name, so two statuses with
                                // the same name are copied to one destination.
                                String destpath = VideoListFragment.folderPath + "/" + source.getName();
                                File target = new File(destpath);
                                try {
                                    // An IOException is caught and shown as a failure toast, and
                                    // the item still counts as handled.
                                    FileCopier.copy(source, target);
                                    Toast.makeText(activity, "Download Completed", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();

                                    Toast.makeText(activity, "Failed to Download", Toast.LENGTH_SHORT).show();
                                }
                                return true;


                        }
                        // Any other menu id is left unhandled.
                        return false;
                    }
                });
                popup.show();
            }
        });

        return view;
    }
}
