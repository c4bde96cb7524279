/*
 * Computes the geometry of the recent-task grid. For a layout state, a display rect and a window
 * rect it produces a TaskLayoutParams that holds the base task bounds, the scale, the row and
 * column gaps, the edge margins and how many whole columns fit. create looks at the state once and
 * returns a new instance of one of five inner calculators, and the caller then invokes calculate
 * on it. All calculators share the factory's context, owner view, header height and device flags,
 * which are fixed when the factory is built. The folded state is read again on every calculate
 * call. scaleRectAboutCenter is the common step that shrinks a window or display rect into the
 * base task bounds.
 */
package com.vivo.recents.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;

import com.vivo.recents.R;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.RectUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.views.TaskStackView;

public class TaskLayoutCalculatorFactory implements ITaskLayoutParamsCalculator.Factory {

    private static final String TAG = "TaskLayoutParamsCalculatorFactoryImpl";

    /**
     * Used for the folded-state monitor and for each dp-to-px conversion in every calculation.
     */
    private Context mContext;
    /**
     * Queried only through isFromLauncher, which picks how the base bounds are built in the
     * portrait split-screen calculator.
     */
    private TaskStackView mOwnerView;
    /**
     * The device-type flags are read once in the constructor, so a factory keeps the same pad,
     * phone and first-ROM answers for its whole life.
     */
    private final boolean isPad;
    private final boolean isPhone;
    private final boolean isFirstRom13;
    /**
     * Height in pixels of the header strip above each thumbnail. Calculators raise the bounds top
     * by it (or widen a side in PortraitVertical) and subtract a scaled share of it from the gaps.
     */
    private int mTaskHeadSize;

    /**
     * The header size and the device flags are captured here, and nothing in this class reads them
     * again later.
     */
    public TaskLayoutCalculatorFactory(Context context, TaskStackView taskStackView) {
        this.mContext = context;
        mOwnerView = taskStackView;
        mTaskHeadSize = mContext.getResources().getDimensionPixelSize(R.dimen.task_thumbnail_top_margin);
        isPad = VersionUtils.isPad();
        isFirstRom13 = Utilities.isFirstRom13Project();
        isPhone = VersionUtils.isPhone();
    }

    @Override
    public ITaskLayoutParamsCalculator create(TaskLayoutState layoutState) {
        LogUtils.d(TAG, "create - layoutState: " + layoutState);
        // Pick the calculator from the orientation and multi-window bits of the state
        switch (layoutState.mask(104)) {
            // The masked values 64 and 72 both lead to the full-screen landscape calculator.
            case 64:
            case 72:
                return new LandscapeHorizontal();
            case 96:
                return new LandscapeHorizontalMultiWindow();
            case 8:
                return new PortraitVertical();
            case 32:
                return new PortraitHorizontalMultiWindow();
            // Every other masked value, 0 included, gets the plain portrait calculator.
            default:
                return new PortraitHorizontal();
        }
    }

    //竖直向分屏布局
    public class PortraitHorizontalMultiWindow implements ITaskLayoutParamsCalculator {
        /**
         * The constructor is private, so only the factory's create builds it. As an inner class it
         * reads the factory's fields directly.
         */
        private PortraitHorizontalMultiWindow() {}

        /**
         * Builds params for a portrait split-screen window. From the launcher, the base bounds
         * come from the display or window size; otherwise they are the window rect shrunk by the
         * landscape split-screen scale. A page layout keeps one full-size row, any other state
         * gets a two-row grid, and both paths end by counting full columns.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
            TaskLayoutParams params = new TaskLayoutParams();
            // The window rect is copied, so later edits to params leave the caller's rect
            // untouched.
            params.windowRect = new Rect(windowRect);
            boolean isFolded = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
            // displayWidth和windowWidth是交叉赋值的。
            // 横屏模式展开态下，displayWidth是屏幕方形宽高，windowWidth是展开态应用内方屏宽度
            params.rotationWindowWidth = windowRect.width();
            // Positive when the display is wider than the window. On folded non-pad devices, half
            // of it is later added to edgeH in page layout, which shifts the row by half the
            // difference.
            params.displayWidthOffset = displayRect.width() - windowRect.width();
            if (mOwnerView.isFromLauncher()) {
                if (isFolded) {
                    // When folded, the base bounds are the whole display rect shrunk about its
                    // center to 0.555 of its width, keeping the display's aspect ratio.
                    params.taskLayoutBounds = new Rect(displayRect);
                    scaleRectAboutCenter(params.taskLayoutBounds, 0.555f);
                } else {//竖屏
                    params.taskLayoutBounds = new Rect();
                    params.taskLayoutBounds.left = 0;
                    params.taskLayoutBounds.top = 0;
                    // Width is a fixed fraction of the window width. Height uses the display
                    // height on phones but the longer display side on pads, so the aspect ratio is
                    // not the window's.
                    params.taskLayoutBounds.right = (int) (windowRect.width()
                            * PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
                    params.taskLayoutBounds.bottom = (int) (isPad ? Math.max(displayRect.height(), displayRect.width())
                            * PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE : displayRect.height()
                            * PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
                    // Centers the bounds horizontally and places 35% (pad) or 41% of the spare
                    // height above them. Example: a 2400 window height and a 1400 bounds height on
                    // a phone give an offsetY of 1000 * 0.41 = 410.
                    int offsetX = (int) ((windowRect.width()
                            - params.taskLayoutBounds.width()) * 0.5f);
                    int offsetY = (int) ((windowRect.height() - params.taskLayoutBounds.height())
                            * (isPad ? 0.35f : 0.41f));
                    params.taskLayoutBounds.offset(offsetX, offsetY);
                }
                // Raising the top by the header height makes the bounds cover the header strip
                // plus the thumbnail, so every height derived below includes the header.
                params.taskLayoutBounds.top -= mTaskHeadSize;
                params.taskHeadHeight = mTaskHeadSize;
                params.scaleRelativeFull = PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE;
            } else {
                // Outside the launcher, the window rect itself is shrunk about its center. This
                // branch neither raises the top for the header nor sets taskHeadHeight.
                params.taskLayoutBounds = new Rect(params.windowRect);
                scaleRectAboutCenter(params.taskLayoutBounds, LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
                params.scaleRelativeFull = LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE;
            }


            // Page layout uses one row of full-size tasks whose edges are taken from the bounds
            // themselves, so the first card sits exactly on the single-task rect.
            if (layoutState.isLayoutPage()) {
                params.scale = 1.0f;
                params.rows = 1;
                params.scaledTaskWidth = params.taskLayoutBounds.width();
                params.scaledTaskHeight = params.taskLayoutBounds.height();
                params.rowGap = 0;
                if (isPad) {
                    params.colGap = RecentsUtils.dpToPx(mContext, 20);
                    params.edgeH = params.taskLayoutBounds.left;
                    params.edgeTop = params.taskLayoutBounds.top;
                    // The bottom margin is whatever the window leaves below the bounds.
                    params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom;
                } else {
                    params.colGap = RecentsUtils.dpToPx(mContext, isFolded ? 21 : 14.4f);
                    // Folded non-pad devices get a 21dp gap, an edgeH shifted by half the display
                    // offset, and top and bottom margins trimmed by 7dp and 50dp.
                    params.edgeH = params.taskLayoutBounds.left + (isFolded ? params.displayWidthOffset / 2 : 0);
                    params.edgeTop = params.taskLayoutBounds.top - RecentsUtils.dpToPx(mContext, isFolded ? 7 : 0);
                    params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom - RecentsUtils.dpToPx(mContext, isFolded ? 50 : 0);
                }
            } else {
                // Grid layout uses two rows of tasks scaled down from the bounds.
                params.rows = 2;
                params.scale = isPad ? 0.54f : isFolded ? 0.525f : 0.56f;
                params.scaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.scale);
                params.scaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.scale);
                if (isPad) {
                    // The scaled header (scale * mTaskHeadSize) is taken off the dp gap because
                    // each scaled card carries its own header above the thumbnail. Example: if
                    // 62dp converts to 186px and the header is 30px at scale 0.54, rowGap is
                    // (int)(186 - 16.2) = 169.
                    params.rowGap = (int) (RecentsUtils.dpToPx(mContext, 62) - params.scale * mTaskHeadSize);
                    params.colGap = RecentsUtils.dpToPx(mContext, 20);
                    params.edgeH = RecentsUtils.dpToPx(mContext, 62);
                    params.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 62) - params.scale * mTaskHeadSize);
                    // The bottom margin is the window height left after the top margin, two scaled
                    // rows and one row gap. It goes negative if those exceed the window.
                    params.edgeBottom = windowRect.height() - (params.edgeTop + params.rowGap + params.scaledTaskHeight * 2);
                } else {
                    params.rowGap = (int) (RecentsUtils.dpToPx(mContext, 43.7f) - params.scale * mTaskHeadSize);
                    params.colGap = RecentsUtils.dpToPx(mContext, isFolded ? 30 : 10.8f);
                    params.edgeH = RecentsUtils.dpToPx(mContext, isFolded ? 60 : 24.6f);
                    // When folded, another 63.7dp is added to the top margin, and the bottom
                    // margin below loses 32dp more.
                    params.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 52.4f) - params.scale * mTaskHeadSize) + (isFolded ? RecentsUtils.dpToPx(mContext, 63.7f) : 0);
                    params.edgeBottom = windowRect.height() - (params.edgeTop + params.rowGap + params.scaledTaskHeight * 2) - RecentsUtils.dpToPx(mContext, isFolded ? 32 : 0);
                }

                // A second size at 0.81 of the bounds, centered vertically within them. Example:
                // with a bounds top of 200 and a height of 1000, oneScaledTaskHeight is 810 and
                // oneEdgeTop is 200 + 95 = 295.
                params.oneScale = 0.81f;
                params.oneScaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.oneScale);
                params.oneScaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.oneScale);
                params.oneEdgeTop = params.taskLayoutBounds.top + (params.taskLayoutBounds.height() - params.oneScaledTaskHeight) / 2;
            }

            if (isPad) {
                params.rotationWindowWidth = windowRect.width();
            }
            // This assigns the same Rect object, not a copy, so a later change through either
            // field shows in both.
            params.rotationTaskLayoutBounds = params.taskLayoutBounds;
            // Counts the columns whose right edge lies strictly left of rotationWindowWidth,
            // stepping by card width plus gap. Example: with edgeH 40, width 300, gap 40 and
            // window 1080, the right edges 340, 680 and 1020 fit but 1360 does not, giving 3.
            int fullVisualCols = 0;
            for (float x = params.edgeH + params.scaledTaskWidth; x < params.rotationWindowWidth;
                    x += params.scaledTaskWidth + params.colGap) {
                fullVisualCols++;
            }
            params.fullVisualCols = fullVisualCols;
            LogUtils.d(TAG, "PortraitHorizontalMultiWindow.calculate - layoutState: "
                    + layoutState + ", params: " + params);
            return params;
        }
    }

    //横屏模式分屏布局
    public class LandscapeHorizontalMultiWindow implements ITaskLayoutParamsCalculator {
        private LandscapeHorizontalMultiWindow() {}

        /**
         * Builds params for a landscape split-screen window. Folded devices start from the display
         * rect; others start from the window rect shrunk by the split-screen scale and nudged
         * vertically. The header is then added on top in both cases.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
            LogUtils.d(TAG, "LandscapeHorizontalMultiWindow.layoutState: " + layoutState + ", windowRect: " + windowRect +
                    ",displayRect:" + displayRect);
            TaskLayoutParams params = new TaskLayoutParams();
            boolean isFolded = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
            params.windowRect = new Rect(windowRect);
            // displayWidth和windowWidth是交叉赋值的。
            // 横屏模式展开态下，displayWidth是屏幕方形宽高，windowWidth是展开态应用内方屏宽度
            params.displayWidthOffset = displayRect.width() - windowRect.width();

            if (isFolded) {
                params.taskLayoutBounds = new Rect(displayRect);
                scaleRectAboutCenter(params.taskLayoutBounds, 0.555f);
            } else {
                params.taskLayoutBounds = new Rect(windowRect);
                mOwnerView.isFromLauncher();
                scaleRectAboutCenter(params.taskLayoutBounds, LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
                // On pads offsetY is minus 23dp, so the offset below moves the bounds down by
                // 23dp. Elsewhere it is 4% of the spare width and moves them up. Example: a 2400
                // window width and 1200 bounds width give an offsetY of 48, so the bounds rise
                // 48px.
                int offsetY = isPad ? -RecentsUtils.dpToPx(mContext, 23) :
                        (int) ((windowRect.width()
                                - params.taskLayoutBounds.width()) * 0.04f);
                params.taskLayoutBounds.offset(0, -offsetY);
            }
            params.taskLayoutBounds.top -= mTaskHeadSize;
            // The reported scale is the split-screen constant in both the folded and the unfolded
            // case.
            params.scaleRelativeFull = LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE;
            params.taskHeadHeight = mTaskHeadSize;

            // Page layout uses one full-size row, with a column gap of 44dp on pads, 21dp when
            // folded and 30dp otherwise.
            if (layoutState.isLayoutPage()) {
                params.scale = 1.0f;
                params.scaledTaskWidth = params.taskLayoutBounds.width();
                params.scaledTaskHeight = params.taskLayoutBounds.height();
                params.rowGap = 0;
                params.colGap = RecentsUtils.dpToPx(mContext, isPad ? 44 : (isFolded ? 21 : 30));
                params.rows = 1;
                if (isPad) {
                    params.edgeH = params.taskLayoutBounds.left;
                    params.edgeTop = params.taskLayoutBounds.top;
                } else {
                    params.edgeH = params.taskLayoutBounds.left + (isFolded ? params.displayWidthOffset / 2 : 0);
                    params.edgeTop = params.taskLayoutBounds.top - RecentsUtils.dpToPx(mContext, isFolded ? 3 : 0);
                }
                //这里为啥用竖屏的宽度-高度？
                params.edgeBottom = params.windowRect.width() - params.taskLayoutBounds.bottom;
                params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom;
            } else {
                // Grid scale is 0.54 on pads and 0.5 elsewhere. The folded case keeps 0.5 and
                // widens the gaps and margins instead.
                params.scale = isPad ? 0.54f : 0.5f;
                params.scaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.scale);
                params.scaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.scale);
                if (isPad) {
                    params.rowGap = (int) (RecentsUtils.dpToPx(mContext, 46) -
                            params.scale * mTaskHeadSize);
                    params.colGap = RecentsUtils.dpToPx(mContext, 36);
                    params.edgeH = RecentsUtils.dpToPx(mContext, 37);
                    params.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 103) -
                            params.scale * mTaskHeadSize);
                    params.edgeBottom = params.windowRect.height() - (params.edgeTop +
                            params.rowGap + params.scaledTaskHeight * 2);
                } else {
                    params.rowGap = (int) (RecentsUtils.dpToPx(mContext, 44) -
                            params.scale * mTaskHeadSize);
                    params.colGap = RecentsUtils.dpToPx(mContext, isFolded ? 40 : 20);
                    params.edgeH = RecentsUtils.dpToPx(mContext, isFolded ? 110 : 80);
                    // When folded, 49.7dp is added to the top margin and 41dp more is taken off
                    // the bottom margin.
                    params.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 44) -
                            params.scale * mTaskHeadSize) + (isFolded ? RecentsUtils.dpToPx(mContext, 49.7f) : 0);
                    params.edgeBottom = params.windowRect.height() - (params.edgeTop + params.rowGap +
                            params.scaledTaskHeight * 2) - RecentsUtils.dpToPx(mContext, isFolded ? 41 : 0);
                }

                params.rows = 2;
                params.oneScale = 0.81f;
                params.oneScaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.oneScale);
                params.oneScaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.oneScale);
                params.oneEdgeTop = params.taskLayoutBounds.top + (params.taskLayoutBounds.height()
                        - params.oneScaledTaskHeight) / 2;
            }
            // Full columns are counted against the window width, as in the portrait split case.
            params.rotationWindowWidth = windowRect.width();
            params.rotationTaskLayoutBounds = params.taskLayoutBounds;
            int fullVisualCols = 0;
            for (float x = params.edgeH + params.scaledTaskWidth; x < params.rotationWindowWidth;
                    x += params.scaledTaskWidth + params.colGap) {
                fullVisualCols++;
            }
            params.fullVisualCols = fullVisualCols;
            LogUtils.d(TAG, "LandscapeHorizontalMultiWindow.calculate - layoutState: "
                    + layoutState + ", params: " + params);
            return params;
        }
    }

    //横屏模式
    public class LandscapeHorizontal implements ITaskLayoutParamsCalculator {
        private LandscapeHorizontal() {}

        /**
         * Builds params for full-screen landscape. The window rect is shrunk by 0.56 when folded
         * or by the landscape constant otherwise, the header is added on top, and pad bounds are
         * raised by 23dp. If the state or window rect is null, it returns a params object with
         * none of these fields set.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
            TaskLayoutParams params = new TaskLayoutParams();
            boolean isFolded = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
            if (layoutState != null && windowRect != null) {
                params.windowRect = new Rect(windowRect);
                params.taskLayoutBounds = new Rect(windowRect);
                scaleRectAboutCenter(params.taskLayoutBounds, isFolded ? 0.56f : LANDSCAPE_HORIZONTAL_TASK_SCALE);
                params.taskLayoutBounds.top -= mTaskHeadSize;
                params.taskHeadHeight = mTaskHeadSize;
                params.scaleRelativeFull = isFolded ? 0.56f : LANDSCAPE_HORIZONTAL_TASK_SCALE;
                if (isPad) {
                    // dpToPx of -23 gives a negative offset, so pad bounds move up.
                    params.taskLayoutBounds.offset(0, RecentsUtils.dpToPx(mContext, -23));
                }
                if (layoutState.isLayoutPage()) {
                    params.scale = 1.0f;
                    params.rows = 1;
                    params.scaledTaskWidth = params.taskLayoutBounds.width();
                    params.scaledTaskHeight = params.taskLayoutBounds.height();
                    params.rowGap = 0;
                    // The pad gap is 40dp when isFirstRom13 is true and 44dp otherwise; other
                    // devices use 30dp.
                    params.colGap = isPad ? RecentsUtils.dpToPx(mContext, isFirstRom13 ? 40 : 44) : RecentsUtils
                            .dpToPx(mContext, 30);
                    params.edgeH = params.taskLayoutBounds.left;
                    params.edgeTop = params.taskLayoutBounds.top;
                    params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom;
                } else {
                    params.rows = 2;
                    // Scale is 0.54 on pads, 0.57 when folded and 0.5 otherwise.
                    params.scale = isPad ? 0.54f : isFolded ? 0.57f : 0.5f;
                    params.scaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.scale);
                    params.scaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.scale);
                    int edgeTop;
                    if (isPad) {
                        params.rowGap = (int) (RecentsUtils.dpToPx(mContext, isFirstRom13 ? 56 : 46) -
                                params.scale * mTaskHeadSize);
                        params.colGap = RecentsUtils.dpToPx(mContext, isFirstRom13 ? 40 : 44);
                        params.edgeH = RecentsUtils.dpToPx(mContext, 44);
                        edgeTop = (int) (RecentsUtils.dpToPx(mContext, 103) -
                                params.scale * mTaskHeadSize);
                    } else {
                        // Non-pad gaps subtract a fixed half of mTaskHeadSize. Folded devices use
                        // 52dp and 67dp where others use 44dp.
                        params.rowGap = (int) (RecentsUtils.dpToPx(mContext, isFolded ? 52 : 44) -
                                0.5f * mTaskHeadSize);
                        params.colGap = RecentsUtils.dpToPx(mContext, 40);
                        params.edgeH = RecentsUtils.dpToPx(mContext, 40);
                        edgeTop = (int) (RecentsUtils.dpToPx(mContext, isFolded ? 67 : 44) -
                                0.5f * mTaskHeadSize);
                    }
                    params.edgeTop = edgeTop;
                    // The bottom margin is the window height minus the top margin, two rows and
                    // one gap.
                    params.edgeBottom = windowRect.height() - (params.edgeTop
                            + params.rowGap + params.scaledTaskHeight * 2);

                    // oneScale is 0.82 on pads and 0.81 elsewhere, and oneEdgeTop centers that
                    // size within the bounds.
                    params.oneScale = isPad ? 0.82f : 0.81f;
                    params.oneScaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.oneScale);
                    params.oneScaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.oneScale);
                    params.oneEdgeTop = params.taskLayoutBounds.top + (params.taskLayoutBounds.height()
                            - params.oneScaledTaskHeight) / 2;
                }
                // Columns are counted against the window width. With null input this is skipped
                // along with everything else, leaving fullVisualCols unset.
                params.rotationWindowWidth = windowRect.width();
                params.rotationTaskLayoutBounds = params.taskLayoutBounds;
                int fullVisualCols = 0;
                for (float x = params.edgeH + params.scaledTaskWidth; x < params.rotationWindowWidth;
                        x += params.scaledTaskWidth + params.colGap) {
                    fullVisualCols++;
                }
                params.fullVisualCols = fullVisualCols;
            }

            LogUtils.d(TAG, "PortraitHorizontal.calculate - layoutState: "
                    + layoutState + ", params: " + params);
            return params;
        }
    }

    //竖向模式
    public class PortraitHorizontal implements ITaskLayoutParamsCalculator {
        private PortraitHorizontal() {}

        /**
         * Builds params for full-screen portrait. The window rect is shrunk by 0.56 when folded or
         * by the portrait constant otherwise, the header is added on top, and pad bounds are
         * raised by 37dp. A null state or window rect returns unset params.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
            TaskLayoutParams params = new TaskLayoutParams();
            boolean isFolded = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
            if (layoutState != null && windowRect != null) {
                params.windowRect = new Rect(windowRect);
                params.taskLayoutBounds = new Rect(windowRect);
                scaleRectAboutCenter(params.taskLayoutBounds, isFolded ? 0.56f : PORTRAIT_HORIZONTAL_TASK_SCALE);

                params.taskLayoutBounds.top -= mTaskHeadSize;
                params.taskHeadHeight = mTaskHeadSize;

                if (isPad) {
                    params.taskLayoutBounds.offset(0, RecentsUtils.dpToPx(mContext, -37));
                }
                params.scaleRelativeFull = isFolded ? 0.56f : PORTRAIT_HORIZONTAL_TASK_SCALE;

                if (layoutState.isLayoutPage()) {
                    params.scale = 1.0f;
                    params.scaledTaskWidth = params.taskLayoutBounds.width();
                    params.scaledTaskHeight = params.taskLayoutBounds.height();
                    params.rowGap = 0;
                    // The page gap on pads is 20dp with isFirstRom13 and 19dp without; folded
                    // devices use 21dp and others 16dp. Folded devices also raise edgeTop by 5dp.
                    params.colGap = isPad ? RecentsUtils.dpToPx(mContext, isFirstRom13 ? 20 : 19) :
                            RecentsUtils.dpToPx(mContext, isFolded ? 21 : 16);

                    params.rows = 1;
                    params.edgeH = params.taskLayoutBounds.left;
                    params.edgeTop = params.taskLayoutBounds.top - RecentsUtils.dpToPx(mContext, isFolded ? 5 : 0);
                    params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom;
                } else {
                    int edgeTop;
                    params.rows = 2;
                    // Phones choose by BOTTOM_ACTIONS_COMBINED before any other check: 0.54 when
                    // set, 0.56 when not. Non-phones get 0.53 on pads, 0.57 when folded and 0.56
                    // otherwise.
                    params.scale = isPhone ? VersionUtils.BOTTOM_ACTIONS_COMBINED ? 0.54f : 0.56f :
                            isPad ? 0.53f : isFolded ? 0.57f : 0.56f;
                    params.scaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.scale);
                    params.scaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.scale);
                    if (isPad) {
                        params.rowGap = (int) (RecentsUtils.dpToPx(mContext, isFirstRom13 ? 72 : 62) -
                                params.scale * mTaskHeadSize);
                        params.colGap = RecentsUtils.dpToPx(mContext, 20);
                        params.edgeH = RecentsUtils.dpToPx(mContext, 20);
                        edgeTop = (int) (RecentsUtils.dpToPx(mContext, 114) -
                                params.scale * mTaskHeadSize);
                    } else {
                        // The phone row gap is 49dp with BOTTOM_ACTIONS_COMBINED and 56dp
                        // otherwise, minus the scaled header.
                        params.rowGap = (int) (RecentsUtils.dpToPx(mContext, isPhone ?
                                VersionUtils.BOTTOM_ACTIONS_COMBINED ? 49 : 56 : 56) -
                                params.scale * mTaskHeadSize);
                        params.colGap = RecentsUtils.dpToPx(mContext, isFolded ? 20 : 16);
                        params.edgeH = RecentsUtils.dpToPx(mContext, isFolded ? 21 : 16);
                        // The non-pad top margin is a share of the height left after two scaled
                        // rows: 30%, or 33.5% when folded. The row gap is not taken out first.
                        // Example: a 2400 window height and a 900 scaled height leave 600, giving
                        // an edgeTop of 180 unfolded or 201 folded.
                        edgeTop = (int) ((windowRect.height() - params.rows * params.scaledTaskHeight) *
                                (isFolded ? 0.335f : 0.3f));
                    }
                    params.edgeTop = edgeTop;
                    // edgeBottom receives what remains after the row gap, and it is negative if
                    // the rows and gap overrun the window.
                    params.edgeBottom = windowRect.height() - (params.edgeTop +
                            params.rowGap + params.scaledTaskHeight * 2);
                    params.oneScale = isPad ? 0.82f : 0.81f;
                    params.oneScaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.oneScale);
                    params.oneScaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.oneScale);
                    params.oneEdgeTop = params.taskLayoutBounds.top + (params.taskLayoutBounds.height()
                            - params.oneScaledTaskHeight) / 2;
                }

                params.rotationWindowWidth = windowRect.width();
                params.rotationTaskLayoutBounds = params.taskLayoutBounds;
                int fullVisualCols = 0;
                for (float x = params.edgeH + params.scaledTaskWidth; x < params.rotationWindowWidth;
                        x += params.scaledTaskWidth + params.colGap) {
                    fullVisualCols++;
                }
                params.fullVisualCols = fullVisualCols;
            }

            LogUtils.d(TAG, "PortraitHorizontal.calculate - layoutState: "
                    + layoutState + ", params: " + params);
            return params;
        }
    }

    /**
     * Shrinks the rect in place to the given fraction of its width, keeping its aspect ratio and
     * center. The width inset is rounded and then halved by integer division, and the new height
     * is the old aspect times the new width. Example: 1080x2400 at 0.5 gives w = 540/2 = 270 and h
     * = round(2.2222 * 540) = 1200, so inset(270, 600) leaves a centered 540x1200 rect. A zero
     * width yields h of 0, because Math.round of NaN is 0.
     */
    private static void scaleRectAboutCenter(Rect rect, float scale) {
        float aspect = rect.height() * 1.0f / rect.width();
        int w = Math.round(rect.width() - (rect.width() * scale)) / 2;
        int h = Math.round(aspect * (rect.width() - w * 2));
        rect.inset(w, (rect.height() - h) / 2);
    }


    //竖向转横向布局
    public class PortraitVertical implements ITaskLayoutParamsCalculator {
        private PortraitVertical() {}

        /**
         * Builds params for a portrait task card on a rotated display. The card is built in
         * portrait window coordinates, shifted sideways, and given its header on one side. It is
         * also expressed as rotationTaskLayoutBounds in the rotated frame, where width and height
         * swap. The gaps and margins then follow the full-screen landscape values.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
            TaskLayoutParams params = new TaskLayoutParams();
            params.windowRect = new Rect(windowRect);
            params.taskLayoutBounds = new Rect(windowRect);
            boolean isFolded = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
            float scale = isFolded ? 0.56f : PORTRAIT_VERTICAL_TASK_SCALE;
            scaleRectAboutCenter(params.taskLayoutBounds, scale);
            params.scaleRelativeFull = scale;
            // Pads shift by 32dp and others by 4% of the spare width. Example: a 1080 window width
            // with 540-wide bounds gives (int)(540 * 0.04) = 21.
            int offsetX = isPad ? RecentsUtils.dpToPx(mContext, 32)
                    : (int) ((windowRect.width()
                    - params.taskLayoutBounds.width()) * 0.04f);
            int rotation = layoutState.getDisplayRotation();

            params.rotationTaskLayoutBounds = new Rect();
            // For rotation 1 the bounds shift right and the header is added on the right. Any
            // other value shifts them left and adds the header on the left.
            if (rotation == 1) {
                params.taskLayoutBounds.offset(offsetX, 0);
                params.taskLayoutBounds.right += mTaskHeadSize;
                // For rotation 1, the rotated left is the portrait top, and the rotated top is the
                // distance from the bounds' right edge to the window's right edge. Example: a 1080
                // window width and a right of 900 give a top of 180.
                params.rotationTaskLayoutBounds.left = params.taskLayoutBounds.top;
                params.rotationTaskLayoutBounds.top = params.windowRect.width() - params.taskLayoutBounds.right;
            } else {
                params.taskLayoutBounds.offset(-offsetX, 0);
                params.taskLayoutBounds.left -= mTaskHeadSize;
                //此处因为竖屏的偏移量是锁屏后竖屏后offset的，所以与rotationTaskLayoutBounds的偏移量应该是一样的？
                params.rotationTaskLayoutBounds.left = params.windowRect.height() - params.taskLayoutBounds.bottom;
                // Here the rotated left is the space below the bounds in the portrait window, and
                // the rotated top is the portrait left edge.
                params.rotationTaskLayoutBounds.top = params.taskLayoutBounds.left;
            }

            // The rotated width is the portrait height, and the rotated height is the portrait
            // width, which includes the header.
            params.rotationTaskLayoutBounds.right = params.rotationTaskLayoutBounds.left
                    + params.taskLayoutBounds.height();
            params.rotationTaskLayoutBounds.bottom = params.rotationTaskLayoutBounds.top
                    + params.taskLayoutBounds.width();
            //与上文旋转呼应
            RectUtils.rotateRect(-90 * rotation, params.taskLayoutBounds.centerX(),
                    params.taskLayoutBounds.centerY(), params.taskLayoutBounds);
            // taskHeadHeight is set after the rotation, and the sizes below read taskLayoutBounds
            // as it stands after the rotateRect call.
            params.taskHeadHeight = mTaskHeadSize;

            // Page-layout edges come from the rotated bounds, while edgeBottom is measured against
            // the portrait window height.
            if (layoutState.isLayoutPage()) {
                params.scale = 1.0f;
                params.rows = 1;
                params.scaledTaskWidth = params.taskLayoutBounds.width();
                params.scaledTaskHeight = params.taskLayoutBounds.height();
                params.rowGap = 0;
                params.colGap = isPad ? RecentsUtils.dpToPx(mContext, isFirstRom13 ? 40 : 44) : RecentsUtils.dpToPx(mContext, 30);
                params.edgeH = params.rotationTaskLayoutBounds.left;
                params.edgeTop = params.rotationTaskLayoutBounds.top;
                params.edgeBottom = windowRect.height() - params.taskLayoutBounds.bottom;
            } else {
                params.rows = 2;
                params.scale = isPad ? 0.54f : isFolded ? 0.57f : 0.5f;
                params.scaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.scale);
                params.scaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.scale);
                int tempEdgeTop;
                if (isPad) {
                    params.rowGap = (int) (RecentsUtils.dpToPx(mContext, isFirstRom13 ? 56 : 46) -
                            params.scale * mTaskHeadSize);
                    params.colGap = RecentsUtils.dpToPx(mContext, isFirstRom13 ? 40 : 44);
                    params.edgeH = RecentsUtils.dpToPx(mContext, 44);
                    tempEdgeTop = (int) (RecentsUtils.dpToPx(mContext, 103) -
                            params.scale * mTaskHeadSize);
                } else {
                    params.rowGap = (int) (RecentsUtils.dpToPx(mContext, isFolded ? 52 : 44) -
                            0.5f * mTaskHeadSize);
                    params.colGap = RecentsUtils.dpToPx(mContext, 40);
                    params.edgeH = RecentsUtils.dpToPx(mContext, 40);
                    tempEdgeTop = (int) (RecentsUtils.dpToPx(mContext, isFolded ? 67 : 44) -
                            0.5f * mTaskHeadSize);
                }
                params.edgeTop = (int) tempEdgeTop;
                // The bottom margin is measured against windowRect.width, which is the height of
                // the rotated frame.
                params.edgeBottom = params.windowRect.width() - (params.edgeTop +
                        params.rowGap + params.scaledTaskHeight * 2);
                params.oneScale = isPad ? 0.82f : 0.81f;
                params.oneScaledTaskWidth = (int) (params.taskLayoutBounds.width() * params.oneScale);
                params.oneScaledTaskHeight = (int) (params.taskLayoutBounds.height() * params.oneScale);
                // oneEdgeTop starts from the rotated top, not the portrait top.
                params.oneEdgeTop = params.rotationTaskLayoutBounds.top + (params.taskLayoutBounds.height()
                        - params.oneScaledTaskHeight) / 2;
            }
            // Columns are counted across windowRect.height, which is the width of the rotated
            // frame.
            params.rotationWindowWidth = windowRect.height();
            int fullVisualCols = 0;
            for (float x = params.edgeH + params.scaledTaskWidth; x < params.rotationWindowWidth;
                    x += params.scaledTaskWidth + params.colGap) {
                fullVisualCols++;
            }
            params.fullVisualCols = fullVisualCols;

            LogUtils.d(TAG, "PortraitVertical.calculate - layoutState: "
                    + layoutState + ", params: " + params);
            return params;
        }
    }

}
