/*
 * Holds the ordered tasks of one stack and tells an optional listener about changes to them.
 * setTasks replaces the whole list and reports it only when asked to. removeTask reports only
 * tasks that were actually in the list. updateVirtualSystemChanged forwards its event without
 * touching the list. All three notifiers do nothing when no callbacks are set.
 */
package com.vivo.recents.recents.model;

import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.shared.model.Task;

import java.util.ArrayList;
import java.util.List;

/** The ordered tasks one task stack view shows; removals are reported to its callbacks so the view can animate them. */
public class TaskStack {
    /**
     * Order is the order of the list last passed to setTasks; indexOfTask and getTasks expose that
     * order directly.
     */
    private final ArrayList<Task> mTasks = new ArrayList<>();
    /**
     * Null until setCallbacks is called, and every notifier checks for that, so changes made
     * earlier happen silently.
     */
    private TaskStackCallbacks mCb;

    public interface TaskStackCallbacks {
        /** task left the stack. */
        void onStackTaskRemoved(TaskStack stack, Task task, AnimationProps animation, boolean fromDockGesture,
                boolean dismissRecentsIfAllRemoved, boolean isEmpty);

        /** task left the other stack of the virtual system; this stack relayouts with the same animation. */
        void onVirtualSystemChanged(TaskStack stack, Task task, AnimationProps animation, boolean isEmpty);

        /** The task list was replaced. */
        void onStackTasksUpdated(TaskStack stack);
    }

    public void setCallbacks(TaskStackCallbacks cb) {
        mCb = cb;
    }

    /**
     * The stack copies the task references into its own list rather than keeping the argument, so
     * later changes to the argument do not reach the stack.
     */
    public void setTasks(List<Task> tasks, boolean notify) {
        mTasks.clear();
        mTasks.addAll(tasks);
        if (notify && mCb != null) {
            mCb.onStackTasksUpdated(this);
        }
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it bypass the
     * callbacks.
     */
    public ArrayList<Task> getTasks() {
        return mTasks;
    }

    public int getTaskCount() {
        return mTasks.size();
    }

    public int indexOfTask(Task task) {
        return mTasks.indexOf(task);
    }

    public boolean isContainsTask(Task task) {
        return mTasks.contains(task);
    }

    /**
     * A linear scan: the first task whose key id matches wins, and null is returned when none
     * does.
     */
    public Task findTaskWithId(int taskId) {
        for (Task task : mTasks) {
            if (task.key.id == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Uses the defaults: recents may be dismissed once all tasks are gone, and the stack is
     * reported as not empty.
     */
    public void removeTask(Task task, AnimationProps animation, boolean fromDockGesture) {
        removeTask(task, animation, fromDockGesture, true, false);
    }

    public void removeTask(Task task, AnimationProps animation, boolean fromDockGesture,
            boolean dismissRecentsIfAllRemoved, boolean isEmpty) {
        // remove matches by equals and removes only the first match; removing a task that is not
        // present sends no callback.
        if (mTasks.remove(task) && mCb != null) {
            mCb.onStackTaskRemoved(this, task, animation, fromDockGesture, dismissRecentsIfAllRemoved, isEmpty);
        }
    }

    public void updateVirtualSystemChanged(Task task, AnimationProps animation, boolean isEmpty) {
        if (mCb != null) {
            mCb.onVirtualSystemChanged(this, task, animation, isEmpty);
        }
    }
}
