/*
 * Interprets scroll gestures by comparing where the finger first touched with where it is now,
 * using raw screen coordinates. A move counts only when its larger axis exceeds 60 pixels. A
 * vertical move is then classed by whether it started in the left or right fifth of the screen
 * width, which getScreenWidth reads from the default display. Every scroll and every single tap is
 * reported as consumed.
 */
package com.renrano.bestvideodownloader.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Context context;

    public SwipeGestureListener(Context context) {
        this.context = context;
    }

   @Override
   public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                 float distanceX, float distanceY) {
        // e1 is initial position of your finger
        // e2 is current position of your finger
        float startx, starty, stopx, stopy;
        float deltaX, deltaY;
        startx = e1.getRawX();
        starty = e1.getRawY();
        stopx = e2.getRawX();
        stopy = e2.getRawY();
        // A positive deltaX means the finger moved left, and a positive deltaY means it moved up.
        deltaX = startx - stopx;
        deltaY = starty - stopy;

        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (Math.abs(deltaX) > 60.0f) {
                // horizontal swipe: no action
            }
        } else if (Math.abs(deltaY) > 60.0f) {
            // Example: on a 1080-pixel-wide screen, the left zone is x below 216 and the right
            // zone is x above 864; a start between them matches neither branch.
            if (e1.getX() < ((double) getScreenWidth(context) * 1.0) / 5) { // 1/5 as left
                getScreenHeight(context);
            } else if (e1.getX() > ((double) getScreenWidth(context) * 4) / 5) { // 4/5 as right
                getScreenHeight(context);
            }
        }
        // Returning true tells the GestureDetector that the scroll was handled.
        return true;
    }

    /**
     * Metrics are read from the default display on every call rather than cached.
     */
    public static int getScreenWidth(Context context) {

        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {

        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
