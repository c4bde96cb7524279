package com.android.wm.shell.util;

import android.graphics.Rect;

/**
 * Stand-in for WM Shell's split-pair bounds (host side): where each task of a split pair sits.
 */
public class SplitBounds {
    public final Rect leftTopBounds;
    public final Rect rightBottomBounds;
    public final int leftTopTaskId;
    public final int rightBottomTaskId;

    public SplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId, int rightBottomTaskId) {
        this.leftTopBounds = leftTopBounds;
        this.rightBottomBounds = rightBottomBounds;
        this.leftTopTaskId = leftTopTaskId;
        this.rightBottomTaskId = rightBottomTaskId;
    }
}
