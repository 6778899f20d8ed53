/*
 * Shows each bookmark entry as a list row with its name and url. Tapping a row records the entry
 * under the "History" tag in BrowserDatabase, copies it into HomeFragment's static siteName and
 * siteUrl, and opens WebBroivity with the url. The close icon asks for confirmation, then deletes
 * the entry by rowId under the "Bookmark" tag and drops it from the list. The database is opened
 * in the constructor and is then used by both click handlers.
 */
package com.renrano.bestvideodownloader.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.WebBroivity;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.fragments.HomeFragment;
import com.renrano.bestvideodownloader.model.BrowserEntry;

import java.util.ArrayList;

public final class BookmarkAdapter extends BaseAdapter {

    /**
     * Same list object the caller passed in, so removals made here also change the caller's list.
     */
    ArrayList<BrowserEntry> bookmarks;
    private final BrowserDatabase database;
    private Activity activity;

    public BookmarkAdapter(Activity activity, ArrayList<BrowserEntry> bookmarks) {
        this.activity = activity;
        this.bookmarks = bookmarks;
        // Opened once here; both click handlers in getView write through this connection, so it
        // must be open before any row is clicked.
        this.database = new BrowserDatabase(this.activity);
        this.database.open();
    }

    @Override
    public final int getCount() {
        return this.bookmarks.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.bookmarks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier bookmark is removed.
        return position;
    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call, and both click listeners below capture the position
        // i.
        final View inflate = LayoutInflater.from(this.activity).inflate(R.layout.iteokmark, viewGroup, false);
        TextView titleView = inflate.findViewById(R.id.bm_title);
        TextView urlView = inflate.findViewById(R.id.bm_url);
        ImageView closeIcon = inflate.findViewById(R.id.bookmark_close_option);
        final LinearLayout linearLayout = inflate.findViewById(R.id.bookmarks_text_view);
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append("");
        titleBuilder.append(this.bookmarks.get(i).name);
        titleView.setText(titleBuilder.toString());
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("");
        urlBuilder.append(this.bookmarks.get(i).url);
        urlView.setText(urlBuilder.toString());
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // siteName and siteUrl are static fields, so the chosen name and url stay set
                // after WebBroivity starts.
                HomeFragment.siteName = BookmarkAdapter.this.bookmarks.get(i).name;
                HomeFragment.siteUrl = BookmarkAdapter.this.bookmarks.get(i).url;
                BookmarkAdapter.this.database.insert(HomeFragment.siteName, HomeFragment.siteUrl, "History");
                notifyDataSetChanged();
                Intent intent = new Intent(activity, WebBroivity.class);
                intent.putExtra("url", HomeFragment.siteUrl);
                BookmarkAdapter.this.activity.startActivity(intent);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                new android.support.v7.app.AlertDialog.Builder(BookmarkAdapter.this.activity).setMessage("Do You Want to Delete this Bookmark").setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        // rowId is kept as a string and parsed here; a value that is not a whole
                        // number makes parseLong throw NumberFormatException before anything is
                        // deleted.
                        BookmarkAdapter.this.database.deleteEntry(Long.parseLong(BookmarkAdapter.this.bookmarks.get(i).rowId), "Bookmark");
                        Toast.makeText(BookmarkAdapter.this.activity, "Deleted..!!", Toast.LENGTH_SHORT).show();
                        // Removes by the position captured when the row was built;
                        // notifyDataSetChanged then rebuilds the rows, so later positions are
                        // captured afresh.
                        BookmarkAdapter.this.bookmarks.remove(i);
                        BookmarkAdapter.this.notifyDataSetChanged();
                    }

                }).show();
            }
        });
        return inflate;
    }
}
