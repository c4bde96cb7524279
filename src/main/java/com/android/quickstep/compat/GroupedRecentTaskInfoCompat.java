/*
 * Reads an int array from a grouped recent-task object by calling its no-argument getter through
 * reflection, so callers need no compile-time access to that method.
 */
package com.android.quickstep.compat;

import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;

public class GroupedRecentTaskInfoCompat {

    private static final MethodKey METHOD_GET_VIVO_MULTITASK_GROUP =
            new MethodKey("getVivoMultiTaskGroup");

    private GroupedRecentTaskInfoCompat() {
    }

    public static int[] getVivoMultiTaskGroup(Object info) {
        return (int[]) ReflectUtils.invokeMethod(info, (String) null, METHOD_GET_VIVO_MULTITASK_GROUP, (Object[]) null);
    }

}
