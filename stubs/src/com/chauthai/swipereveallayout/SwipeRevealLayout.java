/*
 * Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (swipe-reveal-layout, served only
 * by JitPack, not by the Maven repository reachable here): a plain FrameLayout whose first child is
 * the secondary (revealed) view and whose second child is the main view. Open slides the main view
 * left by the secondary view's width; a horizontal drag on the main view opens or closes it.
 * Only the members the app calls.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Slides the second child left over the first by setting its translationX, from a drag or from
 * open and close; the listener hears of opening or closing only when that state changes, and a
 * release past half the first child's width opens.
 */
public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override public void onClosed(SwipeRevealLayout view) {}
        @Override public void onOpened(SwipeRevealLayout view) {}
        @Override public void onSlide(SwipeRevealLayout view, float slideOffset) {}
    }

    private SwipeListener swipeListener;
    private boolean opened;
    private boolean lockDrag;
    private float downX;

    public SwipeRevealLayout(Context context) { super(context); }

    public SwipeRevealLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setSwipeListener(SwipeListener listener) { swipeListener = listener; }

    public boolean isOpened() { return opened; }

    public boolean isClosed() { return !opened; }

    public void setLockDrag(boolean lock) { lockDrag = lock; }

    private View mainView() { return getChildCount() > 1 ? getChildAt(1) : null; }

    private int revealWidth() { return getChildCount() > 1 ? getChildAt(0).getWidth() : 0; }

    /**
     * The animation argument is ignored and the view jumps at once, unlike the library, which
     * animates when it is true.
     */
    public void open(boolean animation) {
        View main = mainView();
        if (main != null) main.setTranslationX(-revealWidth());
        if (!opened) {
            opened = true;
            if (swipeListener != null) swipeListener.onOpened(this);
        }
    }

    public void close(boolean animation) {
        View main = mainView();
        if (main != null) main.setTranslationX(0);
        if (opened) {
            opened = false;
            if (swipeListener != null) swipeListener.onClosed(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.max(-revealWidth(), Math.min(0, ev.getX() - downX + (opened ? -revealWidth() : 0)));
                View main = mainView();
                if (main != null) main.setTranslationX(dx);
                if (swipeListener != null && revealWidth() > 0) swipeListener.onSlide(this, -dx / revealWidth());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View m = mainView();
                if (m != null && -m.getTranslationX() > revealWidth() / 2f) open(true); else close(true);
                return true;
            default:
                return true;
        }
    }
}
