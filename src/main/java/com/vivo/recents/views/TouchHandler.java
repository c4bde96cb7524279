package com.vivo.recents.views;

import android.view.MotionEvent;

/**
 * Touch handling that a view hands its events to.
 */
public interface TouchHandler {
    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent ev);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean isHandlingTouch();
}
