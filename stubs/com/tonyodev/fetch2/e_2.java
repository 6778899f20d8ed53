// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The download manager. Records live in memory. Transfers run on a fixed pool sized by the
 * configuration; every listener callback, func and notification update runs on the main thread,
 * posted in the order the status changed. All record state is guarded by {@code lock}.
 */
public final class e_2 {
    public static final class a_2 {
        /** Builds a manager from a configuration. */
        public static e_2 a(f_2 configuration) {
            return new e_2(configuration);
        }
    }

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final f_2 config;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<k> listeners = new CopyOnWriteArraySet<>();
    private final Object lock = new Object();
    private final List<Download> records = new ArrayList<>();
    /** The worker currently allowed to run each download; a worker that is no longer here stops. */
    private final Map<Integer, Runnable> jobs = new HashMap<>();
    private int nextId = 1;

    private e_2(f_2 config) {
        this.config = config;
        this.executor = Executors.newFixedThreadPool(config.concurrency, r -> {
            Thread t = new Thread(r, "fetch-download");
            t.setDaemon(true);
            return t;
        });
    }

    /** Sets the allowed network type. ALL is the only one, so there is nothing to restrict. */
    public e_2 a(n networkType) {
        return this;
    }

    public e_2 a(k listener) {
        listeners.add(listener);
        return this;
    }

    public e_2 b(k listener) {
        listeners.remove(listener);
        return this;
    }

    /** Hands the downloads of a group, a List of Download, to func on the main thread. */
    public e_2 a(int group, com.tonyodev.fetch2core.k func) {
        List<Download> result = new ArrayList<>();
        synchronized (lock) {
            for (Download d : records) {
                if (d.group == group) result.add(d.copy());
            }
        }
        mainHandler.post(() -> func.a(result));
        return this;
    }

    /** Adds a download of url into filePath and queues it. */
    public e_2 enqueue(String url, String filePath, int group) {
        synchronized (lock) {
            Download d = new Download(nextId++, url, filePath, group, System.currentTimeMillis());
            records.add(d);
            change(d, Status.ADDED, (l, s) -> l.a(s));
            start(d, Status.QUEUED, (l, s) -> l.a(s, false));
        }
        return this;
    }

    /** Pause: the worker stops at its next chunk; the partial file stays. */
    public e_2 a(int id) {
        synchronized (lock) {
            Download d = find(id);
            if (d != null && (d.status == Status.QUEUED || d.status == Status.DOWNLOADING)) {
                jobs.remove(id);
                change(d, Status.PAUSED, (l, s) -> l.d(s));
            }
        }
        return this;
    }

    /** Resume a paused download from the bytes on disk. */
    public e_2 b(int id) {
        synchronized (lock) {
            Download d = find(id);
            if (d != null && d.status == Status.PAUSED) {
                start(d, Status.QUEUED, (l, s) -> l.c(s));
            }
        }
        return this;
    }

    /** Cancel; does nothing for unknown, completed or already cancelled downloads. */
    public e_2 c(int id) {
        synchronized (lock) {
            Download d = find(id);
            if (d != null && d.status != Status.COMPLETED && d.status != Status.CANCELLED) {
                jobs.remove(id);
                change(d, Status.CANCELLED, (l, s) -> l.e(s));
            }
        }
        return this;
    }

    /** Delete the record and its file. */
    public e_2 d(int id) {
        synchronized (lock) {
            Download d = find(id);
            if (d != null) {
                jobs.remove(id);
                records.remove(d);
                new File(d.file).delete();
                change(d, Status.DELETED, (l, s) -> l.g(s));
            }
        }
        return this;
    }

    /** Remove the record; the file stays. */
    public e_2 e(int id) {
        synchronized (lock) {
            Download d = find(id);
            if (d != null) {
                jobs.remove(id);
                records.remove(d);
                change(d, Status.REMOVED, (l, s) -> l.f(s));
            }
        }
        return this;
    }

    /** Retry a failed download from the bytes on disk. */
    public e_2 f(int id) {
        synchronized (lock) {
            Download d = find(id);
            if (d != null && d.status == Status.FAILED) {
                start(d, Status.QUEUED, (l, s) -> l.a(s, false));
            }
        }
        return this;
    }

    private interface Event {
        void fire(k listener, Download snapshot);
    }

    private Download find(int id) {
        for (Download d : records) {
            if (d.id == id) return d;
        }
        return null;
    }

    /** Call with lock held: sets the status and posts the event with a snapshot. */
    private void change(Download d, Status status, Event event) {
        d.status = status;
        post(d, event);
    }

    /** Call with lock held: posts listener callbacks and the notification update. */
    private void post(Download d, Event event) {
        Download snapshot = d.copy();
        mainHandler.post(() -> {
            for (k listener : listeners) event.fire(listener, snapshot);
            if (config.notificationManager != null) config.notificationManager.postDownloadUpdate(snapshot);
        });
    }

    /** Call with lock held: moves d to status and hands it to a new worker. */
    private void start(Download d, Status status, Event event) {
        Runnable worker = new Runnable() {
            public void run() {
                transfer(d, this);
            }
        };
        jobs.put(d.id, worker);
        change(d, status, event);
        executor.execute(worker);
    }

    private boolean current(Download d, Runnable worker) {
        return jobs.get(d.id) == worker;
    }

    private void transfer(Download d, Runnable worker) {
        File file;
        long offset;
        synchronized (lock) {
            if (!current(d, worker)) return;
            file = new File(d.file);
            // A fresh download starts over; a resumed or retried one continues from the file.
            offset = d.downloaded > 0 && file.exists() ? file.length() : 0;
            d.downloaded = offset;
            change(d, Status.DOWNLOADING, (l, s) -> l.a(s, Collections.emptyList(), 1));
        }
        try (Response response = config.downloader.a(d.url, offset)) {
            int code = response.code();
            if (code != 200 && code != 206) {
                fail(d, worker, d_2.HTTP_ERROR, new IOException("HTTP " + code + " for " + d.url));
                return;
            }
            boolean append = offset > 0 && code == 206; // 200 means the server sent it all again
            if (!append) offset = 0;
            ResponseBody body = response.body();
            long length = body.contentLength();
            OutputStream out;
            synchronized (lock) {
                // Opened under the lock so a download deleted meanwhile gets no new file.
                if (!current(d, worker)) return;
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) dir.mkdirs();
                out = new FileOutputStream(file, append);
                d.downloaded = offset;
                d.total = length < 0 ? -1 : offset + length;
            }
            long startTime = System.currentTimeMillis();
            long startBytes = offset;
            try (InputStream in = body.byteStream(); out) {
                byte[] buffer = new byte[8192];
                long lastTime = startTime;
                long lastBytes = startBytes;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    synchronized (lock) {
                        // Written under the lock so a stopped worker never touches the file again.
                        if (!current(d, worker)) return;
                        out.write(buffer, 0, read);
                        d.downloaded += read;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                            long speed = (d.downloaded - lastBytes) * 1000 / (now - lastTime);
                            long eta = d.total < 0 || speed <= 0 ? -1 : (d.total - d.downloaded) * 1000 / speed;
                            post(d, (l, s) -> l.a(s, eta, speed));
                            lastTime = now;
                            lastBytes = d.downloaded;
                        }
                    }
                }
            }
            synchronized (lock) {
                if (!current(d, worker)) return;
                jobs.remove(d.id);
                d.total = d.downloaded;
                long averageSpeed = (d.downloaded - startBytes) * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                post(d, (l, s) -> l.a(s, 0L, averageSpeed));
                change(d, Status.COMPLETED, (l, s) -> l.b(s));
            }
        } catch (IOException | RuntimeException e) {
            fail(d, worker, d_2.IO_ERROR, e);
        }
    }

    private void fail(Download d, Runnable worker, d_2 error, Throwable throwable) {
        synchronized (lock) {
            if (!current(d, worker)) return;
            jobs.remove(d.id);
            change(d, Status.FAILED, (l, s) -> l.a(s, error, throwable));
        }
    }
}
