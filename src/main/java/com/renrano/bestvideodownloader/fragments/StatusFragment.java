/*
 * Lists video files from the status media folder on external storage in a grid, oldest first by
 * modification time. onCreateView builds the view once per activity, asks for storage access and
 * scans the folder at once. If that first scan ran without access and access is now granted,
 * onResume scans again and installs a fresh StatusAdapter. loadVideos turns each matching file
 * into a map of "Path" and "Title", and it shows either the grid or the empty message depending on
 * whether the folder could be listed.
 */
package com.renrano.bestvideodownloader.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.StatusAdapter;
import com.renrano.bestvideodownloader.model.StringPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public final class StatusFragment extends Fragment {
    /**
     * Static, so all instances share it; it is replaced on each inflation and rescan.
     */
    public static ArrayList<HashMap<String, String>> statusVideos;
    /**
     * loadVideos switches this and emptyView between visible and gone, so both must be found
     * before it runs.
     */
    GridView gridView;
    /**
     * Overwritten for each matching file, so after a scan it holds the path and name of the last
     * file in sort order, which is the newest.
     */
    StringPair selection;
    TextView emptyView;
    private StatusAdapter adapter;
    View rootView;
    /**
     * True while the folder was last listed without storage access; onResume then lists it again
     * once access is granted.
     */
    boolean listedWithoutAccess;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        // rootView is built once per activity; together with setRetainInstance(true), later calls
        // in the same activity return the same view and the folder is not scanned again. A new
        // activity, such as after a rotation, gets a view of its own.
        if (this.rootView == null || this.rootView.getContext() != getActivity()) {
            this.rootView = inflater.inflate(R.layout.activsappstatus, container, false);
            // requestPermissions returns at once, so the folder scan below runs without waiting
            // for the user's answer; onResume scans again once access is granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            // Checked right after the request, before the user can answer, so it is true whenever
            // access was not already granted.
            listedWithoutAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            statusVideos = new ArrayList<>();
            this.selection = new StringPair();
            gridView = this.rootView.findViewById(R.id.recycleview);
            emptyView = rootView.findViewById(R.id.novideodownload);
            emptyView.setText("No Whatsapp Videos");
            // Scans the folder on the main thread; the returned list replaces the empty one set
            // just above.
            statusVideos =  loadVideos(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +  "/WhatsApp/Media/.Statuses/"));
            adapter = new StatusAdapter((AppCompatActivity) StatusFragment.this.getActivity(), statusVideos);
            gridView.setAdapter(this.adapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission dialog pauses the screen, so this runs after the user's answer.
        if (listedWithoutAccess && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listedWithoutAccess = false;
            statusVideos =  loadVideos(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +  "/WhatsApp/Media/.Statuses/"));
            // A new adapter is built over the new list rather than refreshing the old one.
            adapter = new StatusAdapter((AppCompatActivity) StatusFragment.this.getActivity(), statusVideos);
            gridView.setAdapter(this.adapter);
        }
    }


    private ArrayList<HashMap<String, String>> loadVideos(File f) {
        ArrayList<HashMap<String, String>> temp = new ArrayList<>();

        // listFiles gives null when the path is not a readable directory, for example when the
        // folder does not exist or access is denied; that case shows the empty message instead of
        // the grid.
        File[] filesList = f.listFiles();
        if (filesList != null) {
            // Long.compareTo on lastModified sorts ascending, so older files come first.
            Arrays.sort(filesList, new Comparator() {
                public final int compare(Object first, Object second) {
                    File firstFile = (File) first;
                    File secondFile = (File) second;
                    return Long.valueOf(firstFile.lastModified()).compareTo(secondFile.lastModified());
                }
            });

            // The grid is shown whenever the listing succeeds, even if no file passes the
            // extension filter below.
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            Arrays.sort(filesList, new Comparator() {
                public final int compare(Object first, Object second) {
                    File firstFile = (File) first;
                    File secondFile = (File) second;
                    return Long.valueOf(firstFile.lastModified()).compareTo(secondFile.lastModified());
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        if (filesList != null) {
            for (File videoFile : filesList) {
                // Only names ending in one of these lowercase extensions are kept; endsWith is
                // case-sensitive, so "CLIP.MP4" is skipped.
                if (videoFile.getName().endsWith(".webm") || videoFile.getName().endsWith(".mkv") || videoFile.getName().endsWith(".flv") || videoFile.getName().endsWith(".ogv") || videoFile.getName().endsWith(".ogg") || videoFile.getName().endsWith(".drc") || videoFile.getName().endsWith(".avi") || videoFile.getName().endsWith(".mov") || videoFile.getName().endsWith(".wmv") || videoFile.getName().endsWith(".mp4") || videoFile.getName().endsWith(".m4p") || videoFile.getName().endsWith(".mpg") || videoFile.getName().endsWith(".mpeg") || videoFile.getName().endsWith(".mpv") || videoFile.getName().endsWith(".mpe") || videoFile.getName().endsWith(".3gp")) {
                    this.selection.first =  videoFile.getAbsolutePath();
                    this.selection.second =  videoFile.getName();
                    HashMap<String, String> map = new HashMap<>();
                    // Each match becomes a map with the keys "Path" and "Title", added in sort
                    // order.
                    map.put("Path", videoFile.getAbsolutePath());
                    map.put("Title", videoFile.getName());
                    temp.add(map);
                }
            }
        }

        return temp;
    }
}
