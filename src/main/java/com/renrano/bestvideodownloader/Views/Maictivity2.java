/*
 * Hosts the home screen in a fragment container, under a bottom bar of five buttons that all share
 * one click listener. The listener tells the buttons apart by view identity. It opens the browser
 * activity, toggles a bookmark for the current page, or shows a bottom popup menu that leads to
 * the bookmark, history, settings and download screens, sharing, or exit. State is passed through
 * static fields of other classes: HomeFragment.siteName and siteUrl, WebBroivity.currentUrl and
 * BookstoryActivity.startTab. showHome clears the current url, and onResume reads it to decide
 * whether the page buttons appear. The bookmark database is opened in onCreate and closed in
 * onDestroy, so the listener's inserts only work between those two calls.
 */
package com.renrano.bestvideodownloader.Views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.fragments.HomeFragment;

public class Maictivity2 extends AppCompatActivity {
    /**
     * Set in onCreate and used to build the Intent that starts the browser activity.
     */
    private Context context;
    private RelativeLayout webViewLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout homeLayout;
    private RelativeLayout bookmarkLayout;
    BrowserDatabase bookmarkDatabase;
    ImageView bookmarkIcon;
    AlertDialog exitDialog;
    boolean isLoaded = false;
    private boolean isHomeShown = false;
    private int pageState = 1;
    /**
     * True means the next press of the bookmark button adds a bookmark, and false means it reverts
     * the icon; each press flips it.
     */
    boolean isBookmarked = true;
    /**
     * Static and reassigned in every onCreate, so it refers to the bottom bar of the most recently
     * created instance.
     */
    public static LinearLayout bottomBar;

    /**
     * Compares the clicked view against the layout fields, so those fields must be assigned in
     * onCreate before any click arrives.
     */
    private View.OnClickListener clickListener = (view) -> {


        // The web_view and home buttons both lead back to the home fragment through showHome.
        if (view == Maictivity2.this.webViewLayout) {
            showHome();
        } else if (view == voiceLayout) {
            // The chosen site is written to HomeFragment's static fields and recorded with the
            // "History" tag before the browser starts with its url as the "url" extra.
            HomeFragment.siteName = "Dailymotion";
            HomeFragment.siteUrl = "https://www.dailymotion.com";
            bookmarkDatabase.insert(HomeFragment.siteName, HomeFragment.siteUrl, "History");
            Intent intent = new Intent(context, WebBroivity.class);
            intent.putExtra("url", HomeFragment.siteUrl);
            startActivity(intent);
        } else if (view == homeLayout) {
            showHome();
        } else if (view == bookmarkLayout) {
            try {
                if (isBookmarked) {
                    Toast.makeText(Maictivity2.this, "Add Bookmark", Toast.LENGTH_SHORT).show();
                    // The row pairs the static site name with the browser's current url, which may
                    // belong to a different page than that name.
                    bookmarkDatabase.insert(HomeFragment.siteName, WebBroivity.currentUrl, "Bookmark");
                    bookmarkIcon.setImageResource(R.drawable.add_bookmark_icon1);
                    isBookmarked = false;
                } else {
                    // This branch swaps the icon back and resets the flag; it makes no database
                    // call.
                    Toast.makeText(Maictivity2.this, "Remove Bookmark", Toast.LENGTH_SHORT).show();
                    bookmarkIcon.setImageResource(R.drawable.add_bookmark_icon);
                    isBookmarked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == downloadLayout) {
            // Inside a lambda, this refers to the enclosing activity, so activity is the same
            // instance the listener belongs to.
            Maictivity2 activity = this;
            View popupView = activity.getLayoutInflater().inflate(R.layout.laddddyout_popup, null);
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(popupView);
            dialog.setCancelable(true);
            // The rounded background and bottom gravity make the dialog appear as a sheet along
            // the screen's lower edge.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.roundrect);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

            LinearLayout bookmarkHistory = (LinearLayout) dialog.findViewById(R.id.bookmark_history);
            LinearLayout download = (LinearLayout) dialog.findViewById(R.id.download);
            LinearLayout setting = (LinearLayout) dialog.findViewById(R.id.setting);
            LinearLayout share = (LinearLayout) dialog.findViewById(R.id.share);

            ImageView reloadIcon = (ImageView) dialog.findViewById(R.id.reload1);
            TextView reloadText = (TextView) dialog.findViewById(R.id.reload2);
            ImageView addStartIcon = (ImageView) dialog.findViewById(R.id.addstart1);
            TextView addStartText = (TextView) dialog.findViewById(R.id.addstart2);
            LinearLayout history = (LinearLayout) dialog.findViewById(R.id.history);
            LinearLayout exit = (LinearLayout) dialog.findViewById(R.id.exit);

            // Only the reload and add-to-start rows are tinted grey, and neither gets a click
            // listener here.
            int grey = ContextCompat.getColor(activity, R.color.grey);
            reloadIcon.setColorFilter(grey, PorterDuff.Mode.MULTIPLY);
            reloadText.setTextColor(grey);
            addStartIcon.setColorFilter(grey, PorterDuff.Mode.MULTIPLY);
            addStartText.setTextColor(grey);

            bookmarkHistory.setOnClickListener((View view1) -> {
                // The bookmark and history rows start the same activity and differ only in the
                // static startTab written first: 0 here, 1 for history.
                BookstoryActivity.startTab = 0;
                activity.startActivity(new Intent(activity, BookstoryActivity.class));
                dialog.dismiss();
            });
            history.setOnClickListener((View v) -> {
                BookstoryActivity.startTab = 1;
                activity.startActivity(new Intent(activity, BookstoryActivity.class));
                dialog.dismiss();
            });
            setting.setOnClickListener((View v) -> {
                activity.startActivity(new Intent(activity, Settitivity.class));
                dialog.dismiss();
            });
            download.setOnClickListener((View v) -> {
                activity.startActivity(new Intent(activity, DownogessActivity.class));
                dialog.dismiss();
            });

            // The popup is dismissed before the confirmation is built. exitDialog is stored on the
            // activity before show, because the No handler dismisses it through that field. Yes
            // calls finishAffinity, which closes this activity and those below it in the task.
            exit.setOnClickListener((View v) -> {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Do you want to Exit?");
                builder.setPositiveButton(Html.fromHtml("<font color='#5F03F4'>Yes</font>"), (dialogInterface, i) -> activity.finishAffinity());
                builder.setNegativeButton(Html.fromHtml("<font color='#5F03F4'>No</font>"), (dialogInterface, i) -> exitDialog.dismiss());
                activity.exitDialog = builder.create();
                activity.exitDialog.show();
            });
            share.setOnClickListener((View v) -> {
                dialog.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The share Intent is sent as plain text with FLAG_ACTIVITY_NEW_TASK set.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=com.renrano.bestvideodownloader\n\n");
                activity.startActivity(shareIntent);
            });
        }


    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.webdddd_browser2);

        // Opened here, before the listeners are attached, because the voice and bookmark buttons
        // insert rows through it.
        bookmarkDatabase = new BrowserDatabase(this);
        bookmarkDatabase.open();
        bottomBar = (LinearLayout) findViewById(R.id.homebottom);
        webViewLayout = (RelativeLayout) findViewById(R.id.web_view);
        homeLayout = (RelativeLayout) findViewById(R.id.home_view);
        bookmarkLayout = (RelativeLayout) findViewById(R.id.bookmark_view);
        bookmarkIcon = (ImageView) findViewById(R.id.add);
        voiceLayout = (RelativeLayout) findViewById(R.id.voice_view);
        downloadLayout = (RelativeLayout) findViewById(R.id.download_view);


        webViewLayout.setOnClickListener(clickListener);
        voiceLayout.setOnClickListener(clickListener);
        downloadLayout.setOnClickListener(clickListener);
        homeLayout.setOnClickListener(clickListener);
        bookmarkLayout.setOnClickListener(clickListener);

        // Called last because it changes the visibility of homeLayout and bookmarkLayout, which
        // must be looked up first.
        showHome();
    }

    @Override
    public void onDestroy() {
        bookmarkDatabase.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a browsed page, home and the bookmark toggle apply to that page.
        if (WebBroivity.currentUrl != null) {
            homeLayout.setVisibility(View.VISIBLE);
            bookmarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the page-only buttons, clears the shared current url and puts a fresh home fragment,
     * tagged "HOME", into the container.
     */
    public final void showHome() {
        homeLayout.setVisibility(View.GONE);
        bookmarkLayout.setVisibility(View.GONE);
        // Until a page is visited again, onResume leaves the buttons hidden.
        WebBroivity.currentUrl = null;
        isHomeShown = true;
        // replace drops whatever fragment the container held, so each call creates a new home
        // fragment instead of reusing one.
        getSupportFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, HomeFragment.newInstance(), "HOME").commit();
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public void onBackPressed() {
        // Back is handled in three steps: if a browser fragment is present, return home;
        // otherwise, if the home fragment's second page is shown, go back to its first page;
        // otherwise ask before closing.
        if (getSupportFragmentManager().findFragmentByTag("BROWSER") != null) {
            // Removes the fragment currently in the container. showHome then replaces the
            // container's content with a new home fragment.
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.flyt_show_frag)).commit();
            showHome();
        } else {
            // Relies on HomeFragment.secondPage and firstPage being set, which needs a home
            // fragment to have built its views.
            if (HomeFragment.secondPage.getVisibility() == View.VISIBLE) {
                HomeFragment.secondPage.setVisibility(View.GONE);
                HomeFragment.firstPage.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to Exit?");
                // Unlike the popup's exit, Yes here calls finish, which closes only this activity.
                builder.setPositiveButton(Html.fromHtml("<font color='#5F03F4'>Yes</font>"), (dialogInterface, i1) -> finish());
                builder.setNegativeButton(Html.fromHtml("<font color='#5F03F4'>No</font>"), (dialogInterface, i12) -> exitDialog.dismiss());
                exitDialog = builder.create();
                exitDialog.show();
            }

        }
    }
}
