/*
 * Drives BookstoryActivity against a real BrowserDatabase seeded with two bookmarks, Vimeo then
 * Daily, so the newest-first order puts Daily at row 0. Each test opens the activity on a chosen
 * tab through the static startTab. It then clicks rows, close icons or the top bars and answers
 * the confirmation dialogs. Finally it checks both the screen and the stored tables through
 * HomeScreenTest's helpers.
 */
package com.renrano.bestvideodownloader;

import static com.renrano.bestvideodownloader.HomeScreenTest.alert;
import static com.renrano.bestvideodownloader.HomeScreenTest.answer;
import static com.renrano.bestvideodownloader.HomeScreenTest.assertOpens;
import static com.renrano.bestvideodownloader.HomeScreenTest.laidOutRow;
import static com.renrano.bestvideodownloader.HomeScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.Views.BookstoryActivity;
import com.renrano.bestvideodownloader.Views.WebBroivity;
import com.renrano.bestvideodownloader.database.BrowserDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** BookstoryActivity: the Bookmark and History tabs, their rows, row delete and clear all. */
@RunWith(RobolectricTestRunner.class)
public class BookstoryTest {
    private BrowserDatabase db;

    @Before
    public void seed() {
        // The counts asserted below assume these two bookmarks and an empty History table.
        db = new BrowserDatabase(RuntimeEnvironment.getApplication()).open();
        db.insert("Vimeo", "https://vimeo.com/1", "Bookmark");
        db.insert("Daily", "https://dailymotion.com/2", "Bookmark");
    }

    private static BookstoryActivity open(int tab) {
        // startTab is static and is set before setup, since the activity picks its tab while being
        // created.
        BookstoryActivity.startTab = tab;
        BookstoryActivity a = Robolectric.setupActivity(BookstoryActivity.class);
        // Runs work already posted to the main looper so the tabs and lists are filled before any
        // check.
        HomeScreenTest.idle(0);
        return a;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(BookstoryActivity a, int list, int i) {
        // In these tests list_view1 holds the bookmark rows and list_view the history rows.
        return laidOutRow((ListView) a.findViewById(list), i);
    }

    @Test
    public void opensOnStartTabWithNewestFirstAndEmptyText() {
        BookstoryActivity a = open(1);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals("Bookmark", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());

        // Tab 1 is History, which has no rows, so its empty text shows; the bookmark page beside
        // it in the ViewPager is still laid out with both rows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_history).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_bookmark).getVisibility());
        // Daily was inserted last, so it is row 0.
        assertEquals("Daily", text(row(a, R.id.list_view1, 0), R.id.bm_title));
        assertEquals("https://dailymotion.com/2", text(row(a, R.id.list_view1, 0), R.id.bm_url));
        assertEquals("Vimeo", text(row(a, R.id.list_view1, 1), R.id.bm_title));
        assertEquals("https://vimeo.com/1", text(row(a, R.id.list_view1, 1), R.id.bm_url));
    }

    @Test
    public void rowOpensBrowserAndRecordsHistory() {
        db.insert("Seen", "https://seen.example/", "History");
        BookstoryActivity a = open(0);
        // Row 1 is Vimeo; opening it records a Vimeo visit ahead of Seen in History.
        row(a, R.id.list_view1, 1).findViewById(R.id.bookmarks_text_view).performClick();
        assertOpens(a, WebBroivity.class, "https://vimeo.com/1");
        assertEquals(Arrays.asList("Vimeo https://vimeo.com/1", "Seen https://seen.example/"), rows("History"));

        // Row 0 of the shown history list is still Seen, so the list on screen does not take in
        // the Vimeo visit just recorded; opening Seen puts it back at the top of the table.
        row(a, R.id.list_view, 0).findViewById(R.id.history_text_view).performClick();
        assertOpens(a, WebBroivity.class, "https://seen.example/");
        assertEquals("Seen https://seen.example/", rows("History").get(0));
    }

    @Test
    public void closeIconDeletesThatRowForGood() {
        db.insert("First", "https://first.example/", "History");
        db.insert("Second", "https://second.example/", "History");
        BookstoryActivity a = open(0);
        // Row 0 is Daily; after a confirmed delete, Vimeo moves up to row 0.
        row(a, R.id.list_view1, 0).findViewById(R.id.bookmark_close_option).performClick();
        answer(alert("Do You Want to Delete this Bookmark"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted..!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Vimeo", text(row(a, R.id.list_view1, 0), R.id.bm_title));
        row(a, R.id.list_view, 0).findViewById(R.id.history_close_option).performClick();
        // NEGATIVE keeps the row, so both history entries remain.
        answer(alert("Do You Want to Delete this History"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows("History").size());
        row(a, R.id.list_view, 0).findViewById(R.id.history_close_option).performClick();
        // Confirming deletes Second, the newest entry and so row 0.
        answer(alert("Do You Want to Delete this History"), DialogInterface.BUTTON_POSITIVE);

        // A fresh activity rereads the database, proving the deletes were stored and not just
        // taken off the lists.
        BookstoryActivity again = open(0);
        assertEquals(1, ((ListView) again.findViewById(R.id.list_view1)).getCount());
        assertEquals("Vimeo", text(row(again, R.id.list_view1, 0), R.id.bm_title));
        assertEquals(1, ((ListView) again.findViewById(R.id.list_view)).getCount());
        assertEquals("https://first.example/", text(row(again, R.id.list_view, 0), R.id.tv_url));
    }

    /**
     * Presses a tab's top bar twice. The first press, with rows present, empties the table after a
     * confirmed dialog and shows the empty text. The second press, with no rows, only shows the
     * none toast.
     */
    private static void clearAll(BookstoryActivity a, int top, String ask, int empty, String none) {
        a.findViewById(top).performClick();
        answer(alert(ask), DialogInterface.BUTTON_POSITIVE);
        assertEquals("All Deleted..!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(empty).getVisibility());
        // Forgets the dialogs shown so far, so the null check below proves the second press opened
        // no dialog.
        ShadowDialog.reset();
        a.findViewById(top).performClick();
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void topBarClearsTheWholeTable() {
        db.insert("Seen", "https://seen.example/", "History");
        BookstoryActivity a = open(0);
        clearAll(a, R.id.bookmark_top_view, "Do You Want to Delete All Bookmarks", R.id.tv_no_bookmark, "No Bookmark Added");
        assertEquals(0, rows("Bookmark").size());
        // Clearing bookmarks leaves the Seen history row in place.
        assertEquals(1, rows("History").size());
        clearAll(a, R.id.history_top_view, "Do You Want to Delete All History", R.id.tv_no_history, "No History Added");
        assertEquals(0, rows("History").size());
    }
}
