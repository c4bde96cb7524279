/*
 * Converts a Task into the host's grouped recent-task info. A grouped info the task already
 * carries is returned as it is. A pair with both halves becomes a split group of two converted
 * infos plus copied bounds. Anything else becomes a single-task group. toTaskInfo copies the key
 * and display fields into a new RecentTaskInfo.
 */
package com.vivo.recents.recents.model;

import android.app.ActivityManager;

import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.android.wm.shell.util.SplitBounds;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.util.SplitConfigurationOptions;

/** Turns the app's tasks back into the host's grouped task infos. */
public class TaskTransformHelper {

    /** The task's own grouped info when it came with one; else one built from the task (a split group for a pair). */
    public static GroupedRecentTaskInfo taskToGroupedRecentTaskInfo(Task task, boolean isPair) {
        // A null task gives a null result rather than an empty group.
        if (task == null) {
            return null;
        }
        if (task.getGroupedRecentTaskInfo() != null) {
            return task.getGroupedRecentTaskInfo();
        }
        // A pair missing either half falls through, and the outer task is wrapped as a single
        // task.
        if (isPair && task.task1() != null && task.task2() != null) {
            // Staged bounds may be null; in that case the split group is built with null bounds.
            SplitConfigurationOptions.StagedSplitBounds b = task.stagedSplitBounds;
            return GroupedRecentTaskInfo.forSplitTasks(toTaskInfo(task.task1()), toTaskInfo(task.task2()),
                    b == null ? null : new SplitBounds(b.leftTopBounds, b.rightBottomBounds, b.leftTopTaskId, b.rightBottomTaskId));
        }
        return GroupedRecentTaskInfo.forSingleTask(toTaskInfo(task));
    }

    private static ActivityManager.RecentTaskInfo toTaskInfo(Task task) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        // Both taskId and persistentId take the key id.
        info.taskId = info.persistentId = task.key.id;
        info.userId = task.key.userId;
        info.displayId = task.key.displayId;
        info.baseIntent = task.key.baseIntent;
        info.realActivity = task.key.sourceComponent;
        info.lastActiveTime = task.key.lastActiveTime;
        // Only the windowing mode of the configuration is filled in; the other configuration
        // fields keep their defaults.
        info.configuration.windowConfiguration.setWindowingMode(task.key.windowingMode);
        info.topActivity = task.topActivity;
        info.taskDescription = task.taskDescription;
        info.launchCookies = task.launchCookies;
        // The task's dockable flag is reported as multi-window support.
        info.supportsMultiWindow = task.isDockable;
        return info;
    }
}
