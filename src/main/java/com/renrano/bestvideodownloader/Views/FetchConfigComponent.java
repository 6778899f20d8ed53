package com.renrano.bestvideodownloader.Views;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renrano.bestvideodownloader.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchNotificationManager;
import com.tonyodev.fetch2.Status;

/**
 * The notification part of the fetch configuration. Each download gets its own notification,
 * keyed by the download id, showing the file name and its progress. Removed, deleted and
 * cancelled downloads take their notification away.
 */
public class FetchConfigComponent implements FetchNotificationManager {
    public static final String CHANNEL_ID = "downloads";
    /**
     * Posted under this tag, so download 1 keeps its notification apart from DownloadNotifier's id 1.
     */
    private static final String TAG = "fetch";
    private final Context context;
    private final NotificationManager notificationManager;

    public FetchConfigComponent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void postDownloadUpdate(Download download) {
        if (notificationManager == null) {
            return;
        }
        int id = download.a();
        String text;
        switch (download.j()) {
            case REMOVED:
            case DELETED:
            case CANCELLED:
                notificationManager.cancel(TAG, id);
                return;
            case COMPLETED:
                text = "Done";
                break;
            case PAUSED:
                text = "Paused";
                break;
            case FAILED:
                text = "Error";
                break;
            case DOWNLOADING:
                text = download.m() >= 0 ? "Download progress " + download.m() + "%" : "Downloading";
                break;
            default:
                text = "Waiting in Queue";
                break;
        }
        String path = download.d();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.download_icon);
        builder.setContentTitle(path.substring(path.lastIndexOf('/') + 1));
        builder.setContentText(text);
        builder.setOnlyAlertOnce(true);
        if (download.j() == Status.DOWNLOADING) {
            // An unknown size shows an indeterminate bar.
            builder.setProgress(100, Math.max(download.m(), 0), download.m() < 0);
            builder.setOngoing(true);
        }
        notificationManager.notify(TAG, id, builder.build());
    }
}
