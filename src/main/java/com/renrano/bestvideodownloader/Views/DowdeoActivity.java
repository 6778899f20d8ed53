/*
 * Lists the .mp4 files in a hidden status folder under external storage and shows them in a
 * RecyclerView through StatusListAdapter3. onCreate asks for storage write access and builds the
 * list at once. onRequestPermissionsResult lists the folder again and sets a fresh adapter when
 * access is granted. Each row is a map with "Path" and "Title" keys, ordered from oldest to newest
 * modification time.
 */
package com.renrano.bestvideodownloader.Views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.StatusListAdapter3;
import com.renrano.bestvideodownloader.model.StringPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class DowdeoActivity extends AppCompatActivity {
    /**
     * The rows handed to the adapter. Each map holds a "Path" key with the absolute path and a
     * "Title" key with the file name.
     */
    ArrayList<HashMap<String, String>> videoList;
    RecyclerView recyclerView;
    StatusListAdapter3 adapter;
    /**
     * loadVideos overwrites this for each matching file, so after a pass it holds the path and
     * name of the last .mp4 in sorted order.
     */
    StringPair fileInfo;
    TextView emptyView;
    /**
     * onRequestPermissionsResult checks this code, so only the answer to this request reloads the
     * list.
     */
    final int permissionRequestCode = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actidownloadvideo1);

        // requestPermissions does not wait for the user's answer, so loadVideos below can run
        // before access is granted. If the folder cannot be listed at that point, the list comes
        // back empty until onRequestPermissionsResult lists it again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        if (toolbar != null) {
            toolbar.setTitle("Whatsapp Status");
            toolbar.setTitleTextColor(Color.WHITE);
        }

        videoList = new ArrayList<>();
        fileInfo = new StringPair();

        recyclerView = findViewById(R.id.recycleview);
        emptyView = findViewById(R.id.novideodownload);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Media/.Statuses/");

        // Replaces the empty list made above with the current listing. The adapter below is built
        // from this result.
        videoList = loadVideos(file);


        adapter = new StatusListAdapter3(this, videoList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once access is granted, the folder is listed again with it.
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            videoList = loadVideos(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Media/.Statuses/"));
            // A new adapter is built because videoList now points to a new list object. The old
            // adapter still holds the earlier list.
            adapter = new StatusListAdapter3(this, videoList);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Builds and returns a new list on each call. When listFiles returns null, because the folder
     * is missing, is not a directory or cannot be read, the result is an empty list, not null.
     */
    private ArrayList<HashMap<String, String>> loadVideos(File directory) {

        ArrayList<HashMap<String, String>> videoList = new ArrayList<>();

        File[] files = directory.listFiles();
        if (files != null) {

            // Sorts in ascending order of lastModified, so older files come first. For example,
            // times 300, 100, 200 become 100, 200, 300. Long.compareTo is used instead of
            // subtraction, so large time gaps cannot overflow the int result.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });

            for (File file : files) {
                // The suffix match is case-sensitive. "clip.mp4" is kept, while "clip.MP4" and
                // "clip.mp4.part" are skipped, as are folders.
                if (file.getName().endsWith(".mp4")) {

                    fileInfo.first = file.getAbsolutePath();

                    fileInfo.second = file.getName();

                    HashMap<String, String> map = new HashMap<>();

                    map.put("Path", file.getAbsolutePath());
                    map.put("Title", file.getName());

                    videoList.add(map);
                }
            }
        }

        return videoList;
    }


}
