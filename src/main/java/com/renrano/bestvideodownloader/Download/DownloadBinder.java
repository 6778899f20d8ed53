package com.renrano.bestvideodownloader.Download;

import android.os.Binder;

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
}
