/*
 * Application object that builds process-wide state once in onCreate and exposes it through static
 * fields and getters. That state covers two preference files with one shared editor each, a Gson
 * instance, one reusable broadcast Intent, a list of active downloads and a download manager from
 * the fetch2 library. The download listener registered with that manager forwards events to an
 * optional ProgressListener. It also keeps a running count under "myprocessitem", which it
 * rebroadcasts as the "pvalue" extra on the "MyListReceiver" action. The static fields stay null
 * until onCreate has run.
 */
package com.renrano.bestvideodownloader.Views;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.StrictMode;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.d_2;
import com.tonyodev.fetch2.e_2;
import com.tonyodev.fetch2.f_2;
import com.tonyodev.fetch2.k;
import com.tonyodev.fetch2.n;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class MyApddddlication
        extends Application {
    public static Context appContext;
    public static SharedPreferences preferences;
    public static SharedPreferences processPreferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static SharedPreferences.Editor processEditor;
    public static Gson gson;
    public static Intent broadcastIntent;
    private static MyApddddlication instance;
    public static e_2 fetch;
    public static ArrayList<Download> downloads;
    public static ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * May be null; each reporting callback checks it first. Every event except the byte-count one
     * passes -1 and 0 in place of byte counts.
     */
    public MyApddddlication.ProgressListener progressListener;
    String preferencesName = "preferenceName";
    /**
     * One listener instance, registered with the download manager in onCreate. All callbacks share
     * the static downloads list and the shared preference editor.
     */
    public final k fetchListener = new com.tonyodev.fetch2.a_2() {

        // Adds the download to the list and raises the counter by one. A stored 0 becomes 1 and a
        // stored 3 becomes 4, and the new value is broadcast. The toast is wrapped so that a
        // failure to show it cannot stop the count.
        public void a(Download download) {

            int count=1;
            try {
                Toast.makeText(getApplicationContext(), "Download starting...", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            downloads.add(download);
            count = MyApddddlication.getPreferences().getInt("myprocessitem", 0);
            if (count == 0) {
                count = 1;
                MyApddddlication.getPreferencesEditor().putInt("myprocessitem", 1);
                MyApddddlication.getPreferencesEditor().apply();

            } else {
                count++;
                MyApddddlication.getPreferencesEditor().putInt("myprocessitem", count);
                MyApddddlication.getPreferencesEditor().apply();
            }
            // broadcastIntent is one shared instance, so each callback overwrites the previous
            // "pvalue" before sending.
            broadcastIntent.putExtra("pvalue",count);
            MyApddddlication.getAppContext().sendBroadcast(MyApddddlication.getBroadcastIntent());


        }

        @Override
        public void a(Download download, boolean autoScan) {

            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0L);
            }
        }


        public void d(Download download) {

            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0L);
            }
        }

        // Calls the superclass handler first, then reports to the listener.
        public void a(Download download, d_2 error, Throwable throwable) {

            super.a(download, error, throwable);

            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0L);
            }
        }

        public void c(Download download) {
            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0L);
            }
        }

        public void b(Download download) {
            try {
                // Requests a media scan of download.d() as video/mp4. Its completion callback does
                // nothing, and any exception here is printed so the calls below still run.
                MediaScannerConnection.scanFile(appContext, new String[]{download.d()}, new String[]{"video/mp4"}, new MediaScanListener(MyApddddlication.this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            fetch.c(download.a());
            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0);
            }

        }

        public void e(Download download) {
            fetch.e(download.a());
            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0);
            }
            downloads.remove(download);

        }


        // Removes the download and lowers the counter by one, never below zero. A stored 3 becomes
        // 2, while 0 stays 0; the result is then broadcast.
        public void f(Download download) {

            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0);
            }

            downloads.remove(download);
            int count = MyApddddlication.getPreferences().getInt("myprocessitem", 0);
            if (count == 0) {
                MyApddddlication.getPreferencesEditor().putInt("myprocessitem", 0);
                MyApddddlication.getPreferencesEditor().apply();

            } else {
                count--;
                MyApddddlication.getPreferencesEditor().putInt("myprocessitem", count);
                MyApddddlication.getPreferencesEditor().apply();
            }
            broadcastIntent.putExtra("pvalue",count);
            MyApddddlication.getAppContext().sendBroadcast(MyApddddlication.getBroadcastIntent());

        }


        public void g(Download download) {
            // Prints the first seven stack frames: the loop prints frame 6 before its break check
            // stops it.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for(int i = 0; i < stackTrace.length; i++) {
                System.out.println(">>>>>>>>>>>....thread.." + i + " : " + stackTrace[i].toString());

                if (i > 5) {
                    break;
                }
            }

            if (progressListener != null) {
                progressListener.onProgress(download, -1, 0);
            }
            downloads.remove(download);
            // Runs only when "defaultprocessitem" in the "defaultprocess" file equals 2. The
            // "mydddcheck" flag lives in a separate file, "DEFAULT_PROCESS".
            if (MyApddddlication.getProcessPreferences().getInt("defaultprocessitem", 0) == 2) {
                // The flag alternates between calls. When false, the counter drops by one (floor
                // 0) and the flag becomes true. When true, count - 1 + 1 leaves the counter
                // unchanged and the flag becomes false. Starting from 3 with the flag false, two
                // calls give 2 and then 2.
                if (!appContext.getSharedPreferences("DEFAULT_PROCESS", Context.MODE_PRIVATE).getBoolean("mydddcheck", false)) {
                    int count = MyApddddlication.getPreferences().getInt("myprocessitem", 0);
                    if (count == 0) {
                        MyApddddlication.getPreferencesEditor().putInt("myprocessitem", 0);
                        MyApddddlication.getPreferencesEditor().apply();

                    } else {
                        count = count - 1 - 0;
                        MyApddddlication.getPreferencesEditor().putInt("myprocessitem", count);
                        MyApddddlication.getPreferencesEditor().apply();
                    }
                    broadcastIntent.putExtra("pvalue", count);
                    MyApddddlication.getAppContext().sendBroadcast(MyApddddlication.getBroadcastIntent());
                    SharedPreferences.Editor editpr = appContext.getSharedPreferences("DEFAULT_PROCESS", Context.MODE_PRIVATE).edit();
                    editpr.putBoolean("mydddcheck", true);
                    editpr.apply();
                } else if (appContext.getSharedPreferences("DEFAULT_PROCESS", Context.MODE_PRIVATE).getBoolean("mydddcheck", false)) {
                    int count = MyApddddlication.getPreferences().getInt("myprocessitem", 0);
                    if (count == 0) {
                        MyApddddlication.getPreferencesEditor().putInt("myprocessitem", 0);
                        MyApddddlication.getPreferencesEditor().apply();

                    } else {
                        count = count - 1 + 1;
                        MyApddddlication.getPreferencesEditor().putInt("myprocessitem", count);
                        MyApddddlication.getPreferencesEditor().apply();
                    }
                    broadcastIntent.putExtra("pvalue",count);
                    MyApddddlication.getAppContext().sendBroadcast(MyApddddlication.getBroadcastIntent());
                    SharedPreferences.Editor editpr = appContext.getSharedPreferences("DEFAULT_PROCESS", Context.MODE_PRIVATE).edit();
                    editpr.putBoolean("mydddcheck", false);
                    editpr.apply();
                }
            }

        }

        // Only delegates to the superclass and reports nothing to progressListener.
        public void a(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {

            super.a(download, downloadBlocks, totalBlocks);

        }


        // The only callback that passes real byte counts to the listener.
        public void a(Download download, long downloadedBytes, long totalBytes) {

            if (progressListener != null) {
                progressListener.onProgress(download, downloadedBytes, totalBytes);
            }
        }
    };

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate, so classes in
        // secondary dex files can be loaded.
        android.support.multidex.MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        // Set to the application itself first, then replaced with getApplicationContext two lines
        // below.
        appContext = this;
        this.instance = this;
        this.appContext = this.getApplicationContext();
        this.preferences = this.appContext.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
        this.processPreferences = this.appContext.getSharedPreferences("defaultprocess", Context.MODE_PRIVATE);
        // Each editor is created once and shared by every caller, so edits from different
        // callbacks go through the same editor.
        this.preferencesEditor = this.preferences.edit();
        this.processEditor = this.processPreferences.edit();
        this.gson = new Gson();
        // The one Intent that every counter update mutates and sends.
        broadcastIntent = new Intent("MyListReceiver");
        downloads = new ArrayList<>();
        f_2.a_2 builder=new f_2.a_2(this).a(10);

        // The builder is given a FetchConfigComponent for this application and a downloader built
        // over a default OkHttpClient before the manager is created from it.
        builder.c_3=new FetchConfigComponent(this);
        com.tonyodev.a.a_2 downloader= new com.tonyodev.a.a_2(new OkHttpClient.Builder().build());
        builder.a_5=downloader;
        fetch = e_2.a_2.a(builder.a());

        fetch.a(n.ALL);
        fetch.a(this.fetchListener);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());




    }


    /**
     * These getters return the static fields as set in onCreate and return null if called before
     * it.
     */
    public static Intent getBroadcastIntent() {
        return broadcastIntent;
    }

    public static Context getAppContext() {
        return appContext;
    }


    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static SharedPreferences getProcessPreferences() {
        return processPreferences;
    }

    public static SharedPreferences.Editor getPreferencesEditor() {
        return preferencesEditor;
    }


    /**
     * Implementations must treat a downloadedBytes of -1 as a state change, not as progress.
     */
    public interface ProgressListener {
         void onProgress(Download download, long downloadedBytes, long totalBytes);
    }


}
