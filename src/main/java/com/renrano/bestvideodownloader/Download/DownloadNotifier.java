/*
 * Builds and posts the download status notification for a DownloadService, always under id 1, so
 * each call replaces the last one, including the foreground notification DownloadBinder starts
 * with that id. Downloader calls it after each chunk and DownloadTask on each final state, and
 * DownloadTask reads progress back when pausing. service must be assigned before any call, since
 * every step dereferences it.
 */
package com.renrano.bestvideodownloader.Download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.FetchConfigComponent;

public final class DownloadNotifier {
    /**
     * The last percent Downloader reported; DownloadTask shows it again in the paused
     * notification.
     */
    int progress = 0;
    DownloadService service = null;

    public final void showNotification(String title, int percent) {
        Intent contentIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this.service, 0, contentIntent, 0);
        NotificationCompat.Builder builder;
        // Channel ids exist only from Android O on, so older versions build without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this.service, FetchConfigComponent.CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this.service);
        }
        builder.setSmallIcon(R.drawable.download_icon);
        Bitmap bitmap = BitmapFactory.decodeResource(this.service.getResources(), R.drawable.downloads);
        if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            // Scale the large icon down to the maximum size a notification allows
            Resources resources = builder.mContext.getResources();
            int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                // Math.max(1, ...) keeps a zero side from dividing by zero. For example, a 400x200
                // bitmap with a 100x100 limit gives ratios 0.25 and 0.5, so the scale is 0.25 and
                // the icon becomes 100x50.
                double widthRatio = (double) maxWidth / (double) Math.max(1, bitmap.getWidth());
                double heightRatio = (double) maxHeight / (double) Math.max(1, bitmap.getHeight());
                double scale = Math.min(widthRatio, heightRatio);
                int scaledWidth = (int) Math.ceil(bitmap.getWidth() * scale);
                int scaledHeight = (int) Math.ceil(bitmap.getHeight() * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
        }
        builder.setLargeIcon(bitmap);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setFullScreenIntent(pendingIntent, true);
        // Only 1 to 99 shows a bar; final states pass -1, so they get no bar or progress text.
        if (percent > 0 && percent < 100) {
            builder.setContentText("Download progress " + percent + "%");
            builder.setProgress(100, percent, false);
        }
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, notification);
    }
}
