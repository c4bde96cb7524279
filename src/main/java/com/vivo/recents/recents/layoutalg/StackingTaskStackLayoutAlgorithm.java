/*
 * Lays out the recents task list as a stack in which a scroll value selects a fractional origin
 * task, and each task near it takes one of six relative slots, from one slot in front of the
 * origin (-1) to four behind it (4). getStackedTaskMetaDatas builds per-slot widths, edge offsets,
 * scales, alphas, dims and elevations once per layout state and caches them.
 * getOriginTaskIndexForScroll turns a scroll into an origin, and getTaskTransform blends each task
 * between its slot and the slot in front using the origin's fractional part, then adds press, drag
 * and menu effects on top. update must run before the scroll, index and transform queries, because
 * it sets mNumStackTasks and the id-to-index map they read. While a gesture is in progress,
 * transforms, visible transforms and scroll-to-index queries go to the parent class instead.
 */
package com.vivo.recents.recents.layoutalg;

import android.content.Context;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Surface;

import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.views.GestureTransform;
import com.vivo.recents.views.TaskViewTransform;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 堆栈布局算法
 */
public class StackingTaskStackLayoutAlgorithm extends TaskStackLayoutAlgorithm {
    /**
     * The exposed ratios are chosen by orientation and multiply the scaled task width in
     * getStackedTaskMetaDatas; the product is the total stacking length that the slot peek widths
     * are cut from.
     */
    public static final float STACKED_TASK_SCALE_LAYOUT_HORIZONTAL = 0.683f;
    public static final float STACKED_CENTER_TASK_EXPOSED_RATIO_LAYOUT_HORIZONTAL = 0.7845f;
    public static final float STACKED_TASK_SCALE_LAYOUT_VERTICAL = 0.6f;
    public static final float STACKED_CENTER_TASK_EXPOSED_RATIO_LAYOUT_VERTICAL = 0.775f;
    private static final String TAG = "StackingTaskStackLayoutAlgorithm";
    private static final boolean DEBUG = false;
    /**
     * Per-slot scale step: slot i gets this factor raised to the power i, so slot -1 is about
     * 1.016, slot 0 is 1 and slot 3 about 0.953. Slot 4 reuses the slot-3 power.
     */
    public static final float TASK_SCALE_FACTOR = 0.984f;
    public static final float SPECIAL_STACKED_CENTER_TASK_EXPOSED_RATIO_LAYOUT_HORIZONTAL = 0.581f;
    /**
     * Horizontal head-label threshold: the origin task's label stays fully opaque until the
     * fractional progress passes 0.7, then fades linearly to 0 at progress 1.
     */
    public static final float STACKED_ORIGIN_TASK_ALPHA_TRANSFORM_RADIO_DEFAULT = 0.7f;
    /**
     * The per-slot tables have six entries read at slot + 1, so entry 0 is slot -1 and entry 5 is
     * slot 4. Dim is 0.1 at slot 1, 0.2 at slot 2, 0.1 at slot 3, and 0 at the other slots.
     */
    private static final float[] DIM_ALPHAS = {0f, 0f, 0.1f, 0.2f, 0.1f, 0};
    /**
     * Head alpha drops to 0.6 at slot 2 and to 0 from slot 3 on. Task alpha stays 1 through slot
     * 2, is 0.4 at slot 3 and 0 at slot 4, so a task fades in as it moves from slot 4 to slot 3.
     */
    private static final float[] HEAD_ALPHA = {1.0f, 1.0f, 1.0f, 0.6f, 0f, 0f};
    private static final float[] TASK_ALPHA = {1.0f, 1.0f, 1.0f, 1.0f, 0.4f, 0f};
    /**
     * These become the transform's elevation and elevationColorAlpha; slots 3 and 4 get none.
     */
    private static final float[] EVALUATION = {90, 30, 10, 5, 0f, 0f};
    private static final float[] EVALUATION_COLOR_ALPHA = {1.0f, 0.2f, 0.1f, 0.1f, 0f, 0f};
    /**
     * Gap in dp. As a negative peekHeight it pulls every horizontal slot's edge distance back, and
     * it is also added to the menu push-out distance.
     */
    public static final int STACKED_LAYOUT_HORIZONTAL_AVOID_GAP = 10;

    /**
     * GEOMETRIC_RATIO is the divisor between neighbouring slot peek widths. It is also used as the
     * translationZ step and as the multiplier on the slot-0 edge distance in the scroll bounds.
     */
    private static final int GEOMETRIC_RATIO = 3;
    /**
     * Relative slot bounds around the origin task: -1 is the one slot in front and 4 the last slot
     * behind. They are also the key range of the metadata SparseArray.
     */
    private static final int RELATIVE_MIN = -1;
    private static final int RELATIVE_MAX = 4;


    /**
     * Slot tables cached per layout state by getCachedStackedTaskMetaData; each table is keyed by
     * relative slot -1 to 4.
     */
    private HashMap<TaskLayoutState, SparseArray<StackedTaskMetaData>> mStackedTaskMetaDataMap = new HashMap<>();

    public StackingTaskStackLayoutAlgorithm(Context context, ITaskLayoutParamsCalculator.Factory calculatorFactory) {
        super(context, calculatorFactory);
    }

    private float computeTaskHeadLabelAlphaRadio(TaskLayoutState state, int index, float originTaskScroll, int originTaskIndex) {
        // Head-label alpha factor for one task, from its index, the origin index and the origin's
        // fractional progress. In vertical layouts the origin and the task in front of it stay
        // fully shown while the task behind fades in with progress. In horizontal layouts the
        // origin fades out past the 0.7 threshold while the task behind fades in. Every other
        // index gets 0 unless an edge rule below applies.
        float stackedTaskAlphaRadio = 1.0f;
        boolean isVertical = !state.isLayoutHorizontal();
        if (isVertical) {
            //竖屏时左右两个任务都显示
            if (index == originTaskIndex || index == originTaskIndex - 1) {
                stackedTaskAlphaRadio = 1f;
            } else if (index == originTaskIndex + 1) {
                stackedTaskAlphaRadio = originTaskScroll;
            } else {
                stackedTaskAlphaRadio = 0f;
            }
        } else {
            //横屏时右边任务显示
            if (index == originTaskIndex) {
                if (originTaskScroll > STACKED_ORIGIN_TASK_ALPHA_TRANSFORM_RADIO_DEFAULT) {
                    // Example: progress 0.85 gives 1 - 0.15 / 0.3 = 0.5, and progress 1 gives 0.
                    stackedTaskAlphaRadio = 1f - (originTaskScroll - STACKED_ORIGIN_TASK_ALPHA_TRANSFORM_RADIO_DEFAULT)
                            / (1f - STACKED_ORIGIN_TASK_ALPHA_TRANSFORM_RADIO_DEFAULT);
                } else {
                    stackedTaskAlphaRadio = 1f;
                }

            } else if (index == originTaskIndex + 1) {
                stackedTaskAlphaRadio = originTaskScroll;
            } else {
                stackedTaskAlphaRadio = 0f;
            }
        }
        // 只有在原点位置特殊处理，其他位置按 stackedTaskAlphaRadio 处理
        if (originTaskIndex < 0) {
            if (index == 0) {
                stackedTaskAlphaRadio = 1f;
            }
        }
        if (originTaskIndex >= mNumStackTasks - 2) {
            if (index == mNumStackTasks - 2) {
                stackedTaskAlphaRadio = 1f;
            }
        }

        return stackedTaskAlphaRadio;
    }


    /***
     * 多任务原点导致的顶部任务信息不同
     * 首先在边界位置都是1，
     * 横屏时原点以上是任务2，以下是任务1，原点左右两边显示，如上滑时当前任务，过渡幅度开始越来越小，最后消失，任务1越来越大，最后变为顶部任务，由于顶部位置的两个特殊
     * 状态，因此只使用在原点到任务1的区间段
     */
    private float convertProgress(TaskLayoutState state, OriginIndex originIndex) {
        // Returns the origin's fractional progress, stretched at the two ends of the stack. For
        // origins from 0 to count - 3 it is simply raw minus floor. At origin -1 (or count - 2),
        // the scroll range stops part way through that step. The progress is therefore divided by
        // the fraction reached at the scroll for task 0 (or the last task) and capped at 1, so the
        // end state reads as a full step. Example: if task 0's scroll gives raw -0.18, orgProgress
        // is 0.82, and a current raw of -0.59 has progress 0.41, which becomes 0.5.
        float originRawIndex = originIndex.rawOriginIndex;
        int originIntIndex = originIndex.originIndex;
        float progress = originRawIndex - originIntIndex;
        // Origins below -1 or above count - 2 fail this test and also miss both checks below, so
        // they keep the unstretched progress.
        if (originIntIndex > RELATIVE_MIN && originIntIndex < mNumStackTasks - 2) {
            return progress;
        }
        float convertedProgress = progress;
        if (originIntIndex == RELATIVE_MIN) {
            OriginIndex orgOriginIndex = getOriginTaskIndexForScroll(
                    state, getScrollForTaskIndex(state, 0));
            float orgProgress = orgOriginIndex.rawOriginIndex - orgOriginIndex.originIndex;
            // A zero fraction means the end scroll falls exactly on a whole index; the division is
            // skipped and the raw progress is kept.
            if (orgProgress != 0) {
                convertedProgress = Math.min(1, progress / orgProgress);
            }
        }
        if (originIndex.originIndex == mNumStackTasks - 2) {
            OriginIndex orgOriginIndex = getOriginTaskIndexForScroll(
                    state, getScrollForTaskIndex(state, mNumStackTasks - 1));
            float orgProgress = orgOriginIndex.rawOriginIndex - orgOriginIndex.originIndex;
            if (orgProgress != 0) {
                convertedProgress = Math.min(1, progress / orgProgress);
            }
        }
        return convertedProgress;
    }

    private SparseArray<StackedTaskMetaData> getCachedStackedTaskMetaData(TaskLayoutState state) {
        // Builds the slot table lazily for this state. A null result, for a state that is not yet
        // initialized, is not stored, so the build is retried on the next call. A built table is
        // reused for the same key on later calls and is not recomputed from newer layout params.
        SparseArray<StackedTaskMetaData> stackedTaskMetaDataArray = mStackedTaskMetaDataMap.get(state);
        if (stackedTaskMetaDataArray == null) {
            stackedTaskMetaDataArray = getStackedTaskMetaDatas(state);
            if (stackedTaskMetaDataArray != null) {
                mStackedTaskMetaDataMap.put(state, stackedTaskMetaDataArray);
            }
        }
        return stackedTaskMetaDataArray;
    }

    private boolean isInRange(int index, int originIndex) {
        // True for the six indices that map to slots -1 to 4, that is origin - 1 through origin +
        // 4. getTaskTransform relies on it to know that index minus origin is a valid metadata
        // key.
        return index >= originIndex - 1 && index <= originIndex + RELATIVE_MAX;
    }

    private boolean isInVisibleRange(int index, int originIndex) {
        // Window used during a drag-up, one task wider in front (origin - 2). When the origin is
        // -1 the back end also grows by one, so tasks -3 through 4 qualify; otherwise it is origin
        // - 2 through origin + 4.
        if (originIndex == RELATIVE_MIN) {
            return index >= originIndex - 1 - 1 &&
                    index <= originIndex + RELATIVE_MAX + 1;
        } else {
            return index >= originIndex - 1 - 1 &&
                    index <= originIndex + RELATIVE_MAX;
        }
    }

    private static float getSafeScale(float value) {
        // Falls back to 1 for NaN or either infinity, so the press-scale product never leaves a
        // non-finite scale; any finite value passes through unchanged.
        if (value > Float.MAX_VALUE
                || value == Float.POSITIVE_INFINITY
                || value < -Float.MAX_VALUE
                || value == Float.NEGATIVE_INFINITY
                || Float.isNaN(value)) {
            return 1f;
        } else {
            return value;
        }
    }

    private SparseArray<StackedTaskMetaData> getStackedTaskMetaDatas(TaskLayoutState state) {
        // Builds the per-slot table. Slots 0 to 3 get a peek width of totalDiffWidth / 3^i. A
        // slot's screenEdgeDistance is peekHeight plus the sum of the unrounded peek widths of the
        // slots behind it up to slot 3, written in closed form as a geometric series. So, up to
        // rounding, a slot's distance plus its own peek width equals the distance of the slot in
        // front, and a task that advances one full progress step lands where the slot in front
        // sat.
        if (!isInitialized(state)) {
            LogUtils.i(TAG, "layoutState is not init");
            return null;
        }
        TaskLayoutParams params = getTaskLayoutParams(state);
        LogUtils.e(TAG, "getStackedTaskMetaDatas,params = " + params);
        SparseArray<StackedTaskMetaData> stackedTaskMetaDataSparseArray = new SparseArray<>();
        //横屏模式下
        int peekHeight = 0;
        // Horizontal stacks pull every edge distance back by the 10 dp gap; vertical stacks push
        // it out by 13 dp.
        if (state.isLayoutHorizontal()) {
            peekHeight = -RecentsUtils.dpToPx(mContext, STACKED_LAYOUT_HORIZONTAL_AVOID_GAP);
        } else {
            peekHeight = RecentsUtils.dpToPx(mContext, 13);
        }
        float firstFocusTaskWidth = params.scaledTaskWidth;

        double totalDiffWidth = firstFocusTaskWidth *
                (state.isLayoutHorizontal() ? STACKED_CENTER_TASK_EXPOSED_RATIO_LAYOUT_HORIZONTAL :
                        STACKED_CENTER_TASK_EXPOSED_RATIO_LAYOUT_VERTICAL);
        // totalDiffWidth / 27 is the slot-3 peek width before rounding and the unit of the
        // closed-form edge sums below.
        float remainingDiffWidth = (float) (totalDiffWidth /
                Math.pow(GEOMETRIC_RATIO, GEOMETRIC_RATIO));

        StackedTaskMetaData taskMetaData = null;
        // Example, horizontal with scaledTaskWidth 1000: totalDiffWidth is 784.5 and
        // remainingDiffWidth about 29.06. Peek widths come out as 1177, 785, 262, 87, 29 and 0 for
        // slots -1 to 4, and the edge sums are about 1162.2, 377.7, 116.2, 29.1, 0 and 0 before
        // peekHeight is added.
        for (int i = RELATIVE_MIN; i <= RELATIVE_MAX; i++) {
            taskMetaData = new StackedTaskMetaData();
            // The last slot has no peek width and takes the slot-3 scale. Its sum reduces to 0
            // because 3^0 is 1, so it rests at slot 3's edge distance, just behind it.
            if (i == RELATIVE_MAX) {
                double sumEdgeWidth = 0;
                taskMetaData.peekWidth = 0;
                taskMetaData.taskScale = 1 * (float) Math.pow(TASK_SCALE_FACTOR,
                        GEOMETRIC_RATIO);
                sumEdgeWidth = remainingDiffWidth *
                        (1 - Math.pow(GEOMETRIC_RATIO, RELATIVE_MAX - i)) /
                        (RELATIVE_MIN - 1);
                taskMetaData.screenEdgeDistance = (float) (peekHeight + sumEdgeWidth);
            } else {
                double sumEdgeWidth = 0;
                float peekWidth = Math.round(totalDiffWidth / Math.pow(GEOMETRIC_RATIO, i));
                if (i == RELATIVE_MIN) {
                    // Slot -1's rounded width is halved. Tasks parked in front of the window are
                    // placed at slot -1's distance plus this width.
                    peekWidth = peekWidth * 0.5f;
                }
                taskMetaData.peekWidth = peekWidth;
                taskMetaData.taskScale = 1 * (float) Math.pow(TASK_SCALE_FACTOR, i);
                // RELATIVE_MIN - 1 is -2, so this is remaining * (3^(3 - i) - 1) / 2, the
                // geometric sum of the peek widths of slots i + 1 through 3.
                sumEdgeWidth = remainingDiffWidth *
                        (1 - Math.pow(GEOMETRIC_RATIO, RELATIVE_MAX + RELATIVE_MIN - i)) /
                        (RELATIVE_MIN - 1);
                taskMetaData.screenEdgeDistance = (float) (peekHeight + sumEdgeWidth);
            }
            // The tables are indexed at i + 1 because slots start at -1.
            taskMetaData.dimAlpha = DIM_ALPHAS[i + 1];
            taskMetaData.headAlpha = HEAD_ALPHA[i + 1];
            taskMetaData.taskAlpha = TASK_ALPHA[i + 1];
            taskMetaData.evaluation = EVALUATION[i + 1];
            taskMetaData.evaluationColorAlpha = EVALUATION_COLOR_ALPHA[i + 1];
            stackedTaskMetaDataSparseArray.put(i, taskMetaData);
            LogUtils.e(TAG, "getStackedTaskMetaDatas,relative index = " + i + ",taskMetaData=" + taskMetaData);
        }
        return stackedTaskMetaDataSparseArray;
    }

    /***
     * 计算边界范围
     */
    private ScrollRange computeScrollRange(
            TaskLayoutState state, int numStackTasks, ScrollRange scrollRangeOut) {
        // Bounds the scroll so the origin can run from -1, with task 0 at rest, up to about count
        // - 2. The short end, 3 * (slot-0 edge distance - edgeH), is where task 0 rests. The long
        // end is the total peek length of count - 1 steps minus that amount, clamped so it keeps
        // its sign. Which end is negative depends on RTL and, in vertical layouts, on whether the
        // rotation is 90; this matches the sign in getOriginTaskIndexForScroll.
        TaskLayoutParams params = super.getTaskLayoutParams(state);
        // 获取 index 0 对应的 task 的 screenEdgeDistance
        SparseArray<StackedTaskMetaData> stackedTaskMetaDataArray =
                getCachedStackedTaskMetaData(state);
        if (stackedTaskMetaDataArray == null || stackedTaskMetaDataArray.size() == 0) {
            scrollRangeOut.min = 0;
            scrollRangeOut.max = 0;
            return scrollRangeOut;
        }
        // Truncated to int before being tripled, so the short end is always a multiple of 3.
        int screenEdgeDistance = (int)
                (stackedTaskMetaDataArray.get(0).screenEdgeDistance - params.edgeH);

        float totalHeight = stackedTaskMetaDataArray.get(0).peekWidth * (numStackTasks - 1);
        // Example: peek 785, five tasks, slot-0 edge 347.7 and edgeH 300 give screenEdgeDistance
        // 47, a short end of 141 and a long end of (int)(3140 - 141) = 2999, so a horizontal LTR
        // range is [-2999, 141].
        int maxScrollValue =  (int)(totalHeight - GEOMETRIC_RATIO * screenEdgeDistance);
        int minScrollValue = -maxScrollValue;
        maxScrollValue = Math.max(0, maxScrollValue);
        minScrollValue = Math.min(0, minScrollValue);
        boolean isRtl = state.isRtl();
        boolean isVertical = !state.isLayoutHorizontal();
        if (numStackTasks > 1) {
            if (!isVertical) {
                if (isRtl) {
                    scrollRangeOut.min = -GEOMETRIC_RATIO * screenEdgeDistance;
                    scrollRangeOut.max = maxScrollValue;
                } else {
                    scrollRangeOut.min = minScrollValue;
                    scrollRangeOut.max = GEOMETRIC_RATIO * screenEdgeDistance;
                }
            } else {

                if (state.getDisplayRotation() == Surface.ROTATION_90) {
                    if (isRtl) {
                        scrollRangeOut.min = -GEOMETRIC_RATIO * screenEdgeDistance;
                        scrollRangeOut.max = maxScrollValue;
                    } else {
                        scrollRangeOut.min = minScrollValue;
                        scrollRangeOut.max = GEOMETRIC_RATIO * screenEdgeDistance;
                    }
                } else {
                    if (isRtl) {
                        scrollRangeOut.min = minScrollValue;
                        scrollRangeOut.max = GEOMETRIC_RATIO * screenEdgeDistance;
                    } else {
                        scrollRangeOut.min = -GEOMETRIC_RATIO * screenEdgeDistance;
                        scrollRangeOut.max = maxScrollValue;
                    }
                }

            }
        } else {
            // With one task, or none, min equals max, pinning the scroll at the short end with the
            // same sign the multi-task branches give that end.
            if (isVertical) {
                if (state.getDisplayRotation() == Surface.ROTATION_90) {
                    scrollRangeOut.max = isRtl ?
                            -GEOMETRIC_RATIO * screenEdgeDistance : GEOMETRIC_RATIO * screenEdgeDistance;
                } else {
                    scrollRangeOut.max = isRtl ?
                            GEOMETRIC_RATIO * screenEdgeDistance : -GEOMETRIC_RATIO * screenEdgeDistance;
                }
            } else {
                scrollRangeOut.max = isRtl ?
                        -GEOMETRIC_RATIO * screenEdgeDistance : GEOMETRIC_RATIO * screenEdgeDistance;
            }
            scrollRangeOut.min = scrollRangeOut.max;
        }

        return scrollRangeOut;
    }


    public OriginIndex getOriginTaskIndexForScroll(
            TaskLayoutState state, TaskTransformOptions transformOptions) {
        // Only the scroll is read from the options.
        return getOriginTaskIndexForScroll(state, transformOptions.scroll);
    }

    /***
     * 获取在栈中的位置
     */
    private OriginIndex getOriginTaskIndexForScroll(TaskLayoutState state, float scroll) {
        // Converts a scroll into a fractional origin: raw = sign * scroll / slot-0 peek width, and
        // origin = floor(raw) capped at the task count. The sign makes scrolling toward the long
        // end of the range raise the index, and it matches getScrollForTaskIndex, so task k's
        // scroll maps back to raw k. Example, horizontal LTR with peek 785: scroll -1177.5 gives
        // raw 1.5 and origin 1, while scroll 141 gives raw about -0.18 and origin -1.
        boolean isRtl = state.isRtl();
        boolean isLayoutHorizontal = state.isLayoutHorizontal();
        int proportion = 1;
        int dplayRotation = state.getDisplayRotation();
        if (isLayoutHorizontal) {
            proportion = isRtl ? 1 : -1;
        } else {
            proportion = dplayRotation ==  Surface.ROTATION_90 ?
                    (isRtl? 1 : -1) : (isRtl ? -1 : 1);
        }
        OriginIndex index = new OriginIndex();
        SparseArray<StackedTaskMetaData> stackedTaskMetaData = getCachedStackedTaskMetaData(state);
        //因为任务列表可能为空，因为先拿到动态的变量
        if (stackedTaskMetaData == null || stackedTaskMetaData.size() == 0) {
            // Without a table the origin is 0 with no progress, so callers see a settled first
            // task.
            index.originIndex = 0;
            index.rawOriginIndex = 0;
        } else {
            index.rawOriginIndex = proportion * scroll / stackedTaskMetaData.get(0).peekWidth;
            index.originIndex = (int) Math.floor(index.rawOriginIndex);
            // Only the upper side is capped, so a scroll past the short end gives an origin below
            // -1.
            index.originIndex = Math.min(index.originIndex, mNumStackTasks);
        }
        return index;
    }

    private ScrollRange computeScrollRange(TaskLayoutState state, int numStackTasks) {
        // Returns a fresh range object and leaves the shared mScrollRange untouched.
        return computeScrollRange(state, numStackTasks, new ScrollRange());
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState state, int taskIndex, TaskTransformOptions transformOptions, RectF taskBoundsOut) {
        // Derives on-screen bounds from the transform. The rotated layout bounds are scaled about
        // their centre by the transform scale, the top edge is moved down past the scaled head
        // height, and the rect is offset by the transform's translation mapped onto screen axes.
        TaskLayoutParams params = getTaskLayoutParams(state);
        taskBoundsOut.set(params.rotationTaskLayoutBounds);
        TaskViewTransform transform = getTaskTransform(state, taskIndex, transformOptions, new TaskViewTransform());
        scaleRectAboutCenter(taskBoundsOut, transform.scale);
        taskBoundsOut.top += params.taskHeadHeight * transform.scale;
        float translateX;
        float translateY;
        if (state.isLayoutHorizontal()) {
            translateX = transform.translationX;
            translateY = transform.translationY;
        } else {
            // Vertical layouts keep the stacking offset in translationY and the head offset in
            // translationX, so the two are swapped onto screen X and Y, with one of them negated
            // depending on whether the rotation is 270.
            if (state.getDisplayRotation() == Surface.ROTATION_270) {
                translateX = -transform.translationY;
                translateY = transform.translationX;
            } else {
                translateX = transform.translationY;
                translateY = -transform.translationX;
            }
        }
        taskBoundsOut.offset(translateX, translateY);
        return taskBoundsOut;
    }

    /**
     * 因为是一个堆栈的效果，我们计算出当前panloffserX计算出当前任务后再返回当前任务panloffserX的差值
     **/
    @Override
    public int getTaskIndexForScroll(TaskLayoutState state, TaskTransformOptions transformOptions) {
        //如果正在跟随，需要再次刷新
        if (transformOptions.isGesturing) {
            return super.getTaskIndexForScroll(state, transformOptions);
        }
        // This writes the bounds into the shared mScrollRange, the same object update returns. The
        // clamped scroll is divided by the slot-0 peek width and rounded to the nearest task; the
        // absolute value makes either scroll sign count up from 0. Example: scroll -1177.5 with
        // peek 785 gives 1.5, rounded to 2. The result is capped at the task count.
        ScrollRange scrollRange = computeScrollRange(state, mNumStackTasks, mScrollRange);
        float scroll = Math.max(scrollRange.min, Math.min(transformOptions.scroll, scrollRange.max));
        SparseArray<StackedTaskMetaData> stackedTaskMetaData = getCachedStackedTaskMetaData(state);
        if (stackedTaskMetaData == null || stackedTaskMetaData.size() == 0) {
            return 0;
        } else {
            return Math.max(0, Math.min(Math.round(Math.abs(scroll) / stackedTaskMetaData.get(0).peekWidth),
                    mNumStackTasks));
        }
    }

    @Override
    public void getVisibleTaskTransforms(TaskLayoutState state, TaskTransformOptions transformOptions, ArrayList<TaskViewTransform> taskTransformOut) {
        //如果正在跟随，需要再次刷新
        if (transformOptions.isGesturing) {
            super.getVisibleTaskTransforms(state, transformOptions, taskTransformOut);
            return;
        }
        // Fills one transform per task, then keeps visible only the six tasks in the slot window,
        // plus the wider drag-up window while a drag-up has progressed. This overwrites the
        // visible = true that getTaskTransform sets.
        int NT = mNumStackTasks;
        RecentsUtils.matchTaskListSize(NT, taskTransformOut);
        OriginIndex origin = getOriginTaskIndexForScroll(state, transformOptions);
        for (int i = 0; i < NT; i++) {
            TaskViewTransform transform = getTaskTransform(state, i,
                    transformOptions, taskTransformOut.get(i));
            TaskDragOptions dragOptions = transformOptions.mTaskDragOptions;
            boolean isDragUp = (dragOptions != null) && dragOptions.dragTaskUp
                    && dragOptions.dragMoveProgress > 0.0f;
            if (isInRange(i, origin.originIndex) || (isDragUp && isInVisibleRange(i, origin.originIndex))) {
                transform.visible = true;
            } else {
                transform.visible = false;
            }
        }
        // 修复当从多任务列表滚动到边界时，有可能此时屏幕中显示5个任务（上一轮滚动过程导致的），因此勉强处理下
        ScrollRange range = computeScrollRange(state, taskTransformOut.size());
        float maxEndScroll = range.max;
        float maxStartScroll = range.min;
        float curScroll = transformOptions.scroll;
        if (state.getDisplayRotation() == Surface.ROTATION_270) {
            if (curScroll <= maxStartScroll) {
                //如果已经到了右边，则只显示右边
                for (int i = 0; i < taskTransformOut.size() && i < 3; i++) {
                    taskTransformOut.get(i).visible = true;
                }
            } else if (curScroll >= maxEndScroll) {
                for (int i = taskTransformOut.size() - 1; i >= 0 && i >= taskTransformOut.size() - 3; i--) {
                    taskTransformOut.get(i).visible = true;
                }
            }
        } else {
            if (curScroll >= maxEndScroll) {
                //如果已经到了右边，则只显示右边
                for (int i = 0; i < taskTransformOut.size() && i < 3; i++) {
                    taskTransformOut.get(i).visible = true;
                }
            } else if (curScroll <= maxStartScroll) {
                for (int i = taskTransformOut.size() - 1; i >= 0 && i >= taskTransformOut.size() - 3; i--) {
                    taskTransformOut.get(i).visible = true;
                }
            }
        }

    }

    /***
     *
     * 当前正在操作的是第几个任务，由此可以意识到我们的xy坐标决定的是当前操作的任务位置，
     * ，可以通过一个标志位，来指定需要预先计算的任务位置。
     */
    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState state,
                                              int taskIndex,
                                              TaskTransformOptions transformOptions,
                                              TaskViewTransform taskTransformOut) {
        // Builds one task's transform in stages: slot placement from the origin and its progress,
        // conversion into view translations for the orientation, the press scale, the drag offsets
        // and blends, and the menu push-out. Index -1 gives a reset transform.
        if (taskIndex == -1) {
            taskTransformOut.reset();
            return taskTransformOut;
        }
        //如果正在跟随，需要再次刷新
        if (transformOptions.isGesturing) {
            return super.getTaskTransform(state, taskIndex, transformOptions, taskTransformOut);
        }
        OriginIndex originIndex = getOriginTaskIndexForScroll(state, transformOptions);
        boolean isRtl = state.isRtl();
        boolean isVertical = !state.isLayoutHorizontal();
        int displayRotation = state.getDisplayRotation();
        //scrollX往左（需要往左边移动）为负
        //toTranslationX Y为确定位置的任务需要偏移的距离
        float toTranslationX = 0;
        float toTranslationY = 0;
        //用来提升层次
        float toTranslationZ = 0;
        final TaskLayoutParams params = getTaskLayoutParams(state);
        SparseArray<StackedTaskMetaData> stackedTaskMetaDataArray =
                getCachedStackedTaskMetaData(state);
        if (stackedTaskMetaDataArray == null || stackedTaskMetaDataArray.size() == 0) {
            LogUtils.e(TAG, "stackedTaskMetaData is null");
            taskTransformOut.reset();
            return taskTransformOut;
        }
        taskTransformOut.visible = true;
        taskTransformOut.headTransformRatio = 0;
        //设置其他状态
        // 设置z的偏移
        StackedTaskMetaData currentTaskStackedInfo;
        // Inside the window the task blends from its own slot toward the slot in front by the
        // stretched progress. A task already at slot -1 has no slot in front, so it blends with
        // itself and keeps its own values.
        if (isInRange(taskIndex, originIndex.originIndex)) {
            currentTaskStackedInfo = stackedTaskMetaDataArray.get(taskIndex - originIndex.originIndex);
            StackedTaskMetaData frontTaskStackedInfo = taskIndex - 1 - originIndex.originIndex < RELATIVE_MIN ?
                    currentTaskStackedInfo : stackedTaskMetaDataArray.get(taskIndex - 1 - originIndex.originIndex);

            if(LogUtils.IS_QUICKSTEP_LOG_CTRL_OPEN) {
                LogUtils.i(TAG, "getTaskTransform,frontTaskMetaData = " + frontTaskStackedInfo + ",taskMetaData = " + currentTaskStackedInfo);
            }
            // Position uses this raw fractional progress, while alpha, scale, dim and elevation
            // use the stretched one. At the stack ends, appearance therefore finishes its step at
            // the scroll limit while position has moved only the fraction reached.
            float totalProgress = originIndex.rawOriginIndex - originIndex.originIndex;

            float changeProgress = convertProgress(state, originIndex);
            float currentSelectedProcess = changeProgress;
            //过度动画的结束状态判断，最后一个发过度 需要判断越界情况
            boolean isOverScrollRgn = (transformOptions.scroll > getMaxScroll() || transformOptions.scroll < getMinScroll());
            taskTransformOut.alpha = currentTaskStackedInfo.taskAlpha + (frontTaskStackedInfo.taskAlpha - currentTaskStackedInfo.taskAlpha) * currentSelectedProcess;
            taskTransformOut.headAlpha = currentTaskStackedInfo.headAlpha + (frontTaskStackedInfo.headAlpha - currentTaskStackedInfo.headAlpha) * currentSelectedProcess;
            taskTransformOut.stackLabelAlphaTransformRadio = computeTaskHeadLabelAlphaRadio(state, taskIndex, currentSelectedProcess, originIndex.originIndex);
            taskTransformOut.scale = params.scale * (currentTaskStackedInfo.taskScale +
                    (frontTaskStackedInfo.taskScale - currentTaskStackedInfo.taskScale) * currentSelectedProcess);
            //当前焦点任务为第一个任务时，并且处于滚动边界时，这时需要将gap消除
            if (isOverScrollRgn) {
                // Past the scroll limits, dim, z order and elevation stop blending and come from
                // one fixed slot per task, so they hold steady while over-scrolling.
                StackedTaskMetaData stackMetaData = stackedTaskMetaDataArray.get(0);
                //四中可能，属于滚动到边界
                int left = originIndex.originIndex < 0 ? Math.min(RELATIVE_MAX,
                        Math.max(taskIndex, RELATIVE_MIN)) :
                        originIndex.originIndex >= (mNumStackTasks - 2) ? Math.min(RELATIVE_MAX,
                                Math.max(taskIndex - (mNumStackTasks - 1), RELATIVE_MIN)) : 0;
                // The fixed slot is the task's distance from the stuck end, clamped to -1 to 4. At
                // the front (origin below 0) it is the task index itself; at the back it is index
                // - (count - 1). Example: with six tasks past the back limit, task 3 uses slot -1
                // and task 5 slot 0. Over-scroll with a mid-stack origin uses slot 0.
                stackMetaData = stackedTaskMetaDataArray.get(left);
                taskTransformOut.dimAlpha = stackMetaData.dimAlpha;
                // Z drops by 3 per slot behind the front: slot -1 gets 3, slot 0 gets 0 and slot 4
                // gets -12, so nearer tasks draw above further ones.
                toTranslationZ = Math.max(-GEOMETRIC_RATIO * 4,
                        Math.min(GEOMETRIC_RATIO, -left * GEOMETRIC_RATIO));
                //左边就是第一个的临界状态，process为1，因此不再理睬
                if (originIndex.originIndex < 0 && taskIndex == 0) {
                    taskTransformOut.headAlpha = 1f;
                }
                taskTransformOut.elevation = stackMetaData.evaluation;
                taskTransformOut.elevationColorAlpha = stackMetaData.evaluationColorAlpha;
            } else {
                //在中间状态
                taskTransformOut.dimAlpha = currentTaskStackedInfo.dimAlpha + (frontTaskStackedInfo.dimAlpha - currentTaskStackedInfo.dimAlpha) * currentSelectedProcess;
                // Z is 3 for each place the task is ahead of the origin, plus 3 times the
                // progress, clamped to -12 to 3. Example: origin 1, task 2, progress 0.5 gives 1.5
                // - 3 = -1.5, while task 0 at the same progress would get 4.5, clamped to 3.
                toTranslationZ = Math.max(-GEOMETRIC_RATIO * 4,
                        Math.min(GEOMETRIC_RATIO, GEOMETRIC_RATIO * currentSelectedProcess
                        + (originIndex.originIndex - taskIndex) * GEOMETRIC_RATIO));
                taskTransformOut.elevation = currentTaskStackedInfo.evaluation + (frontTaskStackedInfo.evaluation - currentTaskStackedInfo.evaluation) * currentSelectedProcess;
                taskTransformOut.elevationColorAlpha = currentTaskStackedInfo.evaluationColorAlpha + (frontTaskStackedInfo.evaluationColorAlpha - currentTaskStackedInfo.evaluationColorAlpha) * currentSelectedProcess;
            }
            // Scaling about the centre moves each side by half the width change, and this term
            // shifts the translation by that amount; width 1000 at scale 0.95 gives -25. The
            // translation itself is the slot's edge distance advanced by its peek width times the
            // raw progress, measured from edgeH.
            float topOffset = (params.rotationTaskLayoutBounds.width() / 2) * (taskTransformOut.scale - 1f);
            float translationTmp = currentTaskStackedInfo.screenEdgeDistance
                    + currentTaskStackedInfo.peekWidth * totalProgress
                    - params.edgeH + topOffset;
            toTranslationX = translationTmp;
            toTranslationY = translationTmp;
        } else if (taskIndex < originIndex.originIndex - 1) {
            //后面的任务，缩小并且alpha为0
            StackedTaskMetaData second = stackedTaskMetaDataArray.get(RELATIVE_MIN);
            // Tasks more than one in front of the origin are parked invisibly at slot -1's scale,
            // at slot -1's distance plus its peek width, and at the top z value of 3.
            taskTransformOut.alpha = 0;
            //缩小到和
            taskTransformOut.scale = second.taskScale * params.scale;
            //往左偏移为负
            float translationTmp = second.screenEdgeDistance
                    + second.peekWidth - params.edgeH + ((params.rotationTaskLayoutBounds.width() / 2)
                    * (taskTransformOut.scale - 1f));
            toTranslationX = toTranslationY = translationTmp;
            taskTransformOut.headAlpha = 0;
            taskTransformOut.stackLabelAlphaTransformRadio = 0;
            taskTransformOut.dimAlpha = second.dimAlpha;
            //提升层级
            toTranslationZ = GEOMETRIC_RATIO;
            taskTransformOut.elevation = second.evaluation;
            taskTransformOut.elevationColorAlpha = second.evaluationColorAlpha;
        } else {
            // Tasks more than four behind the origin are parked invisibly at slot 4's distance and
            // scale, at the lowest z value of -12.
            StackedTaskMetaData fifth = stackedTaskMetaDataArray.get(RELATIVE_MAX);
            //缩小到和
            taskTransformOut.scale = fifth.taskScale * params.scale;
            float translationTmp = fifth.screenEdgeDistance
                    - params.edgeH + ((params.rotationTaskLayoutBounds.width() / 2)
                    * (taskTransformOut.scale - 1f));
            toTranslationX = toTranslationY = translationTmp;
            taskTransformOut.alpha = 0;
            taskTransformOut.headAlpha = 0;
            taskTransformOut.stackLabelAlphaTransformRadio = 0;
            //处于第五个位置常态
            taskTransformOut.dimAlpha = fifth.dimAlpha;
            //降低层级
            toTranslationZ = 4 * -GEOMETRIC_RATIO;
            taskTransformOut.elevation = fifth.evaluation;
            taskTransformOut.elevationColorAlpha = fifth.evaluationColorAlpha;
        }
        // 沿堆叠方向的偏移符号
        int direction = (displayRotation == Surface.ROTATION_270 ? !isRtl : isRtl) ? -1 : 1;
        //顶部任务信息缩放
        float topTranslation = (1 - taskTransformOut.scale) * params.taskHeadHeight / 2 *
                (isVertical && (state.getDisplayRotation() == Surface.ROTATION_90) ? -1 : 1);
        taskTransformOut.translationZ = toTranslationZ;
        // The cross-axis offset is (1 - scale) * head height / 2, negated for vertical layouts at
        // rotation 90; scale 0.9 with a 100 px head gives 5. Vertical layouts stack along
        // translationY and rotate the view by the rotation constant times 90 degrees, while
        // horizontal layouts stack along translationX.
        if (isVertical) {
            taskTransformOut.rotation = state.getDisplayRotation() * 90;
            taskTransformOut.translationX = Math.round(topTranslation);
            taskTransformOut.translationY = Math.round(toTranslationY * direction);
        } else {
            taskTransformOut.rotation = 0;
            taskTransformOut.translationY = Math.round(topTranslation);
            taskTransformOut.translationX = Math.round(toTranslationX * direction);
        }

        // translationOffset starts at 0 and is added to the stacking axis only inside the drag
        // block, so it has no effect without drag options.
        taskTransformOut.translationOffset = 0f;
        TaskPressOptions taskPressOptions = transformOptions.mTaskPressOptions;
        float scale = taskTransformOut.scale;
        if (taskPressOptions != null &&
                taskPressOptions.pressTaskIndex != -1 &&
                taskPressOptions.pressTaskIndex == taskIndex
                ) {
            // The pressed task's scale factor runs linearly from 1 at progress 0 to
            // scalePressRadio at progress 1; 0.95 at progress 0.5 gives 0.975.
            float deltaScaleLimitRatio =
                    ((taskPressOptions.scalePressRadio - 1.0f) *
                            taskPressOptions.pressTaskProgress + 1.0f);
            scale = getSafeScale(scale);
            scale = getSafeScale(scale * deltaScaleLimitRatio);
            taskTransformOut.scale = scale;
        }
        taskTransformOut.taskPress = taskPressOptions != null &&
                (taskPressOptions.pressTaskIndex != -1 &&
                        taskPressOptions.pressTaskIndex == taskIndex);

        TaskDragOptions taskDragOptions = transformOptions.mTaskDragOptions;
        if (taskDragOptions != null) {
            // The dragged task moves across the stacking axis by progress * distance. When the
            // drag is not upward, its head also fades out as dragTaskHeadProcess goes to 1.
            if (taskDragOptions.dragTaskIndex != -1 &&
                    taskDragOptions.dragTaskIndex == taskIndex) {
                float offset = taskTransformOut.translationY;
                if (isVertical) {
                    taskTransformOut.translationX += taskDragOptions.dragTaskProgress *
                            taskDragOptions.distance;
                } else {
                    taskTransformOut.translationY = offset + taskDragOptions.dragTaskProgress *
                            taskDragOptions.distance;
                }
                if (!taskDragOptions.dragTaskUp) {
                    taskTransformOut.headAlpha =
                            Math.max(1.0f - taskDragOptions.dragTaskHeadProcess, 0.0f);
                }
            }
            //拖拽动画处理
            if (taskIndex > taskDragOptions.dragTaskIndex) {
                // Tasks behind the dragged one close the gap. During a drag-up with a non-zero
                // leftOffset, each slides toward its predecessor's position by dragMoveProgress
                // and blends its scale, alpha, dim, head alpha and elevation toward it.
                if (taskDragOptions.dragTaskUp) {
                    if (taskDragOptions.leftOffset != 0) {
                        // The neighbour's transform comes from a recursive call with a new options
                        // object whose only field set here is the scroll, so this call's drag,
                        // press and menu options are not passed on.
                        TaskViewTransform viewTransform = new TaskViewTransform();
                        TaskTransformOptions transformOptions1 = new TaskTransformOptions();
                        transformOptions1.scroll = transformOptions.scroll;
                        getTaskTransform(state, taskIndex - 1, transformOptions1, viewTransform);
                        float translationUpTask;
                        float translationItself;
                        if (isVertical) {
                            translationUpTask = viewTransform.translationY;
                            translationItself = taskTransformOut.translationY;
                        } else {
                            translationUpTask = viewTransform.translationX;
                            translationItself = taskTransformOut.translationX;
                        }
                        float val = (translationUpTask - translationItself) *
                                taskDragOptions.dragMoveProgress;
                        taskTransformOut.translationOffset = val;
                        // indexUp is the task that enters the window from behind: origin + 4, or 4
                        // when the origin is -1, which is just past isInRange. That task blends by
                        // newLeftTaskProcess instead of the drag progress.
                        int indexUp = originIndex.originIndex;
                        if (indexUp == RELATIVE_MIN) {
                            indexUp += GEOMETRIC_RATIO + 2;
                        } else {
                            indexUp += GEOMETRIC_RATIO + 1;
                        }
                        float process = Math.min(taskDragOptions.dragMoveProgress, 1.0f);
                        if (isInRange(taskIndex, originIndex.originIndex) && taskIndex != indexUp) {
                            taskTransformOut.scale = taskTransformOut.scale +
                                    (viewTransform.scale - taskTransformOut.scale) * process;
                            taskTransformOut.alpha = taskTransformOut.alpha +
                                    (viewTransform.alpha - taskTransformOut.alpha) * process;
                            // When the dragged task is the origin task (task 0 if the origin is
                            // -1), the task right behind it gains label alpha as it takes the
                            // origin's place.
                            boolean taskLabelAlphaOrgTask = (taskIndex == taskDragOptions.dragTaskIndex + 1) &&
                                    (taskDragOptions.dragTaskIndex ==
                                            (originIndex.originIndex == RELATIVE_MIN ? 0 : originIndex.originIndex));
                            if (taskLabelAlphaOrgTask) {
                                taskTransformOut.stackLabelAlphaTransformRadio += process;
                            }
                            taskTransformOut.dimAlpha =
                                    taskTransformOut.dimAlpha +
                                            (viewTransform.dimAlpha -
                                                    taskTransformOut.dimAlpha) * process;
                            taskTransformOut.headAlpha =
                                    taskTransformOut.headAlpha +
                                            (viewTransform.headAlpha -
                                                    taskTransformOut.headAlpha) * process;
                            taskTransformOut.elevation = taskTransformOut.elevation +
                                    (viewTransform.elevation -
                                            taskTransformOut.elevation) * process;
                            taskTransformOut.elevationColorAlpha = taskTransformOut.elevationColorAlpha +
                                    (viewTransform.elevationColorAlpha - taskTransformOut.elevationColorAlpha) * process;
                        } else {
                            if (taskIndex == indexUp) {
                                taskTransformOut.scale =
                                        taskTransformOut.scale + ((viewTransform.scale -
                                                taskTransformOut.scale) *
                                                taskDragOptions.newLeftTaskProcess);
                                taskTransformOut.alpha =
                                        taskTransformOut.alpha +
                                                (viewTransform.alpha - taskTransformOut.alpha) *
                                                        taskDragOptions.newLeftTaskProcess;
                                taskTransformOut.dimAlpha = taskTransformOut.dimAlpha +
                                        (viewTransform.dimAlpha - taskTransformOut.dimAlpha) *
                                                taskDragOptions.newLeftTaskProcess;
                                taskTransformOut.headAlpha = taskTransformOut.headAlpha +
                                        (viewTransform.headAlpha - taskTransformOut.headAlpha) *
                                                taskDragOptions.newLeftTaskProcess;
                                taskTransformOut.elevation = taskTransformOut.elevation +
                                        (viewTransform.elevation - taskTransformOut.elevation) *
                                                taskDragOptions.newLeftTaskProcess;
                                taskTransformOut.elevationColorAlpha = taskTransformOut.elevationColorAlpha +
                                        (viewTransform.elevationColorAlpha - taskTransformOut.elevationColorAlpha) *
                                                taskDragOptions.newLeftTaskProcess;
                            }
                        }
                    }

                } else {
                    // Without a drag-up, the offset is leftOffset divided by the distance from the
                    // origin, so nearer tasks move more. The guard keeps dragTaskIndex at or above
                    // the origin, and since taskIndex is greater than dragTaskIndex, the gap is at
                    // least 1.
                    int gap = taskIndex - originIndex.originIndex;
                    if (taskDragOptions.dragTaskIndex >= originIndex.originIndex) {
                        taskTransformOut.translationOffset = (taskDragOptions.leftOffset / gap)
                                * taskDragOptions.dragMoveProgress;
                    }
                }
            }
            if (taskIndex < taskDragOptions.dragTaskIndex) {
                // Tasks in front of the dragged one mirror this and slide toward their successor
                // by rightOffset. Outside the window they are fully shown only if their successor
                // is in the window; otherwise they are hidden.
                if (taskDragOptions.dragTaskUp) {
                    if (taskDragOptions.rightOffset != 0) {
                        TaskViewTransform viewTransform = new TaskViewTransform();
                        TaskTransformOptions transformOptions1 = new TaskTransformOptions();
                        transformOptions1.scroll = transformOptions.scroll;
                        getTaskTransform(state, taskIndex + 1, transformOptions1, viewTransform);
                        float translationUpTask;
                        float translationItself;
                        if (isVertical) {
                            translationUpTask = viewTransform.translationY;
                            translationItself = taskTransformOut.translationY;
                        } else {
                            translationUpTask = viewTransform.translationX;
                            translationItself = taskTransformOut.translationX;
                        }
                        taskTransformOut.translationOffset =
                                (translationUpTask - translationItself) *
                                        taskDragOptions.dragMoveProgress;
                        if (isInRange(taskIndex, originIndex.originIndex)) {
                            float process = Math.min(taskDragOptions.dragMoveProgress, 1.0f);
                            taskTransformOut.scale = taskTransformOut.scale +
                                    (viewTransform.scale - taskTransformOut.scale) * process;
                            taskTransformOut.alpha = taskTransformOut.alpha +
                                    (viewTransform.alpha - taskTransformOut.alpha) * process;
                            taskTransformOut.dimAlpha =
                                    taskTransformOut.dimAlpha +
                                            (viewTransform.dimAlpha -
                                                    taskTransformOut.dimAlpha) * process;
                            taskTransformOut.headAlpha =
                                    taskTransformOut.headAlpha +
                                            (viewTransform.headAlpha -
                                                    taskTransformOut.headAlpha) * process;
                            taskTransformOut.elevation = taskTransformOut.elevation +
                                    (viewTransform.elevation -
                                            taskTransformOut.elevation) * process;
                            taskTransformOut.elevationColorAlpha = taskTransformOut.elevationColorAlpha +
                                    (viewTransform.elevationColorAlpha -
                                            taskTransformOut.elevationColorAlpha) * process;
                        } else {
                            taskTransformOut.headAlpha = isInRange(taskIndex + 1, originIndex.originIndex) ? 1f : 0f;
                            float minValueAlpha = isInRange(taskIndex + 1, originIndex.originIndex) ? 1.f : 0f;
                            taskTransformOut.alpha = minValueAlpha;
                        }
                    }
                } else {
                    // Without a drag-up, in-window tasks in front shift by rightOffset times their
                    // distance from the dragged task, so tasks further away move more.
                    if (isInRange(taskIndex, originIndex.originIndex)) {
                        taskTransformOut.translationOffset =
                                (taskDragOptions.rightOffset * (taskDragOptions.dragTaskIndex -
                                        taskIndex)) * taskDragOptions.dragMoveProgress;
                    }
                }
            }
            // The accumulated offset is applied along the stacking axis.
            if (isVertical) {
                taskTransformOut.translationY += taskTransformOut.translationOffset;
            } else {
                taskTransformOut.translationX += taskTransformOut.translationOffset;
            }
        }

        TaskMenuOpenOptions mTaskMenuOpenOptions =
                transformOptions.mTaskMenuOpenOptions;
        if (mTaskMenuOpenOptions != null) {
            // When a task's menu opens in a horizontal layout, the task in front of it is pushed
            // aside by a fraction of the task width plus the 10 dp gap, mirrored for RTL. The
            // larger fraction is used when the operator task is the last one. Numerically, 0.2155
            // is 1 - 0.7845 and 0.41900003 is 1 - 0.581 in float.
            if (taskIndex == mTaskMenuOpenOptions.operatorTaskIndex - 1 && !isVertical) {
                float pushOutDistance = 0f;
                if (mTaskMenuOpenOptions.operatorTaskIndex == mNumStackTasks - 1) {
                    pushOutDistance = params.scaledTaskWidth * 0.41900003f
                            + RecentsUtils.dpToPx(mContext, STACKED_LAYOUT_HORIZONTAL_AVOID_GAP);
                } else {
                    pushOutDistance = params.scaledTaskWidth * 0.2155f
                            + RecentsUtils.dpToPx(mContext, STACKED_LAYOUT_HORIZONTAL_AVOID_GAP);
                }
                // Opening scales the push by progress and closing by 1 - progress; closing at
                // progress 0.25 keeps 75% of the push.
                float offset = (mTaskMenuOpenOptions.openTaskMenu) ? mTaskMenuOpenOptions.openOrCloseProgress :
                        (1 - mTaskMenuOpenOptions.openOrCloseProgress);
                taskTransformOut.translationX += (isRtl ? -1 : 1) * pushOutDistance * offset;
            }
        }
        // Corner progress and abandonScale are copied through unchanged from the options.
        taskTransformOut.cornerProgress = transformOptions.cornerProgress;
        taskTransformOut.abandonScale = transformOptions.abandonScale;
        if (LogUtils.IS_QUICKSTEP_LOG_CTRL_OPEN) {
            LogUtils.e(TAG, "getTaskTransform,index = " + taskIndex + "transform = " + taskTransformOut
                    + "options = " + transformOptions);
        }
        return taskTransformOut;
    }

    @Override
    public RectF getTaskBoundsInRecentsByTaskId(TaskLayoutState state, int taskId, TaskTransformOptions transformOptions, RectF taskBoundsOut) {
        // Task ids resolve through mTaskIndexMap, which update fills; both members of a pair task
        // map to the pair's own index.
        return getTaskBoundsInRecents(state, mTaskIndexMap.get(taskId), transformOptions, taskBoundsOut);
    }

    @Override
    public TaskViewTransform getTaskTransformByTaskId(TaskLayoutState state, int taskId, TaskTransformOptions transformOptions, TaskViewTransform taskTransformOut) {
        return getTaskTransform(state, mTaskIndexMap.get(taskId), transformOptions, taskTransformOut);
    }

    /**
     * 通过 getTaskDismissDistance 可以计算出，关闭时需要平移的距离。
     */
    @Override
    public float getTaskDismissDistance(TaskLayoutState state, Task taskInfo) {
        // The dismiss distance is the bottom of the layout bounds scaled by slot -1's scale, plus
        // the head offset for that scale and 3. Once the index is found, the result is the same
        // for every task in the state.
        int index = getTaskIndex(taskInfo);
        if (index == -1) {
            return 0;
        }
        SparseArray<StackedTaskMetaData> stackedTaskMetaDataSparseArray =
                getCachedStackedTaskMetaData(state);
        float taskScale = stackedTaskMetaDataSparseArray.get(RELATIVE_MIN).taskScale;
        final TaskLayoutParams params = getTaskLayoutParams(state);
        boolean isVertical = !state.isLayoutHorizontal();
        int displayRotation = state.getDisplayRotation();
        RectF rect = new RectF();
        rect.set(params.rotationTaskLayoutBounds);
        scaleRectAboutCenter(rect, taskScale);
        float topOffset = (1 - taskScale) * params.taskHeadHeight / 2 *
                (isVertical && (displayRotation == Surface.ROTATION_90) ? -1 : 1);
        return rect.bottom + topOffset + GEOMETRIC_RATIO + 0;
    }

    @Override
    public float getOverScroll(TaskLayoutState state, boolean mag) {
        // Returns the over-scroll allowance at the end (mag true) or the start (mag false). One
        // side is two slot-0 peek widths. With several tasks, the other side is (count - 1) peek
        // widths plus edgeH minus the truncated slot-0 edge distance; with one task it is edgeH
        // minus that distance plus 3 dp. The start value is negated. Which side gets which follows
        // RTL and, in vertical layouts, rotation 90, as in computeScrollRange.
        SparseArray<StackedTaskMetaData> stackedTaskMetaDataSparseArray =
                getCachedStackedTaskMetaData(state);
        if (stackedTaskMetaDataSparseArray == null || stackedTaskMetaDataSparseArray.size() == 0) {
            return 0;
        }
        final TaskLayoutParams params = super.getTaskLayoutParams(state);
        //四中可能，属于滚动到边界
        int currentSize = mNumStackTasks;
        int left = currentSize - 1;
        float avogdt = 0;
        float endOverScroll = 0;
        StackedTaskMetaData second = stackedTaskMetaDataSparseArray.get(0);
        int screenEdgeDistance = (int) (second.screenEdgeDistance
                - params.edgeH);
        boolean isRtl = state.isRtl();
        boolean isVertical = !state.isLayoutHorizontal();
        float peekWidth = stackedTaskMetaDataSparseArray.get(0).peekWidth;
        if (currentSize > 1) {
            if (isVertical && state.getDisplayRotation() != Surface.ROTATION_90) {
                if (isRtl) {
                    avogdt = -(left * peekWidth + params.edgeH - screenEdgeDistance);
                    endOverScroll = 2 * peekWidth;
                } else {
                    avogdt = -(2 * peekWidth);
                    endOverScroll = left * peekWidth + params.edgeH - screenEdgeDistance;
                }
            } else {
                if (isRtl) {
                    avogdt = -(2 * peekWidth);
                    endOverScroll = left * peekWidth + params.edgeH - screenEdgeDistance;
                } else {
                    avogdt = -(left * peekWidth + params.edgeH - screenEdgeDistance);
                    endOverScroll = 2 * peekWidth;
                }
            }
        } else {
            if (isVertical && state.getDisplayRotation() != Surface.ROTATION_90) {
                if (isRtl) {
                    avogdt = -(params.edgeH - screenEdgeDistance + RecentsUtils.dpToPx(mContext, 3));
                    endOverScroll = 2 * peekWidth;
                } else {
                    avogdt = -2 * peekWidth;
                    endOverScroll = params.edgeH - screenEdgeDistance + RecentsUtils.dpToPx(mContext, 3);
                }
            } else {
                if (isRtl) {
                    avogdt = -2 * peekWidth;
                    endOverScroll = params.edgeH - screenEdgeDistance + RecentsUtils.dpToPx(mContext, 3);
                } else {
                    avogdt = -(params.edgeH - screenEdgeDistance + RecentsUtils.dpToPx(mContext, 3));
                    endOverScroll = 2 * peekWidth;
                }
            }
        }
        return mag ? endOverScroll : avogdt;
    }

    @Override
    public float getScrollForTaskIndex(TaskLayoutState state, int taskIndex) {
        // Inverse of getOriginTaskIndexForScroll: task k above 0 maps to sign * k * slot-0 peek
        // width, so its raw origin is exactly k; task 2 with peek 785 in horizontal LTR gives
        // -1570. Task 0 or below maps to 3 times the slot-0 edge distance with the opposite sign.
        // Here that distance is measured from half the window width the scaled task leaves, not
        // from edgeH as in computeScrollRange, and the value is then clamped into a fresh range.
        boolean isRtl = state.isRtl();
        boolean isLayoutHorizontal = state.isLayoutHorizontal();
        float stackScrollValue = 0;
        int proportion = 1;
        int dplayRotation = state.getDisplayRotation();
        if (isLayoutHorizontal) {
            proportion = isRtl ? 1 : -1;
        } else {
            proportion = dplayRotation ==  Surface.ROTATION_90 ?
                    (isRtl? 1 : -1) : (isRtl ? -1 : 1);
        }

        SparseArray<StackedTaskMetaData> stackedTaskMetaDataArray = getCachedStackedTaskMetaData(state);

        //因为任务列表可能为空，因为先拿到动态的变量
        if (stackedTaskMetaDataArray == null || stackedTaskMetaDataArray.size() == 0) {
            return 0;
        } else {
//            因为一张图片是全屏的，会有一个边距
            final TaskLayoutParams params = getTaskLayoutParams(state);
            int screenEdgeDistance = (int)
                    (stackedTaskMetaDataArray.get(0).screenEdgeDistance
                            - (params.windowRect.width() - params.scaledTaskWidth) / 2);
            if (taskIndex <= 0) {
                stackScrollValue = -proportion * GEOMETRIC_RATIO * screenEdgeDistance;
            } else if (taskIndex > 0) {
                stackScrollValue = proportion * taskIndex * stackedTaskMetaDataArray.get(0).peekWidth;
            }
            ScrollRange scrollRange = computeScrollRange(state, mNumStackTasks);
            return Math.max(scrollRange.min, Math.min(stackScrollValue, scrollRange.max));
        }
    }

    @Override
    public float getScrollForTaskForTaskId(TaskLayoutState state, int taskId) {
        return getScrollForTaskIndex(state, mTaskIndexMap.get(taskId));
    }

    @Override
    public float getScrollForTask(TaskLayoutState state, Task task) {
        return getScrollForTaskIndex(state, mTaskIndexMap.get(task.key.id));
    }

    @Override
    public int getStackLayoutOriginIndex(TaskLayoutState state, TaskTransformOptions stackScroller) {
        return getOriginTaskIndexForScroll(state, stackScroller).originIndex;
    }

    @Override
    public SparseArray<StackedTaskMetaData> getStackedTaskMetaData(TaskLayoutState state) {
        return getCachedStackedTaskMetaData(state);
    }

    @Override
    public GestureTransform getGestureTransform(TaskLayoutState mTaskLayoutState, GestureTransformOptions gestureTransformOption, GestureTransform gestureTransformOut) {
        return super.getGestureTransformInternal(mTaskLayoutState, gestureTransformOption, gestureTransformOut);
    }

    @Override
    public ScrollRange update(TaskLayoutState state, TaskStack taskStack, boolean ignoreSavedState) {
        // Rebuilds the id-to-index map and the task count from the stack, then recomputes the
        // shared mScrollRange. The map is cleared first, so ids of removed tasks no longer
        // resolve. A pair task registers its own id and both member ids under one index.
        mTaskIndexMap.clear();
        int taskCount = taskStack.getTaskCount();
        if (taskCount == 0) {
            // An empty stack zeroes the range without consulting the slot table.
            mScrollRange.min = mScrollRange.max = 0;
            mNumStackTasks = 0;
        } else {
            mNumStackTasks = taskCount;
            ArrayList<Task> tasks = taskStack.getTasks();
            for (int i = 0; i < taskCount; i++) {
                Task task = tasks.get(i);
                mTaskIndexMap.put(task.key.id, i);
                if (TaskUtils.isPairTask(task)) {
                    Task taskTop = task.task1();
                    if (taskTop != null && taskTop.key != null) {
                        mTaskIndexMap.put(taskTop.key.id, i);
                    }
                    Task taskBottom = task.task2();
                    if (taskBottom != null && taskBottom.key != null) {
                        mTaskIndexMap.put(taskBottom.key.id, i);
                    }
                }
            }
            // Runs after mNumStackTasks is set and writes into mScrollRange, which is also the
            // returned object.
            computeScrollRange(state, mNumStackTasks, mScrollRange);
            //这里设置可用范围
        }
        return mScrollRange;
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState state, Task task, TaskTransformOptions transformOptions, RectF boundsOut) {
        // The task resolves through getTaskIndex; an index of -1 turns into a reset transform in
        // getTaskTransform.
        return getTaskBoundsInRecents(state, getTaskIndex(task), transformOptions, boundsOut);
    }

    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState state, Task task, TaskTransformOptions transformOptions, TaskViewTransform taskTransformOut) {
        return getTaskTransform(state, getTaskIndex(task), transformOptions, taskTransformOut);
    }

    /**
     * Fractional stack position: rawOriginIndex is the scroll measured in slot-0 peek widths and
     * originIndex is its floor, capped at the task count, so raw minus origin is the progress
     * within the current step.
     */
    public class OriginIndex {
        public int originIndex;

        public float rawOriginIndex;

        @Override
        public String toString() {
            return "OriginIndex{" +
                    "originIndex=" + originIndex +
                    ", rawOriginIndex=" + rawOriginIndex +
                    '}';
        }
    }


    /**
     * Values for one relative slot. peekWidth is how far a task moves per full progress step from
     * this slot, and screenEdgeDistance is its resting offset before edgeH is subtracted.
     * taskScale multiplies params.scale, while the alpha, dim and evaluation fields feed the
     * transform's alpha, headAlpha, dimAlpha, elevation and elevationColorAlpha.
     */
    public class StackedTaskMetaData {
        public float peekWidth;
        public float screenEdgeDistance;
        public float taskScale;
        public float dimAlpha;
        public float taskAlpha;
        public float headAlpha;
        public float evaluation;
        public float evaluationColorAlpha;

        @Override
        public String toString() {
            return "StackedTaskMetaData{" +
                    "peekWidth=" + peekWidth +
                    ", screenEdgeDistance=" + screenEdgeDistance +
                    ", taskScale=" + taskScale +
                    ", dimAlpha=" + dimAlpha +
                    ", taskAlpha=" + taskAlpha +
                    ", headAlpha=" + headAlpha +
                    ", evaluationColorAlpha=" + evaluationColorAlpha +
                    '}';
        }
    }


}
