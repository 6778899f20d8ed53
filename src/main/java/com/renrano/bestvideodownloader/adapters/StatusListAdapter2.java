/*
 * Shows a list of videos with a title and a size line, and gives each row an overflow menu to
 * copy, play or share the file. Unlike the card adapter, the row body has no click listener; only
 * the menu acts. Each handler reads the static list when the item is chosen. The list keeps the
 * order the caller passed in. Play hands that list to Statusctivity along with a map of name, url
 * and position.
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

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.Statusctivity;
import com.renrano.bestvideodownloader.core.FileCopier;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class StatusListAdapter2 extends BaseAdapter {
    /**
     * Static and separate from StatusAdapter's list. Each entry is read for "song", "size",
     * "Title" and "Path", and the constructor replaces whatever an earlier instance stored.
     */
    public static ArrayList<HashMap<String, String>> videos;
    android.support.v7.app.AppCompatActivity activity;

    private TextView titleView;
    private TextView sizeView;
    private ImageView thumbnail;
    private ImageView moreButton;

    private CardView cardView;

    public StatusListAdapter2( android.support.v7.app.AppCompatActivity activity, ArrayList<HashMap<String, String>> videos) {
        this.activity = activity;
        // No reversal here, so rows keep the caller's order.
        this.videos = videos;
    }

    @Override
    public final int getCount() {
        return videos.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView, so the view fields only ever
        // hold the last bound row.
        View v = LayoutInflater.from(activity).inflate(R.layout.statuslist_item1, parent, false);
        this.titleView = (TextView) v.findViewById(R.id.custvname);
        this.sizeView = (TextView) v.findViewById(R.id.vide_size);
        this.cardView = (CardView) v.findViewById(R.id.card_view);
        this.thumbnail = (ImageView) v.findViewById(R.id.custimage);
        this.moreButton = (ImageView) v.findViewById(R.id.more);
        // The row title comes from "song", while the play action below sends "Title" as the name.
        // An entry without "song" shows an empty title.
        this.titleView.setText(videos.get(position).get("song"));
        this.titleView.setSelected(true);
        // Size is shown as the stored string, with no formatting here.
        this.sizeView.setText(videos.get(position).get("size"));
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The menu is anchored to the tapped overflow view.
                PopupMenu popup = new PopupMenu(StatusListAdapter2.this.activity, v);
                popup.getMenuInflater().inflate(R.menu.menu_statusvideoplay, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    @SuppressLint({"SetTextI18n", "DefaultLocale", "ResourceAsColor"})
                    public final boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.item_delete:

                                // this entry copies the status video into the download folder
                                final String mainpath = StatusListAdapter2.videos.get(position).get("Path");

                                Toast.makeText(StatusListAdapter2.this.activity, "Download Video", Toast.LENGTH_SHORT).show();
                                File file1 = new File(mainpath);
                                // The destination keeps the source file name under
                                // VideoListFragment.folderPath.
                                String destPath = VideoListFragment.folderPath + "/" + file1.getName();
                                try {
                                    // The copy blocks the UI thread until done. On IOException the
                                    // stack trace is printed and a failure toast replaces the
                                    // completed one.
                                    FileCopier.copy(file1, new File(destPath));
                                    Toast.makeText(StatusListAdapter2.this.activity, "Download Completed", Toast.LENGTH_SHORT).show();


                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(StatusListAdapter2.this.activity, "Failed to Download", Toast.LENGTH_SHORT).show();

                                }


                                break;
                            case R.id.item_play:
                                intent = new Intent(StatusListAdapter2.this.activity, Statusctivity.class);
                                HashMap<String, String> map = new HashMap();
                                map.put("name", StatusListAdapter2.videos.get(position).get("Title"));
                                map.put("url", StatusListAdapter2.videos.get(position).get("Path"));
                                // Position is passed as text, and the receiver resolves it against
                                // the list assigned on the next line.
                                map.put("position", "" + position);
                                intent.putExtra("map", map);
                                // Must happen before startActivity so Statusctivity reads this
                                // adapter's list, not one left by another adapter.
                                Statusctivity.videos = StatusListAdapter2.videos;
                                StatusListAdapter2.this.activity.startActivity(intent);
                                break;
                            case R.id.item_share:
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                Uri videoUri = Uri.fromFile(new File(StatusListAdapter2.videos.get(position).get("Path")));
                                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                StatusListAdapter2.this.activity.startActivity(Intent.createChooser(intent, "Share Video..!!"));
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
        return videos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

}
