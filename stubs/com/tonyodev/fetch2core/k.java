// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2core;

/** Callback that receives a result (for example a List of Download) on the main thread. */
public interface k {
    void a(Object data);
}
