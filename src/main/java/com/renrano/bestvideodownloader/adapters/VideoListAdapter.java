/*
 * Backs an AdapterView of saved media with a BaseAdapter, one row per map that holds a "Title" and
 * a "Path". The constructor reverses the given list in place into a static field. getView builds a
 * fresh row on every call and stores its views in instance fields that each call overwrites.
 * Tapping a card sets DownloadIwPageAct.startPosition and starts that activity. The popup menu can
 * view, share, show a details dialog, or delete after a confirmation; a delete removes the file
 * and the list entry, refreshes the adapter and, once the list is empty, swaps ImageListFragment's
 * gridView for its emptyView.
 */
package com.renrano.bestvideodownloader.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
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
import com.renrano.bestvideodownloader.Views.DownloadIwPageAct;
import com.renrano.bestvideodownloader.fragments.ImageListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public final class VideoListAdapter extends BaseAdapter {

    /**
     * Static and assigned by each constructor; the delete path reads it through the class name, so
     * all instances share one list.
     */
    public static ArrayList<HashMap<String, String>> videoList;

    AppCompatActivity activity;

    private CardView cardView;

    private ImageView moreButton;

    private ImageView thumbnailView;

    private TextView titleView;

    public VideoListAdapter(AppCompatActivity activity, ArrayList<HashMap<String, String>> videos) {

        this.activity = activity;

        videoList = videos;

        // Reverses in place, so the caller's list also changes; row 0 shows what was the last
        // entry.
        Collections.reverse(videoList);

    }

    @Override
    public final int getCount() {

        return videoList.size();

    }

    @Override
    public final Object getItem(int i) {

        return videoList.get(i);

    }

    @Override
    public final long getItemId(int i) {

        // The id is just the position, so after a removal every later row's id drops by one.
        return i;

    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {

        // A new row is inflated every time; the convertView passed in is never reused.
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.statusltem, viewGroup, false);

        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {
            // A path the retriever cannot open throws; the exception is caught and ignored, so the
            // row is still built.
            mediaMetadataRetriever.setDataSource(videoList.get(i).get("Path"));
        } catch (Exception unused) {
        }

        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        try {
            // Failures from release are ignored as well.
            mediaMetadataRetriever.release();
        } catch (IOException unused) {
        }

        this.titleView = (TextView) inflate.findViewById(R.id.custvname);

        this.cardView = (CardView) inflate.findViewById(R.id.card_view);

        this.thumbnailView = (ImageView) inflate.findViewById(R.id.custimage);

        this.moreButton = (ImageView) inflate.findViewById(R.id.more);

        this.titleView.setText(videoList.get(i).get("Title"));

        // Marking the title selected is what lets a marquee-ellipsized TextView scroll, if the
        // layout sets that mode.
        this.titleView.setSelected(true);

        Glide.with(this.activity).load(videoList.get(i).get("Path")).placeholder(R.drawable.play_logo).into(this.thumbnailView);

        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The position goes through a static field rather than an intent extra, so it must
                // be assigned before startActivity.
                DownloadIwPageAct.startPosition = i;

                Intent intent = new Intent(activity, DownloadIwPageAct.class);

                activity.startActivity(intent);

            }

        });

        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // The popup is anchored at the clicked more button, which is the view passed to
                // onClick.
                PopupMenu popupMenu = new PopupMenu(activity, view);

                popupMenu.getMenuInflater().inflate(R.menu.menu_videoplay, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    @SuppressLint({"SetTextI18n", "DefaultLocale", "ResourceAsColor"})
                    public final boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {

                            case R.id.item_view:

                                // Same launch as tapping the card.
                                DownloadIwPageAct.startPosition = i;

                                Intent startImageAct = new Intent(activity, DownloadIwPageAct.class);

                                activity.startActivity(startImageAct);

                                return true;

                            case R.id.item_share:

                                Intent intent = new Intent(Intent.ACTION_SEND);

                                intent.setType("image/*");

                                File file = new File(videoList.get(i).get("Path"));

                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                                activity.startActivity(Intent.createChooser(intent, "Share Video..!!"));

                                return true;

                            case R.id.item_property:

                                Dialog dialog = new Dialog(activity, R.style.mydialogstyle);

                                dialog.setContentView(R.layout.imagepopup);

                                dialog.setTitle(Html.fromHtml("<font color='#5F03F4'>Details</font>"));

                                TextView filenameView = (TextView) dialog.findViewById(R.id.filename);

                                TextView locationView = (TextView) dialog.findViewById(R.id.location);

                                TextView dateView = (TextView) dialog.findViewById(R.id.date);

                                filenameView.setText(videoList.get(i).get("Title"));

                                locationView.setText(videoList.get(i).get("Path"));

                                // File.lastModified returns 0 for a missing file, so the date then
                                // shows the start of the epoch instead of failing.
                                dateView.setText("" + new Date(new File(videoList.get(i).get("Path")).lastModified()).toString());

                                dialog.show();

                                return true;

                            case R.id.item_delete:

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                builder.setMessage("Do you want to Delete?");

                                // The entry is removed only when Yes is pressed; No merely closes
                                // the dialog.
                                builder.setPositiveButton(Html.fromHtml("<font color='#5F03F4'>Yes</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {

                                        // Any exception in this block, such as an index past the
                                        // end, is swallowed, and the empty check and toast below
                                        // still run.
                                        try {

                                            File file = new File(videoList.get(i).get("Path"));

                                            // The result of delete is not checked here; the file's
                                            // existence is tested again after the list entry is
                                            // removed.
                                            file.delete();

                                            // remove(int) deletes by index, shifting every later
                                            // entry down by one; for example removing 1 from [a,
                                            // b, c] leaves [a, c].
                                            videoList.remove(i);

                                            // Fall back to the canonical path and then app-private storage if the file survived
                                            if (file.exists()) {
                                                try {
                                                    file.getCanonicalFile().delete();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (file.exists()) {
                                                    // deleteFile only looks in the app's private files
                                                    // directory, by bare name.
                                                    activity.getApplicationContext().deleteFile(file.getName());
                                                }
                                            }

                                            // Redraws the rows, since the captured positions of
                                            // all rows after this one are now off by one.
                                            VideoListAdapter.this.notifyDataSetChanged();

                                        } catch (Exception unused) {
                                        }

                                        // A null or empty list hides the fragment's grid and shows
                                        // its empty view; these are static views on
                                        // ImageListFragment.
                                        if (VideoListAdapter.videoList == null || VideoListAdapter.videoList.size() <= 0) {
                                            ImageListFragment.gridView.setVisibility(View.GONE);
                                            ImageListFragment.emptyView.setVisibility(View.VISIBLE);
                                        }

                                        // The toast shows even when the deletion failed, because
                                        // it sits outside the try block.
                                        Toast.makeText(activity, " Video Deleted...", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                builder.setNegativeButton(Html.fromHtml("<font color='#5F03F4'>No</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.cancel();
                                    }
                                });

                                builder.create().show();

                                return true;
                        }
                        // Ids not handled above return false, so the click is not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        return inflate;
    }
}
