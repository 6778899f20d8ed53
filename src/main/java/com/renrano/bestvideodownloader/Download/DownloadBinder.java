package com.renrano.bestvideodownloader.Download;

import android.os.AsyncTask;
import android.os.Binder;
import android.support.v4.app.NotificationCompat;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.FetchConfigComponent;

public final class DownloadBinder extends Binder {
    private DownloadTask task = null;
    DownloadNotifier notifier = null;
    private String url = "";

    /**
     * Each binder gets its own notifier. The notifier's service is null until it is assigned.
     */
    public DownloadBinder() {
        if (this.notifier == null) {
            this.notifier = new DownloadNotifier();
        }
    }

    /**
     * Puts the service in the foreground and downloads url in a new task with this binder's
     * notifier.
     */
    public void startDownload(String url) {
        this.url = url;
        this.notifier.service.startForeground(1, new NotificationCompat.Builder(this.notifier.service, FetchConfigComponent.CHANNEL_ID)
                .setSmallIcon(R.drawable.download_icon).setContentTitle("Downloading...").build());
        this.task = new DownloadTask();
        this.task.notifier = this.notifier;
        // A String array, since the raw task would pass a lone String in an Object array. The
        // thread pool lets FormatFetchTask run beside it.
        this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
    }

    /**
     * The running task ends as paused (3) before its next chunk; the file keeps its bytes.
     */
    public void pauseDownload() {
        if (this.task != null) {
            this.task.paused = true;
        }
    }

    /**
     * The running task ends as canceled (4) before its next chunk.
     */
    public void cancelDownload() {
        if (this.task != null) {
            this.task.canceled = true;
        }
    }
}
