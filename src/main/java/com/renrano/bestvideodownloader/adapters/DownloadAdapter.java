/*
 * Keeps a list of DownloadItem rows for a RecyclerView, each holding a fetch2 Download with a
 * formatted total size and the last ETA and speed. Callers add rows through addDownload or
 * insertDownload and refresh them through updateProgress, which also drops rows whose status
 * becomes REMOVED or DELETED. onBindViewHolder turns each item into title, status, size, progress,
 * ETA and speed text, and it wires the action button to the DownloadActionListener according to
 * status. The static on*Click helpers disable that button until the next bind. The cancel button
 * confirms in a dialog before calling MyApddddlication.fetch.d.
 */
package com.renrano.bestvideodownloader.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.MyApddddlication;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class DownloadAdapter extends RecyclerView.Adapter {

    /**
     * Receives the pause, resume, retry and remove requests; every one is called with
     * item.download.a() as the id.
     */
    final DownloadActionListener listener;
    /**
     * Rows in display order; positions in this list are the adapter positions passed to the notify
     * calls.
     */
    final List<DownloadAdapter.DownloadItem> items = new ArrayList<>();
    /**
     * Used by formatSize for size strings when items are added or updated; binding uses the
     * holder's own context instead.
     */
    private final Context context;
    RequestOptions requestOptions;

    public DownloadAdapter(DownloadActionListener listener, Context context) {
        this.listener = listener;
        this.context= context;



        // Built once and applied to every thumbnail load: center-cropped, with play_logo shown
        // until the image is ready.
        requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.play_logo );
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadAdapter.DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downitem1, parent, false));
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final DownloadAdapter.DownloadViewHolder holder = (DownloadAdapter.DownloadViewHolder) viewHolder;
        // Holders are recycled, so the old listener is cleared and the button re-enabled and shown
        // before binding. Statuses with no case in the second switch leave the button without a
        // listener.
        holder.actionButton.setOnClickListener(null);
        holder.actionButton.setEnabled(true);
        holder.actionButton.setVisibility(View.VISIBLE);
        final DownloadAdapter.DownloadItem item = this.items.get(position);
        final Status status = item.download.j();
        final Context context = holder.itemView.getContext();
        String title = item.download.d();
        // Only the text after the last slash is shown; with no slash lastIndexOf gives -1 and the
        // whole string is kept, so "a/b/clip.mp4" shows "clip.mp4".
        holder.titleView.setText(title.substring(title.lastIndexOf("/") + 1));
        TextView statusText = holder.statusView;
        // Statuses without a case here, such as ADDED or DELETED, fall to default and show
        // "Unknown"; the variable title is reused for the status label.
        switch (status) {
            case QUEUED:
                title = "Waiting in Queue";
                break;
            case NONE:
                title = "Not Queued";
                break;
            default:
                title = "Unknown";
                break;
            case PAUSED:
                title = "Paused";
                break;
            case DOWNLOADING:
                title = "Downloading";
                break;
            case COMPLETED:
                title = "Done";
                break;
            case FAILED:
                title= "Error";
                break;
            case REMOVED:
                title = "Removed";
                break;
        }
        statusText.setText(title);
        TextView sizeText = holder.sizeView;
        String sizeFormat = "%s/";
        // The value formatted now goes before the slash; the text after it is totalSize, computed
        // when the item was added and again on each update.
        sizeText.setText(String.format(sizeFormat + item.totalSize, formatSize(item.download.h(), context)));

        // Glide loads a thumbnail from the same path the title came from, using the shared
        // requestOptions.
        Glide.with(context).applyDefaultRequestOptions(requestOptions).load(Uri.fromFile(new File(item.download.d()))).into(holder.thumbnailView);

        // A value of -1 is clamped to 0, so the bar starts empty.
        int progress = item.download.m();
        if (progress == -1) {
            progress = 0;
        }

        holder.progressBar.setProgress(progress);

        String text;
        String string;

        // eta starts at -1 in DownloadItem, so a row with no progress update yet shows no
        // remaining time; any other negative value also gives empty text.
        if (item.eta == -1) {
            holder.remainingView.setText("");
        } else {
            TextView etaView = holder.remainingView;
            long eta = item.eta;
            if (eta < 0) {
                text = "";
            } else {
                // Milliseconds are split into hours, minutes and seconds. For example, 3,725,000
                // ms gives 3725 s, then 1 hour with 125 s left, then 2 minutes and 5 seconds, so
                // the hours string is used; leading units that are zero are left out by choosing a
                // shorter string.
                int seconds = (int) (eta / 1000);
                long hours = seconds / 3600;
                int remainder = (int) (seconds - 3600 * hours);
                long minutes = (long) (remainder / 60);
                int remainingSeconds = (int) (((long) remainder) - (((long) 60) * minutes));
                if (hours > 0) {
                    string = context.getString(R.string.download_eta_hrs, Long.valueOf(hours), Long.valueOf(minutes), Integer.valueOf(remainingSeconds));
                } else {
                    if (minutes > 0) {
                        string = context.getString(R.string.download_eta_min, Long.valueOf(minutes), Integer.valueOf(remainingSeconds));
                    } else {
                        string = context.getString(R.string.download_eta_sec, Integer.valueOf(remainingSeconds));
                    }
                }
                text = string;
            }
            etaView.setText(text);
        }

        // speed starts at 0, so the speed text stays empty until updateProgress passes a non-zero
        // rate.
        if (item.speed == 0) {
            holder.speedView.setText("");
        } else {
            TextView speedText = holder.speedView;
            long speed = item.speed;
            if (speed < 0) {
                text = "";
            } else {
                // Decimal units of 1000 are used here, unlike the 1024 in formatSize. For example,
                // 2,500,000 bytes per second gives 2500 kB and 2.5 MB, so the MB string shows
                // "2.5"; a rate of 500 gives 0.5 kB, so the raw byte count is shown.
                double bytes = speed;
                double kilobytes = bytes / 1000.0d;
                double megabytes = kilobytes / 1000.0d;
                // The pattern keeps at most two decimals, so 1.234 becomes "1.23".
                DecimalFormat decimalFormat = new DecimalFormat(".##");
                if (megabytes >= 1.0d) {
                    Object[] args = new Object[1];
                    args[0] = decimalFormat.format(megabytes);
                    string = context.getString(R.string.download_speed_mb, args);
                } else {
                    if (kilobytes >= 1.0d) {
                        Object[] args = new Object[1];
                        args[0] = decimalFormat.format(kilobytes);
                        string = context.getString(R.string.download_speed_kb, args);
                    } else {
                        Object[] args = new Object[1];
                        args[0] = item.speed;
                        string = context.getString(R.string.download_speed_bytes, args);
                    }
                }
                text = string;
            }
            speedText.setText(text);
        }

        // The action depends on status: QUEUED and DOWNLOADING show pause, PAUSED shows resume,
        // FAILED shows retry, and ADDED shows start, which also calls resumeDownload.
        switch (status) {
            case NONE:
                break;
            case ADDED:
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        DownloadAdapter.onStartClick(DownloadAdapter.this, holder, item);
                    }
                });
                break;
            case QUEUED:
            case DOWNLOADING:
                holder.actionButton.setImageResource(R.drawable.pause_but);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        DownloadAdapter.onPauseClick(DownloadAdapter.this, holder, item);
                    }
                });
                break;
            case PAUSED:
                holder.actionButton.setImageResource(R.drawable.play_logo);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        DownloadAdapter.onResumeClick(DownloadAdapter.this, holder, item);
                    }
                });
                break;
            case COMPLETED:
                // A finished download has nothing to pause or resume.
                holder.actionButton.setVisibility(View.INVISIBLE);
                break;
            case FAILED:
                holder.actionButton.setImageResource(R.drawable.play_logo);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        DownloadAdapter.onRetryClick(DownloadAdapter.this, holder, item);
                    }
                });
                break;
            case REMOVED:
                break;
        }
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each tap builds a new confirmation dialog; nothing happens unless "delete" is
                // pressed.
                new android.support.v7.app.AlertDialog.Builder(context).setMessage(context.getString(R.string.delete_title)).setPositiveButton("delete", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        // The status is read again at click time, not taken from the bind, since
                        // updateProgress may have replaced item.download in the meantime.
                        if (item.download.j() == Status.FAILED) {
                            try {
                                MyApddddlication.fetch.d(item.id);
                                // For a failed download the row is dropped here at the holder's
                                // current position. If the holder is no longer bound, that
                                // position is -1, remove throws, and the catch leaves the list
                                // unchanged.
                                int index = holder.getAdapterPosition();
                                items.remove(index);
                                notifyItemRemoved(index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Here the list is left as it is; updateProgress removes the row when
                            // an update for this id arrives with status REMOVED or DELETED.
                            MyApddddlication.fetch.d(item.download.a());
                            listener.removeDownload(item.download.a());
                        }
                    }
                }).setNegativeButton("cancel", null).show();
            }
        });
    }

    /**
     * Looks up the item by id with a linear scan. A new id is appended with its total size
     * formatted once and announced at the last position, while a known id only gets
     * notifyItemChanged and keeps its stored Download.
     */
    public final void addDownload(Download download) {
        Integer num = null;
        int i = 0;
        while (true) {
            if (i >= this.items.size()) {
                break;
            }
            if (this.items.get(i).id == download.a()) {
                num = Integer.valueOf(i);
                break;
            }
            i++;
        }

        if (num == null) {
            DownloadAdapter.DownloadItem item = new DownloadAdapter.DownloadItem();
            item.id = download.a();
            item.download = download;
            item.totalSize = formatSize(download.i(), this.context);
            items.add(item);
            notifyItemInserted(items.size() - 1);
            return;
        }
        notifyItemChanged(num);
    }

    /**
     * Same lookup and append as addDownload, with the same result for new and known ids.
     */
    public final void insertDownload(Download download) {
        Integer num = null;
        int i = 0;
        while (true) {
            if (i >= this.items.size()) {
                break;
            }
            if (this.items.get(i).id == download.a()) {
                num = Integer.valueOf(i);
                break;
            }
            i++;
        }

        if (num == null) {
            DownloadAdapter.DownloadItem item = new DownloadAdapter.DownloadItem();
            item.id = download.a();
            item.download = download;
            item.totalSize = formatSize(download.i(), this.context);
            items.add(item);
            notifyItemInserted(items.size() - 1);
            return;
        }
        notifyItemChanged(num);
    }

    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Updates the first item whose id matches and then returns; with no match nothing changes. A
     * REMOVED or DELETED status drops the row after MyApddddlication.fetch.d(item.id); any other
     * status replaces the download, total size, ETA and speed and rebinds the row.
     */
    public final void updateProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        for (int i = 0; i < this.items.size(); i++) {
            DownloadItem item = this.items.get(i);

            if (item.id == download.a()) {
                switch (download.j()) {
                    case REMOVED:
                    case DELETED:
                        try {
                            MyApddddlication.fetch.d(item.id);
                            // If fetch.d throws, the exception skips both the removal and the
                            // notify, so the row stays in the list.
                            items.remove(i);
                            notifyItemRemoved(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    default:
                        item.download = download;
                        item.totalSize = formatSize(download.i(), this.context);
                        item.eta = etaInMilliSeconds;
                        item.speed = downloadedBytesPerSecond;
                        notifyItemChanged(i);
                        return;
                }
            }
        }
    }

    /**
     * Binary units: below 1024 bytes, below 1024² and below 1024³ pick the B, KiB and MiB strings,
     * and anything larger uses GiB; for example, 5,242,880 bytes gives 5.0 with the MiB string. A
     * null context yields an empty string.
     */
    private static String formatSize(long sizeInBytes, Context context) {
        if (context == null) {
            return "";
        }
        if (sizeInBytes < 1024L) {
            return String.format(context.getString(R.string.app_size_b), Double.valueOf(sizeInBytes));
        }
        if (sizeInBytes < Math.pow(1024.0d, 2.0d)) {
            // The division is on longs before the conversion to Double, so 1536 bytes gives 1.0,
            // not 1.5.
            return String.format(context.getString(R.string.app_size_kib), Double.valueOf(sizeInBytes / 1024L));
        }
        if (sizeInBytes < Math.pow(1024.0d, 3.0d)) {
            String string = context.getString(R.string.app_size_mib);
            Object[] args = new Object[1];
            double bytes = sizeInBytes;
            double pow = Math.pow(1024.0d, 2.0d);
            args[0] = Double.valueOf(bytes / pow);
            return String.format(string, args);
        }
        String string = context.getString(R.string.app_size_gib);
        Object[] args = new Object[1];
        double bytes = sizeInBytes;
        double pow = Math.pow(1024.0d, 3.0d);
        args[0] = Double.valueOf(bytes / pow);
        return String.format(string, args);
    }

    /**
     * Disables the button so further taps do nothing until the row is bound again, then asks the
     * listener to retry.
     */
    public final static void onRetryClick(DownloadAdapter downloadAdapter, DownloadViewHolder holder, DownloadItem item) {

        holder.actionButton.setEnabled(false);
        downloadAdapter.listener.retryDownload(item.download.a());
    }

    /**
     * Same pattern as onRetryClick, asking the listener to resume.
     */
    public static final void onResumeClick(DownloadAdapter downloadAdapter, DownloadViewHolder holder, DownloadItem item) {

        holder.actionButton.setEnabled(false);
        downloadAdapter.listener.resumeDownload(item.download.a());
    }

    /**
     * Same pattern, asking the listener to pause.
     */
    public static final void onPauseClick(DownloadAdapter downloadAdapter, DownloadViewHolder holder, DownloadItem item) {

        holder.actionButton.setEnabled(false);
        downloadAdapter.listener.pauseDownload(item.download.a());
    }

    /**
     * Used for ADDED downloads; it starts them by asking the listener to resume.
     */
    public static final void onStartClick(DownloadAdapter downloadAdapter, DownloadViewHolder holder, DownloadItem item) {

        holder.actionButton.setEnabled(false);
        downloadAdapter.listener.resumeDownload(item.download.a());
    }

    /**
     * Holds the row's views, looked up once from downitem1 so binding does not search the layout
     * again.
     */
    public static final class DownloadViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView actionButton;
        public final ProgressBar progressBar;
        public final TextView progressView;
        final TextView remainingView;
        final TextView statusView;
        ImageView thumbnailView;
        TextView sizeView;
        final TextView speedView;
        ImageView cancelButton;

        @SuppressLint("WrongViewCast")
        DownloadViewHolder(View view) {
            super(view);
            this.titleView =  view.findViewById(R.id.titleTextView);
            this.statusView =  view.findViewById(R.id.status_TextView);
            sizeView =  view.findViewById(R.id.downloadSizeTextView);
            this.progressBar =   view.findViewById(R.id.progressBar);
            this.actionButton =  view.findViewById(R.id.actionButton);
            this.progressView =   view.findViewById(R.id.progress_TextView);
            this.remainingView = view.findViewById(R.id.remaining_TextView);
            this.speedView = view.findViewById(R.id.downloadSpeedTextView);
            thumbnailView = view.findViewById(R.id.thumbnailImg);
            cancelButton = view.findViewById(R.id.cancelAction);
        }

    }

    /**
     * Per-row state: the id and download from the library, totalSize as display text, and the last
     * ETA and speed from updateProgress.
     */
    public static final class DownloadItem {
        public int id;
        public Download download;
        public String totalSize;
        /**
         * 0 means there is no speed to show; onBindViewHolder leaves the text empty.
         */
        long speed = 0L;
        /**
         * -1 means there is no ETA yet; onBindViewHolder leaves the remaining text empty.
         */
        long eta = -1L;

        public final int hashCode() {
            return this.id;
        }

        public final String toString() {
            Download current = this.download;
            if (current == null) {
                return "";
            } else {
                return current.toString();
            }
        }

        /**
         * Equality and hashCode use only id, which matches how addDownload and updateProgress find
         * items.
         */
        public final boolean equals(Object other) {
            return other == this || other instanceof DownloadAdapter.DownloadItem && ((DownloadAdapter.DownloadItem)other).id == this.id;
        }
    }
}
