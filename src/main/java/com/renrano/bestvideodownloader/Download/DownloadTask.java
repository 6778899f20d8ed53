/*
 * Runs one download off the main thread and turns its result code into the final notification.
 * doInBackground registers the task as Downloader.currentTask, whose paused and canceled flags
 * Downloader checks between chunks, then picks the output file and calls Downloader.download.
 * onPostExecute maps codes 1 to 4 to success, failure, pause and cancel on the main thread.
 * notifier must be set before execution.
 */
package com.renrano.bestvideodownloader.Download;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrano.bestvideodownloader.Views.WebBroivity;

import java.io.File;
import java.io.IOException;

public final class DownloadTask extends AsyncTask {
    DownloadNotifier notifier;
    int progress;
    /**
     * Set from another thread by DownloadBinder and read by Downloader before each chunk.
     */
    boolean paused;
    private String url;
    boolean canceled;

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] urls = (String[]) params;
        // Priority 3 is below the normal 5, so the transfer yields to other threads.
        Thread.currentThread().setPriority(3);
        String downloadUrl = "";
        if (urls != null && urls.length > 0) {
            downloadUrl = urls[0];
        }
        this.url = downloadUrl;
        // This is a single static slot, so a newer task replaces this one as the task Downloader
        // checks.
        Downloader.currentTask = this;
        return Downloader.download(downloadUrl, getOutputFile(downloadUrl));
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer resultCode = (Integer) result;
        if (resultCode.intValue() == 1) {
            this.canceled = false;
            this.paused = false;
            DownloadNotifier notifier = this.notifier;
            notifier.service.stopForeground(true);
            notifier.showNotification("Download success.", -1);
            Toast.makeText(notifier.service, "Download Completed", Toast.LENGTH_LONG).show();
        } else if (resultCode.intValue() == 2) {
            this.canceled = false;
            this.paused = false;
            DownloadNotifier notifier = this.notifier;
            notifier.service.stopForeground(true);
            notifier.showNotification("Download failed.", -1);
        } else if (resultCode.intValue() == 3) {
            DownloadNotifier notifier = this.notifier;
            // The service stays in the foreground and shows the last percent; at 0 no bar appears.
            notifier.showNotification("Download paused.", notifier.progress);
        } else if (resultCode.intValue() == 4) {
            DownloadNotifier notifier = this.notifier;
            notifier.service.stopForeground(true);
            notifier.showNotification("Download canceled.", -1);
        }
    }

    /**
     * Returns null for a null or empty url or one with no slash; download then throws on the null
     * file and reports failure (2).
     */
    private static File getOutputFile(String url) {
        File file = null;
        if (url != null) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    int lastSlash = url.lastIndexOf("/");
                    if (lastSlash >= 0) {
                        String fileName = url.substring(lastSlash + 1);
                        String path = Environment.getExternalStoragePublicDirectory("Video Downloader").getPath();
                        new File(path).mkdirs();
                        // The name comes from the WebBroivity.fileNameField text plus .mp4, so the
                        // text clip gives Video Downloader/clip.mp4.
                        file = new File(path + "/" + WebBroivity.fileNameField.getText().toString() + ".mp4");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        return file;
                    }
                }
                return null;
            } catch (IOException e) {
                e.getMessage();
            } catch (Throwable t) {
                return file;
            }
            return file;
        }
        return null;
    }
}
