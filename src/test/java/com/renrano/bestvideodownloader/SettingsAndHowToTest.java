/*
 * Drives the settings screen and the help pager under Robolectric by clicking views by id and
 * checking what each click starts, shares, asks for or stores. The settings tests use helpers from
 * HomeScreenTest (alert, answer, rows, assertShares, assertOpens) and the same browser database,
 * so rows inserted here are counted back through rows(type). The help tests build each fresh
 * screen through howTo(), which first resets the static HowtnloadAct.currentPage. That static
 * value is shared by every help screen in the test process, so the page a screen opens on depends
 * on how the previous one was left.
 */
package com.renrano.bestvideodownloader;

import static com.renrano.bestvideodownloader.HomeScreenTest.alert;
import static com.renrano.bestvideodownloader.HomeScreenTest.answer;
import static com.renrano.bestvideodownloader.HomeScreenTest.assertOpens;
import static com.renrano.bestvideodownloader.HomeScreenTest.assertShares;
import static com.renrano.bestvideodownloader.HomeScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renrano.bestvideodownloader.Views.HowtnloadAct;
import com.renrano.bestvideodownloader.Views.Settitivity;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Settitivity's rows and HowtnloadAct's help pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHowToTest {

    @Test
    public void settingsRowsShareHowToFolderAndBack() {
        // setupActivity runs the screen through create, start and resume, so every row's click
        // listener is already set.
        Settitivity a = Robolectric.setupActivity(Settitivity.class);
        // The folder row is expected to show VideoListFragment.folderPath exactly as stored.
        assertEquals(VideoListFragment.folderPath, ((TextView) a.findViewById(R.id.tv_folder)).getText().toString());
        a.findViewById(R.id.layout_share).performClick();
        assertShares(a);
        a.findViewById(R.id.layout_howdownload).performClick();
        assertOpens(a, HowtnloadAct.class, null);
        // Neither the feedback row nor the privacy row is expected to start an activity or show a
        // dialog in this environment.
        a.findViewById(R.id.layout_feedback).performClick();
        a.findViewById(R.id.layout_privacy).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // Without storage permission, the folder row asks for it with request code 100.
        a.findViewById(R.id.layout_folder).performClick();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // A new screen is built after the grant because the first screen's shadow still remembers
        // the earlier request; on the new screen, a null last request shows the click asked for
        // nothing.
        Settitivity granted = Robolectric.setupActivity(Settitivity.class);
        granted.findViewById(R.id.layout_folder).performClick();
        assertNull(shadowOf(granted).getLastRequestedPermission());

        ArrayList<View> back = new ArrayList<>();
        // The toolbar's navigation button is found through its "Back" content description.
        granted.findViewById(R.id.toolbar).findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(granted.isFinishing());
    }

    @Test
    public void settingsClearHistoryBookmarksAndCookiesInOneVisit() {
        // Writes one History row and one Bookmark row, so each clear can be seen to remove only
        // its own type.
        BrowserDatabase db = new BrowserDatabase(RuntimeEnvironment.getApplication()).open();
        db.insert("Seen", "https://seen.example/", "History");
        db.insert("Kept", "https://kept.example/", "Bookmark");
        Settitivity a = Robolectric.setupActivity(Settitivity.class);
        a.findViewById(R.id.layout_clear_history).performClick();
        // Answering no must leave the single History row in place.
        answer(alert("Delete History All"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows("History").size());
        a.findViewById(R.id.layout_clear_history).performClick();
        // Answering yes removes History only; the Bookmark row is checked right after to prove it
        // survived.
        answer(alert("Delete History All"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted browser history", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("History").size());
        assertEquals(1, rows("Bookmark").size());

        a.findViewById(R.id.layout_clear_bookmark).performClick();
        answer(alert("Delete Bookmarks All"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted browser bookmark", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("Bookmark").size());

        // Cookies are not in the database, so this clear is checked only through its toast.
        a.findViewById(R.id.layout_clear_cookie).performClick();
        answer(alert("Delete Cookies"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted browser cookies", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Resets the shared page, builds the screen, then idles the main looper through
     * HomeScreenTest.idle so work posted during setup has run before the test reads the pager.
     */
    private static HowtnloadAct howTo() {
        HowtnloadAct.currentPage = 0; // a fresh process
        HowtnloadAct a = Robolectric.setupActivity(HowtnloadAct.class);
        HomeScreenTest.idle(0);
        return a;
    }

    @Test
    public void howToNextThroughFivePagesThenGotItCloses() {
        HowtnloadAct a = howTo();
        ViewPager pager = a.findViewById(R.id.pager);
        TextView next = a.findViewById(R.id.gotit);
        // Five pages means indices 0 to 4: four Next clicks move 0→1→2→3→4, and on index 4 the
        // label reads Got It.
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page <= 4; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Got It", next.getText().toString());
        // On the last page the click finishes the screen and puts currentPage back to 0.
        next.performClick();
        assertTrue(a.isFinishing());
        assertEquals(0, HowtnloadAct.currentPage);

        // A second visit proves the reset: one click lands on page 1 and does not finish.
        HowtnloadAct again = howTo();
        again.findViewById(R.id.gotit).performClick();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(again.isFinishing());
    }

    @Test
    public void howToLeftWithBackMidwayStartsOverOnTheNextVisit() {
        // Two clicks leave the pager on page 2 before back is pressed.
        HowtnloadAct a = howTo();
        a.findViewById(R.id.gotit).performClick();
        a.findViewById(R.id.gotit).performClick();
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Built without howTo, so nothing here resets currentPage; one click landing on page 1
        // shows that leaving by back already reset it.
        HowtnloadAct again = Robolectric.setupActivity(HowtnloadAct.class);
        again.findViewById(R.id.gotit).performClick();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void howToSwipeUpdatesLabelAndCloseIconCloses() {
        HowtnloadAct a = howTo();
        ViewPager pager = a.findViewById(R.id.pager);
        TextView next = a.findViewById(R.id.gotit);
        // Moving the pager directly, as a swipe would, updates the label: index 4 reads Got It and
        // index 2 reads Next, and Next from 2 moves to 3.
        pager.setCurrentItem(4);
        assertEquals("Got It", next.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Next", next.getText().toString());
        next.performClick();
        assertEquals(3, pager.getCurrentItem());

        // The close icon is taken from the pager's first child view; closing also puts currentPage
        // back to 0.
        pager.getChildAt(0).findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0, HowtnloadAct.currentPage);
    }
}
