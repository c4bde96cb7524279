/*
 * Maps an AlgorithmType to a new layout algorithm instance on every call. The stack and normal
 * types also get a new calculator factory bound to the owner view.
 */
package com.vivo.recents.recents.layoutalg;

import android.content.Context;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.views.TaskStackView;

public class TaskStackLayoutAlgorithmFactory {
    private static final String TAG = "TaskStackLayoutAlgorithmFactory";

    public enum AlgorithmType {
        NORMAL, VIRTUAL_TOP, VIRTUAL_BOTTOM, STACK
    }

    public static ITaskStackLayoutAlgorithm create(Context context, AlgorithmType algorithmType,
            TaskStackView owner) {
        LogUtils.d(TAG, "create - algorithmType: " + algorithmType);
        // The virtual types differ only in the boolean passed: true for top, false for bottom.
        // NORMAL and any other value take the default branch, and a null type throws
        // NullPointerException at the switch.
        switch (algorithmType) {
            case VIRTUAL_TOP:
                return new VirtualTaskStackLayoutAlgorithm(context, true, owner);
            case VIRTUAL_BOTTOM:
                return new VirtualTaskStackLayoutAlgorithm(context, false, owner);
            case STACK:
                return new StackingTaskStackLayoutAlgorithm(context,
                        new StackingTaskLayoutCalculatorFactory(context, owner));
            case NORMAL:
            default:
                return new TaskStackLayoutAlgorithm(
                        context, new TaskLayoutCalculatorFactory(context, owner));
        }
    }
}
