// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

/** Configuration part that is told about every status change and progress step, on the main thread. */
public interface FetchNotificationManager {
    void postDownloadUpdate(Download download);
}
