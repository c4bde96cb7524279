/*
 * Routes a whole gesture to a rotated view when its down lands inside a screen-space area. The
 * event's raw screen position is turned into the view's own rotated frame, and a copy carrying
 * those coordinates is dispatched.
 */
package com.vivo.recents.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

/**
 * Sends touches that fall in a screen area to a view that is drawn rotated (the task menu in
 * landscape). The area is in screen coordinates; the event is mapped into the view's own frame.
 */
public class VivoTouchDelegate {
    private final Rect mBounds;
    private final View mDelegateView;
    private final int mRotation;
    private boolean mDelegateTargeted;

    public VivoTouchDelegate(Rect bounds, View delegateView, int rotation) {
        mBounds = bounds;
        mDelegateView = delegateView;
        mRotation = rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        boolean sendToDelegate = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The choice is made only on down, and every later event follows it even outside
                // the bounds.
                mDelegateTargeted = mBounds.contains(x, y);
                sendToDelegate = mDelegateTargeted;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                sendToDelegate = mDelegateTargeted;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final event is still delivered, and only then is the gesture's state
                // cleared.
                sendToDelegate = mDelegateTargeted;
                mDelegateTargeted = false;
                break;
        }
        if (!sendToDelegate) {
            return false;
        }
        float localX;
        float localY;
        // With bounds left 100, top 200, right 400 and bottom 800, a touch at 150, 700 gives local
        // 100, 50 under ROTATION_270. Under ROTATION_90 it gives local 500, 250.
        if (mRotation == Surface.ROTATION_270) {
            localX = mBounds.bottom - y;
            localY = x - mBounds.left;
        } else if (mRotation == Surface.ROTATION_90) {
            localX = y - mBounds.top;
            localY = mBounds.right - x;
        } else {
            localX = x - mBounds.left;
            localY = y - mBounds.top;
        }
        // Working on a copy leaves the caller's event unchanged, and the copy is recycled right
        // after dispatch.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(localX, localY);
        boolean handled = mDelegateView.dispatchTouchEvent(copy);
        copy.recycle();
        return handled;
    }
}
