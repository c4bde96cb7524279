/*
 * Turns a raw binder into a multi-task service proxy by reflectively calling the static
 * asInterface of the nested Stub class, then forwards a start-from-recents request to that proxy.
 * wrap always returns a wrapper, but the wrapped proxy may be null, and in that case the start
 * call only logs an error.
 */
package com.android.quickstep.compat;

import android.os.IBinder;
import android.window.RemoteTransition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.internal.logging.InstanceId;
import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.util.LogUtils;

public class IVivoMultiTaskCompat {

    private static final String CLASS_STUB = "com.android.wm.shell.vivomultitask.IVivoMultiTask$Stub";

    private final static MethodKey METHOD_AS_INTERFACE = new MethodKey("asInterface",
            ReflectUtils.argTypes(IBinder.class));

    /**
     * The key declares three parameters in the order int[], RemoteTransition, InstanceId, so
     * callers must pass those values in that order.
     */
    private static final MethodKey METHOD_START_VIVO_MULTI_TASKS_FROM_RECENT =
            new MethodKey("startVivoMultiTasksFromRecent",
                    ReflectUtils.argTypes(int[].class, RemoteTransition.class, InstanceId.class));

    private static final String TAG = "IVivoMultiTaskCompat";

    @Nullable
    private final Object mVivoMultiTask;

    public IVivoMultiTaskCompat(@Nullable Object vivoMultiTask) {
        mVivoMultiTask = vivoMultiTask;
    }

    @NonNull
    public static IVivoMultiTaskCompat wrap(IBinder iBinder) {
        LogUtils.d(TAG, "IVivoMultiTaskCompat wrap " + iBinder);
        // The target is null and a class name is given, so asInterface is called as a static
        // method on CLASS_STUB.
        return new IVivoMultiTaskCompat(ReflectUtils.invokeMethod(null, CLASS_STUB,
                METHOD_AS_INTERFACE, ReflectUtils.args(iBinder)));
    }

    /**
     * The varargs go straight to the reflective invoke and are not checked here against the key's
     * parameter types.
     */
    public void startVivoMultiTasksFromRecent(Object... args) {
        if (mVivoMultiTask != null) {
            ReflectUtils.invokeMethod(mVivoMultiTask, (String) null, METHOD_START_VIVO_MULTI_TASKS_FROM_RECENT, args);
        } else {
            LogUtils.e(TAG, "unregisterRemoteTransition  mShellTransitions is null");
        }
    }

}
