/*
 * Wraps a shell recent-tasks interface and forwards two group-related calls to it through
 * reflection. Each call does nothing when the wrapped interface is null; otherwise it logs at
 * error level and then invokes the method named by its key.
 */
package com.android.quickstep.compat;

import com.android.wm.shell.recents.IRecentTasks;
import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.util.LogUtils;

public class IRecentTasksCompat {

    private static final String TAG = "IRecentTasksCompat";

    private IRecentTasks mIRecentTasks;

    /**
     * The key declares a single int parameter, so the call below must supply exactly one int
     * argument.
     */
    private static final MethodKey METHOD_REMOVE_SINGLE_TASK_FOR_VIVO_MULTI_TASK =
            new MethodKey("removeSingleTaskForVivoMultiTask", ReflectUtils.argTypes(int.class));

    private static final MethodKey METHOD_CLEAR_VIVO_MULTI_TASKS_GROUP =
            new MethodKey("clearVivoMultiTasksGroup");

    private IRecentTasksCompat(IRecentTasks iRecentTasks) {
        this.mIRecentTasks = iRecentTasks;
    }

    /**
     * Accepts null; every call on the resulting wrapper then does nothing.
     */
    public static IRecentTasksCompat wrap(IRecentTasks iRecentTasks) {
        return new IRecentTasksCompat(iRecentTasks);
    }

    public void clearVivoMultiTasksGroup() {
        if (mIRecentTasks != null) {
            LogUtils.e(TAG, "clearVivoMultiTasksGroup");
            ReflectUtils.invokeMethod(mIRecentTasks, (String) null, METHOD_CLEAR_VIVO_MULTI_TASKS_GROUP, (Object[]) null);
        }
    }

    public void removeSingleTaskForVivoMultiTask(int taskId) {
        if (mIRecentTasks != null) {
            LogUtils.e(TAG, "removeSingleTaskForVivoMultiTask,taskId=" + taskId);
            // args(taskId) builds the one-element argument list that matches the key's int
            // parameter.
            ReflectUtils.invokeMethod(mIRecentTasks, (String) null, METHOD_REMOVE_SINGLE_TASK_FOR_VIVO_MULTI_TASK, ReflectUtils.args(taskId));
        }
    }

}
