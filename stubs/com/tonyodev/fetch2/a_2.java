// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/** Listener whose methods do nothing; subclasses override the ones they need. */
public class a_2 implements k {
    public void a(Download download) {}
    public void a(Download download, boolean waitingOnNetwork) {}
    public void a(Download download, List<? extends DownloadBlock> blocks, int totalBlocks) {}
    public void a(Download download, long etaInMilliSeconds, long bytesPerSecond) {}
    public void a(Download download, d_2 error, Throwable throwable) {}
    public void b(Download download) {}
    public void c(Download download) {}
    public void d(Download download) {}
    public void e(Download download) {}
    public void f(Download download) {}
    public void g(Download download) {}
}
