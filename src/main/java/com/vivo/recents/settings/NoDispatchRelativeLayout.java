/*
 * Relative layout that claims every touch event for itself, so its child views never get touches
 * and the layout's own onTouchEvent handles them.
 */
package com.vivo.recents.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class NoDispatchRelativeLayout extends RelativeLayout {

    public NoDispatchRelativeLayout(Context context) {
        super(context);
    }

    public NoDispatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDispatchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoDispatchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true intercepts every event from ACTION_DOWN on, so no child is ever
        // dispatched a touch.
        return true;
    }
}
