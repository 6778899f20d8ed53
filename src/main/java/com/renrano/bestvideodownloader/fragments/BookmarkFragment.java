/*
 * Shows the bookmark entries stored in BrowserDatabase in a list and lets the user wipe them all.
 * onCreateView inflates the layout, and onActivityCreated then calls loadBookmarks. loadBookmarks
 * opens the database, reads the "Bookmark" entries into a BookmarkAdapter and makes the top view a
 * clear-all button. That button counts the table's rows, then either shows a toast or asks for
 * confirmation; confirming clears the table and calls loadBookmarks again to rebuild the list.
 * onDestroy closes the database held in dbHelper.
 */
package com.renrano.bestvideodownloader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.BookmarkAdapter;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.model.BrowserEntry;

import java.util.ArrayList;

public final class BookmarkFragment extends Fragment
{
    ArrayList<BrowserEntry> bookmarks;
    BookmarkAdapter adapter;
    BrowserDatabase dbHelper;
    Cursor cursor;
    final String[] columns;
    final int[] viewIds;
    private ListView listView;
    private TextView emptyText;
    private RelativeLayout topView;
    private View rootView;
    private Context context;
    /**
     * Row count from the click handler's last query; 0 sends it to the toast branch instead of the
     * confirmation dialog.
     */
    private int bookmarkCount;

    public BookmarkFragment() {
        super();
        columns = new String[] { "_id", "name", "url" };
        viewIds = new int[] { R.id.bmid, R.id.bm_title, R.id.bm_url };
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.context = this.getActivity();
        this.rootView = inflater.inflate(R.layout.fragmokmarks, viewGroup, false);
        return this.rootView;
    }

    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        this.loadBookmarks();
    }

    /**
     * Both onAttach overloads store the host, so context is set whichever one the framework calls;
     * the dialog builder later uses it.
     */
    public void onAttach(final Context context) {
        this.context = context;
        super.onAttach(context);
    }

    public void onAttach(final Activity context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Views are found through the activity rather than rootView, so this must run once the
     * inflated layout is in the activity's hierarchy, as it is by onActivityCreated. Each call
     * builds and opens a new BrowserDatabase and replaces dbHelper, the list, the adapter and the
     * click listener.
     */
    void loadBookmarks() {
        this.dbHelper = new BrowserDatabase(this.getContext());
        this.dbHelper.open();
        this.bookmarks = this.dbHelper.getEntries("Bookmark");
        this.topView = (RelativeLayout)this.getActivity().findViewById(R.id.bookmark_top_view);
        this.emptyText = (TextView)this.getActivity().findViewById(R.id.tv_no_bookmark);
        this.listView = (ListView)this.getActivity().findViewById(R.id.list_view1);
        // When the entry list is empty, the list view hides and the no-bookmark text shows.
        this.listView.setEmptyView(this.getActivity().findViewById(R.id.tv_no_bookmark));
        this.adapter = new BookmarkAdapter(this.getActivity(), this.bookmarks);
        this.listView.setAdapter(this.adapter);
        this.topView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The count comes from a fresh query, and the cursor is closed straight away, so
                // no cursor stays open while the dialog waits.
                BookmarkFragment.this.cursor = BookmarkFragment.this.dbHelper.query("Bookmark");
                BookmarkFragment.this.bookmarkCount = BookmarkFragment.this.cursor.getCount();
                BookmarkFragment.this.cursor.close();
                if (BookmarkFragment.this.bookmarkCount == 0) {
                    Toast.makeText(BookmarkFragment.this.getContext(), "No Bookmark Added", Toast.LENGTH_LONG).show();
                }
                else {
                    new AlertDialog.Builder(BookmarkFragment.this.context).setMessage("Do You Want to Delete All Bookmarks").setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            dialogInterface.dismiss();
                            BookmarkFragment.this.dbHelper.clearTable("Bookmark");
                            Toast.makeText(BookmarkFragment.this.getActivity(), "All Deleted..!!", Toast.LENGTH_SHORT).show();
                            // Reloading reads the now empty table, so the list shows the empty
                            // text.
                            BookmarkFragment.this.loadBookmarks();
                        }
                    }).show();
                }
            }
        });
    }

    public void onDestroy() {
        if (this.context != null) {
            this.dbHelper.close();
            this.topView = null;
            this.listView = null;
            this.emptyText = null;
            this.context = null;
            super.onDestroy();
        }
    }
}
