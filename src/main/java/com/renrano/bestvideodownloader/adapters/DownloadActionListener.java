/*
 * Callbacks a download row uses to pause, resume, remove or retry by id.
 */
package com.renrano.bestvideodownloader.adapters;

public interface DownloadActionListener {
    void pauseDownload(int id);

    void resumeDownload(int id);

    void removeDownload(int id);

    void retryDownload(int id);

}
