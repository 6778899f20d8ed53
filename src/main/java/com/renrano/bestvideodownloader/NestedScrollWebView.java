/*
 * A WebView that reports vertical touch drags and flings to a nested-scrolling parent through
 * NestedScrollingChildHelper. onInterceptTouchEvent decides when a drag starts, and onTouchEvent
 * then tracks one active pointer. It offers each move to the parent before and after scrolling,
 * and on release either flings or springs back with an OverScroller. Each event still reaches
 * WebView's own onTouchEvent, so the page keeps its normal scrolling and taps. initWebView runs in
 * the constructor because both touch methods use scroller and the helper without null checks.
 */
package com.renrano.bestvideodownloader;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.widget.OverScroller;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild, NestedScrollingParent {

    /**
     * Reused output arrays that the helper fills; index 1 holds the y value.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * The last y of the active pointer, corrected for how far the view moved in its window.
     */
    private int lastMotionY;
    private OverScroller scroller;
    private boolean isBeingDragged = false;
    private int maximumFlingVelocity;
    private int minimumFlingVelocity;
    private int touchSlop;
    /**
     * -1 means no pointer is being tracked, and moves are then ignored.
     */
    private int activePointerId = -1;
    /**
     * The total distance the view has moved in its window during this gesture. It is added to
     * copies of the events so that velocity is measured in steady coordinates.
     */
    private int nestedYOffset;
    private VelocityTracker velocityTracker;
    private NestedScrollingChildHelper nestedScrollHelper;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        // The constructor used for layout inflation; it applies the default WebView style
        // attribute.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    private NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initWebView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
            /*
             * If being dragged, handle it in onTouch.
             */
            return true;
        }

        // The mask removes the pointer index bits, so multi-touch actions match their base codes.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int currentY = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(currentY - lastMotionY);
                // getNestedScrollAxes returns 0, so the axis test always passes and any vertical
                // move beyond touchSlop starts a drag.
                if (yDiff > touchSlop && (ViewCompat.SCROLL_AXIS_VERTICAL & getNestedScrollAxes()) == 0) {
                    isBeingDragged = true;
                    lastMotionY = currentY;
                    initVelocityTracker();
                    velocityTracker.addMovement(ev);
                    nestedYOffset = 0;
                    final ViewParent parent = getParent();
                    // From now on the parent may not take these events away.
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                lastMotionY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                initOrResetVelocityTracker();
                velocityTracker.addMovement(ev);

                // Advances a running fling; if it has not finished, the new touch counts as a drag
                // that catches the fling.
                scroller.computeScrollOffset();
                isBeingDragged = !scroller.isFinished();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                activePointerId = -1;
                recycleVelocityTracker();
                // Returns the scroll position into 0..getScrollRange vertically and 0
                // horizontally, and redraws if it has to move.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) ViewCompat.postInvalidateOnAnimation(this);
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }

        // True sends the rest of the gesture to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        initVelocityTracker();

        // Works on a copy, so the offsets below never change the event passed to super.
        MotionEvent vtev = MotionEvent.obtain(ev);

        final int actionMasked = ev.getActionMasked();

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }
        // Adds the offset from earlier moves so the velocity tracker sees stable coordinates.
        vtev.offsetLocation(0, nestedYOffset);

        switch (actionMasked) {


            case MotionEvent.ACTION_DOWN: {
                isBeingDragged = !scroller.isFinished();

                if (isBeingDragged) {
                    final ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                }

                // A touch stops any fling that is still running.
                if (!scroller.isFinished()) scroller.abortAnimation();

                lastMotionY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }

                final int y = (int) ev.getY(activePointerIndex);
                // deltaY is positive when the finger moves up, which means content should scroll
                // down.
                int deltaY = lastMotionY - y;

                // The parent may consume part of the move first; only the remainder is kept.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                    isBeingDragged = true;
                    // Subtracts the slop so the first scroll does not jump; with touchSlop 8, a
                    // deltaY of 20 becomes 12.
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                if (isBeingDragged) {
                    // Subtracts the window offset so the next delta is measured from where the
                    // view is now.
                    lastMotionY = y - scrollOffset[1];

                    final int oldY = getScrollY();
                    // No scroll happens between the two reads, so scrolledDeltaY is 0 and the
                    // whole deltaY goes to the parent as unconsumed.
                    final int scrolledDeltaY = getScrollY() - oldY;
                    final int unconsumedY = deltaY - scrolledDeltaY;
                    if (dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollOffset)) {
                        lastMotionY -= scrollOffset[1];
                        vtev.offsetLocation(0, scrollOffset[1]);
                        nestedYOffset += scrollOffset[1];
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Measures velocity in pixels per second, capped at maximumFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                    if (Math.abs(initialVelocity) > minimumFlingVelocity) {
                        // Negated because a finger moving down gives a positive velocity, while
                        // the content should scroll up.
                        final int velocityY = -initialVelocity;
                        // A fling is possible unless the view is at the top moving up or at the
                        // bottom moving down. For example, at scrollY 0 with velocityY -500 it
                        // cannot fling.
                        boolean canFling = (getScrollY() > 0 || velocityY > 0) && (getScrollY() < getScrollRange() || velocityY < 0);
                        // The parent may take the whole fling in the pre-fling step; if it does,
                        // this view does not fling.
                        if (!dispatchNestedPreFling(0, velocityY)) {
                            dispatchNestedFling(0, velocityY, canFling);
                            if (canFling && getChildCount() > 0) {
                                final int height = getHeight() - getPaddingBottom() - getPaddingTop();
                                // The range runs from 0 to the first child's height minus the
                                // visible height, with up to half a view height of overscroll.
                                scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, Math.max(0, getChildAt(0).getHeight() - height), 0, height / 2);
                                ViewCompat.postInvalidateOnAnimation(this);
                            }
                        }
                    } else {
                        // A release that is too slow to fling just springs back inside the range.
                        if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                    }
                }
                activePointerId = -1;
                endTouch();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A canceled drag springs back only when there is a child to scroll.
                if (isBeingDragged && getChildCount() > 0) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                activePointerId = -1;
                endTouch();
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger that touches down becomes the tracked pointer.
                final int index = ev.getActionIndex();
                lastMotionY = (int) ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // When the tracked finger lifts, another one that stays down is tracked instead.
                if (ev.getPointerId(ev.getActionIndex()) == activePointerId) {
                    activePointerId = ev.getPointerId(ev.getActionIndex() == 0 ? 1 : 0);
                }
                int pointerIndex = ev.findPointerIndex(activePointerId);
                // Restarts the delta from the tracked pointer's y, so the next move does not jump.
                lastMotionY = (int) ev.getY(pointerIndex);
                break;
        }

        // The velocity tracker only ever receives the offset copy.
        if (velocityTracker != null) velocityTracker.addMovement(vtev);

        vtev.recycle();
        // Passes the untouched event on, so WebView still scrolls the page and handles taps
        // itself.
        return super.onTouchEvent(ev);
    }

    /**
     * The shared end of a gesture for up and cancel: it clears the drag, releases the tracker and
     * tells the parent the scroll ended.
     */
    private void endTouch() {
        isBeingDragged = false;
        recycleVelocityTracker();
        stopNestedScroll();
    }

    /**
     * A down in onInterceptTouchEvent needs a fresh tracker, so an existing one is cleared instead
     * of kept.
     */
    private void initOrResetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Keeps any existing tracker, so movements already recorded in this gesture are not lost.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void initWebView() {
        // Edge overscroll effects are turned off; any overshoot is handled by springBack.
        setOverScrollMode(OVER_SCROLL_NEVER);

        final Context context = getContext();

        scroller = new OverScroller(context);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // These values come scaled for the device's screen density.
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // The helper has to exist before setNestedScrollingEnabled, which delegates to it.
        this.nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * The full vertical content range in pixels; springBack uses it as the upper bound.
     */
    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    /**
     * Returns the tracker to the system pool and clears the field, so the next gesture obtains a
     * new one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // Nested Scroll implements

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Starts and stops use TYPE_TOUCH, so the parent treats the scroll as finger-driven.
        return nestedScrollHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }


    @Override
    public int getNestedScrollAxes() {
        // As a nested-scrolling parent this view reports no axes.
        return 0;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // The dispatch methods pass straight through to the helper, which finds the cooperating
        // parent.
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
