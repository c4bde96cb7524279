/*
 * Shows short toasts from string resources and, through reflection, toggles toast rate limiting on
 * a NotificationManager.
 */
package com.vivo.recents.util;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Method;

public class ToastUtils {

    /**
     * Looked up on first use and reused; it stays null after a failed lookup, so the next call
     * tries again.
     */
    private static Method sSetToastRateLimitingEnabledMethod;

    public static void show(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * args fill the resource's format placeholders through Context.getString.
     */
    public static void show(Context context, int resId, Object... args) {
        showToast(context, context.getString(resId, args), Toast.LENGTH_SHORT);
    }

    /**
     * notificationManager must be an android.app.NotificationManager; a missing method, a wrong
     * receiver or a refused call is only logged at debug level.
     */
    public static void setToastRateLimitingEnabled(Object notificationManager, boolean enable) {
        try {
            if (sSetToastRateLimitingEnabledMethod == null) {
                Class sNotificationManagerClass =
                        Class.forName("android.app.NotificationManager");
                sSetToastRateLimitingEnabledMethod = sNotificationManagerClass
                        .getDeclaredMethod("setToastRateLimitingEnabled", boolean.class);
            }
            sSetToastRateLimitingEnabledMethod.invoke(notificationManager, enable);
        }catch (Exception e) {
            LogUtils.d("ToastUtil", "setToastRateLimitingEnabled reflect error");
        }
    }

    public static void showToast(Context context, String content, int length) {
        final Toast toast = Toast.makeText(context, content, length);
        toast.setText(content);
        toast.setDuration(length);
        toast.show();
    }
}
