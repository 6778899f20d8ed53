/*
 * Drives the two video player screens under Robolectric through one shared routine, play. It opens
 * a screen on the middle of three saved videos and checks playback, time labels, the seek bar,
 * pause, next and previous, lock, orientation, and swipe gestures. Before each test, three small
 * files are written and registered with ShadowMediaPlayer as 125 s long. The same row list is
 * stored in the static VideoAdapter.videos and Statusctivity.videos. Robolectric's VideoView
 * creates no player, so play attaches the controller and passes a prepared MediaPlayer to the
 * view's listener itself. Tests that repoint the static VideoListFragment.folderPath rely on the
 * @After step to restore it.
 */
package com.renrano.bestvideodownloader.media;

import static com.renrano.bestvideodownloader.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.Statusctivity;
import com.renrano.bestvideodownloader.Views.Videotivity;
import com.renrano.bestvideodownloader.adapters.VideoAdapter;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;
import com.renrano.bestvideodownloader.gesture.SwipeGestureListener;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** Videotivity and Statusctivity with their controllers (gesture/VideoPlayerController2 and VideoPlayerController). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final File[] videos = new File[3];

    @Before
    public void threeSavedVideos() throws Exception {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            videos[i] = file(tmp.getRoot(), "v" + i + ".mp4", 1_000_000L);
            // A duration of 125000 ms is what makes the total-time label read 02:05 in play. The
            // zero preparation delay lets prepare return a ready player at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videos[i].getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125_000, 0));
            HashMap<String, String> row = new HashMap<>();
            row.put("Path", videos[i].getAbsolutePath());
            row.put("Title", videos[i].getName());
            list.add(row);
        }
        // Both statics get the same list object, so either player sees three entries in the same
        // order as videos.
        VideoAdapter.videos = list;
        Statusctivity.videos = list;
    }

    @After
    public void defaultFolder() {
        // folderPath is static and outlives a test, so any test that repoints it would leak into
        // later tests without this reset.
        VideoListFragment.folderPath = FOLDER;
    }

    static void swipe(View v, float fromX, float toX, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // Each move covers a quarter of the distance, 10 ms apart. For example, from y 1000 to
            // 360 the moves land at 840, 680, 520 and 360 before the up event at 360.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Opens the player on the middle video and walks its controls; returns the controller. */
    MediaController play(Class<? extends Activity> screen) throws Exception {
        // Position 1 in the map marks the middle video, so both next and previous have somewhere
        // to go.
        Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("map", map(videos[1], 1))).setup().get();
        VideoView vv = a.findViewById(R.id.vv);
        assertEquals(videos[1].getAbsolutePath(), shadowOf(vv).getVideoURIString());
        // The controller is read from VideoView's private field because the test needs the same
        // instance the activity installed.
        MediaController ctl = ReflectionHelpers.getField(vv, "mMediaController");
        // What VideoView does once its player exists (Robolectric's VideoView makes none): attach and prepare.
        ctl.setMediaPlayer(vv);
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(videos[1].getAbsolutePath());
        mp.prepare();
        // The activity's own prepared listener is what starts playback, which the next assertions
        // depend on.
        shadowOf(vv).getOnPreparedListener().onPrepared(mp);
        ctl.show(0);
        assertTrue(ctl.findViewById(R.id.my_toolbar).isShown());
        assertEquals("v1.mp4", text(ctl, R.id.videoname));
        assertTrue(mp.isPlaying());
        assertEquals("02:05", text(ctl, R.id.time));
        // Idling the looper for 3 s advances the shadow player's clock as well, so the
        // current-time label reads 00:03.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:03", text(ctl, R.id.time_current));
        SeekBar seek = ctl.findViewById(R.id.mediacontroller_progress);
        assertEquals(125_000, seek.getMax());
        // The track takes a light control colour, to show on the black player.
        TypedArray colours = seek.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        assertTrue(Color.luminance(colours.getColorStateList(0).getDefaultColor()) > 0.5f);
        // The bar may lag the player by one update, so a 100 ms tolerance is allowed.
        assertEquals(mp.getCurrentPosition(), seek.getProgress(), 100);
        ctl.findViewById(R.id.pause).performClick();
        assertFalse(mp.isPlaying());
        ctl.findViewById(R.id.pause).performClick();
        assertTrue(mp.isPlaying());

        // Next twice reaches the last video; a third press stays there, so previous goes back one.
        int[] steps = {R.id.ffwd, R.id.ffwd, R.id.ffwd, R.id.backb, R.id.backb, R.id.backb, R.id.backb, R.id.ffwd};
        // These are the video indexes expected after each click. The first ffwd moves from 1 to 2,
        // the later ones stay at 2, backb stops at 0, and the final ffwd moves to 1.
        int[] shown = {2, 2, 2, 1, 0, 0, 0, 1};
        for (int i = 0; i < steps.length; i++) {
            ctl.findViewById(steps[i]).performClick();
            idle();
            assertEquals("step " + i, videos[shown[i]].getAbsolutePath(), shadowOf(vv).getVideoURIString());
        }

        // Locking hides every control listed here while the lock button stays visible, since it is
        // the only way to unlock.
        int[] locked = {R.id.my_toolbar, R.id.seekbar, R.id.pause, R.id.backb, R.id.ffwd, R.id.fullscreen};
        ctl.findViewById(R.id.lockscreen).performClick();
        for (int id : locked) assertEquals(View.GONE, ctl.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, ctl.findViewById(R.id.lockscreen).getVisibility());
        ctl.findViewById(R.id.lockscreen).performClick();
        for (int id : locked) assertEquals(View.VISIBLE, ctl.findViewById(id).getVisibility());

        ctl.findViewById(R.id.fullscreen).performClick();
        // The fullscreen button toggles orientation, so two clicks must give the two different
        // requested values.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        ctl.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        // An upward swipe of half the 1280 px screen: right side volume, left two fifths brightness.
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC), max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        swipe(ctl.findViewById(R.id.screen1), 600, 600, 1000, 360);
        // Volume rises by half the stream maximum, capped at the maximum. For example, with a
        // maximum of 15 and a start of 7, the result is min(15, 7 + 7) = 14.
        assertEquals(Math.min(max, before + max / 2), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(ctl.findViewById(R.id.screen1), 100, 100, 1000, 360);
        // The brightness set by the window attribute is compared to within 0.001.
        assertEquals(0.51f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // A 400 px drag right, in four moves, seeks 400 ms on from where it began.
        int from = seek.getProgress();
        swipe(ctl.findViewById(R.id.screen1), 100, 500, 1000, 1000);
        // Lets the posted seek run before the player position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(from + 400, mp.getCurrentPosition());
        // The player and the seek bar must both move by the same 400 ms: four moves of 100 px
        // each.
        assertEquals(from + 400, seek.getProgress());
        return ctl;
    }

    static Toolbar toolbar(MediaController ctl) {
        return ctl.findViewById(R.id.my_toolbar);
    }

    /**
     * Finds the navigation button by its "Back" content description. get(0) throws if no such view
     * exists, which fails the test.
     */
    static void back(MediaController ctl) {
        ArrayList<View> found = new ArrayList<>();
        toolbar(ctl).findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertTrue(((Activity) ctl.getContext()).isFinishing());
    }

    @Test
    public void swipeListenerTakesVerticalSwipe() {
        // A vertical swipe on the left fifth reads the screen width through the given context.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0);
        // The down event is at x 10, inside the left fifth of the screen. onScroll must return
        // true, meaning the vertical move of 640 px was handled.
        assertTrue(new SwipeGestureListener(a).onScroll(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 360, 0), 0, 640));
    }

    @Test
    public void videotivityControls() throws Exception {
        // Videotivity runs the whole control walk and must then finish when Back is pressed.
        back(play(Videotivity.class));
    }

    @Test
    public void statusctivityControlsShareAndCopy() throws Exception {
        MediaController ctl = play(Statusctivity.class);
        Activity a = (Activity) ctl.getContext();
        toolbar(ctl).getMenu().performIdentifierAction(R.id.item_share, 0);
        assertShared(a, "video/*", videos[1]);
        // In this screen the item with id item_delete copies the video into folderPath and shows
        // "Download Video".
        assertCopied(tmp.newFolder(), () -> toolbar(ctl).getMenu().performIdentifierAction(R.id.item_delete, 0), videos[1], "Download Video");
        // Points the destination at a folder that does not exist, so the same copy action must now
        // report failure.
        VideoListFragment.folderPath = new File(tmp.getRoot(), "none").getAbsolutePath();
        toolbar(ctl).getMenu().performIdentifierAction(R.id.item_delete, 0);
        assertEquals("Failed to Download", ShadowToast.getTextOfLatestToast());
        back(ctl);
    }
}
