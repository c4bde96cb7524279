/*
 * Calls moveNoDisplayTaskToFront on an IRecentsAnimationController through reflection. The method
 * is looked up again on every call, and getMethod finds only public methods. A missing method or a
 * failing call is logged with its exception and swallowed, so callers cannot tell from here
 * whether the move happened.
 */
package com.vivo.recents.util;

import android.view.IRecentsAnimationController;

import java.lang.reflect.Method;

public class RecentsAnimationControllerUtils {
    private static final String TAG = "RecentsAnimationController";

    private RecentsAnimationControllerUtils() {
    }

    public static void invokeMoveNoDisplayTaskToFront(IRecentsAnimationController controller) {
        try {
            Method moveNoDisplayTaskToFront = IRecentsAnimationController.class.getMethod("moveNoDisplayTaskToFront", new Class[0]);
            moveNoDisplayTaskToFront.setAccessible(true);
            moveNoDisplayTaskToFront.invoke(controller, new Object[0]);
            LogUtils.d(TAG, "moveNoDisplayTaskToFront");
        } catch (Exception e) {
            LogUtils.e(TAG, "moveNoDisplayTaskToFront exception: ", e);
        }
    }
}
