package com.vivo.recents.recents.model;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.UserHandle;

import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.vivo.recents.compat.KeyguardManagerCompat;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.util.MainThreadInitializedObject;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.system.TaskStackChangeListener;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VivoUpdateMonitor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The recents data of the process: the task list (RecentTasksList), task icons and titles (TaskIconCache) and
 * snapshots (TaskThumbnailCache). Views and the launcher ask it for tasks and listen to it for visual changes.
 */
public class RecentsModel extends TaskStackChangeListener {
    private static final String TAG = "Recents.RecentsModel";
    private static final int ICON_CACHE_SIZE = 40;
    private static final int THUMBNAIL_CACHE_SIZE = 20;
    public static final MainThreadInitializedObject<RecentsModel> INSTANCE =
            new MainThreadInitializedObject<>(RecentsModel::new);

    private final List<TaskVisualsChangeListener> mThumbnailChangeListeners = new ArrayList<>();
    private final ActivityInfoCache mActivityInfoCache = new ActivityInfoCache();
    private final TaskIconCache mIconCache;
    private final TaskThumbnailCache mThumbnailCache;
    private final RecentTasksList mTaskList;
    /** The lists last delivered, for dump. */
    private ArrayList<Task> mLastGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mLastTasks = new ArrayList<>();

    /** Told when a task's snapshot or an app's icon changed, so shown cards can update. */
    public interface TaskVisualsChangeListener {
        /** Returns the task shown with this id, or null. */
        Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData);

        void onTaskIconChanged(String pkg, UserHandle user);
    }

    private RecentsModel(Context context) {
        mIconCache = new TaskIconCache(context, ICON_CACHE_SIZE, mActivityInfoCache, Executors.TASK_ICON_EXECUTOR);
        mThumbnailCache = new TaskThumbnailCache(context, THUMBNAIL_CACHE_SIZE);
        mTaskList = new RecentTasksList(context, Executors.MAIN_EXECUTOR, new KeyguardManagerCompat(context),
                ActivityManagerWrapper.getInstance(), WhiteListHelper.getInstance(context, false),
                VivoUpdateMonitor.getInstance(context), mIconCache);
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this);
    }

    /**
     * Loads the tasks and gives (tasks that passed the ignore rules, the subset that also passed the vendor
     * rules) on the main thread. fromLauncher: recents shows over the launcher. Returns the change id to check
     * with isTaskListValid.
     */
    public int getTasks(boolean fromLauncher, BiConsumer<ArrayList<Task>, ArrayList<Task>> callback) {
        return mTaskList.getTasks(false, fromLauncher, (googleTasks, tasks) -> {
            mLastGoogleTasks = googleTasks;
            mLastTasks = tasks;
            if (callback != null) {
                callback.accept(googleTasks, tasks);
            }
        });
    }

    /** getTasks for the launcher, with each task as the host's grouped task info. */
    public int getTasksForLauncher(BiConsumer<ArrayList<GroupedRecentTaskInfo>, ArrayList<GroupedRecentTaskInfo>> callback) {
        return getTasks(true, (googleTasks, tasks) -> callback.accept(toGrouped(googleTasks), toGrouped(tasks)));
    }

    private static ArrayList<GroupedRecentTaskInfo> toGrouped(ArrayList<Task> tasks) {
        ArrayList<GroupedRecentTaskInfo> infos = new ArrayList<>(tasks.size());
        for (Task task : tasks) {
            infos.add(TaskTransformHelper.taskToGroupedRecentTaskInfo(task, TaskUtils.isPairTask(task)));
        }
        return infos;
    }

    public boolean isTaskListValid(int changeId) {
        return mTaskList.isTaskListValid(changeId);
    }

    public void invalidateTasks() {
        mTaskList.invalidateTasks();
    }

    public void registerRecentTasksListener() {
        mTaskList.registerRecentTasksListener();
    }

    public TaskThumbnailCache getThumbnailCache() {
        return mThumbnailCache;
    }

    public ActivityInfo getAndUpdateActivityInfo(Task.TaskKey key) {
        return mActivityInfoCache.getAndUpdateActivityInfo(key);
    }

    public void clearIconCache() {
        mIconCache.clear();
    }

    public void addThumbnailChangeListener(TaskVisualsChangeListener listener) {
        mThumbnailChangeListeners.add(listener);
    }

    public void removeThumbnailChangeListener(TaskVisualsChangeListener listener) {
        mThumbnailChangeListeners.remove(listener);
    }

    /** Another layout shows other cards: the next load must be fresh. */
    public void onRecentsLayoutModeChanged() {
        invalidateTasks();
    }

    /** An app was added, updated or changed: its icons, titles and activity infos are read again. */
    public void onPackageChanged(String packageName) {
        mIconCache.removeCacheByPackageName(packageName);
        mActivityInfoCache.removeAll(packageName);
        for (int i = mThumbnailChangeListeners.size() - 1; i >= 0; i--) {
            mThumbnailChangeListeners.get(i).onTaskIconChanged(packageName, android.os.Process.myUserHandle());
        }
        invalidateTasks();
    }

    @Override
    public void onFreeFormModeChanged() {
        mTaskList.onFreeFormModeChanged();
    }

    @Override
    public void onMiraCastStateChanged(boolean enabled) {
        mTaskList.onMiraCastStateChanged(enabled);
    }

    @Override
    public void onSoftwareLockAppsStateChanged() {
        mTaskList.onSoftwareLockAppsStateChanged();
    }

    @Override
    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
        for (int i = mThumbnailChangeListeners.size() - 1; i >= 0; i--) {
            Task task = mThumbnailChangeListeners.get(i).onTaskThumbnailChanged(taskId, snapshot);
            if (task != null) {
                mThumbnailCache.put(task.key, snapshot);
            }
        }
    }

    @Override
    public void onTaskRemoved(int taskId) {
        mThumbnailCache.mCache.removeAll(key -> key.id == taskId);
        mIconCache.mCache.removeAll(key -> key.id == taskId);
    }

    /** Hidden UI stops full-size loading; critical memory empties the icon and snapshot caches. */
    public void onTrimMemory(int level) {
        LogUtils.d(TAG, "onTrimMemory: " + level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            mThumbnailCache.getHighResLoadingState().setVisible(false);
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            mThumbnailCache.evictAll();
            mIconCache.clear();
        }
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + "RecentsModel:");
        writer.println(prefix + "  tasks (" + mLastGoogleTasks.size() + "):");
        for (Task task : mLastGoogleTasks) {
            writer.println(prefix + "    " + task + (mLastTasks.contains(task) ? "" : " (filtered out)"));
        }
        mIconCache.dump(prefix + "  ", writer);
        mThumbnailCache.dump(prefix + "  ", writer);
    }

    public TaskIconCache getIconCache() {
        return mIconCache;
    }
}
