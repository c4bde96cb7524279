package com.vivo.recents.views;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The scroll position of a task stack and its animations. The owner calls computeScroll on each
 * frame; every change of position goes to the listener.
 */
public class TaskStackViewScroller {
    public interface OnTaskStackScrollChangedListener {
        void onTaskStackScrollChanged(int oldScroll, int newScroll);
    }

    private final OverScroller mScroller;
    private final OnTaskStackScrollChangedListener mListener;
    private int mScroll;

    public TaskStackViewScroller(Context context, OnTaskStackScrollChangedListener listener) {
        mScroller = new OverScroller(context);
        mListener = listener;
    }

    public int getScroll() {
        return mScroll;
    }

    /** Moves to scroll at once; notify tells the listener. */
    public void setScroll(int scroll, boolean notify) {
        int old = mScroll;
        mScroll = scroll;
        if (notify && old != scroll && mListener != null) {
            mListener.onTaskStackScrollChanged(old, scroll);
        }
    }

    public void scrollBy(int delta) {
        setScroll(mScroll + delta, true);
    }

    public void startScroll(int start, int delta, int duration) {
        mScroller.startScroll(start, 0, delta, 0, duration);
    }

    public void springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        mScroller.springBack(startX, startY, minX, maxX, minY, maxY);
    }

    /**
     * A fling from start with velocity that comes to rest on a whole number of steps, inside
     * [min, max]. overScroll is how far the fling may pass a bound before it turns back.
     */
    public void startScrollingPositioning(int start, int velocity, int step, int min, int max,
            int overScroll) {
        mScroller.fling(start, 0, velocity, 0, min, max, 0, 0, overScroll, 0);
        int target = getSnapTarget(mScroller.getFinalX(), step, min, max);
        int duration = Math.max(mScroller.getDuration(), 1);
        mScroller.forceFinished(true);
        mScroller.startScroll(start, 0, target - start, 0, duration);
    }

    /** The multiple of step nearest to position, kept inside [min, max]. */
    static int getSnapTarget(int position, int step, int min, int max) {
        int target = step > 0 ? Math.round((float) position / step) * step : position;
        return Math.max(min, Math.min(max, target));
    }

    public void abortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public int getCurrPos() {
        return mScroller.getCurrX();
    }

    public int getFinalPos() {
        return mScroller.getFinalX();
    }

    /** Advances a running animation; returns whether it still runs. */
    public boolean computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setScroll(mScroller.getCurrX(), true);
            return true;
        }
        return false;
    }
}
