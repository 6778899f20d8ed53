/*
 * Shows history entries as rows that display only the URL. Tapping a row copies the entry into
 * HomeFragment's static site fields, switches HomeFragment's static page views back to the first
 * page, records the entry in the History table and opens WebBroivity on that URL. The database is
 * opened once in the constructor and used by each click.
 */
package com.renrano.bestvideodownloader.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.WebBroivity;
import com.renrano.bestvideodownloader.fragments.HomeFragment;

import java.util.ArrayList;

public final class HistoryListAdapter extends BaseAdapter {
    private final com.renrano.bestvideodownloader.database.BrowserDatabase historyDatabase;
    ArrayList<com.renrano.bestvideodownloader.model.BrowserEntry> items;
    private Activity activity;

    public HistoryListAdapter(Activity activity, ArrayList<com.renrano.bestvideodownloader.model.BrowserEntry> items) {
        this.activity = activity;
        this.items = items;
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

        return position;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call; convertView is ignored.
        View view = LayoutInflater.from(activity).inflate(R.layout.iteistory1, parent, false);


        TextView textView_url = view.findViewById(R.id.tv_url);
        RelativeLayout top_view_book_view = view.findViewById(R.id.top_view_book_view);

        // Only the URL is shown, and a null URL appears as "null".
        textView_url.setText("" + items.get(position).url);

        top_view_book_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.siteName = items.get(position).name;
                HomeFragment.siteUrl = items.get(position).url;

                // These static views must already have been set by HomeFragment, or this click
                // throws NullPointerException. The second page is hidden before the browser opens.
                HomeFragment.secondPage.setVisibility(View.GONE);
                HomeFragment.firstPage.setVisibility(View.VISIBLE);
                // The same entry is written to the History table again each time it is tapped.
                historyDatabase.insert(HomeFragment.siteName, HomeFragment.siteUrl, "History");
                Intent intent = new Intent(activity, WebBroivity.class);
                intent.putExtra("url", HomeFragment.siteUrl);
                activity.startActivity(intent);
                notifyDataSetChanged();


            }
        });


        return view;
    }
}
