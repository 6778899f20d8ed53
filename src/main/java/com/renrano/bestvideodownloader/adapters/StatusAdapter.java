/*
 * Shows status videos as cards with a title and thumbnail, and lets the user open, copy or share
 * each one. Tapping a card, or choosing play from its overflow menu, starts Statusctivity with a
 * map of name, url and position. Before that it hands Statusctivity the same list, so the player
 * can index it by that position. The list sits in a static field that the constructor sets and
 * reverses in place, and every click handler reads it when clicked rather than when bound.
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
import com.renrano.bestvideodownloader.Views.Statusctivity;
import com.renrano.bestvideodownloader.core.FileCopier;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class StatusAdapter extends BaseAdapter {
    /**
     * Each entry maps "Title" and "Path" to strings. The field is static, so building a second
     * adapter replaces the list that earlier instances and their handlers read.
     */
    public static ArrayList<HashMap<String, String>> videos;
    android.support.v7.app.AppCompatActivity activity;

    private TextView titleView;
    private ImageView thumbnail;
    private ImageView moreButton;

    private CardView cardView;

    public StatusAdapter( android.support.v7.app.AppCompatActivity activity, ArrayList<HashMap<String, String>> videos) {
        this.activity = activity;
        this.videos = videos;
        // Reverses the caller's own list, not a copy, so [a, b, c] becomes [c, b, a] for the
        // caller too; passing the same list to a second adapter flips it back.
        Collections.reverse(videos);
    }

    @Override
    public final int getCount() {
        return videos.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so the view fields
        // below always point at the most recently bound row.
        View v = LayoutInflater.from(activity).inflate(R.layout.statusltem, parent, false);
        this.titleView = (TextView) v.findViewById(R.id.custvname);
        this.cardView = (CardView) v.findViewById(R.id.card_view);
        this.thumbnail = (ImageView) v.findViewById(R.id.custimage);
        this.moreButton = (ImageView) v.findViewById(R.id.more);
        this.titleView.setText(videos.get(position).get("Title"));
        this.titleView.setSelected(true);
        // Glide loads the thumbnail from the local file path and shows the play logo until the
        // image is ready.
        Glide.with(this.activity).load(videos.get(position).get("Path")).placeholder(R.drawable.play_logo).into(this.thumbnail);
        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(StatusAdapter.this.activity, Statusctivity.class);
                // Position travels as a string, so "3" must be parsed back by the receiving
                // activity.
                HashMap<String, String> map = new HashMap();
                map.put("name", StatusAdapter.videos.get(position).get("Title"));
                map.put("url", StatusAdapter.videos.get(position).get("Path"));
                map.put("position", "" + position);
                intent.putExtra("map", map);
                // Assigned just before startActivity so Statusctivity sees this list when it
                // starts.
                Statusctivity.videos = StatusAdapter.videos;
                StatusAdapter.this.activity.startActivity(intent);
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The popup is anchored to the tapped overflow button.
                PopupMenu popup = new PopupMenu(StatusAdapter.this.activity, v);
                popup.getMenuInflater().inflate(R.menu.menu_statusvideoplay, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    @SuppressLint({"SetTextI18n", "DefaultLocale", "ResourceAsColor"})
                    public final boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.item_delete:
                                // this entry copies the status video into the download folder
                                String mainpath = StatusAdapter.videos.get(position).get("Path");
                                Toast.makeText(StatusAdapter.this.activity, "Download Video", Toast.LENGTH_SHORT).show();
                                File file1 = new File(mainpath);
                                // The copy keeps the source file name, so "/dir/a.mp4" goes to
                                // folderPath + "/a.mp4".
                                String destPath = VideoListFragment.folderPath + "/" + file1.getName();

                                try {
                                    // The copy runs synchronously on the UI thread, and the first
                                    // toast has already shown by the time it starts; an
                                    // IOException shows the failure toast instead of the completed
                                    // one.
                                    FileCopier.copy(file1, new File(destPath));
                                    Toast.makeText(StatusAdapter.this.activity, "Download Completed", Toast.LENGTH_SHORT).show();


                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(StatusAdapter.this.activity, "Failed to Download", Toast.LENGTH_SHORT).show();

                                }


                                break;
                            // Builds the same intent as a card tap.
                            case R.id.item_play:
                                intent = new Intent(StatusAdapter.this.activity, Statusctivity.class);
                                HashMap<String, String> map = new HashMap();
                                map.put("name", StatusAdapter.videos.get(position).get("Title"));
                                map.put("url", StatusAdapter.videos.get(position).get("Path"));
                                map.put("position", "" + position);
                                intent.putExtra("map", map);
                                Statusctivity.videos = StatusAdapter.videos;
                                StatusAdapter.this.activity.startActivity(intent);
                                break;
                            case R.id.item_share:
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                Uri videoUri = Uri.fromFile(new File(StatusAdapter.videos.get(position).get("Path")));
                                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                StatusAdapter.this.activity.startActivity(Intent.createChooser(intent, "Share Video..!!"));
                                break;
                            default:
                                // Returning false for any other id leaves the click unconsumed.
                                return false;
                        }
                        return true;
                    }

                });

                popup.show();

            }
        });

        return v;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the entry map itself; the item id below is just the position.
        return videos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
