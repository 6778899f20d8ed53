// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.a;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** HTTP downloader: runs the GET requests of the transfers on the OkHttpClient it wraps. */
public class a_2 {
    private final OkHttpClient client;

    public a_2(OkHttpClient client) {
        this.client = client;
    }

    /** GETs url from byte offset on (Range bytes=offset- when offset > 0). The caller closes the response. */
    public Response a(String url, long offset) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        return client.newCall(request.build()).execute();
    }
}
