package com.android.wm.shell.util;

import android.app.ActivityManager.RecentTaskInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for WM Shell's grouped recent task (host side): one entry of the recent-tasks list, a
 * single task or the tasks of one group with the group's split bounds.
 */
public class GroupedRecentTaskInfo {
    public static final int TYPE_SINGLE = 1;

    private final RecentTaskInfo[] mTasks;
    private final SplitBounds mSplitBounds;
    private final int mType;

    private GroupedRecentTaskInfo(RecentTaskInfo[] tasks, SplitBounds splitBounds, int type) {
        mTasks = tasks;
        mSplitBounds = splitBounds;
        mType = type;
    }

    public static GroupedRecentTaskInfo forSingleTask(RecentTaskInfo task) {
        return new GroupedRecentTaskInfo(new RecentTaskInfo[] {task}, null, TYPE_SINGLE);
    }

    public RecentTaskInfo getTaskInfo1() {
        return mTasks[0];
    }

    public RecentTaskInfo getTaskInfo2() {
        return mTasks.length > 1 ? mTasks[1] : null;
    }

    public List<RecentTaskInfo> getTaskInfoList() {
        return Arrays.asList(mTasks);
    }

    public SplitBounds getSplitBounds() {
        return mSplitBounds;
    }

    public int getType() {
        return mType;
    }

    /** The two tasks of a split pair (type 2, as the shell numbers it). */
    public static GroupedRecentTaskInfo forSplitTasks(RecentTaskInfo task1, RecentTaskInfo task2, SplitBounds splitBounds) {
        return new GroupedRecentTaskInfo(new RecentTaskInfo[] {task1, task2}, splitBounds, 2);
    }
}
