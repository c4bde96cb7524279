/*
 * Chooses a calculator from the layout state and turns a window Rect into a fresh TaskLayoutParams
 * for the stacked task view. Each calculator shrinks the window about its center and widens the
 * result by the task head size, which is read from resources at construction. It then fills in
 * sizes, gaps and edges, and the vertical calculator also mirrors the bounds into a rotated space.
 * The calculators are inner classes, so they share the factory's context and head size.
 */
package com.vivo.recents.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;

import com.vivo.recents.R;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.RectUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.views.TaskStackView;

public class StackingTaskLayoutCalculatorFactory implements ITaskLayoutParamsCalculator.Factory {
    private static final String TAG = "StackingTaskLayoutCalculatorFactory";

    private Context mContext;
    private TaskStackView mOwnerView;
    private int mTaskHeadSize;

    public StackingTaskLayoutCalculatorFactory(Context context, TaskStackView owner) {
        this.mContext = context;
        this.mOwnerView = owner;
        this.mTaskHeadSize = context.getResources().getDimensionPixelSize(
                R.dimen.task_stack_thumbnail_top_margin);
    }

    /**
     * Shrinks rect in place about its center by scale while keeping its aspect ratio. The
     * horizontal inset is rounded first and the height is then derived from the resulting width.
     * Example: a 1080x2340 rect at the origin with scale 0.6 gives xInset 216, scaledWidth 648,
     * scaledHeight round(2.1667 * 648) = 1404 and yInset 468, leaving (216, 468, 864, 1872).
     */
    private static void scaleRectAboutCenter(Rect rect, float scale) {
        int height = rect.height();
        int width = rect.width();
        float aspectRatio = (height * 1.0f) / width;
        int xInset = Math.round(width - width * scale) / 2;
        int scaledWidth = width - 2 * xInset;
        int scaledHeight = Math.round(aspectRatio * scaledWidth);
        int yInset = (height - scaledHeight) / 2;
        rect.inset(xInset, yInset);
    }

    /**
     * The three masked bits must equal just the vertical bit, so activity orientation and window
     * mode must both be zero. A multi-window vertical state masks to 0x28 and gets
     * PortraitHorizontal. Rotation, direction and mode bits play no part in the choice.
     */
    @Override
    public ITaskLayoutParamsCalculator create(TaskLayoutState layoutState) {
        LogUtils.d(TAG, "create - layoutState: " + layoutState);
        // Vertical only for a full-window, portrait activity
        return layoutState.mask(TaskLayoutState.ACTIVITY_ORIENTATION_MASK
                | TaskLayoutState.WINDOW_MODE_MASK
                | TaskLayoutState.LAYOUT_ORIENTATION_MASK)
                != TaskLayoutState.LAYOUT_ORIENTATION_VERTICAL
                ? new PortraitHorizontal() : new PortraitVertical();
    }

    public class PortraitVertical implements ITaskLayoutParamsCalculator {
        private PortraitVertical() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect bounds,
                Rect windowRect) {
            float scalePenRadio;
            TaskLayoutParams params = new TaskLayoutParams();
            params.windowRect = new Rect(windowRect);
            params.taskLayoutBounds = new Rect(windowRect);
            scalePenRadio = 0.6f;
            scaleRectAboutCenter(params.taskLayoutBounds, scalePenRadio);
            params.scaleRelativeFull = scalePenRadio;
            int rotation = layoutState.getDisplayRotation();
            params.rotationTaskLayoutBounds = new Rect();
            params.taskLayoutBounds.offset(0, 0);
            // For ROTATION_90 the head widens the right side, the rotated left is the task top,
            // and the rotated top is the distance to the window's right edge. Otherwise the head
            // widens the left side, the rotated left is the distance to the window bottom, and the
            // rotated top is the task left. Example at rotation 0 for 1080x2340: rotated left is
            // 2340 - 1872 = 468 and rotated top is 216 minus the head size.
            if (rotation == Surface.ROTATION_90) {
                params.taskLayoutBounds.right += mTaskHeadSize;
                params.rotationTaskLayoutBounds.left = params.taskLayoutBounds.top;
                params.rotationTaskLayoutBounds.top =
                        params.windowRect.width() - params.taskLayoutBounds.right;
            } else {
                params.taskLayoutBounds.left -= mTaskHeadSize;
                params.rotationTaskLayoutBounds.left =
                        params.windowRect.height() - params.taskLayoutBounds.bottom;
                params.rotationTaskLayoutBounds.top = params.taskLayoutBounds.left;
            }
            // The rotated rect swaps the axes: its width is the task height and its height is the
            // task width including the head.
            params.rotationTaskLayoutBounds.right = params.rotationTaskLayoutBounds.left
                    + params.taskLayoutBounds.height();
            params.rotationTaskLayoutBounds.bottom = params.rotationTaskLayoutBounds.top
                    + params.taskLayoutBounds.width();
            // Passes minus 90 degrees per rotation step, for example -90 for ROTATION_90, with the
            // bounds' own center and taskLayoutBounds itself. The sizes and edgeBottom below are
            // read after this call.
            RectUtils.rotateRect(
                    -rotation * 90,
                    params.taskLayoutBounds.centerX(),
                    params.taskLayoutBounds.centerY(),
                    params.taskLayoutBounds);
            params.taskHeadHeight = mTaskHeadSize;
            params.scale = 1.0f;
            params.rows = 1;
            params.scaledTaskWidth = params.taskLayoutBounds.width();
            params.scaledTaskHeight = params.taskLayoutBounds.height();
            params.colGap = RecentsUtils.dpToPx(mContext, 30.0f);
            params.edgeH = params.rotationTaskLayoutBounds.left;
            params.edgeTop = params.rotationTaskLayoutBounds.top;
            params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom;
            int visualCols = 0;
            params.rotationWindowWidth = windowRect.height();

            // Counts the columns whose right edge falls strictly inside the rotated width,
            // starting at edgeH and stepping by task width plus gap. Example: edgeH 100, width
            // 600, gap 90 and rotated width 2340 give right edges 700, 1390 and 2080. The next
            // edge, 2770, stops the loop, so fullVisualCols is 3.
            float cent = params.edgeH + params.scaledTaskWidth;
            while (cent < params.rotationWindowWidth) {
                visualCols++;
                cent += params.scaledTaskWidth + params.colGap;
            }
            params.fullVisualCols = visualCols;
            LogUtils.d(TAG, "PortraitVertical.calculate - layoutState: " + layoutState +
                    ", params: " + params);
            return params;
        }
    }

    /**
     * Used for every state that is not full-window portrait vertical. It works in window space
     * only, so the rotated fields mirror the plain ones.
     */
    public class PortraitHorizontal implements ITaskLayoutParamsCalculator {
        private PortraitHorizontal() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState,
                Rect bounds, Rect windowRect) {
            TaskLayoutParams params = new TaskLayoutParams();
            // With a null state or window, the params come back with their field defaults: null
            // rects, zero sizes and scaleRelativeFull 1.
            if (layoutState != null && windowRect != null) {
                params.windowRect = new Rect(windowRect);
                params.taskLayoutBounds = new Rect(windowRect);
                // The thumbnail area is 68.3% of the window about its center; its top is then
                // raised by the head size so the head sits above the thumbnail.
                scaleRectAboutCenter(params.taskLayoutBounds, 0.683f);
                params.taskLayoutBounds.top -= mTaskHeadSize;
                params.taskHeadHeight = mTaskHeadSize;
                params.scaleRelativeFull = 0.683f;
                params.scale = 1.0f;
                params.scaledTaskWidth = params.taskLayoutBounds.width();
                params.scaledTaskHeight = params.taskLayoutBounds.height();
                params.rowGap = 0;
                params.colGap = RecentsUtils.dpToPx(mContext, 16.0f);
                params.edgeH = params.taskLayoutBounds.left;
                params.rows = 1;
                params.edgeTop = params.taskLayoutBounds.top;
                params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom;
                params.rotationWindowWidth = windowRect.width();
                // The same Rect object is stored in both fields, so a later change to one shows in
                // the other.
                params.rotationTaskLayoutBounds = params.taskLayoutBounds;
            }
            LogUtils.d(TAG, "PortraitHorizontal.calculate - layoutState: " +
                    layoutState + ", params: " + params);
            return params;
        }
    }
}
