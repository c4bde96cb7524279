/*
 * Lays out recent-task cards in a grid of columns and converts between scroll offsets, task
 * positions, on-screen bounds and gesture state; each instance acts as either the top or the
 * bottom row, chosen by topRow. initialize stores a window rect per masked layout state, and
 * update indexes the stack's task ids and recomputes the shared scroll range, so both should run
 * before queries. Most geometry queries go through getTaskLayoutParams, which caches calculator
 * output per window rect and layout state. getTaskTransform is the core: bounds, visibility and
 * scroll lookups build on its translations, undoing the axis swap it applies in page layout.
 */
package com.vivo.recents.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;

import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.views.GestureTransform;
import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskViewTransform;

import java.util.ArrayList;

public class VirtualTaskStackLayoutAlgorithm implements ITaskStackLayoutAlgorithm {
    private static final boolean DEBUG = false;
    private static final String TAG = "VirtualTaskStackLayoutAlgorithm";
    private Context mContext;
    /**
     * True for the top-row instance; when false, bounds are pushed down by 0.437 of the window
     * height and the dismiss distance doubles.
     */
    private final boolean mTopRow;

    /**
     * Mask applied to the layout state to key mLayoutWindowRects; getTaskLayoutParams keys
     * calculators with a different mask, 104.
     */
    private static final int LAYOUT_KEY_MASK = 96;
    /**
     * Multiplies the gesture scroll in getTaskIndexForScroll before it is turned into a column.
     */
    public static final float VIRTUAL_TASK_SCALE = 0.54f;

    /**
     * Maps task id to its position in the stack, rebuilt by update. SparseIntArray.get returns 0
     * for an unknown id, so such ids resolve to position 0, not -1.
     */
    private SparseIntArray mTaskIndexMap = new SparseIntArray();
    /**
     * Set by update; when true, non-gesture layout centres the first column horizontally instead
     * of starting at edgeH.
     */
    private boolean mIsVirtualSystemSameOne;
    private int mNumStackTasks;
    /**
     * Fallback window rect when none was stored for the current masked state.
     */
    private Rect mDisplayRect;
    private ArrayMap<TaskLayoutKey, TaskLayoutParams> mTaskLayoutParamsMap = new ArrayMap<>();
    private SparseArray<ITaskLayoutParamsCalculator> mCachedCalculators = new SparseArray<>();
    private SparseArray<Rect> mLayoutWindowRects = new SparseArray<>();
    /**
     * Shared result object: update, getScrollForTaskIndex and getTaskIndexForScroll all rewrite
     * it, and update returns this same instance.
     */
    private ScrollRange mScrollRange;
    private ITaskLayoutParamsCalculator.Factory mCalculatorFactory;
    private Handler mHandler;

    public VirtualTaskStackLayoutAlgorithm(Context context, boolean topRow, TaskStackView taskStackView) {
        mContext = context;
        mTopRow = topRow;

        mDisplayRect = new Rect();
        mScrollRange = new ScrollRange();

        mCalculatorFactory = new VirtualTaskLayoutCalculatorFactory(context, taskStackView);

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Computes the scroll range for the given number of tasks.
     */
    private ScrollRange computeScrollRange(TaskLayoutState layoutState,
            int numTasks, ScrollRange scrollRange){
        // The grid needs ceil(n / rows) columns; negative counts become 0. Example: 5 tasks in 2
        // rows give 3 columns, and with width 300 and gap 20 the total is 940. The range end is
        // the overflow beyond the window minus edgeH converted to dp: window 800 and edgeH 30 give
        // diff -200, density 3 gives itemGap 10, so the end is 190.
        numTasks = Math.max(0, numTasks);
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        int colNum = (int) Math.ceil(numTasks * 1.0f / layoutParams.rows);
        int totalWidth = colNum * layoutParams.scaledTaskWidth + (colNum - 1) * layoutParams.colGap;
        int diff = layoutParams.rotationWindowWidth - totalWidth - (layoutParams.edgeH * 2);

        float density = mContext.getResources().getDisplayMetrics().density;
        float pxDp = layoutParams.edgeH / density;
        // edge converted from px to dp
        int itemGap = (int) pxDp;

        // Clamped at 0 so a grid that fits the window cannot scroll at all.
        int scrollRangeEnd = Math.max(0, -diff - itemGap);

        int endOffset = scrollRangeEnd;
        int startOffset = -scrollRangeEnd;

        boolean ltr = !layoutState.isRtl();
        // Horizontal layout and page layout at rotation 90 scroll towards negative values in LTR,
        // e.g. [-190, 0]; other page rotations scroll towards positive values, and RTL mirrors
        // each case.
        if(layoutState.isLayoutHorizontal()){
            scrollRange.min = ltr? startOffset: 0;
            scrollRange.max = ltr? 0: endOffset;
        }else{
            if(layoutState.getDisplayRotation() == Surface.ROTATION_90){
                scrollRange.min = ltr? startOffset: 0;
                scrollRange.max = ltr? 0: endOffset;
            }else{
                scrollRange.min = ltr? 0: startOffset;
                scrollRange.max = ltr? endOffset: 0;
            }
        }
        return scrollRange;
    }

    @Override
    public void initialize(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
        LogUtils.d(TAG, "initialize - layoutState: " + layoutState + ", windowRect: " + windowRect);
        // Sets the caller's rect's bottom to its height divided by 0.437; a 437-tall rect at top 0
        // gets bottom 1000.
        windowRect.bottom = (int)(windowRect.height() / 0.437f);
        // Outside multi-window, both branches yield a rect equal to displayRect, so the stretched
        // bottom is only stored in multi-window.
        if(!layoutState.isMultiWindow()){
            windowRect = windowRect.equals(displayRect) ? windowRect : displayRect;
        }

        mDisplayRect.set(displayRect);

        // One window rect per masked state, reused and overwritten on repeat calls; isInitialized
        // checks this entry.
        Rect layoutWindowRect = mLayoutWindowRects.get(
                layoutState.mask(LAYOUT_KEY_MASK));
        if(layoutWindowRect == null){
            layoutWindowRect = new Rect();
            mLayoutWindowRects.put(layoutState.mask(LAYOUT_KEY_MASK),
                    layoutWindowRect);
        }
        layoutWindowRect.set(windowRect);
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState layoutState, float translationPos){
        // Non-page layouts always report 0; page layouts get the value from computeTaskHeadRatio.
        if(!layoutState.isLayoutPage()){
            return 0f;
        }
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        float ratio = computeTaskHeadRatio(layoutState,
                translationPos,
                layoutParams.scaledTaskWidth,
                layoutParams.colGap,
                layoutParams.rotationTaskLayoutBounds);
        return ratio;
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState layoutState, TaskViewTransform transform) {
        // Picks the translation along the scroll axis: X for horizontal layout, Y otherwise.
        return getTaskHeadRatio(layoutState, layoutState.isLayoutHorizontal() ? transform.translationX : transform.translationY);
    }

    private float computeTaskHeadRatio(TaskLayoutState layoutState,
            float translationPos,
            float scaledTaskWidth,
            float colGap,
            Rect boundsRect){
        // Returns a fixed 0.05 whatever the arguments.
        return 0.05f;
    }

    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState layoutState, int index,
            TaskTransformOptions options, TaskViewTransform transform) {
        // Index -1 comes from getTaskIndex for a null task or key, and yields a reset transform.
        if(index == -1){
            transform.reset();
            return transform;
        }

        TaskLayoutParams layoutParams  = getTaskLayoutParams(layoutState);
        // Tasks fill a column top to bottom before the next column; with 2 rows, index 3 is column
        // 1, row 1.
        int col = index / layoutParams.rows;
        int row = index % layoutParams.rows;

        boolean isGesturing = options.isGesturing;

        float startX = 0;
        float startY = 0;
        float finalH;
        float finalW;
        int finalColGap;
        float finalRowGap;
        float gestureScale;

        // During a gesture, the full unscaled bounds are scaled by the gesture scale and the grid
        // is centred horizontally from y 0; otherwise the precomputed scaled sizes and edges are
        // used.
        if(isGesturing){
            gestureScale = options.gestureScale;
            finalW = layoutParams.rotationTaskLayoutBounds.width() * gestureScale;
            finalH = layoutParams.rotationTaskLayoutBounds.height() * gestureScale;
            finalColGap = ((int)(layoutParams.colGap * gestureScale));
            finalRowGap = layoutParams.rowGap * gestureScale;
            startX = (layoutParams.rotationWindowWidth - finalW)/2.0f;
            startY = 0.0f;
        }else{
            gestureScale = layoutParams.scale;
            finalW = layoutParams.scaledTaskWidth;
            finalH = layoutParams.scaledTaskHeight;
            finalColGap = layoutParams.colGap;
            finalRowGap = layoutParams.rowGap;
            startX = mIsVirtualSystemSameOne ? (layoutParams.rotationWindowWidth - finalW) / 2.0f : layoutParams.edgeH;
            startY = layoutParams.edgeTop;
        }
        // Card rect in grid space. Example: edgeH 30, width 300, gap 20, column 1 gives left 350,
        // right 650, centre 500.
        float left = startX + col * (finalW + finalColGap);
        float right = left + finalW;
        float top = startY + row * (finalH + finalRowGap);
        float bottom = top + finalH;
        Rect bounds = layoutParams.rotationTaskLayoutBounds;
        // Offsets are measured from the centre of the rotated layout bounds.
        final int pageX0 = bounds.centerX();
        final int pageY0 = bounds.centerY();

        boolean ltr = !layoutState.isRtl();
        boolean layoutPage = !layoutState.isLayoutHorizontal();
        int rotation = layoutState.getDisplayRotation();
        // Direction in which columns move for each layout, rotation and text direction. With the
        // example centre 500 and pageX0 400, horizontal LTR gives offsetX = -100 - scroll.
        int sign = 1;
        if(layoutPage){
            if(rotation == Surface.ROTATION_90){
                sign = ltr ? -1: 1;
            }else if(rotation == Surface.ROTATION_270){
                sign = ltr ? 1: -1;
            }else{
                sign = -1;
            }
        }else{
            sign = ltr ? -1: 1;
        }
        // Only page layout at rotation 90 flips the vertical offset.
        boolean isThirdFinger = false;
        if(layoutPage){
            if(rotation == Surface.ROTATION_90){
                isThirdFinger = true;
            }
        }
        int thirdSign = isThirdFinger ? -1 : 1;
        // Falls back to a copy of the display rect when initialize has not stored a rect for this
        // masked state.
        Rect activityWindowRect = mLayoutWindowRects.get(
                layoutState.mask(LAYOUT_KEY_MASK));
        if(activityWindowRect == null){
            activityWindowRect = new Rect(mDisplayRect);
        }
        float offsetX = sign * ((left + right) / 2.0f - pageX0) - options.scroll;
        float offsetY = 0;
        // A gesture supplies its own vertical offset; otherwise the row centre is shifted by 0.46
        // of the head height and a window-height fraction that depends on orientation and which
        // row this instance is.
        if(isGesturing){
            offsetY = options.verticalOffset;
        }else{
            if(layoutState.isActivityPortrait()){
                offsetY = thirdSign * ((
                        mTopRow? (top + bottom) / 2.0f - pageY0 + layoutParams.taskHeadHeight * 0.45999998f + activityWindowRect.height() * 0.040f:
                            (top + bottom) / 2.0f - pageY0 + layoutParams.taskHeadHeight * 0.45999998f + activityWindowRect.height() * 0.0275f
                        ));
            }else{
                offsetY = thirdSign * ((
                        mTopRow? (top + bottom) / 2.0f - pageY0 + layoutParams.taskHeadHeight * 0.45999998f - activityWindowRect.height() * 0.0805f:
                            (top + bottom) / 2.0f - pageY0 + layoutParams.taskHeadHeight * 0.45999998f - activityWindowRect.height() * 0.105f
                        ));
            }
        }

        transform.alpha = 1.0f;
        transform.visible = true;
        // A NaN or infinite scale becomes 1.
        transform.scale = getSafeScale(gestureScale);
        // Page layout rotates the card by rotation times 90 degrees and swaps the axes, so the
        // scroll offset lands in translationY.
        if(layoutPage){
            transform.rotation = layoutState.getDisplayRotation() * 90;
            transform.translationX = Math.round(offsetY);
            transform.translationY = Math.round(offsetX);
        }else{
            transform.rotation = 0;
            transform.translationX = Math.round(offsetX);
            transform.translationY = Math.round(offsetY);
        }
        transform.translationZ = 0;
        transform.headAlpha = isGesturing ? 0 : 1.0f;
        if(isGesturing){
            transform.headTransformRatio = 0.0f;
        }else{
            // Uses offsetX before the axis swap, although computeTaskHeadRatio ignores it.
            transform.headTransformRatio = computeTaskHeadRatio(layoutState,
                    offsetX,
                    finalW,
                    finalColGap,
                    layoutParams.rotationTaskLayoutBounds);
        }
        transform.cornerProgress = options.cornerProgress;
        return transform;
    }

    @Override public TaskViewTransform getTaskTransform(TaskLayoutState layoutState, Task task,
            TaskTransformOptions options, TaskViewTransform transform) {
        return getTaskTransform(layoutState, getTaskIndex(task), options, transform);
    }

    @Override
    public RectF getTaskBoundsInRecentsByTaskId(
            TaskLayoutState layoutState,
            int taskId,
            TaskTransformOptions options,
            RectF outRect){
        // An unknown id resolves to position 0 rather than -1.
        return getTaskBoundsInRecents(layoutState,
                mTaskIndexMap.get(taskId),
                options,
                outRect);
    }

    @Override public RectF getTaskBoundsInRecents(TaskLayoutState layoutState, Task task,
            TaskTransformOptions options, RectF outRect) {
        return getTaskBoundsInRecents(layoutState, getTaskIndex(task), options, outRect);
    }

    private int getTaskIndex(Task task){
        // Returns -1 for a null task or key; an unknown id still gives 0.
        if(task != null && task.key != null){
            return mTaskIndexMap.get(task.key.id);
        }
        return -1;
    }

    private static float getSafeScale(float scale) {
        // Rejects NaN and both infinities; any finite value passes unchanged.
        if (scale > Float.MAX_VALUE || scale == Float.POSITIVE_INFINITY
                || scale < -Float.MAX_VALUE || scale == Float.NEGATIVE_INFINITY
                || Float.isNaN(scale)) {
            return 1.0f;
        } else {
            return scale;
        }
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState layoutState,
            int taskIndex, TaskTransformOptions options, RectF outRect) {
        TaskLayoutParams layoutParams  = getTaskLayoutParams(layoutState);

        // Starts from the rotated layout bounds, scaled about their centre; a single task outside
        // page layout uses oneScale.
        outRect.set(layoutParams.rotationTaskLayoutBounds);

        float scale = !layoutState.isLayoutPage() && mNumStackTasks == 1
                ? layoutParams.oneScale
                : layoutParams.scale;

        scaleRectAboutCenter(outRect, scale);

        // Drops the top by the scaled head height, so the rect covers only the content below the
        // head.
        outRect.top += layoutParams.taskHeadHeight * scale;

        // Allocates a new transform on each call.
        TaskViewTransform transform = new TaskViewTransform();
        getTaskTransform(layoutState, taskIndex, options, transform);

        float offsetX = 0;
        float offsetY = 0;

        // Undoes the axis swap from getTaskTransform. Rotation 270 maps (tx, ty) to (-ty, tx);
        // other page rotations map it to (ty, -tx).
        if(layoutState.isLayoutHorizontal()){
            offsetX = transform.translationX;
            offsetY = transform.translationY;
        }else{
            if(layoutState.getDisplayRotation() == Surface.ROTATION_270){
                offsetX = -transform.translationY;
                offsetY = transform.translationX;
            }else{
                offsetX = transform.translationY;
                offsetY = -transform.translationX;
            }
        }
        outRect.offset(offsetX, offsetY);

        Rect activityWindowRect = mLayoutWindowRects.get(
                layoutState.mask(LAYOUT_KEY_MASK));
        if(activityWindowRect == null){
            activityWindowRect = new Rect(mDisplayRect);
        }

        // The bottom-row instance sits 0.437 of the window height lower.
        if(!mTopRow){
            outRect.offset(0, activityWindowRect.height() * 0.437f);
        }

        return outRect;
    }

    @Override
    public float getTaskDismissDistance(TaskLayoutState layoutState, Task task){
        int taskIndex = this.getTaskIndex(task);
        // A null task or key gives 0; an unknown id still resolves to position 0 and gets the full
        // distance.
        if(taskIndex == -1){
            return 0;
        }
        Rect activityWindowRect = mLayoutWindowRects.get(
                layoutState.mask(LAYOUT_KEY_MASK));
        if(activityWindowRect == null){
            activityWindowRect = new Rect(mDisplayRect);
        }
        // The top row needs 0.437 of the window height; the bottom row needs twice that.
        return mTopRow ?
                activityWindowRect.height() * 0.437f :
                activityWindowRect.height() * 0.437f * 2;
    }

    @Override
    public GestureTransform getGestureTransform(TaskLayoutState layoutState,
            GestureTransformOptions options,
            GestureTransform outTransform) {
        // Logs and forces page layout when called in any other mode, which changes the caller's
        // state.
        if(!layoutState.isLayoutPage()){
            LogUtils.e(TAG, "wrong state layout mode must be page!");
            layoutState.setLayoutPage(true);
        }
        int taskId = options.currentTaskId;
        RectF currentTaskTransformRect = options.currentTaskBounds;

        int currentTaskIndex = taskId == -1 ? -1 : mTaskIndexMap.get(taskId);

        boolean layoutPage = !layoutState.isLayoutHorizontal();
        int rotation = layoutState.getDisplayRotation();
        boolean ltr = !layoutState.isRtl();

        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        Rect bounds = layoutParams.rotationTaskLayoutBounds;
        int headHeight = layoutParams.taskHeadHeight;

        // Scale is the gesture rect against the content part of the bounds. Example: bounds height
        // 2000, head 100, rect height 950 gives 0.5 in page layout.
        int normaizedTaskWidth = bounds.width();
        int normaizedTaskHeight = bounds.height() - headHeight;
        float targetScale;

        if(layoutPage){
            targetScale = 1.0f * currentTaskTransformRect.height() / normaizedTaskHeight;
        }else{
            targetScale = 1.0f * currentTaskTransformRect.width() / normaizedTaskWidth;
        }
        // The flag picks the scroll direction: page layout at rotation 270 in LTR, page layout at
        // rotation 90 in RTL, and horizontal RTL use +1; every other case uses -1.
        boolean isThirdFinger = false;
        if(layoutPage){
            if(rotation == Surface.ROTATION_90){
                isThirdFinger = ltr ? false: true;
            }else if(rotation == Surface.ROTATION_270){
                isThirdFinger = ltr ? true: false;
            }
        }else{
            isThirdFinger = ltr ? false: true;
        }

        int sign = isThirdFinger ? 1 : -1;
        int forth = layoutPage && rotation == Surface.ROTATION_270? -1 : 1;
        int thirdSign = layoutPage && rotation == Surface.ROTATION_90 ? -1 : 1;
        // Scroll spans position-many scaled widths plus truncated scaled gaps. Example: position
        // 2, scale 0.5, width 1000, gap 30 gives 2 * 500 + 2 * 15 = 1030, then -1030 with sign -1.
        float scroll = currentTaskIndex  * targetScale * normaizedTaskWidth +
                currentTaskIndex * ((int)(layoutParams.colGap * targetScale));
        scroll *= sign;
        // Adds the gap between the bounds centre and the gesture rect centre; rotation 270 in page
        // layout reverses it.
        scroll += (bounds.centerX() - currentTaskTransformRect.centerX()) * forth;
        outTransform.scroll = scroll;
        // Vertical offset of the gesture rect's content centre from the bounds centre, negated for
        // page layout at rotation 90.
        float verticalOffset = currentTaskTransformRect.centerY() - headHeight * targetScale * 0.5f
                - bounds.centerY();

        outTransform.scale = getSafeScale(targetScale);
        outTransform.verticalOffset = verticalOffset * thirdSign;
        return outTransform;
    }

    @Override public float getScrollForTaskIndex(TaskLayoutState layoutState, int taskIndex) {
        // Stacks of up to two tasks never scroll.
        if (mNumStackTasks <= 1) {
            return 0;
        }
        if (mNumStackTasks <= 2) {
            return 0;
        }
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        if (taskIndex == -1) {
            LogUtils.d(TAG, "getScrollForTaskIndex - special icon");
            // Position -1 scrolls to -edgeH, the band that getTaskIndexForScroll reports back as
            // -1.
            return -layoutParams.edgeH;
        } else {
            final int indexCol = taskIndex / layoutParams.rows;
            if (indexCol == 0) {
                return 0;
            }
            final float w = layoutParams.scaledTaskWidth;
            final float gap = layoutParams.colGap;
            final float edge = layoutParams.edgeH;
            // Also rewrites the shared mScrollRange.
            ScrollRange scrollRange = computeScrollRange(layoutState,
                    mNumStackTasks, mScrollRange);

            // The ternary binds after the ||, so horizontal layout or rotation 90 keeps the text
            // direction and other page rotations invert it; sign is -1 when the result is LTR.
            boolean ltr = layoutState.isLayoutHorizontal() ||
                    layoutState.getDisplayRotation() == Surface.ROTATION_90? !layoutState.isRtl() :
                    layoutState.isRtl();
            int sign = ltr ? -1 : 1;
            float scroll = 0;
            if(layoutState.isLayoutPage()) {
                scroll = indexCol * (w + gap) * sign;
            }
            else {
                // Outside page layout the offset includes the edge. Example: column 2, width 300,
                // gap 20, edge 30 gives 30 + 600 + 20 = 650, so -650 in LTR, which is then clamped
                // to a range such as [-190, 0], giving -190.
                scroll = (edge + indexCol * w + (indexCol - 1) * gap) * sign;
            }
            scroll = Math.round(
                    Math.max(scrollRange.min,
                            Math.min(scroll, scrollRange.max)));
            return scroll;
        }
    }

    @Override
    public ScrollRange update(TaskLayoutState layoutState, TaskStack stack, boolean mIsVirtualSystemSameOne) {
        // The map is rebuilt from scratch each time; a duplicate id keeps its last position.
        mTaskIndexMap.clear();
        int taskCount = stack.getTaskCount();
        // The parameter shadows the field, hence the explicit this.
        this.mIsVirtualSystemSameOne = mIsVirtualSystemSameOne;
        if (taskCount == 0) {
            // An empty stack gets a [0, 0] range without asking the calculator for params.
            ScrollRange scrollRange = mScrollRange;
            scrollRange.min = scrollRange.max = 0;
            mNumStackTasks = 0;
        } else {
            mNumStackTasks = taskCount;
            ArrayList<Task> tasks = stack.getTasks();
            for (int i = 0; i < taskCount; i++) {
                Task task = tasks.get(i);
                mTaskIndexMap.put(task.key.id, i);
            }

            // Update the scroll range
            computeScrollRange(layoutState, mNumStackTasks, mScrollRange);
        }
        // Returns the shared object, which later calls may change.
        return mScrollRange;
    }

    /**
     * Scales a rect about its centroid.
     */
    private static void scaleRectAboutCenter(RectF r, float scale) {
        float width = r.width();
        float shrink = 1.0f - scale;
        // Insets each side by half the lost size, truncated to int. Width 1000 at scale 0.6 loses
        // 200 per side; a scale above 1 gives a negative inset and grows the rect.
        r.inset((int) (width * shrink * 0.5f), (int) (r.height() * shrink * 0.5f));
    }

    @Override
    public void getVisibleTaskTransforms(TaskLayoutState layoutState,
            TaskTransformOptions options, ArrayList<TaskViewTransform> outTransforms) {
        int taskNum = mNumStackTasks;

        // Each index up to taskNum is then read with get, so outTransforms must hold that many
        // entries after this call.
        RecentsUtils.matchTaskListSize(taskNum, outTransforms);


        TaskViewTransform transform;
        boolean horizontalLayout = layoutState.isLayoutHorizontal();

        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        for(int i=0; i< taskNum; i++){
            transform = getTaskTransform(layoutState, i, options, outTransforms.get(i));
            // Cards more than three column pitches from the origin along the scroll axis are
            // marked invisible; in page layout translationY holds that axis.
            float visibleThreshhold = (layoutParams.scaledTaskWidth + layoutParams.colGap) * 3;
            float offset = horizontalLayout ? transform.translationX : transform.translationY;
            transform.visible = Math.abs(offset ) < visibleThreshhold;
        }
    }

    @Override
    public boolean isInitialized(TaskLayoutState layoutState) {
        // True once initialize has stored a window rect for this masked state.
        return mLayoutWindowRects.get(layoutState.mask(LAYOUT_KEY_MASK)) != null;
    }

    @Override public int getTaskIndexForScroll(TaskLayoutState layoutState, TaskTransformOptions options) {
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        boolean isGesturing = options.isGesturing;
        float scroll;
        float gestureScale;
        // Gesture scroll is multiplied by VIRTUAL_TASK_SCALE and divided by the gesture scale;
        // otherwise scroll is clamped to the range, which is recomputed here.
        if (isGesturing) {
            scroll = options.scroll * VIRTUAL_TASK_SCALE;
            gestureScale = options.gestureScale;
        } else {
            ScrollRange scrollRange = computeScrollRange(layoutState, mNumStackTasks, mScrollRange);

            scroll = Math.max(scrollRange.min, Math.min(options.scroll, scrollRange.max));

            gestureScale = 1;
        }

        // Example: scroll -190, width 300, gap 20 gives round(190 / 320) = 1 column.
        int rawIndex = Math.round(Math.abs(scroll)/ ((layoutParams.scaledTaskWidth
                + layoutParams.colGap) * gestureScale));

        // Gestures coming from the launcher step one column back. The result is clamped to between
        // 0 and the last column.
        int colIndex = Math.max(0,
                Math.min(isGesturing && options.fromLauncher ? rawIndex - 1 : rawIndex,
                        (int)Math.ceil(mNumStackTasks * 1.0f / layoutParams.rows) - 1));

        // When not gesturing, a scroll in [-edgeH, 0) with more than two tasks maps to -1,
        // matching getScrollForTaskIndex(-1).
        if(!isGesturing && mNumStackTasks > 2
                && scroll < 0
                && scroll >= -layoutParams.edgeH){
            LogUtils.d(TAG, "getTaskIndexForScroll - special icon");
            return -1;
        }

        // Returns the first position of the column; column 1 with 2 rows gives 2.
        int ret = colIndex * layoutParams.rows;
        return ret;
    }

    @Override
    public float getScrollForTask(TaskLayoutState layoutState, Task t) {
        // Reads t.key directly, so a null task or key throws here.
        return getScrollForTaskIndex(layoutState, mTaskIndexMap.get(t.key.id));
    }

    @Override
    public float getScrollForTaskForTaskId(TaskLayoutState layoutState, int taskId) {
        return getScrollForTaskIndex(layoutState, mTaskIndexMap.get(taskId));
    }

    @Override
    public float getMinScroll() {
        // Reflects the last computeScrollRange call, made by update, getScrollForTaskIndex or
        // getTaskIndexForScroll.
        return mScrollRange.min;
    }

    @Override
    public float getMaxScroll() {
        return mScrollRange.max;
    }

    @Override
    public TaskViewTransform getTaskTransformByTaskId(TaskLayoutState layoutState, int taskId,
            TaskTransformOptions options, TaskViewTransform outTransform) {
        return getTaskTransform(layoutState, mTaskIndexMap.get(taskId), options, outTransform);
    }

    @Override
    public Rect getTaskLayoutBounds(TaskLayoutState layoutState) {
        // Returns the unrotated bounds object held in the cached params.
        return getTaskLayoutParams(layoutState).taskLayoutBounds;
    }

    @Override
    public float getDistanceBetweenTask(TaskLayoutState layoutState) {
        layoutState.isLayoutPage();
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        // Pitch between adjacent columns.
        return (layoutParams.colGap + layoutParams.scaledTaskWidth);
    }

    @Override
    public boolean getIsVirtualSystemBottomRow() {
        return !mTopRow;
    }

    @Override
    public TaskLayoutParams getTaskLayoutParams(TaskLayoutState layoutState){
        // Params are keyed by the current window rect together with the layout state, so a new
        // window size triggers a new calculation.
        Rect activityWindowRect = mLayoutWindowRects.get(
                layoutState.mask(LAYOUT_KEY_MASK));
        if(activityWindowRect == null){
            activityWindowRect = new Rect(mDisplayRect);
        }
        TaskLayoutKey layoutKey = TaskLayoutKey.obtain(activityWindowRect, layoutState);

        TaskLayoutParams layoutParams = mTaskLayoutParamsMap.get(layoutKey);
        if(layoutParams == null){
            // Calculators are shared across window sizes and keyed by a different mask, 104.
            ITaskLayoutParamsCalculator calculator =
                    mCachedCalculators.get(layoutState.mask(104));
            if(calculator == null){
                calculator = mCalculatorFactory.create(layoutState);
                if(calculator != null){
                    mCachedCalculators.put(layoutState.mask(104),
                            calculator);
                }
            }
            if(calculator != null){
                layoutParams = calculator.calculate(layoutState, mDisplayRect, activityWindowRect);
                // Stored under a new key built from the looked-up key rather than the instance
                // obtain returned.
                mTaskLayoutParamsMap.put(new TaskLayoutKey(layoutKey), layoutParams);
            }else{
                // A layout state the factory cannot serve is fatal.
                throw new IllegalStateException("no calculator for layoutState: " + layoutState);
            }
        }
        return layoutParams;
    }

    @Override
    public void clearCachedWindowSize(){
        // Only window rects are dropped; cached params and calculators stay, keyed by their old
        // rects.
        mLayoutWindowRects.clear();
    }

}
