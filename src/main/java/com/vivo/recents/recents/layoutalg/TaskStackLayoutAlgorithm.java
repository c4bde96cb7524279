/*
 * Places recent-task cards for page and grid layouts across display rotations and right-to-left
 * mode. update() maps each task id to its stack index and computes the scroll range. initialize()
 * records a window rect for the layout state. getTaskLayoutParams() turns the display and window
 * rects into cached TaskLayoutParams through calculators from the factory. The transform, bounds
 * and scroll methods then split an index into a column (index / rows) and a row (index % rows),
 * measure the card centre against the centre of the rotation bounds, and swap axes in vertical
 * layouts. Call initialize() and update() before the lookups that depend on them.
 */
package com.vivo.recents.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;

import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.views.GestureTransform;
import com.vivo.recents.views.TaskViewTransform;

import java.util.ArrayList;

public class TaskStackLayoutAlgorithm implements
        ITaskStackLayoutAlgorithm {
    private static final String TAG = "TaskStackLayoutAlgorithm";
    private static final boolean DEBUG = false;
    /**
     * Mask applied to the layout state to key the window rects; states that agree on the masked
     * bits share one rect.
     */
    private static final int LAYOUT_KEY_MASK = 96;
    // content ratio
    public static final float HEAD_RATIO_DEFAULT_PAGE = VersionUtils.isPad()
            ? 0.0f : 0.07f;
    /**
     * Page-mode head ratio used instead when FoldedStateMonitor reports the foldable open.
     */
    public static final float HEAD_RATIO_DEFAULT_PAGE_FOLDER = 0.03f;
    /**
     * Grid-mode head ratio for horizontal layouts; vertical grid layouts always use 0.
     */
    private static final float HEAD_RATIO_DEFAULT_GRID = VersionUtils.isPad()
            ? 0.0f : 0.05f;
    private static final float HEAD_RATIO_DEFAULT_GRID_FOLDER = 0.02f;

    protected Context mContext;
    private Rect mDisplayRect;
    /**
     * Number of entries in the stack at the last update(); pair tasks count once, and it is 0 for
     * an empty stack.
     */
    protected int mNumStackTasks;


    /**
     * Shared result object: computeScrollRange overwrites it in place, so update(),
     * getScrollForTaskIndex and getTaskIndexForScroll all refresh what getMinScroll and
     * getMaxScroll return.
     */
    protected ScrollRange mScrollRange;

    protected ITaskLayoutParamsCalculator.Factory mCalculatorFactory;

    /**
     * Task id to stack index. SparseIntArray.get returns 0 for an absent id, so lookups of unknown
     * ids resolve to index 0 rather than -1.
     */
    protected SparseIntArray mTaskIndexMap = new SparseIntArray();

    /**
     * Computed params keyed by window rect plus layout state; the entries stay until
     * clearCachedWindowSize().
     */
    private ArrayMap<TaskLayoutKey, TaskLayoutParams> mTaskLayoutParamsMap =
            new ArrayMap();
    /**
     * Calculators keyed by layoutState.mask(104), so states differing only outside those bits
     * reuse one calculator.
     */
    private SparseArray<ITaskLayoutParamsCalculator> mCachedCalculators =
            new SparseArray();
    /**
     * Window rect per layoutState.mask(LAYOUT_KEY_MASK), filled by initialize().
     */
    private SparseArray<Rect> mLayoutWindowRects =
            new SparseArray();

    public TaskStackLayoutAlgorithm(Context mContext,
            ITaskLayoutParamsCalculator.Factory factory) {
        this.mContext = mContext;
        // Stays empty until initialize() copies the real display rect into it.
        mDisplayRect = new Rect();// display change to be initialized
        mScrollRange = new ScrollRange();//scroll change to be initialized
        mCalculatorFactory = factory;
    }

    /**
     * 计算屏幕所有task的scroll变化范围
     */
    private ScrollRange computeScrollRange(TaskLayoutState layoutState, int numTasks, ScrollRange result) {
        boolean rtl = layoutState.isRtl();
        boolean isHorizontal = layoutState.isLayoutHorizontal();
        int rotation = layoutState.getDisplayRotation();
        numTasks = Math.max(0, numTasks);

        TaskLayoutParams params = getTaskLayoutParams(layoutState);
        int rows;
        rows = params.rows;

        int visualCols = (int) Math.ceil(1f * numTasks / rows);
        int end = params.scaledTaskWidth * visualCols
                + params.colGap * (visualCols - 1)
                + params.edgeH * 2 - params.rotationWindowWidth
                - params.displayWidthOffset * 2;
        int taskStackWidth = Math.max(0, end);
        if (isHorizontal) {
            result.min = rtl ? 0 : -taskStackWidth;
            result.max = rtl ? taskStackWidth: 0;
        } else {
            if (rotation == Surface.ROTATION_90) {
                result.min = rtl ? 0 : -taskStackWidth;
                result.max = rtl ? taskStackWidth: 0;
            } else {
                result.min = rtl ? -taskStackWidth : 0;
                result.max = rtl ? 0 : taskStackWidth;
            }
        }
        return result;
    }

    /**
     * Maps a card's scroll-axis translation to its head ratio as a piecewise-linear function.
     * Outside page mode it is a constant. In page mode it reaches 1 one card pitch (width plus
     * gap) away from centre and falls to head near the centre. Example, left-to-right, not
     * vertical 270: width 600, gap 40, bounds left 60, head 0.07 gives left -640 and right -60; at
     * -350 the ratio is 290 * 0.93 / 580 + 0.07 = 0.535.
     */
    private float computeTaskHeadRatio(TaskLayoutState layoutState, float translation, float scaleTaskWidth, float colGap, Rect roatationPathRect) {
        boolean verticalLayout = !layoutState.isLayoutHorizontal();
        int rotation = layoutState.getDisplayRotation();
        boolean isRtl = layoutState.isRtl();

        boolean isOpenState = FoldedStateMonitor.getInstance(mContext).isFoldableOpenState();
        float end = 0.0f;

        if (!layoutState.isLayoutPage()) {
            end = !verticalLayout
                    ? (!isOpenState ? HEAD_RATIO_DEFAULT_GRID : HEAD_RATIO_DEFAULT_GRID_FOLDER) : 0.0f;
        } else {
            float head;
            // Every case except vertical ROTATION_270 uses a ramp that bottoms out at head.
            // Vertical layouts use head 0, and horizontal ones use the page default, picked by
            // fold state.
            if (!verticalLayout || rotation != Surface.ROTATION_270) {
                head = verticalLayout ? 0.0f : (isOpenState ? HEAD_RATIO_DEFAULT_PAGE_FOLDER : HEAD_RATIO_DEFAULT_PAGE);
                // RTL mirrors the left-to-right ramp. Between the bounds left and one pitch it
                // rises from head to 1. From 0 down to -left it falls from head to 0, and further
                // negative values give 0.
                if (isRtl) {
                    final float left = roatationPathRect.left;
                    final float right = scaleTaskWidth + colGap;
                    if (translation < left) {
                        // Reached only when translation is below the bounds left, so this range
                        // holds head flat.
                        if (translation >= 0 && translation < Math.abs(left)) {
                            return head;
                        } else if (translation < 0 && translation > -left) {
                            return translation * (head / left) + head;
                        } else {
                            end = 0.0f;
                        }
                    } else if (translation <= right) {
                        return 1 - (right - translation) / ((right - left)/(1 - head));
                    } else {
                        end = 1.0f;
                    }
                } else {
                    // Left-to-right: at or beyond one pitch to the negative side the ratio is 1.
                    // Up to -left it falls linearly to head. From 0 to one pitch positive it falls
                    // from head to 0, and any larger value keeps the initial 0.
                    final float left = -(scaleTaskWidth + colGap);
                    final float right = -roatationPathRect.left;
                    if (translation <= left) {
                        end = 1.0f;
                    } else if (translation <= right){
                        end = (right - translation)/((right - left)/(1 - head)) + head;
                    } else if (translation >= 0 && translation < Math.abs(left)) {
                        end = translation * (head / left) + head;
                    } else if (translation < 0 && translation > left) {
                        end = head;
                    }
                }
            } else {
                // Vertical ROTATION_270 ramps straight between 0 and 1 with no head floor, and RTL
                // runs the ramp in the opposite direction.
                if (isRtl) {
                    final float left = -(scaleTaskWidth + colGap);
                    final float right = -roatationPathRect.left;
                    if (translation <= left) {
                        end = 1f;
                    } else if (translation <= right) {
                        end = 1 - (translation - left)/(right - left);
                    }
                } else {
                    final float left = roatationPathRect.left;
                    final float right = scaleTaskWidth + colGap;
                    if (translation <= left) {
                        end = 0.0f;
                    } else if (translation <= right) {
                        end = (translation - left)/(right - left);
                    } else {
                        end = 1.0f;
                    }
                }
            }
        }
        return end;
    }

    @Override
    public void clearCachedWindowSize() {
        mLayoutWindowRects.clear();
        mTaskLayoutParamsMap.clear();
        mCachedCalculators.clear();
    }

    /**
     * @param layoutState 不用
     * @return 返回task的宽度（包含间隔）
     */
    @Override
    public float getDistanceBetweenTask(TaskLayoutState layoutState) {
        layoutState.isLayoutPage();
        // One card pitch: the scaled width plus the column gap, taken from the current params.
        TaskLayoutParams rect = getTaskLayoutParams(layoutState);
        return rect.scaledTaskWidth + rect.colGap;
    }

    @Override
    public GestureTransform getGestureTransform(TaskLayoutState layoutState, GestureTransformOptions options, GestureTransform result) {
        // Gesture math assumes page mode, so a non-page state is logged and switched to page in
        // place, changing the caller's object.
        if (!layoutState.isLayoutPage()) {
            LogUtils.e(TAG, "wrong state layout mode must be page!");
            layoutState.setLayoutPage(true);
        }
        return getGestureTransformInternal(layoutState, options, result);
    }

    /**
     * Inverts the page layout: from the live bounds of the dragged card it derives the scale and
     * scroll that put that card there. Its outputs are meant to be fed back through
     * getTaskTransform as gestureScale, scroll and verticalOffset.
     */
    public GestureTransform getGestureTransformInternal(TaskLayoutState layoutState, GestureTransformOptions options, GestureTransform result) {
        final int gestureTaskId = options.currentTaskId;
        RectF gestureTaskRect = options.currentTaskBounds;
        // An id of -1 gives index -1, while an unknown id gives 0 through the map's default.
        final int gestureTaskIndex = gestureTaskId == -1 ? -1 : mTaskIndexMap.get(gestureTaskId);
        boolean isVertical = !layoutState.isLayoutHorizontal();
        int rotation = layoutState.getDisplayRotation();
        boolean rtl = layoutState.isRtl();
        TaskLayoutParams params = getTaskLayoutParams(layoutState);
        Rect layoutRect = params.rotationTaskLayoutBounds;
        int headH = params.taskHeadHeight;

        final float scale;
        float currentHeight, taskPathHeight, currentTaskScale;
        currentHeight = layoutRect.width();
        taskPathHeight = layoutRect.height() - headH;
        // Scale is the ratio of the card's current size to its laid-out size: the height below the
        // head when vertical, the width otherwise. Example: bounds width 800 and a gesture card
        // 400 wide gives 0.5. A zero-sized layout gives NaN or infinity, which getSafeScale turns
        // into 1.
        if (isVertical) {
            currentTaskScale = gestureTaskRect.height() * 1.0f / taskPathHeight;
        } else {
            currentTaskScale = gestureTaskRect.width() * 1.0f / currentHeight ;
        }
        scale = currentTaskScale;
        float rowWidth = gestureTaskIndex * scale * currentHeight;
        // The gap is truncated to int after scaling, as getTaskTransform does with gesture colGap,
        // so the two stay pixel-consistent.
        float rowGap = gestureTaskIndex * (int) (params.colGap * scale);
        float translation;
        float translationY;
        // Same sign rule as progressDirection in getTaskTransform: +1 for RTL in horizontal
        // layouts and vertical ROTATION_90, and +1 for left-to-right in vertical ROTATION_270.
        int progressDirection = -1;
        if (isVertical ? (rotation == Surface.ROTATION_90 ? rtl
                : rotation == Surface.ROTATION_270 && !rtl) : rtl) {
            progressDirection = 1;
        }
        int swipeHorizontalDirection = 1;
        if(isVertical && rotation == Surface.ROTATION_270) {
            swipeHorizontalDirection = -1;
        } else {
            swipeHorizontalDirection = 1;
        }
        // Distance of the card centre from the bounds centre; vertical ROTATION_270 negates it to
        // match that rotation's flipped axis.
        final float translationX = swipeHorizontalDirection * (( layoutRect.centerX() - gestureTaskRect.centerX()));

        translation = (rowWidth + rowGap) * progressDirection + translationX;
        // Vertical offset of the card body centre, with half the scaled head height removed, from
        // the bounds centre.
        translationY = gestureTaskRect.centerY()  - (headH *
                scale) * 0.5f - layoutRect.centerY();
        // Negated for vertical ROTATION_90 to match correctDirection in getTaskTransform.
        int rotateDirection = isVertical && rotation == Surface.ROTATION_90 ? -1 : 1;
        result.scale = getSafeScale(scale);
        result.scroll = translation;
        result.verticalOffset = translationY * rotateDirection;
        return result;
    }

    @Override
    public boolean getIsVirtualSystemBottomRow() {
        return false;
    }

    @Override
    public float getMaxScroll() {
        return mScrollRange.max;
    }

    @Override
    public float getMinScroll() {
        return mScrollRange.min;
    }

    @Override
    public float getScrollForTask(TaskLayoutState layoutState, Task task) {
        // A task missing from the index map scrolls as index 0.
        return getScrollForTaskIndex(layoutState, mTaskIndexMap.get(task.key.id));
    }

    @Override
    public float getScrollForTaskForTaskId(TaskLayoutState layoutState, int taskId) {
        return getScrollForTaskIndex(layoutState, mTaskIndexMap.get(taskId));
    }

    @Override
    public float getScrollForTaskIndex(TaskLayoutState layoutState,
            int taskIndex) {
        // With one task or none there is nothing to scroll.
        if (mNumStackTasks <= 1) {
            // Short circuit when there are no tasks
            return 0;
        }

        // Grid mode with two tasks also stays at 0.
        if (!layoutState.isLayoutPage() && mNumStackTasks <= 2) {
            return 0;
        }

        TaskLayoutParams params = getTaskLayoutParams(layoutState);
        int visualRows;
        // Column index of the task; the first column always scrolls to 0.
        visualRows = taskIndex / params.rows;
        if (visualRows == 0) {
            // always 0
            return 0;
        }
        float scaledTaskWidth = params.scaledTaskWidth;
        float colGap = params.colGap;
        float halfCol = params.edgeH;
        float scroll = 0.0f;

        // Also refreshes mScrollRange as a side effect, so getMinScroll and getMaxScroll reflect
        // the current task count and params.
        ScrollRange range = computeScrollRange(layoutState, mNumStackTasks, mScrollRange);
        boolean isHorizontal = layoutState.isLayoutHorizontal();
        int rotation = layoutState.getDisplayRotation();
        int progressDirection = -1;

        // Here horizontal layouts and vertical ROTATION_90 count up in RTL, and other vertical
        // rotations count up left to right.
        boolean isBase = isHorizontal || (rotation == Surface.ROTATION_90);
        if (isBase ? layoutState.isRtl() : !layoutState.isRtl()) {
            progressDirection = 1;
        }
        // Page mode moves one pitch per column: column 2, width 600, gap 40 gives -1280 left to
        // right. Grid mode scrolls to the column's leading edge, edgeH + col * width + (col - 1) *
        // gap. The result is clamped into the range and rounded.
        if (layoutState.isLayoutPage()) {
            scroll += visualRows * (scaledTaskWidth + colGap) * progressDirection;
        } else {
            scroll += progressDirection * (halfCol + visualRows * scaledTaskWidth + (visualRows - 1) * colGap);
        }
        scroll = Math.round(Math.max(range.min, Math.min(scroll, range.max)));

        return scroll;
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState layoutState, int taskIndex, TaskTransformOptions transformOptions, RectF result) {
        TaskLayoutParams rect = getTaskLayoutParams(layoutState);
        result.set(rect.rotationTaskLayoutBounds);
        final float scale;
        if (layoutState.isLayoutPage()) {
            scale = rect.scale;
        } else {
            // A lone card in grid mode uses its own one-task scale, as getTaskTransform does.
            if (mNumStackTasks == 1) {
                scale = rect.oneScale;
            } else {
                scale = rect.scale;
            }
        }
        scaleRectAboutCenter(result, scale);
        result.top += rect.taskHeadHeight * scale;
        TaskViewTransform transform = new TaskViewTransform();
        transform = getTaskTransform(layoutState, taskIndex, transformOptions, transform);
        // In vertical layouts the transform's axes are swapped. ROTATION_270 maps -translationY to
        // left and translationX to top, and other vertical rotations map translationY to left and
        // -translationX to top.
        float left = layoutState.isLayoutHorizontal()
                ? transform.translationX
                :  layoutState.getDisplayRotation() == Surface.ROTATION_270 ? -transform.translationY : transform.translationY;
        float top = layoutState.isLayoutHorizontal()
                ? transform.translationY
                : layoutState.getDisplayRotation() == Surface.ROTATION_270 ? transform.translationX : -transform.translationX;

        result.offset(left, top);

        return result;
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState layoutState, Task task, TaskTransformOptions transformOptions, RectF result) {
        return getTaskBoundsInRecents(layoutState, getTaskIndex(task), transformOptions, result);
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState layoutState, float translation) {
        // Head ratios apply only in page mode; elsewhere this is 0.
        if(!layoutState.isLayoutPage()) {
            return 0.0f;
        }
        TaskLayoutParams rect = getTaskLayoutParams(layoutState);
        return computeTaskHeadRatio(layoutState, translation, rect.scaledTaskWidth, rect.colGap, rect.rotationTaskLayoutBounds);
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState layoutState, TaskViewTransform transform) {
        if(!layoutState.isLayoutPage()) {
            return 0.0f;
        }
        TaskLayoutParams rect = getTaskLayoutParams(layoutState);
        // Horizontal layouts scroll along X; vertical transforms carry the scroll axis in
        // translationY after getTaskTransform swaps axes.
        return computeTaskHeadRatio(layoutState,
                layoutState.isLayoutHorizontal() ? transform.translationX : transform.translationY,
                rect.scaledTaskWidth, rect.colGap, rect.rotationTaskLayoutBounds);
    }

    @Override
    public RectF getTaskBoundsInRecentsByTaskId(TaskLayoutState layoutState, int taskId, TaskTransformOptions transformOptions, RectF result) {
        return getTaskBoundsInRecents(layoutState, mTaskIndexMap.get(taskId), transformOptions, result);
    }

    @Override
    public float getTaskDismissDistance(TaskLayoutState layoutState, Task task) {
        int taskIndex = getTaskIndex(task);
        // Only a null task or key yields -1 here; unknown ids give index 0.
        if (taskIndex == -1) {
            return 0;
        }
        int startTranslation;
        if (layoutState.isLayoutGrid() && mNumStackTasks == 1) {
            TaskLayoutParams params = getTaskLayoutParams(layoutState);
            startTranslation = params.oneEdgeTop + params.oneScaledTaskHeight;
        } else {
            TaskLayoutParams params = getTaskLayoutParams(layoutState);
            // Row within the column; taskIndex / rows would be the column.
            final int visualRows = taskIndex % params.rows;
            startTranslation = params.edgeTop + params.rowGap * visualRows
                    + params.scaledTaskHeight * (visualRows + 1);
        }
        float dismissDistance = startTranslation + 3;
        return dismissDistance;
    }

    
    /**
     * Returns -1 for a null task or key; any other id goes through the map, whose default for an
     * absent id is 0.
     */
    public int getTaskIndex(Task task) {
        if (task == null || task.key == null) {
            return -1;
        }
        return mTaskIndexMap.get(task.key.id);
    }

    @Override
    public int getTaskIndexForScroll(TaskLayoutState layoutState, TaskTransformOptions option) {
        // Logs the call chain at error level on every call.
        LogUtils.e(TAG, ">>>>>>>>>>>>>>> getTaskIndexForScroll,trace = "  + Debug.getCallers(10));

        TaskLayoutParams params = getTaskLayoutParams(layoutState);
        int index;
        float scroll;
        float mScale;
        // During a gesture the raw scroll and gesture scale are used; otherwise the scroll is
        // clamped to a freshly computed range at scale 1.
        if (option.isGesturing) {
            scroll = option.scroll;
            mScale = option.gestureScale;
        } else {
            ScrollRange range = computeScrollRange(layoutState, mNumStackTasks, mScrollRange);
            scroll = Math.max(range.min, Math.min(option.scroll, range.max));
            mScale = 1.0f;
        }
        // Rounds the scroll to the nearest whole pitch. Example: scroll -1280, width 600, gap 40,
        // scale 1 gives round(2.0) = 2; with rows 1 and 3 tasks the clamp keeps 2, or 1 for a
        // gesture from the launcher.
        index = Math.round(Math.abs(scroll)/((params.scaledTaskWidth + params.colGap) * mScale));

        // A gesture from the launcher steps one column back. The column is clamped to 0..ceil(n /
        // rows) - 1 and then multiplied by rows, so the result is always the first index of a column.
        index = Math.max(0, Math.min(option.isGesturing && option.fromLauncher
                        ? index - 1 : index,
                        (int) Math.ceil(1f * mNumStackTasks / params.rows) - 1))
                * params.rows;
        return index;
    }

    @Override
    public ScrollRange update(TaskLayoutState layoutState, TaskStack taskStack, boolean orientationChanged) {
        // Cleared before the empty check, so an empty stack leaves no ids mapped.
        mTaskIndexMap.clear();
        int numStackTasks = taskStack.getTaskCount();
        if (numStackTasks == 0) {
            mScrollRange.min = 0;
            mScrollRange.max = 0;
            mNumStackTasks = 0;
            return mScrollRange;
        }
        mNumStackTasks = numStackTasks;

        ArrayList<Task> taskList = taskStack.getTasks();
        // Indexes follow the order of taskStack.getTasks(); a later put for the same id overwrites
        // an earlier one.
        for (int i = 0; i < numStackTasks; i++) {
            Task task = taskList.get(i);
            mTaskIndexMap.put(task.key.id, i);

            // paired tasks
            if (TaskUtils.isPairTask(task)) {
                Task task1 = task.task1();
                if (task1 != null && task1.key != null) {
                    mTaskIndexMap.put(task1.key.id, i);
                }
                Task task2 = task.task2();
                if (task2 != null && task2.key != null) {
                    mTaskIndexMap.put(task2.key.id, i);
                }
            }
        }

        // The range depends on params, so the window rect for this state should already be set
        // through initialize().
        computeScrollRange(layoutState, mNumStackTasks, mScrollRange);

        return mScrollRange;
    }

    @Override
    public void initialize(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
        LogUtils.d(TAG, "initialize - layoutState: " + layoutState
                + ", windowRect: " + windowRect);
        // The display rect is shared by every state and feeds the fallback in getTaskLayoutParams.
        mDisplayRect.set(displayRect);
        Rect rect = mLayoutWindowRects.get(layoutState.mask(
                LAYOUT_KEY_MASK));
        // One Rect per masked key is created once and then overwritten in place by Rect.set, so
        // the caller's windowRect is copied, not kept.
        if (rect == null) {
            rect = new Rect();
            mLayoutWindowRects.put(layoutState.mask(LAYOUT_KEY_MASK),
                    rect);
        }
        rect.set(windowRect);
    }

    @Override
    public boolean isInitialized(TaskLayoutState layoutState) {
        // True once initialize() has run for any state with the same masked key.
        return mLayoutWindowRects.get(layoutState.mask(
                LAYOUT_KEY_MASK)) != null;
    }

    @Override
    public TaskLayoutParams getTaskLayoutParams(TaskLayoutState layoutState) {
        Rect windowRect = mLayoutWindowRects.get(layoutState.mask(
                LAYOUT_KEY_MASK));
        // Without initialize() for this key, the display rect stands in for the window.
        if (windowRect == null) {
            windowRect = new Rect(mDisplayRect);
        }

        // The map stores a new TaskLayoutKey built from key, not key itself.
        TaskLayoutKey key = TaskLayoutKey.obtain(windowRect, layoutState);
        TaskLayoutParams layoutParams = mTaskLayoutParamsMap.get(key);
        if (layoutParams == null) {
            ITaskLayoutParamsCalculator calculator =
                    mCachedCalculators.get(layoutState.mask(104));
            // Calculators are built lazily by the factory; a null result is not cached, so
            // creation is retried on each miss and then fails below.
            if (calculator == null) {
                calculator = mCalculatorFactory.create(layoutState);
                if (calculator != null) {
                    mCachedCalculators.put(layoutState.mask(104), calculator);
                }
            }

            if (calculator != null) {
                // Each distinct window rect and layout state pair is calculated once and reused
                // until clearCachedWindowSize().
                layoutParams = calculator.calculate(layoutState, mDisplayRect, windowRect);
                mTaskLayoutParamsMap.put(new TaskLayoutKey(key), layoutParams);
            } else {
                throw new IllegalStateException("no calculator for layoutState: "
                        + layoutState);
            }
        }
        return layoutParams;
    }

    /**
     * Guards scales derived from divisions: NaN or infinity becomes 1, and finite values pass
     * through unchanged.
     */
    private static float getSafeScale(float scale) {
        if (Float.isInfinite(scale) || Float.isNaN(scale)) {
            return 1.0f;
        } else {
            return scale;
        }
    }

    private static boolean isTransformVisible(TaskViewTransform transform) {
        return transform.visible;
    }

    /**
     * Insets each side by half the size lost, truncated to whole pixels; scales above 1 give
     * negative insets and grow the rect. Example: width 1000, scale 0.8 gives an inset of 100 per
     * side, leaving 800.
     */
    public static void scaleRectAboutCenter(RectF r, float scale) {
        if (scale != 1.0f) {
            float cx = r.width() * (1 - scale) * 0.5f;
            float cy = r.height() * (1 -scale) * 0.5f;
            r.inset((int)cx, (int)cy);
        }
    }

    @Override
    public Rect getTaskLayoutBounds(TaskLayoutState layoutState) {
        // Unrotated layout bounds; transform and bounds math here use rotationTaskLayoutBounds
        // instead.
        return getTaskLayoutParams(layoutState).taskLayoutBounds;
    }

    @Override
    public TaskViewTransform getTaskTransformByTaskId(TaskLayoutState layoutState, int taskId, TaskTransformOptions transformOptions, TaskViewTransform result) {
        // Unknown ids resolve to index 0 through the map default.
        return getTaskTransform(layoutState, mTaskIndexMap.get(taskId), transformOptions, result);
    }

    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState layoutState, Task task, TaskTransformOptions transformOptions, TaskViewTransform result) {
        return getTaskTransform(layoutState, getTaskIndex(task), transformOptions, result);
    }

    /**
     * 计算每一个task在点击或者滑动时的TaskViewTransform
     */
    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState layoutState, int taskIndex, TaskTransformOptions transformOptions, TaskViewTransform result) {
        // Index -1 gives a reset transform, and the other fields are left unset.
        if (taskIndex == -1) {
            result.reset();
            return result;
        }
        TaskLayoutParams params = getTaskLayoutParams(layoutState);
        final float scale;
        final int visualRows;
        final int visualCols;
        final float scaledTaskWidth;
        final float scaledTaskHeight;
        final int colGap;
        final float rowGap;
        final float halfCol;
        final int topEdge;
        // Despite the names, visualRows is the column (index / rows) and visualCols the row within
        // it (index % rows).
        visualRows = taskIndex / params.rows;
        visualCols = taskIndex % params.rows;
        boolean isGesturingForTask = transformOptions.isGesturing;
        // Gesture layout scales the rotation bounds by the live gesture scale, centres a single
        // card in the window and hides the stack label.
        if (isGesturingForTask) {
            scale = transformOptions.gestureScale;
            scaledTaskWidth = (params.rotationTaskLayoutBounds.width()) * scale;
            scaledTaskHeight = (params.rotationTaskLayoutBounds.height()) * scale;
            colGap = (int) (params.colGap * scale);
            rowGap = params.rowGap * scale;
            halfCol = (params.rotationWindowWidth - scaledTaskWidth) / 2f;
            result.stackLabelAlphaTransformRadio = 0f;
            topEdge = 0;
        } else {
            // A lone grid card uses the one-task size and is centred horizontally, with the
            // display offset added.
            if (!layoutState.isLayoutPage() && mNumStackTasks == 1) {
                scale = params.oneScale;
                scaledTaskWidth = params.oneScaledTaskWidth;
                scaledTaskHeight = params.oneScaledTaskHeight;
                colGap = params.colGap;
                rowGap = params.rowGap;
                halfCol = (params.rotationWindowWidth - scaledTaskWidth) / 2 + params.displayWidthOffset;
                topEdge = params.oneEdgeTop;
            } else {
                scale = params.scale;
                scaledTaskWidth = params.scaledTaskWidth;
                scaledTaskHeight = params.scaledTaskHeight;
                colGap = params.colGap;
                rowGap = params.rowGap;
                // grid mode centers all columns when they fit on screen
                int totalCols = (int) Math.ceil(mNumStackTasks * 1.0f / params.rows);
                // Page mode starts at edgeH. Grid mode centres the columns when they all fit, for
                // example window 1080 with 2 columns of 400 and gap 40 gives (1080 - 800 - 40) / 2
                // = 120 plus the offset. Otherwise it starts at edgeH.
                halfCol = layoutState.isLayoutPage() ? params.edgeH
                        : totalCols <= params.fullVisualCols
                        ? (params.rotationWindowWidth - totalCols * scaledTaskWidth
                        - (totalCols - 1) * colGap) / 2f
                        + params.displayWidthOffset
                        : params.edgeH;
                topEdge = params.edgeTop;
            }
        }

        final float translationX;
        float translationY;
        // Card origin before scrolling: one pitch per column along the scroll axis, and card
        // height plus rowGap per row across it.
        translationX = halfCol + visualRows * (scaledTaskWidth + colGap);
        translationY = topEdge + (scaledTaskHeight + rowGap) * visualCols;
        float taskRectLeft = translationX;
        float taskRectRight = taskRectLeft + scaledTaskWidth;
        float taskRectTop = translationY;
        float taskRectBottom = taskRectTop + scaledTaskHeight;

        Rect rotationPath = params.rotationTaskLayoutBounds;
        int centerX = rotationPath.centerX();
        int centerY = rotationPath.centerY();
        boolean isRtl = layoutState.isRtl();

        boolean isVertical = !layoutState.isLayoutHorizontal();
        int rotation = layoutState.getDisplayRotation();
        // Vertical ROTATION_90 flips the cross-axis offset.
        int correctDirection = isVertical && rotation == Surface.ROTATION_90 ? -1 : 1;
        int progressDirection =
                (isVertical
                        ? (rotation == Surface.ROTATION_90 ? isRtl
                        : rotation == Surface.ROTATION_270 && !isRtl)
                        : isRtl) ? 1 : -1;
        // Distance of the card centre from the bounds centre along the scroll axis, signed by
        // direction; subtracting the scroll moves the card opposite to it.
        float correctScroll = (((taskRectLeft + taskRectRight) / 2f) - centerX)
                * progressDirection;
        float translationXWithScroll = correctScroll - transformOptions.scroll;
        float translationYWithScroll = 0;
        // During a gesture the cross-axis position comes from the caller, for example the
        // verticalOffset of getGestureTransform; otherwise it is the card centre's offset from the
        // bounds centre.
        if (isGesturingForTask) {
            translationYWithScroll = transformOptions.verticalOffset;
        } else {
            translationYWithScroll = correctDirection * ((taskRectTop + taskRectBottom)/2f - centerY);
        }

        result.alpha = 1.0f;
        result.visible = true;
        result.scale = getSafeScale(scale);

        result.dimAlpha = 0;
        result.elevation = 0f;

        int pressIndex;
        // The pressed card's scale moves toward scale * scalePressRadio as the press progress
        // grows. Example: scale 0.6, ratio 0.9, progress 0.5 gives 0.6 * 0.95 = 0.57.
        if (transformOptions.mTaskPressOptions != null
                && (pressIndex =
                transformOptions.mTaskPressOptions.pressTaskIndex) != -1
                && pressIndex == taskIndex) {
            result.scale = getSafeScale(getSafeScale(scale)
                    * (1 + (transformOptions.mTaskPressOptions.scalePressRadio - 1)
                    * transformOptions.mTaskPressOptions.pressTaskProgress));
        }
        result.taskPress = transformOptions.mTaskPressOptions != null
                && (pressIndex = transformOptions.mTaskPressOptions.pressTaskIndex) != -1
                && pressIndex == taskIndex;

        result.translationOffset = 0f;
        // Vertical layouts rotate the card by the Surface rotation constant times 90 degrees and
        // swap axes, so translationY then carries the scroll axis.
        if (!isVertical) {
            result.rotation = 0;
            result.translationX = Math.round(translationXWithScroll);
            result.translationY = Math.round(translationYWithScroll);
        } else {
            result.rotation = rotation * 90;
            result.translationX = Math.round(translationYWithScroll);
            result.translationY = Math.round(translationXWithScroll);
        }

        // The dragged card moves across the scroll axis by progress times distance.
        if (transformOptions.mTaskDragOptions != null) {
            if ((pressIndex = transformOptions.mTaskDragOptions.dragTaskIndex) != -1
                    && pressIndex == taskIndex) {
                if (!isVertical) {
                    result.translationY += transformOptions.mTaskDragOptions.dragTaskProgress
                            * transformOptions.mTaskDragOptions.distance;
                } else {
                    result.translationX += transformOptions.mTaskDragOptions.dragTaskProgress
                            * transformOptions.mTaskDragOptions.distance;
                }
            }

            // In page mode, cards after the dragged index shift by leftOffset and cards before it
            // by rightOffset, both scaled by dragMoveProgress, along the scroll axis.
            if (layoutState.isLayoutPage()) {
                // translation offset for task drag operate
                pressIndex = transformOptions.mTaskDragOptions.dragTaskIndex;
                if (taskIndex > pressIndex) {
                    result.translationOffset = transformOptions.mTaskDragOptions.leftOffset
                            * transformOptions.mTaskDragOptions.dragMoveProgress;
                }
                if (taskIndex < pressIndex) {
                    result.translationOffset = transformOptions.mTaskDragOptions.rightOffset
                            * transformOptions.mTaskDragOptions.dragMoveProgress;
                }
                if (!isVertical) {
                    result.translationX += result.translationOffset;
                } else {
                    result.translationY += result.translationOffset;
                }
            }
        }
        result.translationZ = 0;
        result.headAlpha = isGesturingForTask ? 0f : 1.0f;
        if (isGesturingForTask) {
            result.headTransformRatio = 0f;
        } else {
            // Card 0 takes its head ratio from its unscrolled offset; every other card uses its
            // scrolled position plus any drag offset.
            float translation = taskIndex == 0
                    ? correctScroll
                    : translationXWithScroll + result.translationOffset;
            float headRatio = computeTaskHeadRatio(layoutState,
                    translation, scaledTaskWidth, colGap,
                    params.rotationTaskLayoutBounds);
            result.headTransformRatio = headRatio;
        }
        result.cornerProgress = transformOptions.cornerProgress;
        result.abandonScale = transformOptions.abandonScale;

        return result;
    }

    /**
     * 获取在一定扫动的scroll时间里需要辅助的task，每个task的TaskViewTransform
     */
    @Override
    public void getVisibleTaskTransforms(TaskLayoutState layoutState, TaskTransformOptions transformOptions, ArrayList<TaskViewTransform> result) {
        // Every task's transform is computed, then cards near the viewport are marked visible,
        // with a fixed number forced visible at either scroll end.
        int numStackTasks = mNumStackTasks;
        // Update the visible state of all tasks
        RecentsUtils.matchTaskListSize(numStackTasks, result);
        boolean isLayoutHorizontal = layoutState.isLayoutHorizontal();
        TaskLayoutParams taskRect = getTaskLayoutParams(layoutState);

        // The loop reads result.get(i) for every index below the task count, so the list must hold
        // that many entries after the resize call.
        for (int i = 0; i < numStackTasks; i++) {
            TaskViewTransform transform = result.get(i);
            transform = getTaskTransform(layoutState, i, transformOptions, transform);
            // A card stays visible while its scroll-axis position, minus any drag offset, is
            // within three pitches of the centre.
            float minMargin = (taskRect.scaledTaskWidth + taskRect.colGap) * 3;
            // more than 3 task distances away, task to be invisible
            boolean isvisible= Math.abs((isLayoutHorizontal
                    ? transform.translationX : transform.translationY)
                    - transform.translationOffset) < minMargin;
            transform.visible = isvisible;
        }

        // At a scroll end, the first or last 3 cards in page mode, or 8 in grid mode, are forced
        // visible. Example: in grid mode with 20 tasks at max scroll outside ROTATION_270, tasks 0
        // to 7 are shown.
        int paged = layoutState.isLayoutPage() ? 3 : 8;
        // These read the range last written to mScrollRange, which update() or a scroll query may
        // have refreshed.
        final float maxScroll = getMaxScroll();
        final float minScroll = getMinScroll();
        final float scroll = transformOptions.scroll;
        // ROTATION_270 reverses which scroll end shows the first tasks: the minimum shows them
        // here, the maximum elsewhere.
        if (layoutState.getDisplayRotation() == Surface.ROTATION_270) {
            if (scroll <= minScroll) {
                for (int i = 0; i < numStackTasks && i < paged; i++) {
                    result.get(i).visible = true;
                }
            } else if (scroll >= maxScroll) {
                for (int i = numStackTasks - 1; i >= 0 && i >= (numStackTasks - paged); i--) {
                    result.get(i).visible = true;
                }
            }
        } else {
            if (scroll >= maxScroll) {
                for (int i = 0; i < numStackTasks && i < paged; i++) {
                    result.get(i).visible = true;
                }
            } else if (scroll <= minScroll) {
                for (int i = numStackTasks - 1; i >= 0 && i >= (numStackTasks - paged); i--) {
                    result.get(i).visible = true;
                }
            }
        }
    }


}
