package com.renrano.bestvideodownloader.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.VideoListAdapter;
import com.renrano.bestvideodownloader.model.StringPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Shows .jpg files from a fixed folder in a grid. The instance is retained across configuration
 * changes.
 */
public final class ImageListFragment extends Fragment {
    int permissionRequestCode = 101;
    View rootView;
    String folderPath = "/storage/emulated/0/Video Downloader";
    VideoListAdapter imageAdapter;
    StringPair mediaInfo;
    /**
     * True while the folder was last listed without storage access; onResume then lists it again
     * once access is granted.
     */
    boolean listedWithoutAccess;
    public static GridView gridView;
    public static TextView emptyView;
    /**
     * These static fields are shared by every instance. Each view creation replaces them, and a
     * rescan replaces the list.
     */
    public static ArrayList<HashMap<String, String>> imageList;

    public ImageListFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Together with the rootView check, retaining the instance means the folder is scanned and
        // the view built once per activity. Later calls in the same activity return the cached
        // view; a new activity, such as after a rotation, gets a view of its own.
        this.setRetainInstance(true);
        if (this.rootView == null || this.rootView.getContext() != this.getActivity()) {
            this.rootView = inflater.inflate(R.layout.activsappstatus, container, false);
            // The permission request does not block, so the scan below runs before the user
            // answers; onResume scans again once access is granted.
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.permissionRequestCode);
            listedWithoutAccess = ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            imageList = new ArrayList();
            this.mediaInfo = new StringPair();
            gridView = this.rootView.findViewById(R.id.recycleview);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 2);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            emptyView = this.rootView.findViewById(R.id.novideodownload);
            emptyView.setText("No Images Download");
            // This must run after gridView and emptyView are assigned, because scanImages changes
            // their visibility.
            imageList = this.scanImages(new File(this.folderPath));
            this.imageAdapter = new VideoListAdapter((AppCompatActivity) this.getActivity(), imageList);
            gridView.setAdapter(this.imageAdapter);
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission dialog pauses the screen, so this runs after the user's answer.
        if (listedWithoutAccess && ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listedWithoutAccess = false;
            imageList = this.scanImages(new File(this.folderPath));
            this.imageAdapter = new VideoListAdapter((AppCompatActivity) this.getActivity(), imageList);
            gridView.setAdapter(this.imageAdapter);
        }
    }

    private ArrayList<HashMap<String, String>> scanImages(File folder) {
        ArrayList<HashMap<String, String>> list = new ArrayList();
        // listFiles gives null when the folder is missing or unreadable, and only that case shows
        // the empty view. An existing folder with no .jpg files keeps the grid visible with no
        // items.
        File[] files = folder.listFiles();
        if (files != null) {
            // Sorts by ascending lastModified, so the oldest file comes first.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                }
            });
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        if (files != null) {
            int length = files.length;

            for (int i = 0; i < length; ++i) {
                File file = files[i];
                // The suffix match is case-sensitive, so a name ending in ".JPG" is skipped.
                if (file.getName().endsWith(".jpg")) {
                    // mediaInfo is overwritten on each match and ends up holding the last matching
                    // file.
                    this.mediaInfo.first = file.getAbsolutePath();
                    this.mediaInfo.second = file.getName();
                    // Each entry uses the keys "Path" (absolute path) and "Title" (file name
                    // only).
                    HashMap<String, String> map = new HashMap();
                    map.put("Path", file.getAbsolutePath());
                    map.put("Title", file.getName());
                    list.add(map);
                }
            }
        }

        return list;
    }
}
