package com.renrano.bestvideodownloader.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** Files made for the screens, and what the user does and sees on them. */
final class Media {
    /** VideoListFragment.folderPath as the app starts; tests that point it elsewhere put it back. */
    static final String FOLDER = "/storage/emulated/0/Video Downloader";

    /** A few bytes under a name, enough where the app only lists or copies. */
    static File file(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        f.setLastModified(modified);
        return f;
    }

    /** A real red 40x30 JPEG, for screens that decode it. */
    static File jpeg(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(modified);
        return f;
    }

    static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) delete(c);
        f.delete();
    }

    /** The "map" extra the players and image screens read. */
    static HashMap<String, String> map(File f, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", f.getName());
        map.put("url", f.getAbsolutePath());
        map.put("position", "" + position);
        return map;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The image view shows the red JPEG. */
    static boolean red(ImageView v) {
        int px = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5) : 0;
        return Color.red(px) > 200 && Color.green(px) < 50;
    }

    /** The toolbar of the image pager's page with that title. */
    static Toolbar page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Toolbar bar = pager.getChildAt(i).findViewById(R.id.toolbar);
            if (title.equals(bar.getTitle())) return bar;
        }
        throw new AssertionError("no page " + title);
    }

    /** Opens the row's menu with its "more" button and picks the item. */
    static void menu(View more, int item) {
        more.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static Intent started(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The share the activity started: a chooser around ACTION_SEND of the file. */
    static void assertShared(Activity a, String type, File f) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The save action copies the file into folderPath (pointed at {@code into}) and says so. */
    static void assertCopied(File into, Runnable save, File f, String toast) throws Exception {
        VideoListFragment.folderPath = into.getAbsolutePath();
        save.run();
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(into, f.getName()).toPath()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The details dialog shows the file's name, path and date; returns its window's view. */
    static View assertDetails(File f) {
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(f.getName(), text(d, R.id.filename));
        assertEquals(f.getAbsolutePath(), text(d, R.id.location));
        assertEquals(new Date(f.lastModified()).toString(), text(d, R.id.date));
        return d;
    }
}
