/*
 * Exposes ScrollView's protected scroll computations as public getters, one per axis and measure,
 * so outside code can read them. Each getter calls straight through and keeps no state of its own.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** ScrollView of a dialog's content that tells its scroll metrics to a fast scroller. */
public class VCustomScrollView extends ScrollView {
    public VCustomScrollView(Context context) {
        this(context, null);
    }

    public VCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Offset, extent and range share pixel units, so offset / (range - extent) is the scrolled
     * fraction; e.g. offset 300 with range 1200 and extent 600 is half-way.
     */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    public int getHorizontalScrollOExtent() {
        return computeHorizontalScrollExtent();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }
}
