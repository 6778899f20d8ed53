/*
 * Shows browser history entries as list rows, each with a title, a URL and a delete icon. The
 * constructor opens a BrowserDatabase that both row actions use. Tapping a row stores the entry in
 * HomeFragment's static site fields, records it again in the History table and opens WebBroivity
 * on its URL. The delete icon asks for confirmation, removes the row from the database and from
 * the list, then refreshes the list.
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
import com.renrano.bestvideodownloader.fragments.HomeFragment;

import java.util.ArrayList;

public final class HistoryAdapter extends BaseAdapter {
    private final com.renrano.bestvideodownloader.database.BrowserDatabase historyDatabase;
    ArrayList<com.renrano.bestvideodownloader.model.BrowserEntry> items;
    private Activity activity;

    public HistoryAdapter(Activity activity, ArrayList<com.renrano.bestvideodownloader.model.BrowserEntry> items) {
        this.activity = activity;
        this.items = items;
        // Opened here and kept for the adapter's whole life, because the click listeners built in
        // getView insert and delete through it.
        this.historyDatabase = new com.renrano.bestvideodownloader.database.BrowserDatabase(this.activity);
        this.historyDatabase.open();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the list index, so it changes for every later row when a row is removed.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        View view = LayoutInflater.from(activity).inflate(R.layout.itemddddd_history, parent, false);

        TextView textView_name = view.findViewById(R.id.tv_title);
        TextView textView_url = view.findViewById(R.id.tv_url);

        ImageView history_close_option = view.findViewById(R.id.history_close_option);

        LinearLayout history_text_view = view.findViewById(R.id.history_text_view);

        // The empty-string concatenation turns a null name into the text "null" instead of
        // failing.
        textView_name.setText("" + items.get(position).name);
        textView_url.setText("" + items.get(position).url);

        history_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in HomeFragment's static fields before the browser starts, so code that
                // reads them later sees the entry that was tapped.
                HomeFragment.siteName = items.get(position).name;
                HomeFragment.siteUrl = items.get(position).url;


                // Tapping an entry writes it to the History table again with the same name and
                // URL.
                historyDatabase.insert(HomeFragment.siteName, HomeFragment.siteUrl, "History");
                Intent intent = new Intent(activity, WebBroivity.class);
                intent.putExtra("url", HomeFragment.siteUrl);
                activity.startActivity(intent);
                notifyDataSetChanged();
            }
        });
        history_close_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new android.support.v7.app.AlertDialog.Builder(activity).setMessage("Do You Want to Delete this History").setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rowId string is parsed as a long, so a non-numeric id throws
                        // NumberFormatException before anything is deleted.
                        historyDatabase.deleteEntry(Long.parseLong(items.get(position).rowId), "History");
                        Toast.makeText(activity, "Deleted..!!", Toast.LENGTH_SHORT).show();
                        // Removing shifts every later row down by one, so a row that was at index
                        // 4 is now at index 3. Its listeners still hold 4 until
                        // notifyDataSetChanged rebuilds the rows with fresh positions.
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                }).show();

            }
        });


        return view;
    }
}
