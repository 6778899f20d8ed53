package com.renrano.bestvideodownloader.Download;

import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class Downloader {
    private static OkHttpClient httpClient = new OkHttpClient();
    static DownloadTask currentTask;

    /**
     * Returns 0 for a null or empty URL, a response that is not successful, or a missing or
     * unparsable Content-Length. The caller treats 0 as failure.
     */
    private static long getContentLength(String url) {
        long length = 0L;
        if (url != null) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    Request request = new Request.Builder().url(url).build();
                    Response response = httpClient.newCall(request).execute();
                    // Only the headers are read, so the body is closed at once.
                    response.body().close();
                    if (response != null && response.isSuccessful()) {
                        length = Long.parseLong(response.header("Content-Length"));
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            } catch (Throwable t) {
            }
        }
        return length;
    }

    public static int download(String url, File out) {
        int ret_value = 1;
        try {
            long cntLnth = getContentLength(url);
            long prsntSz = out.length();
            // A length of 0 gives 2, and the file is deleted, so a failure leaves no file.
            if (cntLnth == 0) {
                out.delete();
                ret_value = 2; // download failed
                return ret_value;
            } else if (cntLnth == prsntSz) {
                return ret_value;
            } else {
                // Resume from the bytes already on disk
                Request req = new Request.Builder().url(url).addHeader("RANGE", "bytes=".concat(String.valueOf(prsntSz)).concat("-")).build();
                Response resp = httpClient.newCall(req).execute();
                if ((resp != null) && resp.isSuccessful()) {
                    // A server that ignores the range (200, not 206) sends the whole file again,
                    // which then replaces what is on disk.
                    if (resp.code() != 206) prsntSz = 0;
                    RandomAccessFile ranAccFl = new RandomAccessFile(out, "rw");
                    // Append after the existing bytes instead of overwriting them.
                    ranAccFl.setLength(prsntSz);
                    ranAccFl.seek(prsntSz);
                    InputStream iStr = resp.body().byteStream();
                    BufferedInputStream buffIn = new BufferedInputStream(iStr);
                    byte[] buffer = new byte[100 * 1024];

                    int read = buffIn.read(buffer);
                    for(long total = 0; read != -1; read = buffIn.read(buffer)) {
                        // currentTask must be set before download runs. Its flags are checked
                        // before each chunk is written.
                        if (currentTask.paused) {
                            ranAccFl.close();
                            buffIn.close();
                            return 3; // paused
                        }

                        if (currentTask.canceled) {
                            ranAccFl.close();
                            buffIn.close();
                            return 4; // canceled
                        }

                        ranAccFl.write(buffer, 0, read);
                        total += read;
                        // Progress counts bytes already on disk. For example, 1000 on disk plus
                        // 4000 read of 10000 gives 50.
                        long percent = (100L * (total + prsntSz)/cntLnth);
                        currentTask.progress = (int) percent;
                        DownloadNotifier notifier = currentTask.notifier;
                        int progress = (int) percent;
                        try {
                            notifier.progress = progress;
                            notifier.showNotification("Downloading...", notifier.progress);
                            // A 200 ms pause after each chunk of up to 100 KB limits how fast the
                            // notification updates.
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ranAccFl.close();
                    buffIn.close();
                    return ret_value;
                } else {
                    // The server refused the rest of the file, so the download failed.
                    return 2;
                }
            }
        } catch (Exception e) {
            // A transfer that throws, such as a dropped connection, has failed; its partial file
            // stays for a later start to resume.
            e.getMessage();
            return 2;
        } catch (Throwable t) {
            return 2;
        }
    }
}
