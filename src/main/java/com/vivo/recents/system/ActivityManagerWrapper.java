/*
 * Wraps the platform activity-task service for the recents code through one shared instance.
 * Listeners register here rather than with the system: the first registration hooks a single
 * system task-stack listener, the last unregistration unhooks it, and each system callback is
 * posted to the main thread and handed to a copy of the listener list. Task snapshots are turned
 * into thumbnail data through reflection helpers. Task removal runs on the kill-app worker thread,
 * so callers return before the system acts. Several service calls catch failures and answer with a
 * log line and an empty or null result.
 */
package com.vivo.recents.system;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.TaskStackListener;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.window.TaskSnapshot;

import com.vivo.recents.shared.compat.ReflectionsForCompat;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.system.TaskSnapshotReflectUtils;
import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The activity manager as the recents code uses it: recent and running tasks, removal, pinning, task-stack events. */
public class ActivityManagerWrapper {
    private static final String TAG = "Recents.ActivityManagerWrapper";
    private static final ActivityManagerWrapper sInstance = new ActivityManagerWrapper();
    /**
     * Called through ReflectUtils, so a service without this method gives a logged null rather
     * than an exception.
     */
    private static final MethodKey FINISH_NO_DISPLAY_ACTIVITY = new MethodKey("finishNoDisplayActivity");
    /**
     * The types are primitive int and boolean because the lookup matches parameter types exactly,
     * and boxed Integer or Boolean would not find the method.
     */
    private static final MethodKey REMOVE_TASK_IF_KILL_NEEDED = new MethodKey("removeTaskIfKillNeeded",
            ReflectUtils.argTypes(int.class, boolean.class));

    /**
     * Guarded by its own monitor. Each listener is held at most once, and whether the list is
     * empty decides whether mBridge is registered with the system.
     */
    private final List<TaskStackChangeListener> mListeners = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Forwards the system's task-stack events to the registered listeners, on the main thread. */
    private final TaskStackListener mBridge = new TaskStackListener() {
        @Override
        public void onTaskStackChanged() {
            dispatch(TaskStackChangeListener::onTaskStackChanged);
        }

        @Override
        public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
            dispatch(l -> l.onActivityPinned(packageName, userId, taskId, stackId));
        }

        @Override
        public void onActivityUnpinned() {
            dispatch(TaskStackChangeListener::onActivityUnpinned);
        }

        @Override
        public void onTaskCreated(int taskId, ComponentName componentName) {
            dispatch(l -> l.onTaskCreated(taskId, componentName));
        }

        @Override
        public void onTaskRemoved(int taskId) {
            dispatch(l -> l.onTaskRemoved(taskId));
        }

        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
            dispatch(l -> l.onTaskMovedToFront(taskInfo));
        }

        @Override
        public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
            dispatch(l -> l.onTaskDescriptionChanged(taskInfo));
        }

        @Override
        public void onRecentTaskListUpdated() {
            dispatch(TaskStackChangeListener::onRecentTaskListUpdated);
        }

        @Override
        public void onTaskSnapshotChanged(int taskId, TaskSnapshot snapshot) {
            // The conversion happens on the thread that delivered the event, before the post, so
            // every listener receives the same ThumbnailData object.
            ThumbnailData data = toThumbnailData(snapshot);
            dispatch(l -> l.onTaskSnapshotChanged(taskId, data));
        }
    };

    public static ActivityManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Uses the process's current application rather than a passed-in context, so callers of the
     * shared instance need no setup.
     */
    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private ActivityManager am() {
        return context().getSystemService(ActivityManager.class);
    }

    /**
     * The event is posted even when already on the main thread, so events keep their arrival
     * order. The list is copied under the lock, so a listener may register or unregister during
     * the loop without a ConcurrentModificationException; such changes take effect from the next
     * event.
     */
    private void dispatch(Consumer<TaskStackChangeListener> event) {
        mMainHandler.post(() -> {
            ArrayList<TaskStackChangeListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<>(mListeners);
            }
            for (TaskStackChangeListener l : listeners) {
                event.accept(l);
            }
        });
    }

    public void registerTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mListeners) {
            // Only the first listener hooks mBridge into the system. A failed hook is logged and
            // the listener is still added, and later registrations do not retry while the list is
            // non-empty.
            if (mListeners.isEmpty()) {
                try {
                    ActivityTaskManager.getService().registerTaskStackListener(mBridge);
                } catch (Exception e) {
                    LogUtils.w(TAG, "registerTaskStackListener failed", e);
                }
            }
            // A repeated registration is ignored, so one unregister removes a listener completely.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mListeners) {
            // Unhooks only when this call removed the last listener; unregistering a listener that
            // was never added does nothing.
            if (mListeners.remove(listener) && mListeners.isEmpty()) {
                try {
                    ActivityTaskManager.getService().unregisterTaskStackListener(mBridge);
                } catch (Exception e) {
                    LogUtils.w(TAG, "unregisterTaskStackListener failed", e);
                }
            }
        }
    }

    /** Up to numTasks recent tasks of the user, most recent first; empty when they cannot be read. */
    public List<ActivityManager.RecentTaskInfo> getRecentTasks(int numTasks, int userId) {
        try {
            // The flag asks the system to leave out unavailable tasks. A null list and any failure
            // both become an empty, modifiable list, so callers need no null check.
            List<ActivityManager.RecentTaskInfo> tasks = ActivityTaskManager.getService().getRecentTasks(numTasks,
                    ActivityManager.RECENT_IGNORE_UNAVAILABLE, userId).getList();
            return tasks != null ? tasks : new ArrayList<>();
        } catch (Exception e) {
            LogUtils.e(TAG, "getRecentTasks failed", e);
            return new ArrayList<>();
        }
    }

    /** The system's snapshot of the task, or null when it has none. */
    public ThumbnailData getTaskThumbnail(int taskId, boolean isLowResolution) {
        // The snapshot comes back untyped through ReflectionsForCompat; null means no snapshot and
        // skips the conversion.
        Object snapshot = ReflectionsForCompat.getTaskSnapshot(ActivityTaskManager.getService(), taskId, isLowResolution);
        return snapshot != null ? toThumbnailData(snapshot) : null;
    }

    /** A platform task snapshot (its class differs between releases) as the recents views draw it. */
    private static ThumbnailData toThumbnailData(Object snapshot) {
        // Set on every conversion, before any of the getters below, to the snapshot object's own
        // runtime class name.
        TaskSnapshotReflectUtils.setClassName(snapshot.getClass().getName());
        ColorSpace colorSpace = TaskSnapshotReflectUtils.getColorSpace(snapshot);
        HardwareBuffer buffer = TaskSnapshotReflectUtils.getHardwareBuffer(snapshot);
        // With a hardware buffer the bitmap wraps it directly; otherwise the snapshot's other
        // image object is wrapped by the app's compat helper, with the same color space.
        Bitmap thumbnail = buffer != null ? Bitmap.wrapHardwareBuffer(buffer, colorSpace)
                : com.vivo.recents.compat.ReflectionsForCompat.wrapHardwareBuffer(TaskSnapshotReflectUtils.getSnapshot(snapshot), colorSpace);
        ThumbnailData data = new ThumbnailData(thumbnail, TaskSnapshotReflectUtils.getOrientation(snapshot),
                TaskSnapshotReflectUtils.getContentInsets(snapshot), TaskSnapshotReflectUtils.isLowResolution(snapshot),
                ReflectionsForCompat.getVivoBarAppearance(snapshot), TaskSnapshotReflectUtils.getSystemUiVisibility(snapshot),
                TaskSnapshotReflectUtils.getWindowingMode(snapshot), UserHandle.myUserId());
        // Rotation is not a constructor argument, so it is set after construction.
        data.rotation = TaskSnapshotReflectUtils.getRotation(snapshot);
        return data;
    }

    /** The top running task that is not the recents activity. */
    public ActivityManager.RunningTaskInfo getRunningTask() {
        // Skips the recents activity itself, so while recents is on top the app behind it is
        // returned.
        return getRunningTask(WindowConfiguration.ACTIVITY_TYPE_RECENTS);
    }

    /** The top running task whose activity type is not ignoreActivityType, or null. */
    public ActivityManager.RunningTaskInfo getRunningTask(int ignoreActivityType) {
        // Only the top two tasks are read, so when both are of the ignored type the result is null
        // even if a deeper task would match. Passing ACTIVITY_TYPE_UNDEFINED turns the filter off
        // and returns the top task.
        for (ActivityManager.RunningTaskInfo info : am().getRunningTasks(2)) {
            if (ignoreActivityType == WindowConfiguration.ACTIVITY_TYPE_UNDEFINED
                    || info.getActivityType() != ignoreActivityType) {
                return info;
            }
        }
        return null;
    }

    /** Packages of the running tasks that are in a freeform window. */
    public List<String> getVivoFreeFormTasksInfo() {
        List<String> packages = new ArrayList<>();
        // All running tasks are read. Tasks without a base intent component are skipped, and a
        // package is added once per freeform task, so the list can hold duplicates.
        for (ActivityManager.RunningTaskInfo info : am().getRunningTasks(Integer.MAX_VALUE)) {
            if (info.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM && info.baseIntent != null
                    && info.baseIntent.getComponent() != null) {
                packages.add(info.baseIntent.getComponent().getPackageName());
            }
        }
        return packages;
    }

    public void removeTask(int taskId) {
        // Runs on the kill-app worker, so the call returns at once; a failure is only logged and
        // the caller gets no result.
        Executors.KILL_APP_EXECUTOR.execute(() -> {
            if (!ActivityTaskManager.getInstance().removeTask(taskId)) {
                LogUtils.w(TAG, "Failed to remove task=" + taskId);
            }
        });
    }

    /** Removes the task, letting the system also kill its process when kill is set and nothing else needs it. */
    public void removeTaskIfKillNeededAsync(int taskId, boolean kill) {
        Executors.KILL_APP_EXECUTOR.execute(() -> {
            // ReflectUtils gives null when the method is missing or fails, and a null result falls
            // back to plain removal without the kill option.
            if (ReflectUtils.invokeMethod(ActivityTaskManager.getService(), null, REMOVE_TASK_IF_KILL_NEEDED,
                    ReflectUtils.args(taskId, kill)) == null) {
                ActivityTaskManager.getInstance().removeTask(taskId);
            }
        });
    }

    public void finishNoDisplayActivity() {
        // Runs on the caller's thread with no arguments; a missing method is logged and ignored.
        ReflectUtils.invokeMethod(ActivityTaskManager.getService(), null, FINISH_NO_DISPLAY_ACTIVITY, null);
    }

    public boolean isScreenPinningEnabled() {
        // Reads the system setting directly; when it is unset, the default 0 counts as off.
        return Settings.System.getInt(context().getContentResolver(), "lock_to_app_enabled", 0) != 0;
    }

    public boolean isLockToAppActive() {
        // Any lock-task mode other than none counts, whether the task is pinned or locked.
        return am().getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    public int getCurrentUserId() {
        // The device's foreground user, which can differ from this process's user used below.
        return ActivityManager.getCurrentUser();
    }

    /** The spoken name of a task: its app's label (badged for another user), then the activity's label if different. */
    public String getBadgedContentDescription(ActivityInfo info, int userId, ActivityManager.TaskDescription td) {
        PackageManager pm = context().getPackageManager();
        // The task description's label wins over the activity's own label when it has one.
        String activityLabel = td != null && td.getLabel() != null ? td.getLabel() : info.loadLabel(pm).toString();
        String appLabel = info.applicationInfo.loadLabel(pm).toString();
        // A badge is added only when the task belongs to a user other than this process's.
        String badged = userId != UserHandle.myUserId()
                ? pm.getUserBadgedLabel(appLabel, UserHandle.of(userId)).toString() : appLabel;
        // Example: app label "Mail" with activity label "Compose" gives "Mail Compose"; equal
        // labels give only "Mail".
        return appLabel.equals(activityLabel) ? badged : badged + " " + activityLabel;
    }
}
