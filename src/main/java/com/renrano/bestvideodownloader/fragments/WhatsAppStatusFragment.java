/*
 * Lists the .jpg files in WhatsApp's status media folder on external storage and shows them in a
 * GridView through StatusListAdapter. Each file becomes a map holding its "Path" and "Title",
 * oldest first by last-modified time. Storage access is requested at creation, but listing runs at
 * once. If access was missing at that point, onResume lists the folder again once it has been
 * granted.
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
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.StatusListAdapter;
import com.renrano.bestvideodownloader.model.StringPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public final class WhatsAppStatusFragment extends Fragment {
    View rootView;
    int PERMISSION_REQUEST_CODE = 101;
    GridView statusGrid;
    StatusListAdapter statusAdapter;
    /**
     * Static and replaced by every listing. Each map holds "Path", the absolute path, and "Title",
     * the file name.
     */
    public static ArrayList<HashMap<String, String>> statusList;
    StringPair statusStore;
    TextView emptyView;
    /**
     * True while the folder was last listed without storage access; onResume then lists it again
     * once access is granted.
     */
    boolean listedWithoutAccess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance plus the rootView check means the listing runs only once per
        // activity; a new activity, such as after a rotation, gets a view of its own.
        setRetainInstance(true);

        if (rootView == null || rootView.getContext() != getActivity()) {
            this.rootView = inflater.inflate(R.layout.activsappstatus, container, false);

            // Listing does not wait for this permission result. Without access, listFiles can
            // return null, and the empty view is shown until onResume lists again with access.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.PERMISSION_REQUEST_CODE);
            // requestPermissions returns without waiting for the user, so this records the access
            // state from before the user answers.
            listedWithoutAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            statusList = new ArrayList();
            statusStore = new StringPair();

            statusGrid = rootView.findViewById(R.id.recycleview);
            GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerViewLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            emptyView = rootView.findViewById(R.id.novideodownload);
            emptyView.setText("No Whatsapp Images");
            // The folder path is built under the external storage root, in the hidden ".Statuses"
            // directory.
            statusList = loadStatuses(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/"));
            statusAdapter = new StatusListAdapter((AppCompatActivity) getActivity(), statusList);
            statusGrid.setAdapter(statusAdapter);
        }

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission dialog pauses the screen, so this runs after the user's answer.
        if (listedWithoutAccess && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listedWithoutAccess = false;
            statusList = loadStatuses(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/"));
            statusAdapter = new StatusListAdapter((AppCompatActivity) getActivity(), statusList);
            statusGrid.setAdapter(statusAdapter);
        }
    }

    /**
     * Besides building the list, this method toggles visibility. A folder that can be listed shows
     * the grid even when no .jpg matches, while an unreadable or missing folder shows the empty
     * view.
     */
    private ArrayList<HashMap<String, String>> loadStatuses(File dest) {
        ArrayList<HashMap<String, String>> fileList = new ArrayList();
        File[] files = dest.listFiles();

        if (files != null) {
            // Oldest first: lastModified values 300, 100, 200 sort to 100, 200, 300.
            Arrays.sort(files, new Comparator() {
                public int compare(Object obj, Object obj2) {
                    File file1 = (File) obj;
                    File file2 = (File) obj2;
                    Long l1 = file1.lastModified();
                    Long l2 = file2.lastModified();
                    return l1.compareTo(l2);
                }
            });
            emptyView.setVisibility(View.GONE);
            statusGrid.setVisibility(View.VISIBLE);


            Arrays.sort(files, new Comparator() {
                public int compare(Object obj, Object obj2) {
                    File file1 = (File) obj;
                    File file2 = (File) obj2;
                    Long l1 = file1.lastModified();
                    Long l2 = file2.lastModified();
                    return l1.compareTo(l2);
                }
            });

        } else {
            statusGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so "a.JPG" and any ".mp4" file are skipped.
                if (file.getName().endsWith(".jpg")) {
                    // Overwritten for each match, so it ends up holding the last matching file.
                    statusStore.first = file.getAbsolutePath();
                    statusStore.second = file.getName();
                    HashMap<String, String> fileDetails = new HashMap();
                    fileDetails.put("Path", file.getAbsolutePath());
                    fileDetails.put("Title", file.getName());
                    fileList.add(fileDetails);
                }

            }
        }
        // Empty when the folder could not be listed or held no .jpg files.
        return fileList;
    }
}
