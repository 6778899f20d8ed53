package com.renrano.bestvideodownloader.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.VideoAdapter;
import com.renrano.bestvideodownloader.model.StringPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Lists video files from a fixed folder in a vertical RecyclerView. The instance is retained
 * across configuration changes.
 */
public final class VideoListFragment extends Fragment
{
    View rootView ;
    /**
     * This is public and not final, so it can be changed from elsewhere. A new value only takes
     * effect when the folder is next scanned.
     */
    public static String folderPath= "/storage/emulated/0/Video Downloader";

    public static TextView emptyView;

    /**
     * These static fields are shared by every instance and can be reached from other classes. Each
     * view creation replaces them, and a rescan replaces the list and adapter.
     */
    public static ArrayList<HashMap<String, String>> videoList;

    public static RecyclerView recyclerView ;

    public static VideoAdapter videoAdapter;
    public static StringPair mediaInfo;
    /**
     * True while the folder was last listed without storage access; onResume then lists it again
     * once access is granted.
     */
    boolean listedWithoutAccess;

    public VideoListFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setRetainInstance(true);
        View result;
        // The view is built and the folder scanned while rootView is null or was built in an
        // earlier activity, such as the one destroyed by a rotation. Otherwise the cached view is
        // returned without rescanning.
        if(this.rootView == null || this.rootView.getContext() != this.getActivity()) {
            this.rootView = inflater.inflate(R.layout.activiloadvideo, container, false);
            // The permission request does not block, so the scan below runs before the user
            // answers; onResume scans again once access is granted.
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            listedWithoutAccess = ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            videoList = new ArrayList();
            mediaInfo = new StringPair();
            recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recycleview);
            emptyView = (TextView)this.rootView.findViewById(R.id.novideodownload);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            // This must run after recyclerView and emptyView are assigned, because scanVideos
            // changes their visibility.
            videoList = this.scanVideos(new File(folderPath));
            videoAdapter = new VideoAdapter((AppCompatActivity)this.getActivity(), videoList);
            recyclerView.setAdapter(videoAdapter);
        }

        result = this.rootView;
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission dialog pauses the screen, so this runs after the user's answer.
        if (listedWithoutAccess && ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listedWithoutAccess = false;
            videoList = this.scanVideos(new File(folderPath));
            videoAdapter = new VideoAdapter((AppCompatActivity)this.getActivity(), videoList);
            recyclerView.setAdapter(videoAdapter);
        }
    }

    private ArrayList<HashMap<String, String>> scanVideos(File file) {
        ArrayList<HashMap<String, String>> list = new ArrayList();
        // A null result, from a missing or unreadable folder, is the only case that shows the
        // empty view. A folder with no matching files leaves an empty visible list.
        File[] files = file.listFiles();
        if (files != null) {
            // Sorts by ascending lastModified, so the oldest file comes first.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                }
            });
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                }
            });
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        if (files != null) {
            int length = files.length;

            for (int i = 0; i < length; ++i) {
                File entry = files[i];
                // The suffix checks are case-sensitive across sixteen extensions. For example,
                // "clip.MP4" is skipped while "clip.mp4" is listed.
                if (entry.getName().endsWith(".webm") || entry.getName().endsWith(".mkv") || entry.getName().endsWith(".flv") || entry.getName().endsWith(".ogv") || entry.getName().endsWith(".ogg") || entry.getName().endsWith(".drc") || entry.getName().endsWith(".avi") || entry.getName().endsWith(".mov") || entry.getName().endsWith(".wmv") || entry.getName().endsWith(".mp4") || entry.getName().endsWith(".m4p") || entry.getName().endsWith(".mpg") || entry.getName().endsWith(".mpeg") || entry.getName().endsWith(".mpv") || entry.getName().endsWith(".mpe") || entry.getName().endsWith(".3gp")) {
                    // The static mediaInfo is overwritten on each match and ends up holding the
                    // last matching file.
                    mediaInfo.first = entry.getAbsolutePath();
                    mediaInfo.second = entry.getName();
                    // Each entry uses the keys "Path" (absolute path) and "Title" (file name
                    // only).
                    HashMap<String, String> map = new HashMap();
                    map.put("Path", entry.getAbsolutePath());
                    map.put("Title", entry.getName());
                    list.add(map);
                }
            }
        }

        return list;
    }

}
