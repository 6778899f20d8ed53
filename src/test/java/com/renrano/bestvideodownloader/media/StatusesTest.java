/*
 * Exercises the WhatsApp status screens under Robolectric against a status folder built on
 * emulated external storage, holding two mp4 videos, one 3gp video and two jpeg images. Each test
 * builds an activity, selects a tab through its ViewPager and checks the grid or list rows by
 * count and name. It then clicks rows and their overflow menus and checks the started intent, the
 * copy into a fresh temporary folder and the share. The made field records what makeStatuses
 * created, so the After hook can remove it and restore VideoListFragment.folderPath, keeping tests
 * independent.
 */
package com.renrano.bestvideodownloader.media;

import static com.renrano.bestvideodownloader.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import com.renrano.bestvideodownloader.MainActivity_video;
import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.DowdeoActivity;
import com.renrano.bestvideodownloader.Views.ImagageAct;
import com.renrano.bestvideodownloader.Views.Statusctivity;
import com.renrano.bestvideodownloader.Views.Whatsctivity;
import com.renrano.bestvideodownloader.adapters.StatusListAdapter2;
import com.renrano.bestvideodownloader.adapters.VideoAdapter;
import com.renrano.bestvideodownloader.fragments.StatusFragment;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;
import com.renrano.bestvideodownloader.fragments.WhatsAppStatusFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** WhatsApp statuses: Whatsctivity's two tabs, DowdeoActivity, and StatusListAdapter2 in a list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatusesTest {
    /**
     * JUnit gives each test its own root and deletes it afterwards, so every save gets an empty
     * target folder from newFolder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * made is the highest directory makeStatuses created, so cleanup deletes that chain and
     * nothing that existed before.
     */
    File made, oldVideo, newVideo, oldImage;

    /** The folder the status screens read, made under external storage; removed after. */
    void makeStatuses() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // Walks up from the status folder to the topmost directory that mkdirs will create; if
        // only external storage exists, made ends at its WhatsApp child.
        for (made = statuses; !made.getParentFile().exists(); ) made = made.getParentFile();
        // mkdirs returns false when the folder already exists, so a leftover folder fails here
        // instead of mixing old files into the counts.
        assertTrue(statuses.mkdirs());
        // The long argument sets row order: the tests expect c.3gp, b.mp4, a.mp4 and b.jpg before
        // a.jpg, so the largest value lists first.
        oldVideo = file(statuses, "a.mp4", 1_000_000L);
        newVideo = file(statuses, "b.mp4", 2_000_000L);
        // The 3gp file shows in Whatsctivity's videos tab (three rows) but not in DowdeoActivity
        // (two rows), which separates the two listings.
        file(statuses, "c.3gp", 3_000_000L);
        oldImage = jpeg(statuses, "a.jpg", 1_000_000L);
        jpeg(statuses, "b.jpg", 2_000_000L);
    }

    @After
    public void removeWhatWasMade() {
        // Stays null when a test never called makeStatuses, as in noStatusFolderShowsEmptyTexts.
        if (made != null) delete(made);
        VideoListFragment.folderPath = FOLDER;
    }

    /**
     * Takes the last started activity, requires it to be Statusctivity with a map extra equal to
     * map(f, position), and returns the intent so a test can launch the player from it.
     */
    static Intent assertPlays(Activity a, File f, int position) {
        Intent i = started(a, Statusctivity.class);
        assertEquals(map(f, position), i.getSerializableExtra("map"));
        return i;
    }

    /** A status-video row's menu: Play opens the player, Save copies into folderPath, Share sends it. */
    void assertPlaySaveShare(Activity a, View row, File f, int position) throws Exception {
        View more = row.findViewById(R.id.more);
        menu(more, R.id.item_play);
        assertPlays(a, f, position);
        // The save action is the item_delete menu id; it runs as a lambda so assertCopied can
        // prepare the new folder before it fires.
        assertCopied(tmp.newFolder(), () -> menu(more, R.id.item_delete), f, "Download Completed");
        menu(more, R.id.item_share);
        assertShared(a, "video/*", f);
    }

    /** Selects the tab (position 0 Videos, 1 Images) and returns its page. */
    static View tab(AppCompatActivity a, int position) {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(position);
        // setCurrentItem only schedules fragment work, so the main looper must run before the page
        // fragment has a view to look up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Any position other than 0 is treated as the images tab.
        Class<?> page = position == 0 ? StatusFragment.class : WhatsAppStatusFragment.class;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + position);
    }

    @Test
    public void whatsappVideosAndImagesTabs() throws Exception {
        makeStatuses();
        Whatsctivity a = Robolectric.buildActivity(Whatsctivity.class).setup().get();
        GridView videos = tab(a, 0).findViewById(R.id.recycleview);
        // Three rows: both mp4 files and the 3gp file.
        assertEquals(3, videos.getChildCount());
        assertEquals("c.3gp", text(videos.getChildAt(0), R.id.custvname));
        assertEquals("b.mp4", text(videos.getChildAt(1), R.id.custvname));
        // Index 1 is b.mp4, so the player is started with position 1.
        videos.getChildAt(1).findViewById(R.id.card_view).performClick();
        // Next walks the statuses (c.3gp, b.mp4, a.mp4) and stops at the last, the Downloads screen never opened.
        VideoAdapter.videos = null;
        Statusctivity player = Robolectric.buildActivity(Statusctivity.class, assertPlays(a, newVideo, 1)).setup().get();
        // Two presses of next: the first moves from b.mp4 to a.mp4 and the second stays on a.mp4
        // as the last status, so both checks expect oldVideo.
        for (int i = 0; i < 2; i++) {
            ((MediaController) ReflectionHelpers.getField(player.videoView, "mMediaController")).findViewById(R.id.ffwd).performClick();
            idle();
            assertEquals(oldVideo.getAbsolutePath(), shadowOf(player.videoView).getVideoURIString());
        }
        // Row 2 is a.mp4, whose position in this three-row list is 2.
        assertPlaySaveShare(a, videos.getChildAt(2), oldVideo, 2);

        GridView images = tab(a, 1).findViewById(R.id.recycleview);
        assertEquals(2, images.getChildCount());
        assertEquals("b.jpg", text(images.getChildAt(0), R.id.custvname));
        View cell = images.getChildAt(1), more = cell.findViewById(R.id.more);
        cell.findViewById(R.id.card_view).performClick();
        // The intent from the card click is kept to build the pager activity afterwards.
        Intent view = started(a, ImagageAct.class);
        menu(more, R.id.item_view);
        started(a, ImagageAct.class);
        // startPosition is static, and 1 is a.jpg's index in the images tab.
        assertEquals(1, ImagageAct.startPosition);
        assertCopied(tmp.newFolder(), () -> menu(more, R.id.item_delete), oldImage, "Download Completed");
        menu(more, R.id.item_share);
        assertShared(a, "image/*", oldImage);

        ImagageAct pages = Robolectric.buildActivity(ImagageAct.class, view).setup().get();
        ViewPager pager = pages.findViewById(R.id.imagepager);
        assertEquals(1, pager.getCurrentItem());
        // Finds the pager page showing a.jpg and returns its toolbar, whose menu carries share and
        // save.
        Toolbar bar = page(pager, "a.jpg");
        bar.getMenu().performIdentifierAction(R.id.item_share, 0);
        assertShared(pages, "image/*", oldImage);
        assertCopied(tmp.newFolder(), () -> bar.getMenu().performIdentifierAction(R.id.item_delete, 0), oldImage, "Download Completed");
    }

    @Test
    public void tabsAfterRotationOpenTheirItems() throws Exception {
        makeStatuses();
        // recreate imitates a rotation; fragments restored by the fragment manager must still open
        // their items.
        Whatsctivity a = Robolectric.buildActivity(Whatsctivity.class).setup().recreate().get();
        ((GridView) tab(a, 0).findViewById(R.id.recycleview)).getChildAt(1).findViewById(R.id.card_view).performClick();
        assertPlays(a, newVideo, 1);
        ((GridView) tab(a, 1).findViewById(R.id.recycleview)).getChildAt(1).findViewById(R.id.card_view).performClick();
        started(a, ImagageAct.class);
    }

    @Test
    public void statusScreensListAgainOnceStorageAccessIsGranted() throws Exception {
        // Before access the folder can't be listed, as if it were not there.
        ActivityController<Whatsctivity> c = Robolectric.buildActivity(Whatsctivity.class).setup();
        // Visiting the images tab before the folder exists creates both fragments with empty
        // listings.
        tab(c.get(), 1);
        DowdeoActivity d = Robolectric.buildActivity(DowdeoActivity.class).setup().get();
        makeStatuses();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming is what makes the tabs list the folder again after access is
        // granted.
        c.pause().resume();
        assertEquals(3, ((GridView) tab(c.get(), 0).findViewById(R.id.recycleview)).getChildCount());
        assertEquals(2, ((GridView) tab(c.get(), 1).findViewById(R.id.recycleview)).getChildCount());
        // DowdeoActivity asked for permission during setup; feeding the granted result back makes
        // it list.
        ShadowActivity.PermissionsRequest asked = shadowOf(d).getLastRequestedPermission();
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Two rows because only the mp4 statuses are listed here.
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.recycleview)).getChildCount());
    }

    @Test
    public void noStatusFolderShowsEmptyTexts() {
        Whatsctivity a = Robolectric.buildActivity(Whatsctivity.class).setup().get();
        TextView videos = tab(a, 0).findViewById(R.id.novideodownload);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals("No Whatsapp Videos", videos.getText().toString());
        TextView images = tab(a, 1).findViewById(R.id.novideodownload);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals("No Whatsapp Images", images.getText().toString());
    }

    @Test
    public void dowdeoListsMp4Statuses() throws Exception {
        makeStatuses();
        DowdeoActivity a = Robolectric.buildActivity(DowdeoActivity.class).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.recycleview);
        assertEquals(2, list.getChildCount());
        assertEquals("b.mp4", text(list.getChildAt(0), R.id.custvname));
        // a.mp4 is position 1 in this list, whereas in Whatsctivity it is position 2 because c.3gp
        // sits before it.
        list.getChildAt(1).performClick();
        assertPlays(a, oldVideo, 1);
        assertPlaySaveShare(a, list.getChildAt(0), newVideo, 0);
    }

    @Test
    public void statusListAdapter2RowsPlaySaveAndShare() throws Exception {
        File f = file(tmp.getRoot(), "s.mp4", 1_000_000L);
        // Rows are keyed song, size, Title and Path; the size shown is this string, not the file's
        // length.
        HashMap<String, String> row = new HashMap<>();
        row.put("song", "Song one");
        row.put("size", "3 B");
        row.put("Title", f.getName());
        row.put("Path", f.getAbsolutePath());
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(row);
        MainActivity_video a = Robolectric.buildActivity(MainActivity_video.class).setup().get();
        // A bare ListView set as content hosts the adapter; MainActivity_video only supplies the
        // activity context.
        ListView list = new ListView(a);
        a.setContentView(list);
        list.setAdapter(new StatusListAdapter2(a, rows));
        // Lets the list lay out so getChildAt returns a row.
        idle();
        assertEquals("Song one", text(list.getChildAt(0), R.id.custvname));
        assertEquals("3 B", text(list.getChildAt(0), R.id.vide_size));
        assertPlaySaveShare(a, list.getChildAt(0), f, 0);
    }
}
