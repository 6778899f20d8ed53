// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2core;

/** A byte range of a download. The stand-in transfers in one piece and reports no blocks. */
public interface DownloadBlock {
}
