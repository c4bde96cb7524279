/*
 * Split-screen helpers: the corner size for split windows, and whether a task id matches either
 * half of a paired task.
 */
package com.vivo.recents.recents.utils;

import android.content.Context;

import com.vivo.recents.shared.model.Task;

public class SplitScreenUtils {
    private SplitScreenUtils() {
    }

    public static int getSplitScreenRoundCornerSize(Context context) {
        // Looks up a framework dimen by name at run time. getIdentifier returns 0 when no such
        // resource exists, and that case falls back to 10dp.
        int resId = context.getResources().getIdentifier("vigour_split_screen_window_corner", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return RecentsUtils.dpToPx(context, 10.0F);
    }

    public static boolean isSplitScreenTask(Task task, int taskId) {
        if (task == null) {
            return false;
        }
        if (task.task1() != null && task.task1().key.id == taskId) {
            return true;
        }
        return task.task2() != null && task.task2().key.id == taskId;
    }
}
