// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

/** Why a download failed, passed to the listener's error callback. */
public enum d_2 {
    /** The server answered with a status other than 200 or 206. */
    HTTP_ERROR,
    /** Connection, read or file write failure. */
    IO_ERROR
}
