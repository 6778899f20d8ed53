/*
 * Shows status videos in a RecyclerView, one row per map that holds a "Title" and a "Path", with a
 * Glide thumbnail and a popup menu on each row. The constructor reverses the caller's list in
 * place and keeps it in a static field. Tapping a row or choosing play hands that same list to
 * Statusctivity through its static field, then starts it with a map of name, url and position. The
 * menu can also copy the file into VideoListFragment's folder or send it through a share chooser.
 */
package com.renrano.bestvideodownloader.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.Statusctivity;
import com.renrano.bestvideodownloader.core.FileCopier;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class StatusListAdapter3 extends RecyclerView.Adapter {

    /**
     * Static, so each new adapter replaces it; it holds the caller's list object itself, and
     * Statusctivity is given the same reference.
     */
    public static ArrayList<HashMap<String, String>> videoList;

    AppCompatActivity activity;

    public StatusListAdapter3(AppCompatActivity activity, ArrayList<HashMap<String, String>> videos) {

        this.activity = activity;

        videoList = videos;

        // Reverses in place, so the caller's list changes too and position 0 shows its last entry;
        // for example [a, b, c] becomes [c, b, a].
        Collections.reverse(videoList);

    }

    @Override
    public final int getItemCount() {

        return videoList.size();

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The row is inflated without attaching it to the parent (false), because RecyclerView
        // attaches rows itself.
        return new StatusViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.statusltem, viewGroup, false));

    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {

        StatusViewHolder statusViewHolder = (StatusViewHolder) viewHolder;

        statusViewHolder.titleView.setText(videoList.get(i).get("Title"));

        // Glide loads the thumbnail from the file path, and play_logo shows until it is ready.
        Glide.with(this.activity).load(videoList.get(i).get("Path")).placeholder(R.drawable.play_logo).into(statusViewHolder.thumbnailView);

        // Listeners are set again on every bind, replacing those left from the position this
        // recycled holder showed before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                Intent intent = new Intent(activity, Statusctivity.class);

                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("name", videoList.get(i).get("Title"));

                hashMap.put("url", videoList.get(i).get("Path"));

                // The position travels as a string built by concatenation, so position 3 is sent
                // as "3".
                hashMap.put("position", "" + i);

                intent.putExtra("map", hashMap);

                // The list is passed by assigning the static field rather than as an extra, so
                // this must happen before startActivity.
                Statusctivity.videos = videoList;

                activity.startActivity(intent);

            }

        });

        ((StatusViewHolder) viewHolder).moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                PopupMenu popupMenu = new PopupMenu(activity, ((StatusViewHolder) viewHolder).moreButton);

                popupMenu.inflate(R.menu.menu_statusvideoplay);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    @SuppressLint({"SetTextI18n", "DefaultLocale", "ResourceAsColor"})
                    public final boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {

                            // This entry saves a copy of the status video into the app's folder
                            case R.id.item_delete:

                                Toast.makeText(activity, "Download Video", Toast.LENGTH_SHORT).show();

                                String sourcePath = videoList.get(i).get("Path");

                                File file = new File(sourcePath);

                                // The copy keeps the source's file name inside
                                // VideoListFragment.folderPath; for example a source ending in
                                // /abc.mp4 goes to folderPath + "/abc.mp4".
                                String destPath = VideoListFragment.folderPath + "/" + file.getName();

                                File target = new File(destPath);

                                try {

                                    // If the copy throws, only the failure toast shows, and the
                                    // case still returns true.
                                    FileCopier.copy(file, target);

                                    Toast.makeText(activity, "Download Completed", Toast.LENGTH_SHORT).show();

                                } catch (IOException e) {

                                    e.printStackTrace();

                                    Toast.makeText(activity, "Failed to Download", Toast.LENGTH_SHORT).show();

                                }

                                return true;

                            // Same launch as tapping the row.
                            case R.id.item_play:

                                Intent intent = new Intent(activity, Statusctivity.class);

                                HashMap<String, String> hashMap = new HashMap<>();

                                hashMap.put("name", videoList.get(i).get("Title"));

                                hashMap.put("url", videoList.get(i).get("Path"));

                                hashMap.put("position", "" + i);

                                intent.putExtra("map", hashMap);

                                Statusctivity.videos = videoList;

                                activity.startActivity(intent);

                                return true;

                            case R.id.item_share:

                                Intent intent2 = new Intent(Intent.ACTION_SEND);

                                intent2.setType("video/*");

                                File file3 = new File(videoList.get(i).get("Path"));

                                intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file3));

                                activity.startActivity(Intent.createChooser(intent2, "Share Video..!!"));

                                return true;
                        }
                        // Ids not handled above return false, so the click is not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Looks up the row's title, thumbnail and more-button views once, so each bind can set them
     * directly.
     */
    public final class StatusViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ImageView thumbnailView;

        ImageView moreButton;

        public StatusViewHolder(View view) {

            super(view);

            this.titleView = (TextView) view.findViewById(R.id.custvname);

            this.thumbnailView = (ImageView) view.findViewById(R.id.custimage);

            this.moreButton = (ImageView) view.findViewById(R.id.more);

        }

    }
}
