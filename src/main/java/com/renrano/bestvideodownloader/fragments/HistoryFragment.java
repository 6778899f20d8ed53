/*
 * Shows the history entries stored in BrowserDatabase in a list and lets the user delete them all.
 * onActivityCreated calls loadHistory, which opens the database, fills a HistoryAdapter from the
 * "History" entries and makes the top view a clear-all button. A click queries the table; with no
 * rows it shows a toast, otherwise a confirmation dialog whose "Yes" clears the table and calls
 * loadHistory again. onDestroy closes dbHelper.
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
import com.renrano.bestvideodownloader.adapters.HistoryAdapter;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.model.BrowserEntry;

import java.util.ArrayList;

public final class HistoryFragment extends Fragment
{
    ArrayList<BrowserEntry> historyList;
    HistoryAdapter adapter;
    BrowserDatabase dbHelper;
    Cursor cursor;
    final String[] columns;
    final int[] viewIds;
    private ListView listView;
    private TextView emptyText;
    private RelativeLayout topView;
    private View rootView;
    private Context context;

    public HistoryFragment() {
        super();
        this.columns = new String[] { "_id", "name", "url" };
        this.viewIds = new int[] { R.id.id, R.id.tv_title, R.id.tv_url };
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.context = this.getActivity();
        this.rootView = inflater.inflate(R.layout.fragistory, viewGroup, false);
        return this.rootView;
    }

    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        this.loadHistory();
    }

    /**
     * Both overloads record the host context, which the confirmation dialog is built with.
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
     * Must run after the layout has joined the activity, since every view is looked up with
     * getActivity().findViewById. Each call opens a new BrowserDatabase and replaces dbHelper, the
     * adapter and the listener.
     */
    void loadHistory() {
        this.dbHelper = new BrowserDatabase(this.getContext());
        this.dbHelper.open();
        this.historyList = this.dbHelper.getEntries("History");
        this.topView = (RelativeLayout)this.getActivity().findViewById(R.id.history_top_view);
        this.emptyText = (TextView)this.getActivity().findViewById(R.id.tv_no_history);
        this.listView = (ListView)this.getActivity().findViewById(R.id.list_view);
        // An empty history list hides the list view and shows the no-history text.
        this.listView.setEmptyView(this.getActivity().findViewById(R.id.tv_no_history));
        this.adapter = new HistoryAdapter(this.getActivity(), this.historyList);
        this.listView.setAdapter(this.adapter);
        this.topView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The row count comes from a fresh query rather than historyList, so rows added
                // since the last load count too.
                HistoryFragment.this.cursor = HistoryFragment.this.dbHelper.query("History");
                if (HistoryFragment.this.cursor.getCount() == 0) {
                    Toast.makeText(HistoryFragment.this.getContext(), "No History Added", Toast.LENGTH_LONG).show();
                }
                else {
                    new AlertDialog.Builder(HistoryFragment.this.context).setMessage("Do You Want to Delete All History").setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            dialogInterface.dismiss();
                            // The table is cleared before reloading, so loadHistory reads it back
                            // empty.
                            HistoryFragment.this.dbHelper.clearTable("History");
                            Toast.makeText(HistoryFragment.this.getActivity(), "All Deleted..!!", Toast.LENGTH_SHORT).show();
                            HistoryFragment.this.loadHistory();
                        }
                    }).show();
                }
                // The cursor is closed on both branches once show() returns, before any dialog
                // answer, since only its count was needed.
                HistoryFragment.this.cursor.close();
            }
        });
    }

    /**
     * Cleanup, and the call to super, happen only while context is non-null; context is cleared
     * here.
     */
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
