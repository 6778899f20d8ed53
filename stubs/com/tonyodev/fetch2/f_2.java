// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

import android.content.Context;

/** Configuration of the manager: concurrency, HTTP downloader and notification part. */
public final class f_2 {
    final int concurrency;
    final com.tonyodev.a.a_2 downloader;
    final FetchNotificationManager notificationManager;

    private f_2(a_2 builder) {
        this.concurrency = Math.max(1, builder.concurrency);
        this.downloader = builder.a_5;
        this.notificationManager = builder.c_3;
    }

    public static final class a_2 {
        /** The HTTP downloader that does the transfers. */
        public com.tonyodev.a.a_2 a_5;
        /** Told about every download change; may stay null. */
        public FetchNotificationManager c_3;
        private int concurrency = 1;

        public a_2(Context context) {
        }

        /** At most this many transfers at once. */
        public a_2 a(int concurrentLimit) {
            this.concurrency = concurrentLimit;
            return this;
        }

        public f_2 a() {
            return new f_2(this);
        }
    }
}
