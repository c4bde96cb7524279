/*
 * Models one recents entry and its identity. TaskKey captures id, windowing mode, user, base
 * intent, source component, last active time and display from a TaskInfo. Task equality delegates
 * to the key, which compares only id, windowing mode, user and package name. Pair and atomic
 * entries copy a member's key and move its base intent component into the PAIR_TASK_PKG or
 * ATOMIC_TASK_PKG package, so they differ from the plain member despite sharing its id. Pair
 * members sit in key.pairTasks and are read back through task1 and task2, while atomic members are
 * attached with setTasks and setMultiTaskIds.
 */
package com.vivo.recents.shared.model;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.vivo.recents.shared.util.SplitConfigurationOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** One entry of the recents list: a task, a split pair ("PairTaskPkg") or an atomic multi-task ("AtomicTaskPkg"). */
public class Task {
    /**
     * Used only as the package of a synthetic key's component; because equality includes the
     * package, they keep pair and atomic keys apart from their members.
     */
    static final String PAIR_TASK_PKG = "PairTaskPkg";
    static final String ATOMIC_TASK_PKG = "AtomicTaskPkg";

    public TaskKey key;
    /**
     * ext is final and is made per task: it can be filled or copied into with TaskExt.copy but
     * never replaced.
     */
    public final TaskExt ext = new TaskExt();
    public Drawable icon;
    public String title;
    public String titleDescription;
    public int colorPrimary;
    public int colorBackground;
    public boolean isDockable;
    public boolean isLocked;
    public ActivityManager.TaskDescription taskDescription;
    public ComponentName topActivity;
    public ArrayList<IBinder> launchCookies;
    /**
     * Starts as an empty object; setLastSnapshotData updates this same object instead of assigning
     * a new one.
     */
    public ActivityManager.RecentTaskInfo.PersistedTaskSnapshotData lastSnapshotData =
            new ActivityManager.RecentTaskInfo.PersistedTaskSnapshotData();
    public SplitConfigurationOptions.StagedSplitBounds stagedSplitBounds;
    private GroupedRecentTaskInfo mGroupedRecentTaskInfo;

    /**
     * This constructor gives a non-null empty TaskDescription, while the full constructor stores
     * whatever it is passed, which from() may leave null.
     */
    public Task(TaskKey key) {
        this.key = key;
        this.taskDescription = new ActivityManager.TaskDescription();
    }

    public Task(TaskKey key, int colorPrimary, int colorBackground, boolean isDockable, boolean isLocked,
            ActivityManager.TaskDescription taskDescription, ComponentName topActivity, ArrayList<IBinder> launchCookies) {
        this.key = key;
        this.colorPrimary = colorPrimary;
        this.colorBackground = colorBackground;
        this.isDockable = isDockable;
        this.isLocked = isLocked;
        this.taskDescription = taskDescription;
        this.topActivity = topActivity;
        this.launchCookies = launchCookies;
    }

    public static Task from(TaskKey key, TaskInfo info, boolean isLocked) {
        // When the info has no task description, both colours fall back to 0 and taskDescription
        // is stored as null. Dockability comes from supportsMultiWindow.
        ActivityManager.TaskDescription td = info.taskDescription;
        return new Task(key, td != null ? td.getPrimaryColor() : 0, td != null ? td.getBackgroundColor() : 0,
                info.supportsMultiWindow, isLocked, td, info.topActivity, info.launchCookies);
    }

    /** The two tasks of a split pair as one entry; its key is the first task's, under the pair package. */
    public static Task createPairTask(Task task1, Task task2, SplitConfigurationOptions.StagedSplitBounds bounds) {
        // The pair's identity comes from task1 alone; task2 adds only its lock state and its place
        // in pairTasks.
        TaskKey key = new TaskKey(task1.key, PAIR_TASK_PKG);
        key.pairTasks = new ArrayList<>(List.of(task1, task2));
        // A pair is never dockable and counts as locked only when both members are. For example,
        // task1 locked with task2 unlocked gives false. Colours, description, top activity and
        // cookies are task1's.
        Task pair = new Task(key, task1.colorPrimary, task1.colorBackground, false, task1.isLocked && task2.isLocked,
                task1.taskDescription, task1.topActivity, task1.launchCookies);
        pair.stagedSplitBounds = bounds;
        return pair;
    }

    /** The key of an atomic multi-task: the first task's key under the atomic package. */
    public static TaskKey createAtomicPlatformTaskKey(ActivityManager.RecentTaskInfo info) {
        // The inner key is built from info, then rewritten into the atomic package, so id, user
        // and mode are info's.
        return new TaskKey(new TaskKey(info), ATOMIC_TASK_PKG);
    }

    /** The member tasks of a legacy pair pseudo-task. */
    public static ArrayList<ActivityManager.RecentTaskInfo> getPairRecentTaskInfo(ActivityManager.RecentTaskInfo info) {
        // Returns the info's own list, so changes to it show through info.
        return info.childrenTaskInfos;
    }

    public Task task1() {
        // Null for a key without pairTasks or with too few entries; task2 needs at least two.
        return key.pairTasks != null && key.pairTasks.size() > 0 ? key.pairTasks.get(0) : null;
    }

    public Task task2() {
        return key.pairTasks != null && key.pairTasks.size() > 1 ? key.pairTasks.get(1) : null;
    }

    public ComponentName getTopComponent() {
        // Falls back to the base intent's component when the top activity is unknown.
        return topActivity != null ? topActivity : key.getComponent();
    }

    public ComponentName getBaseComponent() {
        return key.getComponent();
    }

    public String getTopActivityName() {
        return topActivity != null ? topActivity.getClassName() : null;
    }

    public String getTopActivityPackageName() {
        return topActivity != null ? topActivity.getPackageName() : null;
    }

    public void setLastSnapshotData(ActivityManager.RecentTaskInfo info) {
        // Leaves the current snapshot data untouched when info carries none.
        if (info.lastSnapshotData != null) {
            lastSnapshotData.set(info.lastSnapshotData);
        }
    }

    public void setGroupedRecentTaskInfo(GroupedRecentTaskInfo info) {
        mGroupedRecentTaskInfo = info;
    }

    public GroupedRecentTaskInfo getGroupedRecentTaskInfo() {
        return mGroupedRecentTaskInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Only the key decides equality, so a reloaded task with new title, icon or flags still
        // equals the old one.
        return o instanceof Task && Objects.equals(key, ((Task) o).key);
    }

    @Override
    public int hashCode() {
        // Hashes the key alone, matching equals.
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return "[" + key + "] " + title + " ext=" + ext;
    }

    /** What identifies a task: id, windowing mode, user and package (pair/atomic keys reuse a member's id). */
    public static class TaskKey {
        public final int id;
        public final int windowingMode;
        public final Intent baseIntent;
        public final ComponentName sourceComponent;
        public final int userId;
        public final long lastActiveTime;
        public final int displayId;
        /**
         * createPairTask fills it; on other keys it stays null.
         */
        public ArrayList<Task> pairTasks;
        /**
         * Starts as an empty list, so getTasks returns an empty list until setTasks replaces it.
         */
        private ArrayList<Task> mTasks = new ArrayList<>();
        private int[] mMultiTaskIds;

        public TaskKey(TaskInfo t) {
            id = t.taskId;
            windowingMode = t.getWindowingMode();
            baseIntent = t.baseIntent;
            // The original activity is preferred over the real one when both are set.
            sourceComponent = t.origActivity != null ? t.origActivity : t.realActivity;
            userId = t.userId;
            lastActiveTime = t.lastActiveTime;
            displayId = t.displayId;
        }

        /** A copy of key whose component is moved to the package pkg. */
        TaskKey(TaskKey key, String pkg) {
            id = key.id;
            windowingMode = key.windowingMode;
            ComponentName cn = key.getComponent();
            // The intent is copied so the member's key is untouched; only the component's package
            // changes, and the class name is kept. For example, base component com.a/com.a.Main
            // becomes PairTaskPkg/com.a.Main. With no component, the package string is used as the
            // class name too.
            baseIntent = new Intent(key.baseIntent).setComponent(new ComponentName(pkg, cn != null ? cn.getClassName() : pkg));
            sourceComponent = key.sourceComponent;
            userId = key.userId;
            lastActiveTime = key.lastActiveTime;
            displayId = key.displayId;
        }

        public ComponentName getComponent() {
            return baseIntent.getComponent();
        }

        public String getPackageName() {
            // Uses the intent's explicit package when there is no component; it can return null
            // when neither is set.
            return baseIntent.getComponent() != null ? baseIntent.getComponent().getPackageName() : baseIntent.getPackage();
        }

        /** The member tasks of an atomic multi-task. */
        public List<Task> getTasks() {
            return mTasks;
        }

        public void setTasks(ArrayList<Task> tasks) {
            mTasks = tasks;
        }

        public int[] getMultiTaskIds() {
            return mMultiTaskIds;
        }

        public void setMultiTaskIds(int[] ids) {
            mMultiTaskIds = ids;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TaskKey)) {
                return false;
            }
            TaskKey k = (TaskKey) o;
            // Last active time, display, source component and the rest of the intent are ignored,
            // so one task seen at different times compares equal.
            return id == k.id && windowingMode == k.windowingMode && userId == k.userId
                    && Objects.equals(getPackageName(), k.getPackageName());
        }

        @Override
        public int hashCode() {
            // Hashes the same four values equals compares, so equal keys hash alike.
            return Objects.hash(id, windowingMode, userId, getPackageName());
        }

        @Override
        public String toString() {
            return "id=" + id + " windowingMode=" + windowingMode + " user=" + userId + " pkg=" + getPackageName();
        }
    }
}
