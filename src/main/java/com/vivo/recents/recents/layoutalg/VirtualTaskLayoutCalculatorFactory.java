/*
 * Computes the geometry for laying out tasks in a single horizontal strip. `create` matches a
 * masked value from the `TaskLayoutState` and returns one of four inner calculators. Each
 * calculator's `calculate` turns the window rect (and, on the launcher path of one of them, the
 * stable insets) into a new `TaskLayoutParams` holding task bounds, scales, gaps, edges and, for
 * three of them, a count of fully visible columns. All calculators read the factory's context,
 * owner view and header height. The header height is loaded once in the constructor.
 * `scaleRectAboutCenter` shrinks a copy of the window into the task bounds, and every path except
 * the non-launcher multi-window one then raises the bounds' top by the header height.
 */
package com.vivo.recents.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;

import com.vivo.recents.R;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SysUINavigationMode;
import com.vivo.recents.util.VivoUpdateMonitor;
import com.vivo.recents.views.TaskStackView;

/**
 * The calculators are non-static inner classes, so each reads this instance's fields. Their
 * private constructors leave `create` as the only way for other classes to obtain them.
 */
public class VirtualTaskLayoutCalculatorFactory implements ITaskLayoutParamsCalculator.Factory {
    /**
     * These values equal the case labels used in `create`: 0 and 32 pick the two portrait
     * calculators, 64 and 72 both pick `LandscapeHorizontal`, and 96 picks the landscape
     * multi-window one.
     */
    private static final int LANDSCAPE_HORIZONTAL = 64;
    private static final int LANDSCAPE_HORIZONTAL_MULTI_WINDOW = 96;
    private static final int LANDSCAPE_VERTICAL = 72;
    private static final int PORTRAIT_HORIZONTAL = 0;
    private static final int PORTRAIT_HORIZONTAL_MULTI_WINDOW = 32;
    private static final String TAG = "TaskLayoutParamsCalculatorFactoryImpl";
    private Context mContext;
    private TaskStackView mOwnerView;
    /**
     * Header height in pixels, read from the `task_thumbnail_top_margin` dimension only in the
     * constructor, so it stays fixed for this factory's lifetime. It is added above the task
     * bounds and, scaled, subtracted from some gaps and top edges.
     */
    private int mTaskHeadSize;

    public VirtualTaskLayoutCalculatorFactory(Context context, TaskStackView ownerView) {
        this.mContext = context;
        this.mOwnerView = ownerView;
        this.mTaskHeadSize = context.getResources().getDimensionPixelSize(R.dimen.task_thumbnail_top_margin);
    }

    // Shrinks the rect around its center by the given scale, keeping its aspect ratio.
    private static void scaleRectAboutCenter(Rect rect, float scale) {
        // Example with scale 0.5 on a 1080x2340 rect: aspect 2.1667, offX = 540/2 = 270, kept
        // width 540, offY = round(540*2.1667) = 1170, vertical inset (2340-1170)/2 = 585, giving a
        // centered 540x1170 rect.
        float aspect = (rect.height() * 1.0f) / rect.width();
        // `Math.round` returns an int before the halving, so an odd shrink amount is truncated:
        // width 1081 at 0.5 rounds 540.5 to 541, and offX becomes 270.
        int offX = Math.round(rect.width() - (rect.width() * scale)) / 2;
        // Despite the name, offY is the new height: the kept width times the original aspect. The
        // inset below converts it into a per-side vertical inset by halving what is left over.
        int offY = Math.round((rect.width() - (offX * 2)) * aspect);
        rect.inset(offX, (rect.height() - offY) / 2);
    }

    @Override
    public ITaskLayoutParamsCalculator create(TaskLayoutState layoutState) {
        LogUtils.d(TAG, "create - layoutState: " + layoutState);
        // Any value other than the listed labels falls back to the plain portrait calculator, the
        // same one returned for 0.
        switch (layoutState.mask(104)) {
            case 0:
                return new PortraitHorizontal();
            case 32:
                return new PortraitHorizontalMultiWindow();
            case 64:
            case 72:
                return new LandscapeHorizontal();
            case 96:
                return new LandscapeHorizontalMultiWindow();
            default:
                return new PortraitHorizontal();
        }
    }

    public class PortraitHorizontal implements ITaskLayoutParamsCalculator {
        private PortraitHorizontal() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect stableInsets, Rect windowRect) {
            // If `layoutState` or `windowRect` is null, the params are returned with no fields
            // set; only the log line runs.
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            if (layoutState != null && windowRect != null) {
                taskLayoutParams.windowRect = new Rect(windowRect);
                // Copying the window keeps its left/top offsets, so the bounds stay in the
                // window's own coordinates after the centered shrink.
                taskLayoutParams.taskLayoutBounds = new Rect(windowRect);
                VirtualTaskLayoutCalculatorFactory.scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_TASK_SCALE);
                // Raising the top grows the bounds upward by one header, so the later scaled sizes
                // include room for the task header.
                taskLayoutParams.taskLayoutBounds.top -= VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
                taskLayoutParams.taskHeadHeight = VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
                taskLayoutParams.scaleRelativeFull = ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_TASK_SCALE;
                taskLayoutParams.scale = 0.54f;
                // Scaled sizes are taken from the header-inclusive bounds and truncated by the int
                // cast.
                taskLayoutParams.scaledTaskWidth = (int) (taskLayoutParams.taskLayoutBounds.width() * taskLayoutParams.scale);
                taskLayoutParams.scaledTaskHeight = (int) (taskLayoutParams.taskLayoutBounds.height() * taskLayoutParams.scale);
                taskLayoutParams.rowGap = 0;
                taskLayoutParams.colGap = RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 16.0f);
                taskLayoutParams.rows = 1;
                taskLayoutParams.edgeH = RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 64.0f);
                taskLayoutParams.edgeTop = 0;
                // The bottom margin is the window height minus the bounds' bottom. This treats the
                // window's top as 0.
                taskLayoutParams.edgeBottom = windowRect.height() - taskLayoutParams.taskLayoutBounds.bottom;
                taskLayoutParams.rotationWindowWidth = windowRect.width();
                // This is the same `Rect` object as `taskLayoutBounds`, not a copy, so mutating
                // either one changes both.
                taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;
            }
            LogUtils.d(VirtualTaskLayoutCalculatorFactory.TAG, "PortraitHorizontal.calculate - layoutState: " + layoutState + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }

    public class LandscapeHorizontal implements ITaskLayoutParamsCalculator {
        private LandscapeHorizontal() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect stableInsets, Rect windowRect) {
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            if (layoutState != null && windowRect != null) {
                taskLayoutParams.windowRect = new Rect(windowRect);
                taskLayoutParams.taskLayoutBounds = new Rect(windowRect);
                // The same 0.58 is stored as `scaleRelativeFull` below, so the two must change
                // together to stay consistent.
                VirtualTaskLayoutCalculatorFactory.scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, 0.58f);
                taskLayoutParams.taskLayoutBounds.top -= VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
                taskLayoutParams.taskHeadHeight = VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
                taskLayoutParams.scaleRelativeFull = 0.58f;
                taskLayoutParams.scale = 0.5f;
                taskLayoutParams.scaledTaskWidth = (int) (taskLayoutParams.taskLayoutBounds.width() * taskLayoutParams.scale);
                taskLayoutParams.scaledTaskHeight = (int) (taskLayoutParams.taskLayoutBounds.height() * taskLayoutParams.scale);
                taskLayoutParams.rowGap = 0;
                taskLayoutParams.colGap = RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 30.0f);
                taskLayoutParams.rows = 1;
                // The horizontal edge is 112dp, plus the navigation key height when gesture
                // navigation is off.
                taskLayoutParams.edgeH = (SysUINavigationMode.INSTANCE.get(VirtualTaskLayoutCalculatorFactory.this.mContext).getMode().hasGestures ? 0 : VivoUpdateMonitor.getInstance(VirtualTaskLayoutCalculatorFactory.this.mContext).getNavKeyHeight()) + RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 112.0f);
                // The top edge is the raised bounds' top, so it already excludes the header.
                taskLayoutParams.edgeTop = taskLayoutParams.taskLayoutBounds.top;
                taskLayoutParams.edgeBottom = windowRect.height() - taskLayoutParams.taskLayoutBounds.bottom;
                taskLayoutParams.rotationWindowWidth = windowRect.width();
                taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;
                // Count the task columns that fit fully inside the window width.
                float fullWidth = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
                int cols = 0;
                // Counts n ≥ 1 with edgeH + n*width + (n-1)*colGap strictly below the window
                // width. For example, edgeH 300, width 600, gap 80 and window 2340 give sums of
                // 900, 1580 and 2260 before 2940 stops the loop, so cols = 3. A first sum at or
                // above the window width gives 0.
                while (true) {
                    if (fullWidth >= taskLayoutParams.rotationWindowWidth) {
                        break;
                    }
                    cols++;
                    fullWidth += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap;
                }
                taskLayoutParams.fullVisualCols = cols;
            }
            LogUtils.d(VirtualTaskLayoutCalculatorFactory.TAG, "LandscapeHorizontal.calculate - layoutState: " + layoutState + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }

    public class PortraitHorizontalMultiWindow implements ITaskLayoutParamsCalculator {
        private PortraitHorizontalMultiWindow() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect stableInsets, Rect windowRect) {
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            // `windowRect` is dereferenced on both branches, and `stableInsets` on the launcher
            // branch, so neither may be null here.
            taskLayoutParams.windowRect = new Rect(windowRect);
            if (VirtualTaskLayoutCalculatorFactory.this.mOwnerView.isFromLauncher()) {
                taskLayoutParams.taskLayoutBounds = new Rect();
                taskLayoutParams.taskLayoutBounds.left = 0;
                taskLayoutParams.taskLayoutBounds.top = 0;
                // The width is scaled from the window, but the height is scaled from the stable
                // insets rect, so the bounds' aspect can differ from the window's.
                taskLayoutParams.taskLayoutBounds.right = (int) (windowRect.width() * ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
                taskLayoutParams.taskLayoutBounds.bottom = (int) (stableInsets.height() * ITaskLayoutParamsCalculator.PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
                // Centered horizontally, but placed 41% down the vertical leftover, i.e. above
                // center. For example, a 1080x2340 window with 600x1300 bounds gives offx 240 and
                // offy (1040*0.41) = 426.
                int offx = (int) ((windowRect.width() - taskLayoutParams.taskLayoutBounds.width()) * 0.5f);
                int offy = (int) ((windowRect.height() - taskLayoutParams.taskLayoutBounds.height()) * 0.41f);
                taskLayoutParams.taskLayoutBounds.offset(offx, offy);
                Rect rect = taskLayoutParams.taskLayoutBounds;
                rect.top -= VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
                taskLayoutParams.taskHeadHeight = VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
                // This branch stores a literal 0.55, not a shared scale constant.
                taskLayoutParams.scaleRelativeFull = 0.55f;
            } else {
                // On this branch the top is not raised and `taskHeadHeight` is left unset.
                taskLayoutParams.taskLayoutBounds = new Rect(taskLayoutParams.windowRect);
                VirtualTaskLayoutCalculatorFactory.scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, ITaskLayoutParamsCalculator.LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
                taskLayoutParams.scaleRelativeFull = ITaskLayoutParamsCalculator.LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE;
            }
            taskLayoutParams.scale = 0.56f;
            taskLayoutParams.scaledTaskWidth = (int) (taskLayoutParams.taskLayoutBounds.width() * taskLayoutParams.scale);
            taskLayoutParams.scaledTaskHeight = (int) (taskLayoutParams.taskLayoutBounds.height() * taskLayoutParams.scale);
            // The row gap is 43.7dp minus the header height at this 0.56 scale, truncated. For
            // example, 131px with a 60px header gives 131 - 33.6 → 97.
            taskLayoutParams.rowGap = (int) (RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 43.7f) - (taskLayoutParams.scale * VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize));
            taskLayoutParams.colGap = RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 10.8f);
            taskLayoutParams.rows = 1;
            taskLayoutParams.edgeH = RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 64.0f);
            taskLayoutParams.edgeTop = (int) (RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 52.4f) - (taskLayoutParams.scale * VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize));
            // The bottom edge is the height left below the top edge, one row gap and two scaled
            // task heights stacked.
            taskLayoutParams.edgeBottom = windowRect.height() - (taskLayoutParams.edgeTop + taskLayoutParams.rowGap + (taskLayoutParams.scaledTaskHeight * 2));
            taskLayoutParams.oneScale = 0.81f;
            // The `one*` values describe a larger 0.81-scaled task taken from the same bounds.
            taskLayoutParams.oneScaledTaskWidth = (int) (taskLayoutParams.taskLayoutBounds.width() * taskLayoutParams.oneScale);
            taskLayoutParams.oneScaledTaskHeight = (int) (taskLayoutParams.taskLayoutBounds.height() * taskLayoutParams.oneScale);
            // Centers the 0.81-scaled height inside the bounds vertically. For example, a top of
            // 400 and a height of 1000 give 810 and a top of 400 + 95 = 495.
            taskLayoutParams.oneEdgeTop = taskLayoutParams.taskLayoutBounds.top + ((taskLayoutParams.taskLayoutBounds.height() - taskLayoutParams.oneScaledTaskHeight) / 2);
            taskLayoutParams.rotationWindowWidth = windowRect.width();
            taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;
            // Count the task columns that fit fully inside the window width.
            float fullWidth = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
            int cols = 0;
            while (true) {
                if (fullWidth >= taskLayoutParams.rotationWindowWidth) {
                    break;
                }
                cols++;
                fullWidth += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap;
            }
            taskLayoutParams.fullVisualCols = cols;
            LogUtils.d(VirtualTaskLayoutCalculatorFactory.TAG, "PortraitHorizontalMultiWindow.calculate - layoutState: " + layoutState + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }

    public class LandscapeHorizontalMultiWindow implements ITaskLayoutParamsCalculator {
        private LandscapeHorizontalMultiWindow() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect stableInsets, Rect windowRect) {
            LogUtils.d(VirtualTaskLayoutCalculatorFactory.TAG, "LandscapeHorizontalMultiWindow.layoutState: " + layoutState + ", windowRect: " + windowRect);
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            taskLayoutParams.windowRect = new Rect(windowRect);
            taskLayoutParams.taskLayoutBounds = new Rect(windowRect);
            VirtualTaskLayoutCalculatorFactory.this.mOwnerView.isFromLauncher();
            VirtualTaskLayoutCalculatorFactory.scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, ITaskLayoutParamsCalculator.LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE);
            taskLayoutParams.scaleRelativeFull = ITaskLayoutParamsCalculator.LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE;
            taskLayoutParams.taskHeadHeight = VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
            // The upward shift is 4% of the horizontal leftover, not the vertical one. For
            // example, a 2340 window with 1400-wide bounds shifts up by (940*0.04) = 37.6 → 37.
            int offy = (int) ((windowRect.width() - taskLayoutParams.taskLayoutBounds.width()) * 0.04f);
            taskLayoutParams.taskLayoutBounds.offset(0, -offy);
            Rect rect = taskLayoutParams.taskLayoutBounds;
            // The header is added after the shift, so the raised top moves up by both amounts.
            rect.top -= VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize;
            taskLayoutParams.scale = 0.5f;
            taskLayoutParams.scaledTaskWidth = (int) (taskLayoutParams.taskLayoutBounds.width() * taskLayoutParams.scale);
            taskLayoutParams.scaledTaskHeight = (int) (taskLayoutParams.taskLayoutBounds.height() * taskLayoutParams.scale);
            // The row gap and top edge (below) both subtract half the header, since the scale is
            // 0.5. With a 60px header, each loses 30px from its 44dp.
            taskLayoutParams.rowGap = (int) (RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 44.0f) - (taskLayoutParams.scale * VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize));
            taskLayoutParams.colGap = RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 20.0f);
            taskLayoutParams.rows = 1;
            taskLayoutParams.edgeH = (SysUINavigationMode.INSTANCE.get(VirtualTaskLayoutCalculatorFactory.this.mContext).getMode().hasGestures ? 0 : VivoUpdateMonitor.getInstance(VirtualTaskLayoutCalculatorFactory.this.mContext).getNavKeyHeight()) + RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 112.0f);
            taskLayoutParams.edgeTop = (int) (RecentsUtils.dpToPx(VirtualTaskLayoutCalculatorFactory.this.mContext, 44.0f) - (taskLayoutParams.scale * VirtualTaskLayoutCalculatorFactory.this.mTaskHeadSize));
            // This is measured from the copied `windowRect`, which has the same height as the
            // argument, and it reserves space for two stacked rows.
            taskLayoutParams.edgeBottom = taskLayoutParams.windowRect.height() - (taskLayoutParams.edgeTop + taskLayoutParams.rowGap + (taskLayoutParams.scaledTaskHeight * 2));
            taskLayoutParams.rotationWindowWidth = windowRect.width();
            taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;
            // Count the task columns that fit fully inside the window width.
            float fullWidth = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
            int cols = 0;
            while (true) {
                if (fullWidth >= taskLayoutParams.rotationWindowWidth) {
                    break;
                }
                cols++;
                fullWidth += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap;
            }
            taskLayoutParams.fullVisualCols = cols;
            LogUtils.d(VirtualTaskLayoutCalculatorFactory.TAG, "LandscapeHorizontalMultiWindow.calculate - layoutState: " + layoutState + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }
}
