/*
 * Registers a broadcast receiver for a given user by calling Context.registerReceiverAsUser
 * through reflection, resolving the method again on every call.
 */
package com.vivo.recents.util.reflection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import com.vivo.recents.util.LogUtils;

import java.lang.reflect.Method;

public class ContextReflection {
    private static final String TAG = "ContextReflection";

    /**
     * Any exception during lookup or invocation is logged and yields null, so a caller cannot tell
     * a failed registration from a null result of the call itself. flags is boxed to match the
     * reflected int parameter.
     */
    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver,
            UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler,
            int flags) {
        Intent intent = null;
        try {
            Class<?> contextClazz = Class.forName("android.content.Context");
            Method method = contextClazz.getMethod("registerReceiverAsUser",
                    new Class[] { BroadcastReceiver.class, UserHandle.class, IntentFilter.class,
                            String.class, Handler.class, int.class });

            Intent resultIntent = (Intent) method.invoke(context, receiver, user, filter,
                    broadcastPermission, scheduler, flags);

            intent = resultIntent;
        } catch (Exception e) {
            LogUtils.e(TAG, "registerReceiverAsUser", e);
        }
        return intent;
    }
}
