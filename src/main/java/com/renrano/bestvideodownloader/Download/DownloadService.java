package com.renrano.bestvideodownloader.Download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that runs downloads through its DownloadBinder. It is in the foreground while a
 * download runs.
 */
public final class DownloadService extends Service {
    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // The notifier shows its notifications and toasts through this service.
        this.binder.notifier.service = this;
        return this.binder;
    }
}
