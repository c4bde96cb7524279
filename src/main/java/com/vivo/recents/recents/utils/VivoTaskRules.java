/*
 * Decides task by task whether a recents entry fits within per-app limits. isLimited keeps counts
 * per package (or per rule key) and per user in two maps. Counts accumulate across calls on one
 * instance, and a task is counted only when it is accepted, so the order in which tasks are passed
 * decides which ones get limited. updateMultiTaskFlag only sets the multi-task flag and counts
 * nothing.
 */
package com.vivo.recents.recents.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;

public class VivoTaskRules {
    public static final int LIMIT_NONE = 0;
    public static final int LIMIT_MULTI_TASK = 1;
    public static final int LIMIT_IGNORE = 2;
    public static final int LIMIT_FLIP_ONLY = 3;
    private static final String TAG = "VivoTaskRules";
    private static final boolean LIMIT_APP_TASK_COUNT = true;
    private static final int DEFAULT_MAX_COUNT = 1;

    private Context mContext;
    /**
     * Accepted-task counts for apps without a limited rule, keyed by package name and then by user
     * id.
     */
    private ArrayMap<String, SparseIntArray> mAppTaskCountMap = new ArrayMap<>();
    /**
     * Counts for apps that have a limited rule, keyed by the rule's key when it has one, otherwise
     * by package name, then by user id.
     */
    private ArrayMap<String, SparseIntArray> mSpecialAppTaskCountMap = new ArrayMap<>();

    public VivoTaskRules(Context context) {
        mContext = context;
    }

    /**
     * Sets the flag from the same rule lookup that isLimited uses, but also clears it when no rule
     * applies, which isLimited never does.
     */
    public static void updateMultiTaskFlag(Context context, Task t) {
        if (TaskUtils.isPairTask(t)) {
            t.ext.setIsMultiTask(false);
            return;
        }

        String pkgName = t.key.getPackageName();
        LimitMultiTaskManager.AppLimitedRule limitedRule =
                LimitMultiTaskManager.getAppLimitedRule(context, t, pkgName);
        if (limitedRule != null) {
            t.ext.setIsMultiTask(true);
        } else {
            t.ext.setIsMultiTask(false);
        }
    }

    /**
     * Flip-only tasks and pair tasks return before anything is counted. Apps with a rule may have
     * rule.maxCount tasks per user before LIMIT_MULTI_TASK, and other apps get one task before
     * LIMIT_IGNORE. With maxCount 2, the first two tasks for user 0 return LIMIT_NONE and the
     * third returns LIMIT_MULTI_TASK.
     */
    public int isLimited(Task t) {
        if (t.ext.isFlipOnlyTask()) {
            return LIMIT_FLIP_ONLY;
        }

        if (TaskUtils.isPairTask(t)) {
            return LIMIT_NONE;
        }

        Task.TaskKey key = t.key;
        String pkgName = key.getPackageName();
        int userId = key.userId;

        SparseIntArray userIdTaskCounts = null;
        int maxCount = DEFAULT_MAX_COUNT;

        boolean limitMultiTask = false;
        LimitMultiTaskManager.AppLimitedRule limitedRule =
                LimitMultiTaskManager.getAppLimitedRule(mContext, t, pkgName);
        if (limitedRule != null) {
            t.ext.setIsMultiTask(true);
            limitMultiTask = true;
            maxCount = limitedRule.maxCount;
        }

        if (limitMultiTask) {
            // A rule key groups every package sharing that key into one count.
            if (!TextUtils.isEmpty(limitedRule.key)) {
                pkgName = limitedRule.key;
            }
            userIdTaskCounts = mSpecialAppTaskCountMap.get(pkgName);
            if (userIdTaskCounts == null) {
                userIdTaskCounts = new SparseIntArray();
                mSpecialAppTaskCountMap.put(pkgName, userIdTaskCounts);
            }
            // SparseIntArray.get returns 0 for a user not yet seen.
            int count = userIdTaskCounts.get(userId);
            LogUtils.d(TAG, "userIdTaskCount: " + count + ", maxCount: " + maxCount + ", "
                    + limitedRule + ", " + pkgName);
            if (count >= maxCount) {
                return LIMIT_MULTI_TASK;
            }
        } else {
            userIdTaskCounts = mAppTaskCountMap.get(pkgName);
            if (userIdTaskCounts == null) {
                userIdTaskCounts = new SparseIntArray();
                mAppTaskCountMap.put(pkgName, userIdTaskCounts);
            }
            int count = userIdTaskCounts.get(userId);
            if (count >= maxCount) {
                return LIMIT_IGNORE;
            }
        }
        // Only accepted tasks reach this point, so rejected tasks leave the count unchanged.
        userIdTaskCounts.put(userId, userIdTaskCounts.get(userId) + 1);
        return LIMIT_NONE;
    }

}
