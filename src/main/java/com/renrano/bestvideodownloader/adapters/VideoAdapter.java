/*
 * A RecyclerView adapter that lists downloaded videos, newest first, after reversing the caller's
 * list in place. Each bind opens a MediaMetadataRetriever on the file. The same retriever is kept
 * by that row's menu handler and queried again when the details dialog opens. Tapping a row starts
 * Videotivity. The overflow menu can delete the file after a confirmation, show a details dialog,
 * or share the video. Deleting removes the entry from the static list. When the list becomes
 * empty, it switches VideoListFragment's static recycler and empty views.
 */
package com.renrano.bestvideodownloader.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.renrano.bestvideodownloader.Views.Videotivity;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class VideoAdapter extends RecyclerView.Adapter {
    /**
     * Static and shared by every instance and handler. Entries are read for "Title" and "Path",
     * and each constructor call replaces the list.
     */
    public static ArrayList<HashMap<String, String>> videos;
    android.support.v7.app.AppCompatActivity activity;

    public VideoAdapter( android.support.v7.app.AppCompatActivity activity, ArrayList<HashMap<String, String>> videos) {
        this.activity = activity;
        this.videos = videos;
        // The reversal changes the caller's list too, so [a, b, c] becomes [c, b, a].
        Collections.reverse(videos);
    }

    @Override
    public final int getItemCount() {
        return videos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one row type, so viewType is ignored.
        return new VideoViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.lidddddst_layout, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
       final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        // A fresh retriever on each bind. If setDataSource fails, the exception is swallowed and
        // the code below still queries it.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videos.get(position).get("Path"));
        } catch (Exception e) {
        }
        // Both values are read once at bind time and reused in the details dialog as width + "X" +
        // height.
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        viewHolder.titleView.setText(videos.get(position).get("Title"));
        viewHolder.titleView.setSelected(true);


        try {
            TextView textView = viewHolder.durationView;
            StringBuilder stringBuilder = new StringBuilder();
            // The duration is parsed as milliseconds into mm:ss, so 125000 ms gives "02:05". Minutes are
            // not wrapped at 60, so 3725000 ms gives "62:05". A null value throws
            // NumberFormatException, which is caught below.
            stringBuilder.append(String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue())), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue())))}));
            textView.setText(stringBuilder.toString());
            // the duration text is cleared again right after it is set
            viewHolder.durationView.setText("");
        } catch (Exception e2) {
        }

        // Glide draws a frame of the video at the path, with the play logo as a placeholder.
        Glide.with(this.activity).load(videos.get(position).get("Path")).placeholder(R.drawable.play_logo).into(viewHolder.thumbnail);


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Unlike the status adapters, this sends only the map and sets no static list on
                // the target activity.
                Intent intent = new Intent(VideoAdapter.this.activity, Videotivity.class);
                HashMap<String, String> map = new HashMap();
                map.put("name", VideoAdapter.videos.get(position).get("Title"));
                map.put("url", VideoAdapter.videos.get(position).get("Path"));
                map.put("position", "" + position);
                intent.putExtra("map", map);
                VideoAdapter.this.activity.startActivity(intent);
            }
        });

        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Anchored to the holder's overflow button rather than the clicked view argument,
                // which is the same view here.
                PopupMenu popupMenu = new PopupMenu(VideoAdapter.this.activity, viewHolder.moreButton);
                popupMenu.inflate(R.menu.menu_videoplay);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    @SuppressLint({"SetTextI18n", "DefaultLocale", "ResourceAsColor"})
                    public final boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.item_delete:
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoAdapter.this.activity);
                                // Not cancelable, so back or an outside tap cannot dismiss it;
                                // only Yes or No closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("Do you want to Delete?");
                                alertDialog.setPositiveButton(Html.fromHtml("<font color='#5F03F4'>Yes</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        try {
                                            File file = new File(VideoAdapter.videos.get(position).get("Path"));
                                            // The boolean from delete is ignored, and the entry is
                                            // removed from the list next whether or not the file
                                            // went away.
                                            file.delete();
                                            VideoAdapter.videos.remove(position);

                                            // If the file survives, delete is retried through its
                                            // canonical path. After that, Context.deleteFile is
                                            // tried, which looks up only the bare name in the
                                            // app's private files directory.
                                            if (file.exists()) {
                                                try {
                                                    file.getCanonicalFile().delete();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (file.exists()) {
                                                    VideoAdapter.this.activity.getApplicationContext().deleteFile(file.getName());
                                                }
                                            }
                                            // Rebinds every row so each handler captures its
                                            // shifted position. Without it, a tap after a removal
                                            // would index the wrong entry or run past the end.
                                            notifyDataSetChanged();
                                        } catch (Exception e2) {
                                        }
                                        // Checked outside the try, so the views switch to the
                                        // empty state even if the delete block threw. The toast
                                        // after it shows in every case.
                                        if (VideoAdapter.videos == null || VideoAdapter.videos.size() <= 0) {
                                            VideoListFragment.recyclerView.setVisibility(View.GONE);
                                            VideoListFragment.emptyView.setVisibility(View.VISIBLE);

                                        }
                                        Toast.makeText(VideoAdapter.this.activity, " Video Deleted...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                alertDialog.setNegativeButton(Html.fromHtml("<font color='#5F03F4'>No</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.create().show();
                                break;
                            case R.id.item_property:
                                // The details dialog reads file facts when it opens, but the
                                // resolution comes from values captured at bind time.
                                Dialog dialog = new Dialog(VideoAdapter.this.activity, R.style.mydialogstyle);
                                dialog.setContentView(R.layout.infopup);
                                dialog.setTitle(Html.fromHtml("<font color='#5F03F4'>Details</font>"));

                                TextView filename = (TextView) dialog.findViewById(R.id.filename);
                                TextView location = (TextView) dialog.findViewById(R.id.location);
                                TextView size = (TextView) dialog.findViewById(R.id.size);
                                TextView mimeType = (TextView) dialog.findViewById(R.id.format);
                                TextView date = (TextView) dialog.findViewById(R.id.date);
                                TextView duration = (TextView) dialog.findViewById(R.id.length);
                                TextView resolution = (TextView) dialog.findViewById(R.id.resolution);
                                filename.setText(videos.get(position).get("Title"));
                                location.setText(videos.get(position).get("Path"));

                                File file = new File(videos.get(position).get("Path"));
                                // Integer division truncates, so 2,500,000 bytes shows "2 Mb" and
                                // anything under 1,000,000 bytes shows "0 Mb". A missing file has
                                // length 0.
                                long fileSize = file.length()/1000000;
                                size.setText(fileSize+" Mb");
                                // Uses Date's default toString. A missing file reports 0, which
                                // shows the epoch.
                                Date lastModified = new Date((file).lastModified());
                                date.setText(""+lastModified);

                                // Gives text such as "1280X720". If the metadata is missing, each
                                // null becomes the text "null".
                                resolution.setText(width + "X" + height);
                                mimeType.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));

                               try {

                                   // Same minutes-and-seconds formatting as the row, and not
                                   // cleared afterwards. A missing duration throws here and leaves
                                   // the view as the layout set it.
                                   duration.setText(""+String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue()), TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).longValue()))));

                                }catch(Exception e){
                               }
                                dialog.show();
                                break;
                            case R.id.item_share:
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                Uri videoUri = Uri.fromFile(new File(VideoAdapter.videos.get(position).get("Path")));
                                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                VideoAdapter.this.activity.startActivity(Intent.createChooser(intent, "Share Video..!!"));
                                break;
                            default:
                                // Returning false for any other id leaves the click unconsumed.
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();

            }
        });
    }

    /**
     * Looks up the four row views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView durationView;
        ImageView moreButton;
        ImageView thumbnail;
        TextView titleView;

        public VideoViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.custvname);
            this.durationView = (TextView) v.findViewById(R.id.duration);
            this.thumbnail = (ImageView) v.findViewById(R.id.custimage);
            this.moreButton = (ImageView) v.findViewById(R.id.more);
        }
    }


}
