/*
 * Shows the app's downloads in a RecyclerView and hands row actions and progress updates between
 * the adapter and the shared static fetch client. On API 23 and above, loading waits until storage
 * write access is granted; on older versions it starts as soon as the view is built. loadDownloads
 * registers a callback under videoListKey whose result goes to showDownloads, which sorts the list
 * and feeds it to the adapter. The adapter calls back through DownloadActionListener, and progress
 * arrives through ProgressListener.
 */
package com.renrano.bestvideodownloader.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrano.bestvideodownloader.Views.MyApddddlication;
import com.renrano.bestvideodownloader.adapters.DownloadActionListener;
import com.renrano.bestvideodownloader.adapters.DownloadAdapter;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class DownloadsFragment extends Fragment implements MyApddddlication.ProgressListener, DownloadActionListener {
    /**
     * Holds the sorted copy made by the last showDownloads call; it is a raw list whose elements
     * are Download objects.
     */
    public ArrayList downloads;
    View rootView;
    private MyApddddlication app;
    private RecyclerView recyclerView;
    private DownloadAdapter downloadAdapter;
    /**
     * Hash of the string "videoList", computed once when the class loads and passed as the first
     * argument to fetch.a in loadDownloads.
     */
    public static final int videoListKey = "videoList".hashCode();
    private LinearLayout progressLayout;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps rootView and the adapter across activity recreation, so the
        // null check below skips inflating and loading a second time.
        setRetainInstance(true);

        if (rootView == null) {
            rootView = inflater.inflate(com.renrano.bestvideodownloader.R.layout.activload_progress, container, false);

            recyclerView = rootView.findViewById(com.renrano.bestvideodownloader.R.id.recyclerView);
            progressLayout=(LinearLayout)rootView.findViewById(com.renrano.bestvideodownloader.R.id.linear_dVideo_progress);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            downloadAdapter = new DownloadAdapter(this, getContext());
            recyclerView.setAdapter(downloadAdapter);

            // From API 23 (M) write access is granted at runtime, so loading is deferred to
            // onRequestPermissionsResult; below that it was granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
            else {
                loadDownloads();
            }
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 200 matches the request above. An empty grantResults, as when the request is
        // cancelled, falls to the Snackbar branch.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            loadDownloads();
        } else {
            Snackbar snackbar = Snackbar.make(getView(), "Storage Permission", Snackbar.LENGTH_LONG);
            snackbar.show();
            snackbar.setAction("settings", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI with this app's package name opens the app's own details
                    // page in system settings, where storage access can be granted.
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                }
            });

        }
    }

    private void loadDownloads() {
        // This new instance is used in this class only to hold progressListener and fetchListener;
        // the fetch client itself is the static field.
        app = new MyApddddlication();
        app.progressListener = this;


        // The chain passes videoListKey with a callback and then app.fetchListener; onDestroy
        // later passes that same listener to fetch.b.
        MyApddddlication.fetch
                .a(videoListKey, new k() {
                    @Override
                    public void a(Object data) {

                        // The callback receives an untyped Object; this cast assumes it is a List
                        // of Download.
                        List<Download> downloads = (List<Download>) data;
                        showDownloads(downloads);
                    }
                })
                .a(app.fetchListener);


        // The first load after install finds the default 1 and writes 2, so every later load reads
        // 2 and skips the write.
        SharedPreferences pref = getContext().getSharedPreferences("defaultprocess", Context.MODE_PRIVATE);
        int defaultProcessItem = pref.getInt("defaultprocessitem", 1);   // 메개체이름, 기본값
        if(defaultProcessItem == 1){

            SharedPreferences.Editor editor = pref.edit();

            editor.putInt("defaultprocessitem", 2);
            editor.apply();
        }
    }

    public void showDownloads(List downloadList) {
        // Sorting works on this copy, so the caller's list keeps its order.
        downloads = new ArrayList(downloadList);

        // Ascending by n(): values 5, 2, 9 come out as 2, 5, 9. Equal values compare as 0, and
        // Collections.sort is stable, so ties keep their incoming order.
        Collections.sort(this.downloads, new Comparator() {
            public int compare(Object obj, Object obj2) {
                Download d1=(Download)obj;
                Download d2=(Download)obj2;
                if (d1.n() > d2.n()) {
                    return 1;
                }
                return d1.n() == d2.n() ? 0 : -1;
            }
        });
        // The progress layout is visible only while the list is empty.
        if(downloads.size()>0)progressLayout.setVisibility(View.GONE);
        else { progressLayout.setVisibility(View.VISIBLE);}

        // Rows are appended to the adapter in sorted order.
        for (Download download : (ArrayList<Download>) downloads) {
            downloadAdapter.addDownload(download);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's listener stops getting callbacks once the fragment is gone.
        if (app != null) {
            MyApddddlication.fetch.b(app.fetchListener);
        }
    }


    /**
     * The adapter calls this method and the three below through DownloadActionListener; each
     * forwards the row's id to a different method of the static fetch client.
     */
    @Override
    public void pauseDownload(int id) {
        MyApddddlication.fetch.a(id);
    }


    @Override
    public void resumeDownload(int id) {
        MyApddddlication.fetch.b(id);
    }


    @Override
    public void removeDownload(int id) {
        MyApddddlication.fetch.e(id);
    }


    @Override
    public void retryDownload(int id) {
        MyApddddlication.fetch.f(id);
    }


    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        // Progress values reach the adapter unchanged.
        downloadAdapter.updateProgress(download, etaInMilliSeconds, downloadedBytesPerSecond);
    }
}
