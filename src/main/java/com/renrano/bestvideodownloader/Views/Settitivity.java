/*
 * Settings screen whose rows are LinearLayouts found in onCreate, all sharing one click listener
 * that tells them apart by comparing view references. The share, how-to, history, bookmark, cookie
 * and folder rows act on a tap. The history and bookmark rows confirm, then clear a table in a
 * BrowserDatabase that is opened in onCreate and closed in onDestroy. The folder row asks for
 * storage permissions on API 23 and later. The folder label shows the static
 * VideoListFragment.folderPath, set in onCreate and refreshed in onActivityResult. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.renrano.bestvideodownloader.Views;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

public class Settitivity extends AppCompatActivity {

    /**
     * Set to this in onCreate. It is the context for dialogs and toasts, and onDestroy checks it
     * before tearing down, then clears it.
     */
    Context activity;
    BrowserDatabase browserDataManager;

    private ActionReceiver receiver;
    private Toolbar toolbar;

    private LinearLayout feedbackLayout;
    private LinearLayout shareLayout;
    private LinearLayout howToDownloadLayout;
    private LinearLayout privacyLayout;
    private LinearLayout clearHistoryLayout;
    private LinearLayout clearBookmarkLayout;
    private LinearLayout folderLayout;
    private TextView folderTextView;
    private LinearLayout clearCookieLayout;
    /**
     * Request code sent with the storage permission request from the folder row;
     * onRequestPermissionsResult below only passes the result to super.
     */
    private final int permissionRequestCode = 100;
    /**
     * API level 23, where runtime permissions start; below it the folder row does nothing.
     */
    private final int marshmallowSdk = 23;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activdddity_settings);
        // The history and bookmark confirmations call clearTable on it, which closes it, so each
        // opens it again first. onDestroy closes it.
        browserDataManager = new BrowserDatabase(this);
        browserDataManager.open();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        folderLayout = (LinearLayout) findViewById(R.id.layout_folder);
        folderTextView = (TextView) findViewById(R.id.tv_folder);
        clearCookieLayout = (LinearLayout) findViewById(R.id.layout_clear_cookie);
        feedbackLayout = (LinearLayout) findViewById(R.id.layout_feedback);
        shareLayout = (LinearLayout) findViewById(R.id.layout_share_app);
        howToDownloadLayout = (LinearLayout) findViewById(R.id.layout_howdownload);
        privacyLayout = (LinearLayout) findViewById(R.id.layout_privacy);
        // From here shareLayout holds the layout_share view, so that view gets the listener and
        // matches the share branch.
        shareLayout = (LinearLayout) findViewById(R.id.layout_share);
        clearHistoryLayout = (LinearLayout) findViewById(R.id.layout_clear_history);
        clearBookmarkLayout = (LinearLayout) findViewById(R.id.layout_clear_bookmark);
        // Reads the static folder path once at creation; onActivityResult sets it again after a
        // result with request code 2.
        folderTextView.setText(VideoListFragment.folderPath);

        feedbackLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        howToDownloadLayout.setOnClickListener(clickListener);
        privacyLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        clearHistoryLayout.setOnClickListener(clickListener);
        clearBookmarkLayout.setOnClickListener(clickListener);
        folderLayout.setOnClickListener(clickListener);
        clearCookieLayout.setOnClickListener(clickListener);
        // The toolbar's navigation icon behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Registered here and unregistered in onDestroy, which nulls the field so the unregister
        // runs once.
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();


        registerReceiver(receiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    /**
     * Branches compare v by reference with the fields, so a row is handled only if its field still
     * holds the exact View that received this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == feedbackLayout) {

            } else if (v == shareLayout) {
                // Plain-text send intent whose body is a blank line, the recommendation line, a
                // blank line, the store link and two newlines.
                Intent msg = new Intent(Intent.ACTION_SEND);
                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                msg.setType("text/plain");
                String body = "\nLet me recommend you this application\n\n";
                body = body + "https://play.google.com/store/apps/details?id=com.renrano.bestvideodownloader" + "\n\n";
                msg.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(msg);
            } else if (v == howToDownloadLayout) {
                startActivity(new Intent(Settitivity.this, HowtnloadAct.class));

            } else if (v == privacyLayout) {

            } else if (v == clearHistoryLayout) {
                // Cancel only dismisses. Yes dismisses, clears the History table, then shows a
                // short toast.
                new AlertDialog.Builder(activity).setMessage("Delete History All").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        browserDataManager.open();
                        browserDataManager.clearTable("History");
                        Toast.makeText(activity, "Deleted browser history", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            } else if (v == clearBookmarkLayout) {
                // Same flow as history but for the Bookmark table, with a long toast.
                new AlertDialog.Builder(activity).setMessage("Delete Bookmarks All").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        browserDataManager.open();
                        browserDataManager.clearTable("Bookmark");
                        Toast.makeText(activity, "Deleted browser bookmark", Toast.LENGTH_LONG).show();
                    }
                }).show();
            } else if (v == folderLayout) {
                // Below API 23 permissions are granted at install, so tapping this row on those
                // devices does nothing.
                if (Build.VERSION.SDK_INT >= marshmallowSdk) {

                    // Nothing to ask for once either storage permission is granted
                    if (ContextCompat.checkSelfPermission(Settitivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Settitivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    // Asks for both storage permissions in one dialog, tagged with
                    // permissionRequestCode so the result can be matched.
                    ActivityCompat.requestPermissions(Settitivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

                }
            } else if (v == clearCookieLayout) {
                // Cancel only dismisses. Yes dismisses and shows a toast.
                new AlertDialog.Builder(activity).setMessage("Delete Cookies").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Toast.makeText(activity, "Deleted browser cookies", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 2 that carries a "data" extra is handled.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data.hasExtra("data")) {
                String dataString = data.getExtras().getString("data");
                // The label is refreshed from the static folderPath, not from the returned string.
                folderTextView.setText(VideoListFragment.folderPath);
                // Keeps the text after the last slash, so "/sdcard/Movies/a.mp4" gives "a.mp4".
                // With no slash, lastIndexOf is -1 and the whole string is kept.
                String fileName = dataString.substring(dataString.lastIndexOf("/") + 1);
            }
        }
    }

    public final class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

        }
    }

    @Override
    public void onDestroy() {

        // Teardown runs only while activity is set. Clearing it at the end keeps the body from
        // running twice.
        if (activity != null) {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            // Closes the database opened in onCreate, which each confirmation reopened before
            // clearing.
            browserDataManager.close();
            feedbackLayout = null;
            shareLayout = null;
            howToDownloadLayout = null;
            privacyLayout = null;
            shareLayout = null;
            clearHistoryLayout = null;
            clearBookmarkLayout = null;
            activity = null;

            super.onDestroy();
        }
    }

}
