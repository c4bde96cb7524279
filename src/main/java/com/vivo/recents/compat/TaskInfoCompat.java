/*
 * Static helpers that read values from a TaskInfo, some through direct field access and some
 * through reflection for fields and methods the platform class may not declare.
 */
package com.vivo.recents.compat;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.app.WindowConfiguration;
import android.content.ComponentName;

import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

public class TaskInfoCompat {

    private static final String TAG = "TaskInfoCompat";
    private static final MethodKey METHOD_IS_VISIBLE = new MethodKey("isVisible");

    public static int getActivityType(TaskInfo taskInfo) {
        return taskInfo.configuration.windowConfiguration.getActivityType();
    }

    public static ActivityManager.TaskDescription getTaskDescription(TaskInfo taskInfo) {
        return taskInfo.taskDescription;
    }

    public static ComponentName getTopActivity(TaskInfo taskInfo) {
        return taskInfo.topActivity;
    }

    public static int getUserId(TaskInfo taskInfo) {
        return taskInfo.userId;
    }

    /**
     * A null info, configuration or window configuration logs a warning and returns fullscreen, so
     * callers always get a usable mode.
     */
    public static int getWindowingMode(TaskInfo info) {
        if (info != null && info.configuration != null && info.configuration.windowConfiguration != null) {
            return info.configuration.windowConfiguration.getWindowingMode();
        }
        LogUtils.w(TAG, "getWindowingMode, null pointer, info =" + info);
        return WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
    }

    /**
     * True only when the key's windowing mode is multi-landscape and the reflected
     * inVivoFreeFormMode field is true; a null key or info, or a field that cannot be read, gives
     * false.
     */
    public static boolean isMultiLandscapeInFreeForm(Task.TaskKey taskKey, TaskInfo info) {
        if (taskKey == null || info == null) {
            LogUtils.w(TAG, "isMultiLandscapeInFreeForm, taskKey or taskInfo is null");
            return false;
        }
        Object isFreeForm = ReflectUtils.reflectGetField(info, "inVivoFreeFormMode");
        if (isFreeForm == null) {
            isFreeForm = false;
        }
        return taskKey.windowingMode == WindowManagerWrapper.WINDOWING_MODE_MULTI_LANDSCAPE
                && (boolean) isFreeForm;
    }

    public static boolean isVisible(TaskInfo taskInfo) {
        return (Boolean) ReflectUtils.invokeMethod((Object) taskInfo, (String) null, METHOD_IS_VISIBLE, (Object[]) null);
    }

    /**
     * When the reflected field comes back null, supportsMultiWindow is used if isAtLeastU14 holds,
     * and false is returned otherwise.
     */
    public static boolean supportsSplitScreenMultiWindow(TaskInfo info) {
        Object supports = ReflectUtils.reflectGetField(info, "supportsSplitScreenMultiWindow");
        if (supports == null) {
            return Utilities.AndroidVersion.isAtLeastU14()
                    ? info.supportsMultiWindow
                    : false;
        }
        return (boolean) supports;
    }
}
