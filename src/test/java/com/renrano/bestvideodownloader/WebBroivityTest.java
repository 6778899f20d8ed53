package com.renrano.bestvideodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renrano.bestvideodownloader.Download.DownloadBinder;
import com.renrano.bestvideodownloader.Download.DownloadService;
import com.renrano.bestvideodownloader.Views.MyApddddlication;
import com.renrano.bestvideodownloader.Views.WebBroivity;
import com.renrano.bestvideodownloader.fetch.FormatFetchTask;
import com.renrano.bestvideodownloader.fragments.DownloadsFragment;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;
import com.renrano.bestvideodownloader.model.VideoFormat;
import com.tonyodev.fetch2.Download;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** The browser screen: pages, format list, downloads through fetch and DownloadService, nested scrolling. */
@RunWith(RobolectricTestRunner.class)
public class WebBroivityTest {
    /**
     * Gives each test its own folder, which is set as VideoListFragment.folderPath wherever the
     * target of a chosen format matters.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new server per test, so its files and its slow, hold and ignoreRange flags never carry
     * over from another test.
     */
    private TestServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /** Titles and texts of every notification seen while waiting. */
    private final Set<String> seen = new TreeSet<>();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Marks the page text/html; without an entry in types the server would answer with video/mp4.
     */
    private void page(String path, String body) {
        server.files.put(path, ("<html><body>" + body + "</body></html>").getBytes());
        server.types.put(path, "text/html");
    }

    /**
     * Builds one format row: a label cell, a size cell whose id ends with the size, and a link to
     * file on this server; for example, row("360p", "360", "/small.mp4") gives the id
     * "format-id-size-360" and the href server.url("/small.mp4").
     */
    private String row(String label, String size, String file) {
        return "<tr><td>" + label + "</td><td id=\"format-id-size-" + size + "\">1 MB</td><td><a href=\""
                + server.url(file) + "\">Download</a></td></tr>";
    }

    /**
     * Passes the page through the "url" extra, and setup() takes the activity through to resumed.
     */
    private WebBroivity open(String url) {
        WebBroivity activity = Robolectric.buildActivity(WebBroivity.class,
                new Intent(app, WebBroivity.class).putExtra("url", url)).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        // Robolectric's WebView fetches nothing and calls no client method, so the test fires
        // onPageStarted itself with the last loaded url; the first test shows this is what updates
        // WebBroivity.currentUrl.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        return activity;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 15 s limit is above the client's 10 s read timeout noted on TestServer.hold, so a
        // stalled read can surface as a failure before this wait gives up.
        long end = System.currentTimeMillis() + 15_000;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Dialogs, toasts and download callbacks reach the screen through the main looper, so
            // each pass runs the work posted there before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // Each key is title, a space, then text, such as "Downloading... Download progress
                // 42%"; the TreeSet keeps one copy of repeats.
                seen.add(n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // The short sleep lets the server and download threads move on between checks.
            Thread.sleep(20);
        }
    }

    /** The title of the page download's notification (id 1, no tag). */
    private String lastTitle() {
        // The lookup returns null before any notification with id 1 exists, which is why callers
        // compare a fixed string with equals against this result.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void opensThePageAndFollowsLinks() {
        WebBroivity activity = open(server.url("/a.html"));
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(server.url("/a.html"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(server.url("/a.html"), WebBroivity.currentUrl);
        // A later page start, as when a link is followed, replaces currentUrl.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url("/b.html"), null);
        assertEquals(server.url("/b.html"), WebBroivity.currentUrl);
    }

    @Test
    public void downloadButtonListsFormatsAndSavesTheChosenOne() throws Exception {
        // Only /small.mp4 is put on the server; /big.mp4 is listed but never served, so the test
        // must pick the second row.
        byte[] small = TestServer.bytes(40_000);
        server.files.put("/small.mp4", small);
        page("/v.html", "<table class=\"formats-table\"><tbody>" + row("720p", "720", "/big.mp4")
                + row("360p", "360", "/small.mp4") + "</tbody></table>");
        // Pointing the folder at the temporary root makes the chosen format land at tmp/clip.mp4.
        VideoListFragment.folderPath = tmp.getRoot().getPath();
        WebBroivity activity = open(server.url("/v.html"));
        WebBroivity.fileNameField.setText("clip");
        activity.findViewById(R.id.download_button).performClick();
        // The format list is fetched off the main thread, so the dialog appears only after some
        // passes of waitFor.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("720p", list.getAdapter().getItem(0).toString());
        assertEquals("360p", list.getAdapter().getItem(1).toString());
        // Items keep the table's order, so position 1 is 360p, which links to /small.mp4.
        list.performItemClick(null, 1, 1);

        File saved = new File(tmp.getRoot(), "clip.mp4");
        List<Download> group = new ArrayList<>();
        waitFor(() -> {
            // The lambda appends whatever list it is handed, so group can grow on every pass; only
            // its first entry is read afterwards.
            MyApddddlication.fetch.a(DownloadsFragment.videoListKey, data -> group.addAll((List<Download>) data));
            // Waits until every byte is on disk and the video list group reports at least one
            // download.
            return saved.length() == small.length && !group.isEmpty();
        });
        assertEquals(saved.getPath(), group.get(0).d());
        assertArrayEquals(small, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anEmptyNameStartsNothing() throws Exception {
        page("/v.html", "<table class=\"formats-table\"><tbody>" + row("720p", "720", "/big.mp4") + "</tbody></table>");
        // A service is bound so a page hand-over has somewhere to go; the later notification count
        // shows nothing reached it.
        bindService();
        WebBroivity activity = open(server.url("/v.html"));
        WebBroivity.fileNameField.setText("");
        activity.findViewById(R.id.download_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a format with an empty name only toasts.
        assertEquals("Enter a file name", ShadowToast.getTextOfLatestToast());
        List<Download> group = new ArrayList<>();
        MyApddddlication.fetch.a(DownloadsFragment.videoListKey, data -> group.addAll((List<Download>) data));
        shadowOf(Looper.getMainLooper()).idle();
        // No download was added to the video list group.
        assertTrue(group.isEmpty());

        // A file the page hands over is refused the same way: a second toast, no service notification.
        WebView webView = activity.findViewById(R.id.web_view);
        // The listener's arguments are url, user agent, content disposition, mime type and length.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/big.mp4"), "", "", "video/mp4", 0);
        // Two toasts: one for the refused format and one for the refused hand-over.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Enter a file name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** The task hands its listener nothing for a page without the table, a row without a label, or a page it cannot fetch. */
    @Test
    public void formatFetchTaskGivesNothingForBadPages() throws Exception {
        page("/plain.html", "<p>no formats</p>");
        page("/empty.html", "<table class=\"formats-table\"><tbody>" + row("720p", "720", "/a.mp4")
                + row("", "", "/b.mp4") + "</tbody></table>");
        page("/good.html", "<table class=\"formats-table\"><tbody>" + row("720p", "720", "/a.mp4") + "</tbody></table>");
        List<ArrayList<VideoFormat>> heard = new ArrayList<>();
        // /missing.html is not on the server, so that fetch gets a 404.
        for (String path : new String[]{"/plain.html", "/empty.html", "/missing.html", "/good.html"}) {
            FormatFetchTask task = new FormatFetchTask();
            // The callback is set before execute, since the task reports its result through it.
            task.callback = heard::add;
            // get() waits for the background work; the idle after it runs anything the task posted
            // to the main thread before the next page starts.
            task.execute(server.url(path)).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only /good.html reaches the listener, and its first format carries the row's link.
        assertEquals(1, heard.size());
        assertEquals(server.url("/a.mp4"), heard.get(0).get(0).url);
    }

    /**
     * Kept in a field so a test can read the service's last foreground notification.
     */
    private DownloadService service;

    private DownloadBinder bindService() {
        // The service is only created; its binder is registered for that ComponentName, so the
        // activity's bindService call gets this same instance.
        service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadBinder binder = (DownloadBinder) service.onBind(new Intent(app, DownloadService.class));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), binder);
        return binder;
    }

    @Test
    public void pageDownloadIsSavedPausedResumedAndReported() throws Exception {
        byte[] video = TestServer.bytes(300_000);
        server.files.put("/movie.mp4", video);
        page("/a.html", "<table class=\"formats-table\"><tbody>" + row("720p", "720", "/movie.mp4") + "</tbody></table>");
        VideoListFragment.folderPath = tmp.getRoot().getPath();
        DownloadBinder binder = bindService();
        WebBroivity activity = open(server.url("/a.html"));
        // Lets the activity's service binding finish before downloads are started through it.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.web_view);
        WebBroivity.fileNameField.setText("movie");
        // Files handed over by the page go to the public "Video Downloader" directory, not to
        // folderPath.
        File saved = new File(Environment.getExternalStoragePublicDirectory("Video Downloader"), "movie.mp4");

        server.slow = true;
        // With hold set, the server stops after its first 8192-byte chunk, so the file is partly
        // written while the test acts.
        server.hold = true;
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", video.length);
        // The service runs in the foreground with its notification on the "downloads" channel.
        assertEquals("downloads", shadowOf(service).getLastForegroundNotification().getChannelId());
        waitFor(() -> saved.length() > 0);
        // The format list shows while the page download is held; its choice is fetch download 1.
        activity.findViewById(R.id.download_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Pauses the page download, then releases the server so the paused transfer is not left
        // waiting on a held response.
        binder.pauseDownload();
        server.hold = false;
        waitFor(() -> "Download paused.".equals(lastTitle()));
        long partial = saved.length();
        // The file must be strictly partial: more than zero bytes and fewer than 300_000.
        assertTrue(partial > 0 && partial < video.length);

        server.slow = false;
        // Starting the same url again resumes the paused download, now without slow chunks.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", video.length);
        waitFor(() -> "Download success.".equals(lastTitle()));
        // The whole file must match the server's bytes after the resume.
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
        // Passing seen as the message shows every collected notification when no progress text
        // matched.
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("Downloading\\.\\.\\. Download progress \\d+%")));

        // A server that ignores the range sends the whole file again, which then replaces a longer one on disk.
        Files.write(saved.toPath(), new byte[400_000]);
        // Were the range honored, a request starting at or past byte 300_000 would get 416 from
        // TestServer.
        server.ignoreRange = true;
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", video.length);
        waitFor(() -> "Download success.".equals(lastTitle()));
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));

        // Fetch download 1 keeps its notification beside the page's; all are on the download channel.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications stay active: the page download's with id 1 and the one for the chosen
        // format.
        assertEquals(2, shadowOf(nm).size());
        for (Notification n : shadowOf(nm).getAllNotifications()) assertEquals("downloads", n.getChannelId());
        // Checks that the package requests FOREGROUND_SERVICE.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.FOREGROUND_SERVICE));
    }

    @Test
    public void failedAndCanceledDownloadsAreReported() throws Exception {
        server.files.put("/movie.mp4", TestServer.bytes(300_000));
        DownloadBinder binder = bindService();
        WebBroivity activity = open(server.url("/a.html"));
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.web_view);
        File dir = Environment.getExternalStoragePublicDirectory("Video Downloader");

        WebBroivity.fileNameField.setText("gone");
        // /gone.mp4 is not on the server, so the download fails and no file is left behind.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/gone.mp4"), "", "", "video/mp4", 0);
        waitFor(() -> "Download failed.".equals(lastTitle()));
        assertFalse(new File(dir, "gone.mp4").exists());

        WebBroivity.fileNameField.setText("cut");
        server.slow = true;
        // With slow set, chunks come 20 ms apart, which leaves time to cancel after the first
        // bytes land.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", 0);
        waitFor(() -> new File(dir, "cut.mp4").length() > 0);
        binder.cancelDownload();
        waitFor(() -> "Download canceled.".equals(lastTitle()));

        // A file on disk longer than the server's: the server refuses the range, and the download fails.
        WebBroivity.fileNameField.setText("longer");
        // A 400_000-byte file against a 300_000-byte body meets TestServer's check of from >=
        // body.length.
        Files.write(new File(dir, "longer.mp4").toPath(), TestServer.bytes(400_000));
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", 0);
        waitFor(() -> "Download failed.".equals(lastTitle()));

        // A dropped connection fails and keeps the partial file for a later resume.
        WebBroivity.fileNameField.setText("dropped");
        File dropped = new File(dir, "dropped.mp4");
        // slow is still set from the cancel case, so this transfer is mid-way when the server is
        // stopped.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/movie.mp4"), "", "", "video/mp4", 0);
        waitFor(() -> dropped.length() > 0);
        // close() also clears hold and stops the server at once, cutting the open connection.
        server.close();
        waitFor(() -> "Download failed.".equals(lastTitle()));
        // The kept file is partial: more than zero and fewer than 300_000 bytes.
        assertTrue(dropped.length() > 0 && dropped.length() < 300_000);
    }

    /** Records what the web view reports to its nested-scrolling parent. */
    static final class RecordingParent extends NestedScrollView {
        /**
         * Calls are kept in order, so the test can check the first three by index.
         */
        final List<String> calls = new ArrayList<>();

        RecordingParent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            // Axes are recorded as a number; 2 is the vertical scroll axis.
            calls.add("start " + axes);
            return super.onStartNestedScroll(child, target, axes, type);
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            // Records the dy offered to the parent before the child scrolls.
            calls.add("pre " + dy);
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            // Records only the vertical part the child left unconsumed.
            calls.add("scroll " + dyUnconsumed);
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    /** A drag from fromY to toY. Robolectric's WebView does not claim the down event as a real one
     * does, and the view would end the nested scroll for an unclaimed down, so the events go to onTouchEvent. */
    private static void drag(View webView, int fromY, int toY) {
        // The x stays at 100 and the times step by 10 ms, so the drag is purely vertical.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void verticalDragReachesTheNestedScrollingParent() {
        WebBroivity activity = open(server.url("/a.html"));
        NestedScrollWebView webView = activity.findViewById(R.id.web_view);
        // The view must have nested scrolling on, or no parent would hear the drag.
        assertTrue(webView.isNestedScrollingEnabled());
        // In the screen's layout, dragging the page up moves the bar away and dragging down brings it back.
        shadowOf(Looper.getMainLooper()).idle();
        // The bar is the grandparent of the file-name field.
        View bar = (View) activity.findViewById(R.id.file_name).getParent().getParent();
        // Robolectric's WebView takes no frame from its layout; it gets the height it was measured to.
        ReflectionHelpers.setField(webView, "mBottom", webView.getTop() + webView.getMeasuredHeight());
        // Dragging up 100 pixels moves the bar above the top, then dragging down 100 pixels brings
        // its top back to 0.
        drag(webView, 300, 200);
        assertTrue(bar.getTop() < 0);
        drag(webView, 200, 300);
        assertEquals(0, bar.getTop());
        ((android.view.ViewGroup) webView.getParent()).removeView(webView);
        // The web view is moved into a RecordingParent so its nested-scroll calls can be read one
        // by one.
        RecordingParent parent = new RecordingParent(activity);
        parent.addView(webView, 400, 400);
        activity.setContentView(parent);

        // A 100-pixel upward drag gives dy = 300 - 200 = 100.
        drag(webView, 300, 200);
        assertEquals(parent.calls.toString(), "start 2", parent.calls.get(0));
        assertEquals(parent.calls.toString(), "pre 100", parent.calls.get(1));
        int slop = android.view.ViewConfiguration.get(activity).getScaledTouchSlop();
        // The parent is told 100 minus the touch slop as unconsumed; with a slop of s pixels the
        // entry reads "scroll " followed by 100 - s.
        assertEquals(parent.calls.toString(), "scroll " + (100 - slop), parent.calls.get(2));
        // The up event has ended the nested scroll.
        assertFalse(webView.hasNestedScrollingParent());
    }
}
