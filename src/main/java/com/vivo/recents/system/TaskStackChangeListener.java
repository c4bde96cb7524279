/*
 * Base class of task and activity change callbacks; each callback is either empty or forwards to
 * another, so a subclass overrides only the events it handles. When an overload taking a
 * RunningTaskInfo is invoked, it passes the event on to its simpler form, so a subclass that
 * overrides only that form still receives it. checkCurrentUserId lets a subclass drop events for a
 * task whose user differs from the one this process runs as.
 */
package com.vivo.recents.system;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.UserHandle;

import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.util.LogUtils;

public abstract class TaskStackChangeListener {
    public void onTaskStackChanged() {}

    public void onTaskStackChangedBackground() {}

    public void onTaskMovedToFront(int taskId) {}

    public void onTaskRemoved(int taskId) {}

    public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) {}

    public void onTaskProfileLocked(int taskId, int userId) {}

    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
    }

    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {}

    public void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo) {}

    public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {}

    public void onActivityUnpinned() {}

    public void onActivityRequestedOrientationChanged(int taskId, int requestedOrientation) {
    }

    public void onActivityForcedResizable(String packageName, int taskId,
            int reason) {}

    public void onActivityDismissingDockedStack() {}

    public void onActivityLaunchOnSecondaryDisplayFailed() {}

    public void onActivityLaunchOnSecondaryDisplayRerouted() {}

    /**
     * Forwards to the no-argument overload and discards the task info, so subclasses that override
     * only that overload still see this event.
     */
    public void onActivityLaunchOnSecondaryDisplayFailed(
            ActivityManager.RunningTaskInfo taskInfo) {
        onActivityLaunchOnSecondaryDisplayFailed();
    }

    public void onActivityLaunchOnSecondaryDisplayRerouted(
            ActivityManager.RunningTaskInfo taskInfo) {
        onActivityLaunchOnSecondaryDisplayRerouted();
    }

    public void onTaskCreated(int taskId, ComponentName componentName) {}

    /**
     * Forwards only taskInfo.taskId to the int overload; taskInfo must be non-null here.
     */
    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
        onTaskMovedToFront(taskInfo.taskId);
    }

    /**
     * Final so every subclass applies the same rule: returns true only when the task's user id
     * equals UserHandle.myUserId(). Example: process user 0 and task user 10 gives false, and logs
     * the mismatch when debug is true.
     */
    public final boolean checkCurrentUserId(int taskUserId, boolean debug) {
        int currentUserId = UserHandle.myUserId();
        if (currentUserId != taskUserId) {
            if (debug) {
                LogUtils.d("TaskStackChangeListener",
                        "UID mismatch. Process is uid=" + currentUserId
                                + " and the current user is uid=" + taskUserId);
            }
            return false;
        }
        return true;
    }

    /**
     * The callbacks from here down are empty hooks with no forwarding, so overriding one of them
     * does not affect the others.
     */
    public void onSoftwareLockAppsStateChanged() {
    }

    public void onFreeFormModeChanged() {

    }

    public void onSingleTaskDisplayDrawn(int displayId) {

    }

    public void onSingleTaskDisplayEmpty(int displayId) {

    }

    public void onTaskDisplayChanged(int taskId, int displayId) {}

    public void onPinnedStackAnimationStarted() {
    }

    public void onPinnedStackAnimationEnded() {
    }

    public void onPinnedActivityRestartAttempt(boolean clearedTask) {
    }

    public void onMiraCastStateChanged(boolean miraCasting) {
    }

    public void onRecentTaskListUpdated() {
    }

    public void onRecentTaskListFrozenChanged(boolean frozen) {
    }

    public void onSizeCompatModeActivityChanged(int displayId, IBinder activityToken) {
    }
}
