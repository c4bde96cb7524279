/*
 * Answers whether night mode is on by reading the shared recents configuration, and switches an
 * object's night-mode reaction by reflectively calling a setNightMode(int) method on it. Both
 * isNightModel overloads go through isNightModelFromLauncherEnvironment, so the Context argument
 * plays no part in the answer. setViewNightMode instead looks the method up as a declared member
 * of View and forces it accessible.
 */
package com.vivo.recents.nightmode;

import android.content.Context;
import android.view.View;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;

import java.lang.reflect.Method;

/**
 * 夜间模式适配类
 */
public class NightModeHelper {

    private static final String TAG = "NightModeHelper";
    public static int NIGHT_MODE_NOT_SUPPORT;
    private static final boolean GET_FROM_ENVIRONMENT = true;

    /**
     * 是否处于夜间模式
     */
    public static boolean isNightModel() {
        return isNightModelFromLauncherEnvironment();
    }

    /**
     * 设置对象的夜间模式为 0
     */
    public static <T> void setNightMode(T obj) {
        NightModeHelper.setNightMode(obj, 0);
    }

    /**
     * 是否处于夜间模式
     */
    public static boolean isNightModel(Context context) {
        return isNightModelFromLauncherEnvironment();
    }

    /**
     * 设置对象不响应夜间模式
     */
    public static <T> void setViewOrCanvasDisreactToNightModel(T obj) {
        NightModeHelper.setNightMode(obj, 0);
    }

    /**
     * 设置对象响应夜间模式
     */
    public static <T> void setViewOrCanvasReactToNightModel(T obj) {
        NightModeHelper.setNightMode(obj, 1);
    }

    /**
     * Looks up setNightMode(int) among the public methods of the runtime class, so an inherited
     * method resolves too. A missing method is only logged at debug level and any other reflection
     * failure is dropped, so callers never see an exception. Callers pass 0 to opt out and 1 to
     * react.
     */
    private static <T> void setNightMode(T obj, int nightMode) {
        try {
            final Class<?> classType = obj.getClass();
            Method method = classType.getMethod("setNightMode", int.class);
            method.invoke(obj, nightMode);
        } catch (NoSuchMethodException exception) {
            LogUtils.d(TAG, "No such method exception.");
        } catch (Exception exception) {
        }
    }

    public static boolean isNightModelFromLauncherEnvironment() {
        return RecentsConfigManager.getInstance().isNightMode();
    }

    /**
     * Unlike setNightMode, resolves the method declared on View itself and calls setAccessible so
     * that a non-public declaration can still be invoked; any failure is logged as an error and
     * swallowed.
     */
    public static void setViewNightMode(View view, int mode) {
        try {
            Class<?> what = Class.forName("android.view.View");
            Method m = what.getDeclaredMethod("setNightMode", int.class);
            m.setAccessible(true);
            m.invoke(view, mode);
        } catch (Exception e) {
            LogUtils.e(TAG, "e = ", e);
        }
    }
}
