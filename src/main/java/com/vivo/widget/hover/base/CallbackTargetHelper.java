package com.vivo.widget.hover.base;

import com.vivo.widget.hover.view.TargetView;

/**
 * The target helper of the decor mode: when a target is back at its origin after the way out,
 * the views around it may stand elsewhere, so the position callback is told.
 */
public class CallbackTargetHelper extends TargetHelper {
    private PositionCallback mPositionCallback;

    public void setPositionCallback(PositionCallback callback) {
        mPositionCallback = callback;
    }

    @Override
    protected void onTargetSettled(TargetView target) {
        if (mPositionCallback != null) {
            mPositionCallback.onPositionChanged();
        }
    }
}
