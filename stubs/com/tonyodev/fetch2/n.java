// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

/** Network type allowed for transfers. */
public enum n {
    ALL
}
