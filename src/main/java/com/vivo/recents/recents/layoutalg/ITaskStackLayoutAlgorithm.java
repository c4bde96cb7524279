/*
 * Defines the layout algorithm contract for the recents task stack: set up bounds per
 * TaskLayoutState, compute a scroll range from a TaskStack, and map between scroll positions, task
 * indices or ids, and per-task bounds and transforms. Each query takes the state it computes for,
 * so one algorithm can serve several states.
 */
package com.vivo.recents.recents.layoutalg;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.views.GestureTransform;
import com.vivo.recents.views.TaskViewTransform;

import java.util.ArrayList;

public interface ITaskStackLayoutAlgorithm {

    /**
     * Stores the layout and task view bounds for a state; isInitialized reports whether this has
     * been done for that state.
     */
    void initialize(TaskLayoutState state, Rect taskLayoutBounds, Rect taskViewBounds);

    boolean isInitialized(TaskLayoutState state);

    TaskLayoutParams getTaskLayoutParams(TaskLayoutState state);

    Rect getTaskLayoutBounds(TaskLayoutState state);

    /**
     * Recomputes the layout for the stack and returns its minimum and maximum scroll as a
     * ScrollRange.
     */
    ScrollRange update(TaskLayoutState state, TaskStack stack, boolean resetTaskFlag);

    float getMaxScroll();

    float getMinScroll();

    /**
     * Default has no overscroll, returning 0 whatever isLongBack is.
     */
    default float getOverScroll(TaskLayoutState state, final boolean isLongBack) {
        return 0;
    }

    float getTaskDismissDistance(TaskLayoutState state, Task task);

    float getDistanceBetweenTask(TaskLayoutState state);

    float getScrollForTask(TaskLayoutState state, Task task);

    float getScrollForTaskIndex(TaskLayoutState state, int taskIndex);

    float getScrollForTaskForTaskId(TaskLayoutState state, int taskId);

    /**
     * Maps the scroll position described by the options back to a task index, the reverse of
     * getScrollForTaskIndex.
     */
    int getTaskIndexForScroll(TaskLayoutState state, TaskTransformOptions options);

    void clearCachedWindowSize();

    RectF getTaskBoundsInRecents(TaskLayoutState state, int taskIndex, TaskTransformOptions options, RectF inRectF);

    RectF getTaskBoundsInRecentsByTaskId(TaskLayoutState state, int taskId, TaskTransformOptions options, RectF inRectF);

    RectF getTaskBoundsInRecents(TaskLayoutState state, Task task, TaskTransformOptions options, RectF inRectF);

    TaskViewTransform getTaskTransform(TaskLayoutState state, int taskIndex, TaskTransformOptions options, TaskViewTransform outTransform);

    float getTaskHeadRatio(final TaskLayoutState state, final TaskViewTransform transform);

    float getTaskHeadRatio(final TaskLayoutState state, final float scrollP);

    TaskViewTransform getTaskTransformByTaskId(TaskLayoutState state, int taskId, TaskTransformOptions options, TaskViewTransform outTransform);

    TaskViewTransform getTaskTransform(TaskLayoutState state, Task task, TaskTransformOptions options, TaskViewTransform outTransform);

    void getVisibleTaskTransforms(TaskLayoutState state, TaskTransformOptions options, ArrayList<TaskViewTransform> visibleOutTransforms);

    /**
     * Fills a GestureTransform from the current task id and bounds in the options.
     */
    GestureTransform getGestureTransform(TaskLayoutState state, GestureTransformOptions options, GestureTransform outTransform);

    boolean getIsVirtualSystemBottomRow();

    /**
     * Default places the layout origin at index 0.
     */
    default int getStackLayoutOriginIndex(TaskLayoutState state, TaskTransformOptions options) {
        return 0;
    }

    /**
     * Default returns null, so callers must handle a missing metadata array.
     */
    default SparseArray<StackingTaskStackLayoutAlgorithm.StackedTaskMetaData> getStackedTaskMetaData(TaskLayoutState state) {
        return null;
    }
}
