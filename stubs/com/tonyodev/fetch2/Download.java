// Stand-in for the fetch2 download manager library (not served by any registry here), written from its callers.
package com.tonyodev.fetch2;

/**
 * One download. The manager keeps its own record and hands listeners snapshots of it; two
 * snapshots of the same download are equal (equality is by id).
 */
public final class Download {
    final int id;
    final String url;
    final String file;
    final int group;
    final long created;
    long downloaded;
    long total = -1;
    Status status = Status.NONE;

    Download(int id, String url, String file, int group, long created) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.group = group;
        this.created = created;
    }

    /** Id. */
    public int a() { return id; }

    /** Url. */
    public String c() { return url; }

    /** File path. */
    public String d() { return file; }

    /** Bytes downloaded. */
    public long h() { return downloaded; }

    /** Total bytes, -1 when unknown. */
    public long i() { return total; }

    public Status j() { return status; }

    /** Percent done, -1 when unknown. */
    public int m() {
        if (total > 0) return (int) (downloaded * 100 / total);
        return status == Status.COMPLETED ? 100 : -1;
    }

    /** Time added, in ms since the epoch. */
    public long n() { return created; }

    Download copy() {
        Download d = new Download(id, url, file, group, created);
        d.downloaded = downloaded;
        d.total = total;
        d.status = status;
        return d;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Download && ((Download) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Download(id=" + id + ", status=" + status + ", " + downloaded + "/" + total + ", file=" + file + ")";
    }
}
