/*
 * Drives the home screen: a page of shortcut tiles plus a search box, and a second page that lists
 * browsing history. Typed text, a voice result or the search button turns the text into a Vimeo
 * search URL. That URL and its name are written to the "History" table, and WebBroivity opens with
 * it as the "url" extra. The static siteName, siteUrl, searchBox, firstPage and secondPage fields
 * are overwritten by whichever instance ran last. handleBackPress closes the history page first;
 * otherwise it opens a two-second window for a second Back press.
 */
package com.renrano.bestvideodownloader.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.BookstoryActivity;
import com.renrano.bestvideodownloader.Views.DownogessActivity;
import com.renrano.bestvideodownloader.Views.HowtnloadAct;
import com.renrano.bestvideodownloader.Views.WebBroivity;
import com.renrano.bestvideodownloader.Views.Whatsctivity;
import com.renrano.bestvideodownloader.adapters.HistoryListAdapter;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.model.BrowserEntry;

import java.util.ArrayList;
import java.util.Locale;

public final class HomeFragment extends Fragment {

    private View rootView;
    Context context;
    LinearLayout webLayout, googleLayout, facebookLayout, youtubeLayout, instagramLayout, twitterLayout, howToDownloadLayout, shareLayout, vimeoLayout, dailyMotionLayout, downloadLayout;
    private LinearLayout bookStoryLayout, whatsappLayout;
    /**
     * Static, so handleBackPress and the listeners read the pages of the most recently created
     * instance.
     */
    public static LinearLayout firstPage, secondPage;
    ImageView scanButton;
    public static EditText searchBox;
    TextView searchButton;
    AutoCompleteTextView autoCompleteView;
    /**
     * Static; every navigation overwrites both values just before the history insert that records
     * them.
     */
    public static String siteName, siteUrl;
    BrowserDatabase historyDatabase;
    ArrayList<BrowserEntry> historyList;
    HistoryListAdapter historyAdapter;
    ListView historyListView;
    /**
     * Set by the first Back press on the shortcut page and cleared 2000 ms later by a posted
     * Runnable.
     */
    boolean exitPending = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already set context; it is set again here from the activity.
        context = getActivity();
        rootView = inflater.inflate(R.layout.activiain, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This instance serves the history inserts in all listeners below. The autocomplete click
        // closes it and opens a new one in its place.
        historyDatabase = new BrowserDatabase(getActivity());
        historyDatabase.open();

        webLayout = (LinearLayout) rootView.findViewById(R.id.web);
        firstPage = (LinearLayout) rootView.findViewById(R.id.firstpage);
        secondPage = (LinearLayout) rootView.findViewById(R.id.secondpage);

        vimeoLayout = (LinearLayout) rootView.findViewById(R.id.vimeo_view);
        howToDownloadLayout = (LinearLayout) rootView.findViewById(R.id.howtodownload_view);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.sharethiasppp);
        dailyMotionLayout = (LinearLayout) rootView.findViewById(R.id.dailymotion_view);
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.download_view);
        whatsappLayout = (LinearLayout) rootView.findViewById(R.id.whatsapp_view);


        searchBox = (EditText) rootView.findViewById(R.id.et_search);
        autoCompleteView = (AutoCompleteTextView) rootView.findViewById(R.id.auto_click);
        searchButton = (TextView) rootView.findViewById(R.id.btn_search);
        scanButton = (ImageView) rootView.findViewById(R.id.scan);

        // The screen always opens on the shortcut page, with history hidden.
        secondPage.setVisibility(View.GONE);
        firstPage.setVisibility(View.VISIBLE);


        autoCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is re-read on every click, so entries inserted since the last visit
                // appear. The ListView is looked up in the activity's layout rather than in
                // rootView.
                historyDatabase.close();
                historyDatabase = new BrowserDatabase(getContext());
                historyDatabase.open();
                historyList = historyDatabase.getEntries("History");
                historyListView = (ListView) getActivity().findViewById(R.id.list_vie);
                historyAdapter = new HistoryListAdapter(getActivity(), historyList);
                historyListView.setAdapter(historyAdapter);

                firstPage.setVisibility(View.GONE);
                secondPage.setVisibility(View.VISIBLE);
                // The search box is cleared each time the history page opens.
                searchBox.setText("");

            }


        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free-form speech in the device's default language. The result returns to
                // onActivityResult under request code 1.
                Intent scanIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                scanIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                scanIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                scanIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "speak here");
                try {
                    startActivityForResult(scanIntent, 1);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getContext(), getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                }
            }

        });

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag takes effect the next time the box gains focus, so the click that sets
                // it selects nothing.
                searchBox.setSelectAllOnFocus(true);
            }
        });

        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Empty text opens nothing, but a showing history page still closes below.
                    if (searchBox.getText().length() != 0) {
                        siteName = searchBox.getText().toString();
                        // Uri.encode escapes the text for the query, so "cat videos" becomes
                        // "q=cat%20videos".
                        siteUrl = "https://www.vimeo.com/search?q=" + Uri.encode(searchBox.getText().toString());
                        historyDatabase.insert(siteName, siteUrl, "History");
                        Intent i = new Intent(context, WebBroivity.class);
                        i.putExtra("url", siteUrl);
                        startActivity(i);
                    }
                    // If the history page is showing, this returns to the shortcut page. The exit
                    // window is for the Back key only.
                    if (secondPage.getVisibility() == View.VISIBLE) handleBackPress();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself.
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the Enter key: empty text opens nothing, and a showing history
                // page still closes.
                if (searchBox.getText().length() != 0) {
                    siteName = searchBox.getText().toString();
                    siteUrl = "https://www.vimeo.com/search?q=" + Uri.encode(searchBox.getText().toString());
                    historyDatabase.insert(siteName, siteUrl, "History");
                    Intent i = new Intent(context, WebBroivity.class);
                    i.putExtra("url", siteUrl);
                    startActivity(i);
                }

                if (secondPage.getVisibility() == View.VISIBLE) handleBackPress();
            }
        });

        // These six tiles share one listener, which tells them apart by comparing the clicked view
        // with each field by reference.
        whatsappLayout.setOnClickListener(shortcutClickListener);
        vimeoLayout.setOnClickListener(shortcutClickListener);
        dailyMotionLayout.setOnClickListener(shortcutClickListener);
        howToDownloadLayout.setOnClickListener(shortcutClickListener);
        shareLayout.setOnClickListener(shortcutClickListener);
        downloadLayout.setOnClickListener(shortcutClickListener);

    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);

        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * Arguments are set to an empty Bundle.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pairs by position: "_id" with R.id.id, "name" with R.id.tv_title, and "url" with
     * R.id.tv_url.
     */
    final String[] historyColumns = new String[]{"_id", "name", "url"};
    final int[] historyViewIds = new int[]{R.id.id, R.id.tv_title, R.id.tv_url};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful voice search with data acts; a cancelled recognition leaves the box
        // unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognized phrase fills the box and is then used exactly like typed text.
            searchBox.setText(results.get(0));

            siteName = searchBox.getText().toString();
            siteUrl = "https://www.vimeo.com/search?q=" + Uri.encode(searchBox.getText().toString());
            historyDatabase.insert(siteName, siteUrl, "History");
            Intent i = new Intent(context, WebBroivity.class);
            i.putExtra("url", siteUrl);
            startActivity(i);
            if (secondPage.getVisibility() == View.VISIBLE) handleBackPress();
        }
    }

    /**
     * Web tiles record a history row and open WebBroivity with the site URL. The WhatsApp, how-to,
     * download and book tiles open their own activities without recording anything. The share tile
     * sends plain text.
     */
    private View.OnClickListener shortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == googleLayout) {
                siteName = "Google";
                siteUrl = "https://www.google.com/";
                historyDatabase.insert(siteName, siteUrl, "History");
                Intent i = new Intent(context, WebBroivity.class);
                i.putExtra("url", siteUrl);
                startActivity(i);

            }
            else if (v == facebookLayout) {
                siteName = "Facebook";
                siteUrl = "https://facebook.com/";
                historyDatabase.insert(siteName, siteUrl, "History");
                Intent i = new Intent(context, WebBroivity.class);
                i.putExtra("url", siteUrl);
                startActivity(i);

            }
            else if (v == youtubeLayout) {
                siteName = "YouTube";
                siteUrl = "https://www.youtube.com/";
                historyDatabase.insert(siteName, siteUrl, "History");
                Intent i = new Intent(context, WebBroivity.class);
                i.putExtra("url", siteUrl);
                startActivity(i);

            }
            else if (v == instagramLayout) {
                siteName = "Instagram";
                siteUrl = "https://instagram.com/";
                historyDatabase.insert(siteName, siteUrl, "History");
                Intent i = new Intent(context, WebBroivity.class);
                i.putExtra("url", siteUrl);
                startActivity(i);

            }else if(v==bookStoryLayout){
                Intent intent2 = new Intent(context, BookstoryActivity.class);
                startActivity(intent2);

            }else if (v == downloadLayout) {
                Intent intent2 = new Intent(context, DownogessActivity.class);
                startActivity(intent2);

            }
            else if (v == twitterLayout) {
                siteName = "Twitter";
                siteUrl = "https://twitter.com/";
                historyDatabase.insert(siteName, siteUrl, "History");
                Intent i = new Intent(context, WebBroivity.class);
                i.putExtra("url", siteUrl);
                startActivity(i);

            }
            else if (v == vimeoLayout) {
                siteName = "Vimeo";
                siteUrl = "https://Vimeo.com/";
                historyDatabase.insert(siteName, siteUrl, "History");
                Intent i = new Intent(context, WebBroivity.class);
                i.putExtra("url", siteUrl);
                startActivity(i);

            }
            else if (v == dailyMotionLayout) {
                siteName = "Daily Motion";
                siteUrl = "https://www.dailymotion.com";
                historyDatabase.insert(siteName, siteUrl, "History");
                Intent i = new Intent(context, WebBroivity.class);
                i.putExtra("url", siteUrl);
                startActivity(i);

            }
            else if (v == whatsappLayout) {

                Intent intent = new Intent(context, Whatsctivity.class);
                startActivity(intent);

            }
            else if (v == howToDownloadLayout) {

                Intent intent = new Intent(context, HowtnloadAct.class);
                startActivity(intent);

            }
            else if (v == shareLayout) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share chooser is started with FLAG_ACTIVITY_NEW_TASK set on the send intent.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The shared text is a recommendation line followed by the store link for this
                // app's package id.
                String sAux = "\nLet me recommend you this application\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.renrano.bestvideodownloader\n\n";
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(sendIntent);


            }

        }
    };

    /**
     * Two stages. A showing history page is swapped back to the shortcut page and nothing else
     * happens. Otherwise the first call sets exitPending and shows the toast, and further calls
     * within 2000 ms return silently. The method itself never finishes the activity.
     */
    public void handleBackPress() {
        // handle search view back event on the first time
        if (secondPage.getVisibility() == View.VISIBLE) {
            secondPage.setVisibility(View.GONE);
            firstPage.setVisibility(View.VISIBLE);
            return;
        }

        // ask for a second press within two seconds
        if (exitPending) {return;} else {exitPending = true;}
        Toast.makeText(getContext(), "Please BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler uses the looper of the calling thread, here the UI thread, and clears the
        // flag after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {exitPending = false;}
        }, 2000);

    }

    @Override
    public void onDestroy() {
            if(context != null) {
                historyDatabase.close();
                // context is cleared only after the history database has been closed.
                context = null;
                super.onDestroy();
            }
    }
}
