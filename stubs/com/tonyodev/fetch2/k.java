// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/** Download listener. Every method is called on the main thread. */
public interface k {
    /** Added. */
    void a(Download download);

    /** Queued. */
    void a(Download download, boolean waitingOnNetwork);

    /** Started. */
    void a(Download download, List<? extends DownloadBlock> blocks, int totalBlocks);

    /** Progress: estimated time left in ms (-1 unknown) and speed in bytes per second. */
    void a(Download download, long etaInMilliSeconds, long bytesPerSecond);

    /** Failed. */
    void a(Download download, d_2 error, Throwable throwable);

    /** Completed. */
    void b(Download download);

    /** Resumed. */
    void c(Download download);

    /** Paused. */
    void d(Download download);

    /** Cancelled. */
    void e(Download download);

    /** Removed (record gone, file kept). */
    void f(Download download);

    /** Deleted (record and file gone). */
    void g(Download download);
}
