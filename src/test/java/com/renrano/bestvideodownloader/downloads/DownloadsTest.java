/*
 * Runs the download list screens, DownogessActivity's first tab and DownlstsActivity, against a
 * TestServer on 127.0.0.1. Downloads are added as the browser adds them, through the application's
 * fetch instance under DownloadsFragment.videoListKey, and the test then reads the texts and
 * buttons of the first RecyclerView row. TestServer's slow and hold flags keep a response
 * mid-transfer so a row can be seen Downloading or Paused; letRun releases it once the file has
 * bytes. Every wait polls through waitFor, which idles the main looper between checks and fails
 * after 10 s. Counts kept by the application's listener are read from the "myprocessitem"
 * preference and from the "pvalue" extra of the last "MyListReceiver" broadcast.
 */
package com.renrano.bestvideodownloader.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.TestServer;
import com.renrano.bestvideodownloader.Views.DowdeoActivity;
import com.renrano.bestvideodownloader.Views.DownlstsActivity;
import com.renrano.bestvideodownloader.Views.DownogessActivity;
import com.renrano.bestvideodownloader.Views.MyApddddlication;
import com.renrano.bestvideodownloader.fragments.DownloadsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Downloads → Progress (DownloadsFragment, tab 0 of DownogessActivity) and DownlstsActivity against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * One fixed 300_000-byte body shared by every test; the size texts expect it shown as "292.0
     * KiB".
     */
    private static final byte[] BODY = TestServer.bytes(300_000);
    /**
     * A single permission; its entry at index 0 is what the delegate looks for.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server per test, so its files and flags start empty.
     */
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void progressRowShowsARunningDownloadThatEndsDone() throws Exception {
        server.files.put("/clip.mp4", BODY);
        // Holding the response after its first chunk keeps the row in a running state until letRun
        // releases it.
        server.slow = true;
        server.hold = true;
        // Targets sit in the application's external files directory.
        File file = file("clip.mp4");
        View screen = openProgress("clip.mp4");
        // The row appears with the file name as its title while the response is still held.
        waitFor("the row", () -> "clip.mp4".equals(text(screen, R.id.titleTextView)));
        // With a row present, the empty-list view is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.linear_dVideo_progress).getVisibility());
        letRun(screen, file);
        assertEquals("Downloading", text(screen, R.id.status_TextView));
        assertTrue(text(screen, R.id.downloadSpeedTextView).endsWith("B/s"));
        assertTrue(text(screen, R.id.downloadSizeTextView).endsWith("/292.0 KiB"));
        int progress = ((ProgressBar) row(screen).findViewById(R.id.progressBar)).getProgress();
        // Progress is checked to be partial, strictly between 0 and 100.
        assertTrue(progress + "%", progress > 0 && progress < 100);

        waitFor("Done", () -> "Done".equals(text(screen, R.id.status_TextView)));
        assertEquals("292.0 KiB/292.0 KiB", text(screen, R.id.downloadSizeTextView));
        assertEquals(100, ((ProgressBar) row(screen).findViewById(R.id.progressBar)).getProgress());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // The application's listener counted the download and told the app's other screens.
        assertEquals(1, app.getSharedPreferences("preferenceName", 0).getInt("myprocessitem", 0));
        assertEquals(1, lastCountBroadcast());
        // The finished file was also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    @Test
    public void actionButtonRetriesPausesAndResumes() throws Exception {
        File file = file("clip.mp4");
        View screen = openProgress("clip.mp4"); // the server has no such file yet: 404
        // The 404 leaves the row in Error.
        waitFor("Error", () -> "Error".equals(text(screen, R.id.status_TextView)));

        server.files.put("/clip.mp4", BODY);
        server.slow = true;
        server.hold = true;
        // In Error the same action button retries, now that the server holds the file.
        row(screen).findViewById(R.id.actionButton).performClick(); // retry
        letRun(screen, file);
        // Holding again after letRun keeps the transfer running, so the row still reads
        // Downloading when pause is clicked.
        server.hold = true;
        assertEquals("Downloading", text(screen, R.id.status_TextView));
        row(screen).findViewById(R.id.actionButton).performClick(); // pause
        waitFor("Paused", () -> "Paused".equals(text(screen, R.id.status_TextView)));

        // The server's copy now differs in the bytes already on disk: a resume that keeps them ends equal to BODY.
        byte[] changed = BODY.clone();
        // For example, with 16384 bytes on disk, bytes 0 to 16383 of the server's copy become
        // zero; a resume asking for bytes=16384- gets 206 with BODY's own remainder, while a full
        // restart would write zeros.
        Arrays.fill(changed, 0, (int) file.length(), (byte) 0);
        server.files.put("/clip.mp4", changed);
        server.hold = false;
        // hold is cleared first so the resumed response streams to the end.
        row(screen).findViewById(R.id.actionButton).performClick(); // resume
        waitFor("Done", () -> "Done".equals(text(screen, R.id.status_TextView)));
        assertEquals("292.0 KiB/292.0 KiB", text(screen, R.id.downloadSizeTextView)); // listed while its size was unknown
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void deleteIconAsksThenRemovesTheRowAndTheFile() throws Exception {
        server.files.put("/clip.mp4", BODY);
        File file = file("clip.mp4");
        View screen = openProgress("clip.mp4");
        waitFor("Done", () -> "Done".equals(text(screen, R.id.status_TextView)));

        AlertDialog dialog = askDelete(screen);
        assertEquals(app.getString(R.string.delete_title), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no must keep both the row and the file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Done", text(screen, R.id.status_TextView));
        assertTrue(file.exists());

        // Answering yes removes the row from the list and the file from disk.
        askDelete(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row gone", () -> row(screen) == null);
        assertFalse(file.exists());
    }

    @Test
    public void emptyListAsksForStorageAndDenialLeadsToTheAppSettings() throws Exception {
        List<Integer> asked = new ArrayList<>();
        // The delegate only records requests; returning false lets ActivityCompat go on with its
        // normal request.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            public boolean requestPermissions(Activity activity, String[] permissions, int code) {
                // Masking with 0xffff keeps the lower 16 bits.
                if (Arrays.asList(permissions).contains(STORAGE[0])) asked.add(code & 0xffff); // a fragment's code is in the low bits
                return false;
            }

            public boolean onActivityResult(Activity activity, int code, int result, Intent data) {
                return false;
            }
        });
        DownogessActivity activity;
        try {
            activity = Robolectric.buildActivity(DownogessActivity.class).setup().get();
        } finally {
            // The delegate is static, so it is removed in finally to keep it away from later tests
            // even when setup throws.
            ActivityCompat.setPermissionCompatDelegate(null);
        }
        idle();
        Fragment progress = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(progress instanceof DownloadsFragment);
        // The progress tab asked for storage with code 200.
        assertTrue(asked.toString(), asked.contains(200));

        // The result is delivered straight to the fragment with the same code, as a denial.
        progress.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Storage Permission", ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        TextView settings = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("settings", settings.getText().toString());
        // The snackbar's "settings" action opens this app's details page in the system settings.
        settings.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());

        // The grant is set before the granted result is delivered, so a check of the permission at
        // that point also succeeds.
        shadowOf(app).grantPermissions(STORAGE);
        progress.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(View.VISIBLE, progress.getView().findViewById(R.id.linear_dVideo_progress).getVisibility());
        // With storage allowed and nothing enqueued, the list shows the empty view and holds zero
        // items.
        assertEquals(0, ((RecyclerView) progress.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void deletingAFailedDownloadDropsItFromTheManagerAndTheCount() throws Exception {
        View screen = openProgress("gone.mp4"); // 404
        waitFor("Error", () -> "Error".equals(text(screen, R.id.status_TextView)));
        // The failed download still counts as one.
        assertEquals(1, lastCountBroadcast());

        askDelete(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row gone", () -> row(screen) == null);
        // The default of -1 makes a missing key fail instead of reading as 0.
        assertEquals(0, app.getSharedPreferences("preferenceName", 0).getInt("myprocessitem", -1));
        assertEquals(0, lastCountBroadcast());
        // A fresh Progress tab with no new downloads lists nothing, so the deleted download is
        // gone from the manager, not only from the old adapter.
        View again = openProgress();
        idle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.linear_dVideo_progress).getVisibility());
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aClosedProgressTabNoLongerHearsTheManager() throws Exception {
        // The controller is kept so the test can take the screen through pause, stop and destroy.
        ActivityController<DownogessActivity> screen = Robolectric.buildActivity(DownogessActivity.class).setup();
        idle();
        Fragment progress = screen.get().getSupportFragmentManager().getFragments().get(0);
        shadowOf(app).grantPermissions(STORAGE);
        progress.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        screen.pause().stop().destroy();

        // enqueue idles the main looper, so every listener still registered has run before the
        // count is read.
        enqueue("gone.mp4");
        // Only the application's listener counts the new download.
        assertEquals(1, lastCountBroadcast());
    }

    @Test
    public void downloadsActivityListsRowsWhoseActionsReachTheManager() throws Exception {
        DownlstsActivity empty = Robolectric.buildActivity(DownlstsActivity.class).setup().get();
        idle();
        // The empty screen titles its toolbar "Downloads" and shows the empty view.
        assertEquals("Downloads", ((Toolbar) empty.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.linear_dVideo_progress).getVisibility());
        empty.findViewById(R.id.browseButton).performClick();
        // The browse button opens DowdeoActivity.
        assertEquals(DowdeoActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        server.files.put("/clip.mp4", BODY);
        server.slow = true;
        server.hold = true;
        // The download is enqueued before this screen exists, so the list loads with it already
        // present.
        File file = enqueue("clip.mp4");
        View screen = Robolectric.buildActivity(DownlstsActivity.class).setup().get().getWindow().getDecorView();
        // Waits for bytes on disk as well as a row, so pause acts on a transfer that has started.
        waitFor("the row", () -> file.length() > 0 && row(screen) != null);
        row(screen).findViewById(R.id.actionButton).performClick(); // pause
        waitFor("Paused", () -> "Paused".equals(text(screen, R.id.status_TextView)));
        askDelete(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row gone", () -> row(screen) == null);
        // Deleting from this screen also removes the file.
        assertFalse(file.exists());
    }

    /** Lets the held response go on until the row shows a progress report. */
    private void letRun(View screen, File file) throws InterruptedException {
        // Bytes on disk mean the held response has sent its first chunk.
        waitFor("first bytes", () -> file.length() > 0);
        // The manager reports progress at most every 500 ms; past that the next bytes bring a report.
        Thread.sleep(500);
        // Releasing hold lets the rest stream, so a progress report with a time left arrives.
        server.hold = false;
        waitFor("time left", () -> text(screen, R.id.remaining_TextView).endsWith(" left"));
    }

    /** Adds a download as the browser does, and lets the application's listener see it before a list loads. */
    private File enqueue(String name) {
        File file = file(name);
        // The key is DownloadsFragment.videoListKey, the same group the lists read.
        MyApddddlication.fetch.enqueue(server.url("/" + name), file.getPath(), DownloadsFragment.videoListKey);
        // Lets the application's listener see the new download before any list loads.
        idle();
        return file;
    }

    /**
     * Opens Downloads → Progress and allows storage, which loads the list; returns the tab's view. The downloads of
     * names are added in between, so a held response waits less than the client's 10 s read timeout.
     */
    private View openProgress(String... names) {
        // Built before the downloads are enqueued, so the held responses start as late as
        // possible.
        DownogessActivity activity = Robolectric.buildActivity(DownogessActivity.class).setup().get();
        idle();
        for (String name : names) {
            enqueue(name);
        }
        Fragment progress = activity.getSupportFragmentManager().getFragments().get(0);
        shadowOf(app).grantPermissions(STORAGE);
        // Calls the result with code 200 directly, the code the fragment asks with; the grant set
        // just before lets the list load.
        progress.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        return progress.getView();
    }

    private File file(String name) {
        return new File(app.getExternalFilesDir(null), name);
    }

    private static AlertDialog askDelete(View screen) {
        // The row's cancelAction icon opens the delete dialog.
        row(screen).findViewById(R.id.cancelAction).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private int lastCountBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // An empty broadcast list makes this get fail with an out-of-bounds exception instead of
        // reading a stale count.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("MyListReceiver", last.getAction());
        // -1 comes back when the broadcast carries no "pvalue".
        return last.getIntExtra("pvalue", -1);
    }

    /** The first row of the download list in screen, or null when the list has none. */
    private static View row(View screen) {
        // The holder is null when the list is empty or position 0 is not laid out.
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View screen, int id) {
        View row = row(screen);
        // An empty string when there is no row lets waitFor conditions simply stay false instead
        // of throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Checks the condition before any sleep, then retries every 20 ms until the 10 s limit.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }
}
