/*
 * Tests the splash hand-over and the main screen, and also gives BookstoryTest its shared static
 * helpers. Navigation is checked by taking the next intent each activity started. Database effects
 * are read from the Bookmark and History tables through rows. Dialogs are found as the latest
 * shown and answered by clicking their buttons. Time moves only through idle, so delays such as
 * the splash's two seconds run without real waiting.
 */
package com.renrano.bestvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.Views.BookstoryActivity;
import com.renrano.bestvideodownloader.Views.DownogessActivity;
import com.renrano.bestvideodownloader.Views.HowtnloadAct;
import com.renrano.bestvideodownloader.Views.Maictivity2;
import com.renrano.bestvideodownloader.Views.Settitivity;
import com.renrano.bestvideodownloader.Views.SplashActivity;
import com.renrano.bestvideodownloader.Views.WebBroivity;
import com.renrano.bestvideodownloader.Views.Whatsctivity;
import com.renrano.bestvideodownloader.database.BrowserDatabase;
import com.renrano.bestvideodownloader.model.BrowserEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SplashActivity, Maictivity2 and its HomeFragment: shortcuts, search, history page, bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Must match the share intent's text character for character, leading and trailing newlines
     * included.
     */
    static final String SHARE = "\nLet me recommend you this application\n\n"
            + "https://play.google.com/store/apps/details?id=com.renrano.bestvideodownloader\n\n";

    @Before
    public void reset() {
        // currentUrl is static, so a value set by one test could otherwise reach the next;
        // clearing it starts each test with no browsed page.
        WebBroivity.currentUrl = null;
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs each task due by then; idle(0) runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen the activity asked for, and its "url" extra when one is given. */
    static Intent assertOpens(Activity a, Class<?> screen, String url) {
        // Takes the intent off the started-activity queue, so each call checks the next screen in
        // order; a null url skips the extra check.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        if (url != null) assertEquals(url, i.getStringExtra("url"));
        return i;
    }

    static void assertShares(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        assertEquals(SHARE, i.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Rows of a table as "name url", newest first. */
    static List<String> rows(String table) {
        List<String> out = new ArrayList<>();
        // A new database handle for each call reads the stored state, apart from any activity's
        // own lists.
        for (BrowserEntry e : new BrowserDatabase(RuntimeEnvironment.getApplication()).open().getEntries(table))
            out.add(e.name + " " + e.url);
        return out;
    }

    static AlertDialog alert(String message) {
        // Only the most recently shown dialog is checked; it must still be showing and carry
        // exactly this message.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    static void answer(AlertDialog d, int button) {
        // Idling after the click lets the dismissal run before the showing check.
        d.getButton(button).performClick();
        idle(0);
        assertFalse(d.isShowing());
    }

    static View laidOutRow(ListView list, int i) {
        // Idling 20 ms lets the list lay out; getChildAt counts laid-out child views, so i is the
        // position from the top of an unscrolled list.
        idle(20);
        return list.getChildAt(i);
    }

    private Maictivity2 main() {
        Maictivity2 a = Robolectric.setupActivity(Maictivity2.class);
        // Runs work posted during setup before any view is looked up.
        idle(0);
        return a;
    }

    private static View home(Activity a) {
        return a.findViewById(R.id.flyt_show_frag);
    }

    private static View bar(Activity a, int id) {
        // Bottom bar ids are looked up under homebottom, because ids such as download_view also
        // exist on the home page.
        return a.findViewById(R.id.homebottom).findViewById(id);
    }

    @Test
    public void splashAsksForStorageThenHandsOverAfterTwoSeconds() {
        SplashActivity s = Robolectric.setupActivity(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        // The splash asks with request code 100.
        assertEquals(100, asked.requestCode);
        // Taking the prompt intent off the queue leaves only the hand-over for the checks below.
        shadowOf(s).getNextStartedActivity(); // the system's permission prompt
        // Both results are -1, PERMISSION_DENIED; the denial still leads to the hand-over.
        s.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{-1, -1});
        // At 1990 ms nothing has started; by 2010 ms Maictivity2 has, and the splash is finishing.
        idle(1990);
        assertNull(shadowOf(s).getNextStartedActivity());
        idle(20);
        assertOpens(s, Maictivity2.class, null);
        assertTrue(s.isFinishing());

        // With the storage permission granted up front, no request is made and the same two-second
        // hand-over follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        SplashActivity granted = Robolectric.setupActivity(SplashActivity.class);
        assertNull(shadowOf(granted).getLastRequestedPermission());
        idle(2000);
        assertOpens(granted, Maictivity2.class, null);
        assertTrue(granted.isFinishing());
    }

    @Test
    public void shortcutsRecordHistoryAndOpenTheirScreens() {
        Maictivity2 a = main();
        home(a).findViewById(R.id.vimeo_view).performClick();
        // Each site shortcut opens WebBroivity with its fixed url and records a History row; Daily
        // Motion, clicked last, comes first.
        assertOpens(a, WebBroivity.class, "https://Vimeo.com/");
        home(a).findViewById(R.id.dailymotion_view).performClick();
        assertOpens(a, WebBroivity.class, "https://www.dailymotion.com");
        assertEquals(Arrays.asList("Daily Motion https://www.dailymotion.com", "Vimeo https://Vimeo.com/"), rows("History"));

        // These shortcuts open other screens or share, and add no History rows, so the count stays
        // 2.
        home(a).findViewById(R.id.whatsapp_view).performClick();
        assertOpens(a, Whatsctivity.class, null);
        home(a).findViewById(R.id.howtodownload_view).performClick();
        assertOpens(a, HowtnloadAct.class, null);
        home(a).findViewById(R.id.download_view).performClick();
        assertOpens(a, DownogessActivity.class, null);
        home(a).findViewById(R.id.sharethiasppp).performClick();
        assertShares(a);
        assertEquals(2, rows("History").size());
    }

    @Test
    public void searchByButtonEnterAndVoice() {
        Maictivity2 a = main();
        EditText box = home(a).findViewById(R.id.et_search);
        // With an empty box the search does nothing: no screen starts and no toast shows.
        home(a).findViewById(R.id.btn_search).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        box.setText("cats");
        home(a).findViewById(R.id.btn_search).performClick();
        // The typed text becomes the q parameter of a Vimeo search url.
        assertOpens(a, WebBroivity.class, "https://www.vimeo.com/search?q=cats");
        box.setText("dogs");
        // Enter in the box searches just as the button does.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertOpens(a, WebBroivity.class, "https://www.vimeo.com/search?q=dogs");

        // No recogniser installed: the start fails and the app name is toasted.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home(a).findViewById(R.id.scan).performClick();
        assertEquals(a.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With checking off the start succeeds and is recorded as a request for a result.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        home(a).findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Fragment request codes carry the fragment's index in the upper 16 bits, so only the low
        // 16 bits hold the code 1 the home screen used.
        assertEquals(1, speech.requestCode & 0xffff);
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("birds", "words"));
        // Only the first recognised phrase, birds, is searched.
        shadowOf(a).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertOpens(a, WebBroivity.class, "https://www.vimeo.com/search?q=birds");
        // All three searches are recorded, newest first, each named by its query.
        assertEquals(Arrays.asList("birds https://www.vimeo.com/search?q=birds", "dogs https://www.vimeo.com/search?q=dogs",
                "cats https://www.vimeo.com/search?q=cats"), rows("History"));
    }

    @Test
    public void historyPageListsNewestFirstAndReopensARow() {
        BrowserDatabase db = new BrowserDatabase(RuntimeEnvironment.getApplication()).open();
        db.insert("Old", "https://old.example/", "History");
        db.insert("New", "https://new.example/", "History");
        Maictivity2 a = main();
        // auto_click swaps the first page for the history page.
        home(a).findViewById(R.id.auto_click).performClick();
        assertEquals(View.GONE, home(a).findViewById(R.id.firstpage).getVisibility());
        assertEquals(View.VISIBLE, home(a).findViewById(R.id.secondpage).getVisibility());
        ListView list = home(a).findViewById(R.id.list_vie);
        // New was inserted last, so it is row 0.
        assertEquals("https://new.example/", ((TextView) laidOutRow(list, 0).findViewById(R.id.tv_url)).getText().toString());
        assertEquals("https://old.example/", ((TextView) laidOutRow(list, 1).findViewById(R.id.tv_url)).getText().toString());

        // Opening a row puts it back at the top of History and returns to the first page.
        laidOutRow(list, 1).performClick();
        assertOpens(a, WebBroivity.class, "https://old.example/");
        assertEquals("Old https://old.example/", rows("History").get(0));
        assertEquals(View.VISIBLE, home(a).findViewById(R.id.firstpage).getVisibility());
        assertEquals(View.GONE, home(a).findViewById(R.id.secondpage).getVisibility());
    }

    private Dialog menu(Maictivity2 a) {
        // The bottom bar's download button opens the menu dialog.
        bar(a, R.id.download_view).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void pick(Maictivity2 a, int id) {
        Dialog menu = menu(a);
        menu.findViewById(id).performClick();
        // Each menu item closes the menu when picked.
        assertFalse(menu.isShowing());
    }

    @Test
    public void bottomBarAndItsMenu() {
        Maictivity2 a = main();
        home(a).findViewById(R.id.auto_click).performClick();
        // The bar's web_view button brings back the first page from the history page.
        bar(a, R.id.web_view).performClick();
        idle(0);
        assertEquals(View.VISIBLE, home(a).findViewById(R.id.firstpage).getVisibility());
        assertEquals(View.GONE, home(a).findViewById(R.id.secondpage).getVisibility());

        bar(a, R.id.voice_view).performClick();
        // This button records the page as Dailymotion, unlike the shortcut's Daily Motion.
        assertOpens(a, WebBroivity.class, "https://www.dailymotion.com");
        assertEquals(Arrays.asList("Dailymotion https://www.dailymotion.com"), rows("History"));

        pick(a, R.id.bookmark_history);
        assertOpens(a, BookstoryActivity.class, null);
        // startTab selects the tab BookstoryActivity opens on: 0 for bookmarks, 1 for history.
        assertEquals(0, BookstoryActivity.startTab);
        pick(a, R.id.history);
        assertOpens(a, BookstoryActivity.class, null);
        assertEquals(1, BookstoryActivity.startTab);
        pick(a, R.id.download);
        assertOpens(a, DownogessActivity.class, null);
        pick(a, R.id.setting);
        assertOpens(a, Settitivity.class, null);
        pick(a, R.id.share);
        assertShares(a);

        pick(a, R.id.exit);
        // NEGATIVE keeps the activity open; POSITIVE finishes it.
        answer(alert("Do you want to Exit?"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        pick(a, R.id.exit);
        answer(alert("Do you want to Exit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bookmarkButtonAfterBrowsingAddsThePage() {
        // The controller is kept so the activity can be taken through stop and restart below.
        ActivityController<Maictivity2> c = Robolectric.buildActivity(Maictivity2.class).setup();
        Maictivity2 a = c.get();
        // Before any browsing the bookmark button is hidden.
        assertEquals(View.GONE, bar(a, R.id.bookmark_view).getVisibility());
        bar(a, R.id.voice_view).performClick();
        // WebBroivity records the page as it starts loading; then the user comes back.
        WebBroivity.currentUrl = "https://www.dailymotion.com/video/x1";
        // Returning to the activity after currentUrl is set shows Home and Bookmark.
        c.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, bar(a, R.id.home_view).getVisibility());
        assertEquals(View.VISIBLE, bar(a, R.id.bookmark_view).getVisibility());

        ImageView icon = a.findViewById(R.id.add);
        // The first press stores the page under the name Dailymotion and switches the icon; the
        // second press removes it and switches back.
        bar(a, R.id.bookmark_view).performClick();
        assertEquals("Add Bookmark", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Dailymotion https://www.dailymotion.com/video/x1"), rows("Bookmark"));
        assertEquals(R.drawable.add_bookmark_icon1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        bar(a, R.id.bookmark_view).performClick();
        assertEquals("Remove Bookmark", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.add_bookmark_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Home hides both buttons again.
        bar(a, R.id.home_view).performClick();
        assertEquals(View.GONE, bar(a, R.id.home_view).getVisibility());
        assertEquals(View.GONE, bar(a, R.id.bookmark_view).getVisibility());
        // After Home, a trip to Settings and back leaves them hidden.
        pick(a, R.id.setting);
        c.pause().stop().restart().start().resume();
        assertEquals(View.GONE, bar(a, R.id.home_view).getVisibility());
        assertEquals(View.GONE, bar(a, R.id.bookmark_view).getVisibility());
    }

    @Test
    public void backClosesHistoryPageThenAsksToExit() {
        Maictivity2 a = main();
        home(a).findViewById(R.id.auto_click).performClick();
        // The first back only closes the history page, with no exit dialog.
        a.onBackPressed();
        assertEquals(View.VISIBLE, home(a).findViewById(R.id.firstpage).getVisibility());
        assertEquals(View.GONE, home(a).findViewById(R.id.secondpage).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        a.onBackPressed();
        // Later backs ask to exit, and only POSITIVE finishes the activity.
        answer(alert("Do you want to Exit?"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        answer(alert("Do you want to Exit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
