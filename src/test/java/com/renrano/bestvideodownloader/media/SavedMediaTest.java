/*
 * Checks the saved-media screens under Robolectric with native graphics, so the JPEGs really
 * decode. It covers DownogessActivity's video and image tabs, the image pager DownloadIwPageAct,
 * and the single-image screens. Video tests write files into a temporary folder and point the
 * static VideoListFragment.folderPath at it, and @After restores it. Image-tab tests write into
 * the fixed FOLDER path instead; they record the top ancestor they had to create and remove it in
 * finally. Results are read through static fields such as VideoListFragment.recyclerView and
 * ImageListFragment.gridView, after idling the main looper so lists and dialogs settle.
 */
package com.renrano.bestvideodownloader.media;

import static com.renrano.bestvideodownloader.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.renrano.bestvideodownloader.MainActivity_video;
import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.DownagesActivity;
import com.renrano.bestvideodownloader.Views.DownloadIwPageAct;
import com.renrano.bestvideodownloader.Views.DownogessActivity;
import com.renrano.bestvideodownloader.Views.ImagesActivity;
import com.renrano.bestvideodownloader.Views.Videotivity;
import com.renrano.bestvideodownloader.fragments.ImageListFragment;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** DownogessActivity's Download Videos and Download Images tabs, and the single-image screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavedMediaTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void defaultFolder() {
        VideoListFragment.folderPath = FOLDER;
    }

    /**
     * The tabs used here are 1 for videos and 2 for images. Idling after the switch lets the
     * chosen fragment fill its list before the test reads it.
     */
    static DownogessActivity downloads(int tab) {
        DownogessActivity a = Robolectric.buildActivity(DownogessActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(tab);
        idle();
        return a;
    }

    @Test
    public void videosTabListsNewestFirstOpensSharesDetailsAndDeletes() throws Exception {
        File dir = tmp.newFolder();
        File old = file(dir, "old.mp4", 1_000_000L), young = file(dir, "new.mkv", 2_000_000L);
        // note.txt is the newest file but must not appear, so only the two videos are listed.
        file(dir, "note.txt", 3_000_000L);
        DataSource source = DataSource.toDataSource(young.getAbsolutePath());
        // Metadata is registered for the newest video only. These three values become the details
        // dialog's 02:05 length and 1280X720 resolution.
        ShadowMediaMetadataRetriever.addMetadata(source, 9, "125000");
        ShadowMediaMetadataRetriever.addMetadata(source, 18, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, 19, "720");
        VideoListFragment.folderPath = dir.getAbsolutePath();
        DownogessActivity a = downloads(1);
        RecyclerView list = VideoListFragment.recyclerView;
        // The rows are sorted newest first: new.mkv at 2,000,000 ms comes before old.mp4 at
        // 1,000,000 ms.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0), more = row.findViewById(R.id.more);
        assertEquals("new.mkv", text(row, R.id.custvname));
        assertEquals("old.mp4", text(list.getChildAt(1), R.id.custvname));
        assertNotNull(((ImageView) row.findViewById(R.id.custimage)).getDrawable());

        row.performClick();
        // Opening a row sends the same "map" extra the players read, holding the file's list
        // position 0.
        assertEquals(map(young, 0), started(a, Videotivity.class).getSerializableExtra("map"));
        menu(more, R.id.item_share);
        assertShared(a, "video/*", young);
        menu(more, R.id.item_property);
        View details = assertDetails(young);
        // The test file holds only three bytes, so its size rounds down to 0 Mb.
        assertEquals("0 Mb", text(details, R.id.size));
        assertEquals("1280X720", text(details, R.id.resolution));
        assertEquals("02:05", text(details, R.id.length));

        menu(more, R.id.item_delete);
        // The video tab's confirm dialog is a framework AlertDialog, so ShadowAlertDialog can find
        // it.
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Delete?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(young.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("old.mp4", text(list.getChildAt(0), R.id.custvname));
        // One video remains, so the empty view must stay hidden.
        assertEquals(View.GONE, VideoListFragment.emptyView.getVisibility());
        menu(list.getChildAt(0).findViewById(R.id.more), R.id.item_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(old.exists());
        assertEquals(" Video Deleted...", ShadowToast.getTextOfLatestToast());
        // Deleting the last video hides the list and shows the empty view.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, VideoListFragment.emptyView.getVisibility());
    }

    @Test
    public void missingVideoFolderShowsEmptyText() {
        // The folder is never created, so the tab has nothing to list.
        VideoListFragment.folderPath = new File(tmp.getRoot(), "none").getAbsolutePath();
        downloads(1);
        assertEquals(View.VISIBLE, VideoListFragment.emptyView.getVisibility());
        assertEquals("No videos downloaded", VideoListFragment.emptyView.getText().toString());
        assertEquals(View.GONE, VideoListFragment.recyclerView.getVisibility());
    }

    @Test
    public void videosTabAfterRotationDeletes() throws Exception {
        File dir = tmp.newFolder();
        file(dir, "old.mp4", 1_000_000L);
        file(dir, "new.mp4", 2_000_000L);
        VideoListFragment.folderPath = dir.getAbsolutePath();
        // recreate() rebuilds the activity before the tab is used, checking that delete still
        // works on the rebuilt fragment.
        DownogessActivity a = Robolectric.buildActivity(DownogessActivity.class).setup().recreate().get();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = VideoListFragment.recyclerView;
        // The first row is new.mp4 because rows are sorted newest first, so after the delete
        // old.mp4 moves up to the top row.
        menu(list.getChildAt(0).findViewById(R.id.more), R.id.item_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("old.mp4", text(list.getChildAt(0), R.id.custvname));
    }

    @Test
    public void tabsListAgainOnceStorageAccessIsGranted() throws Exception {
        // Before access the folders can't be listed, as if they were not there.
        File dir = new File(tmp.getRoot(), "later"), fixed = new File(FOLDER), made = fixed;
        // This folder does not exist yet, so the first listing finds nothing.
        VideoListFragment.folderPath = dir.getAbsolutePath();
        ActivityController<DownogessActivity> c = Robolectric.buildActivity(DownogessActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, VideoListFragment.emptyView.getVisibility());
        while (!made.getParentFile().exists()) made = made.getParentFile();
        boolean existed = fixed.exists();
        dir.mkdirs();
        fixed.mkdirs();
        file(dir, "v.mp4", 1_000_000L);
        // Stamped with the current time so it sorts first among any images already in the fixed
        // folder.
        File img = jpeg(fixed, "wt15-later.jpg", System.currentTimeMillis());
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Pausing and resuming after the grant is what makes the tabs list their folders
            // again.
            c.pause().resume();
            idle();
            assertEquals(View.GONE, VideoListFragment.emptyView.getVisibility());
            assertEquals("v.mp4", text(VideoListFragment.recyclerView.getChildAt(0), R.id.custvname));
            assertEquals("wt15-later.jpg", text(ImageListFragment.gridView.getChildAt(0), R.id.custvname));
        } finally {
            img.delete();
            // The fixed folder tree is deleted only if it was missing before the test.
            if (!existed) delete(made);
        }
    }

    @Test
    public void imagesTabGridOpensPagerSharesDetailsAndDeletes() throws Exception {
        // ImageListFragment reads this fixed folder: made here, and what was made is removed after.
        File fixed = new File(FOLDER), made = fixed;
        while (!made.getParentFile().exists()) made = made.getParentFile();
        boolean existed = fixed.exists();
        fixed.mkdirs();
        File old = jpeg(fixed, "wt6-old.jpg", 1_000_000L), young = jpeg(fixed, "wt6-new.jpg", 2_000_000L);
        try {
            DownogessActivity a = downloads(2);
            GridView grid = ImageListFragment.gridView;
            // The grid must lay out in two columns, and with two images it holds two cells.
            assertEquals(2, grid.getNumColumns());
            assertEquals(2, grid.getChildCount());
            View cell = grid.getChildAt(0), more = cell.findViewById(R.id.more);
            assertEquals("wt6-new.jpg", text(cell, R.id.custvname));
            assertEquals("wt6-old.jpg", text(grid.getChildAt(1), R.id.custvname));
            ImageView thumb = cell.findViewById(R.id.custimage);
            // The thumbnail loads asynchronously, so this polls for up to 5 s, idling every 20 ms,
            // until the cell shows the red JPEG.
            for (long end = System.currentTimeMillis() + 5000; !red(thumb) && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
            }
            assertTrue("Glide shows the image as the cell's thumbnail", red(thumb));

            // Clicking the older image, the second cell, must open the pager at item 1.
            grid.getChildAt(1).findViewById(R.id.card_view).performClick();
            Intent view = started(a, DownloadIwPageAct.class);
            DownloadIwPageAct pages = Robolectric.buildActivity(DownloadIwPageAct.class, view).setup().get();
            ViewPager pager = pages.findViewById(R.id.imagepager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            // Pages are matched by toolbar title because the pager's child order need not match
            // item order.
            Toolbar bar = page(pager, "wt6-old.jpg");
            assertTrue(red(((View) bar.getParent()).findViewById(R.id.imgView)));
            bar.getMenu().performIdentifierAction(R.id.item_share, 0);
            assertShared(pages, "image/*", old);
            bar.getMenu().performIdentifierAction(R.id.item_property, 0);
            assertDetails(old);

            menu(more, R.id.item_view);
            started(a, DownloadIwPageAct.class);
            // The "view" menu item on the first cell sets the static start position to 0.
            assertEquals(0, DownloadIwPageAct.startPosition);
            menu(more, R.id.item_share);
            assertShared(a, "image/*", young);
            menu(more, R.id.item_property);
            assertDetails(young);
            for (File f : new File[]{young, old}) {
                // Each pass deletes the top cell: young goes first, then old moves up into the top
                // cell.
                menu(grid.getChildAt(0).findViewById(R.id.more), R.id.item_delete);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                assertFalse(f.exists());
            }
            assertEquals(View.GONE, grid.getVisibility());
            assertEquals(View.VISIBLE, ImageListFragment.emptyView.getVisibility());
            // After the last image is deleted, the grid hides and the empty text shows.
            assertEquals("No Images Download", ImageListFragment.emptyView.getText().toString());
        } finally {
            old.delete();
            young.delete();
            // Removes the created ancestors only when the fixed folder did not exist before the
            // test.
            if (!existed) delete(made);
        }
    }

    @Test
    public void imageScreensShowShareDetailAndCopy() throws Exception {
        File img = jpeg(tmp.getRoot(), "pic.jpg", 1_000_000L);
        Intent open = new Intent().putExtra("map", map(img, 0));
        // DownagesActivity must show the image under its name and offer share and details.
        DownagesActivity d = Robolectric.buildActivity(DownagesActivity.class, open).setup().get();
        Toolbar bar = d.findViewById(R.id.toolbar);
        assertEquals("pic.jpg", bar.getTitle());
        assertTrue(red(d.findViewById(R.id.imgView)));
        bar.getMenu().performIdentifierAction(R.id.item_share, 0);
        assertShared(d, "image/*", img);
        bar.getMenu().performIdentifierAction(R.id.item_property, 0);
        assertDetails(img);

        // ImagesActivity is opened with the same intent and must show the same image, but its
        // item_delete copies the file and reports "Download Completed".
        ImagesActivity i = Robolectric.buildActivity(ImagesActivity.class, open).setup().get();
        Toolbar bar2 = i.findViewById(R.id.toolbar);
        assertEquals("pic.jpg", bar2.getTitle());
        assertTrue(red(i.findViewById(R.id.imgView)));
        bar2.getMenu().performIdentifierAction(R.id.item_share, 0);
        assertShared(i, "image/*", img);
        assertCopied(tmp.newFolder(), () -> bar2.getMenu().performIdentifierAction(R.id.item_delete, 0), img, "Download Completed");
        // A destination that does not exist makes the copy report failure.
        VideoListFragment.folderPath = new File(tmp.getRoot(), "none").getAbsolutePath();
        bar2.getMenu().performIdentifierAction(R.id.item_delete, 0);
        assertEquals("Failed to Download", ShadowToast.getTextOfLatestToast());

        MainActivity_video v = Robolectric.buildActivity(MainActivity_video.class).setup().get();
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        v.findViewById(android.R.id.content).findViewsWithText(shown, v.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        // The app name must appear exactly once as text anywhere in MainActivity_video's content.
        assertEquals(1, shown.size());
    }
}
