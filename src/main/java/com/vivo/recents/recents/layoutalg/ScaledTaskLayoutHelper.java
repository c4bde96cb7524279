/*
 * Measures the task stack view larger than its parent by 1 / TASK_STACK_VIEW_SCALE_SIZE, rounded
 * up to even sizes, lays it out centered, and shifts coordinates between parent and view space by
 * the resulting offset. measureTaskStackView must run first, since the offsets and window size
 * stay zero until it does.
 */
package com.vivo.recents.recents.layoutalg;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ScaledTaskLayoutHelper {
    // The task stack view is measured at the inverse of this scale, rounded up to even sizes,
    // and offset so that it stays centered in its parent.
    public static final float TASK_STACK_VIEW_SCALE_SIZE = 0.9f;

    /**
     * Subtracts the (negative) centering offset, turning a position measured from the parent's
     * top-left into one inside the enlarged stack view.
     */
    public void offset(int[] offsets) {
        offsets[0] += -mOffsetSize.x;
        offsets[1] += -mOffsetSize.y;
    }

    public void offset(float[] offsets) {
        offsets[0] += -mOffsetSize.x;
        offsets[1] += -mOffsetSize.y;
    }

    public void offset(Rect out) {
        out.offset(-mOffsetSize.x, -mOffsetSize.y);
    }

    /**
     * Rounds up, then bumps odd results by one; e.g. 2400 × 1.1111112 ≈ 2666.67, ceil gives 2667,
     * which is odd, so 2668.
     */
    private static int scaleToEven(int pixels, float scale) {
        int even = (int) Math.ceil(pixels * scale);
        if (even % 2 != 0) {
            even += 1;
        }
        return even;
    }

    private final Point mNormalSize = new Point();
    private final Point mScaledSize = new Point();
    private final Point mOffsetSize = new Point();

    public void measureTaskStackView(View taskStackView, int parentWidth, int parentHeight) {
        int scaledWidth = scaleToEven(parentWidth, 1 / TASK_STACK_VIEW_SCALE_SIZE);
        int scaledHeight = scaleToEven(parentHeight, 1 / TASK_STACK_VIEW_SCALE_SIZE);
        mNormalSize.x = parentWidth;
        mNormalSize.y = parentHeight;
        mScaledSize.x = scaledWidth;
        mScaledSize.y = scaledHeight;
        // Offset is half the growth and negative; with a height of 2400 scaled to 2668 it is (2400
        // − 2668) / 2 = −134, so the view sits 134 px above the parent's top.
        mOffsetSize.x = (parentWidth - scaledWidth) / 2;
        mOffsetSize.y = (parentHeight - scaledHeight) / 2;
        taskStackView.measure(
                View.MeasureSpec.makeMeasureSpec(scaledWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(scaledHeight, View.MeasureSpec.EXACTLY));
    }

    public void layoutTaskStackView(View taskStackView, boolean changed,
                               int left, int top, int right, int bottom) {
        // Applies the offset from the last measure so the enlarged view stays centered over the
        // parent bounds.
        int adjustedLeft = left + mOffsetSize.x;
        int adjustedTop = top + mOffsetSize.y;
        taskStackView.layout(
                adjustedLeft,
                adjustedTop,
                adjustedLeft + taskStackView.getMeasuredWidth(),
                adjustedTop + taskStackView.getMeasuredHeight());
    }

    public void setWindowSize(Rect out) {
        // Reports the unscaled parent size from the last measure, not the enlarged one.
        out.set(0, 0, mNormalSize.x, mNormalSize.y);
    }

    public void layoutTaskView(Rect out) {
        // Same shift as offset(Rect).
        out.offset(-mOffsetSize.x, -mOffsetSize.y);
    }
}
