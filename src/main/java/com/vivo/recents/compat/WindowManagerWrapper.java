/*
 * Gives the recents code one shared entry point into the system window manager service, which it
 * fetches from WindowManagerGlobal on every call. The transition constants are filled once, at
 * class load, from WindowManagerReflection. Two windowing-mode values are looked up by name on
 * WindowConfiguration and keep their defaults when that lookup fails. Methods the hidden API
 * exposes are called directly, and the rest are found by reflection on the service object's
 * runtime class at each call. Methods that reach the service catch the failures they expect, then
 * log them or return false or null instead of throwing.
 */
package com.vivo.recents.compat;

import android.app.WindowConfiguration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;
import android.view.IRecentsAnimationRunner;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.vivo.recents.shared.system.RemoteAnimationAdapterCompat;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.lang.reflect.Method;

/**
 * Used as a singleton through getInstance; the class has no instance fields, so the one instance
 * carries no per-caller state.
 */
public class WindowManagerWrapper {
    public static final int ACTIVITY_TYPE_STANDARD = 1;
    public static final int NAV_BAR_POS_BOTTOM = 4;
    public static final int NAV_BAR_POS_INVALID = -1;
    public static final int NAV_BAR_POS_LEFT = 1;
    public static final int NAV_BAR_POS_RIGHT = 2;
    private static final String TAG = "WindowManagerWrapper";
    /**
     * Blank finals that the static block fills from WindowManagerReflection, so their values come
     * from the running platform and not from literals written here.
     */
    public static final int TRANSIT_ACTIVITY_CLOSE;
    public static final int TRANSIT_ACTIVITY_OPEN;
    public static final int TRANSIT_ACTIVITY_RELAUNCH;
    public static final int TRANSIT_KEYGUARD_GOING_AWAY;
    public static final int TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER;
    public static final int TRANSIT_KEYGUARD_OCCLUDE;
    public static final int TRANSIT_KEYGUARD_UNOCCLUDE;
    public static final int TRANSIT_NONE;
    public static final int TRANSIT_TASK_CLOSE;
    public static final int TRANSIT_TASK_OPEN;
    public static final int TRANSIT_TASK_OPEN_BEHIND;
    public static final int TRANSIT_TASK_TO_BACK;
    public static final int TRANSIT_TASK_TO_FRONT;
    public static final int TRANSIT_UNSET;
    public static final int TRANSIT_WALLPAPER_CLOSE;
    public static final int TRANSIT_WALLPAPER_INTRA_CLOSE;
    public static final int TRANSIT_WALLPAPER_INTRA_OPEN;
    public static final int TRANSIT_WALLPAPER_OPEN;
    /**
     * Created first in the static block, before any reflective lookup, so getInstance returns it
     * once the class has loaded.
     */
    private static final WindowManagerWrapper sInstance;
    public static final int WINDOWING_MODE_FULLSCREEN = 1;
    /**
     * Not final, unlike its neighbours: the static block may replace the default of 5 with the
     * platform's value, so read it at use time.
     */
    public static int WINDOWING_MODE_FREEFORM = 5;
    public static final int WINDOWING_MODE_MULTI_WINDOW = 6;
    public static final int WINDOWING_MODE_PINNED = 2;
    /**
     * Not final: the static block replaces 86 with the platform's field value when
     * WindowConfiguration declares one.
     */
    public static int WINDOWING_MODE_MULTI_LANDSCAPE = 86;
    public static final int WINDOWING_MODE_UNDEFINED = 0;

    static {
        sInstance = new WindowManagerWrapper();
        TRANSIT_UNSET = WindowManagerReflection.getTransitUnset();
        TRANSIT_NONE = WindowManagerReflection.getTransitNone();
        TRANSIT_ACTIVITY_OPEN = WindowManagerReflection.getTransitActivityOpen();
        TRANSIT_ACTIVITY_CLOSE = WindowManagerReflection.getTransitActivityClose();
        TRANSIT_TASK_OPEN = WindowManagerReflection.getTransitTaskOpen();
        TRANSIT_TASK_CLOSE = WindowManagerReflection.getTransitTaskClose();
        TRANSIT_TASK_TO_FRONT = WindowManagerReflection.getTransitTaskToFront();
        TRANSIT_TASK_TO_BACK = WindowManagerReflection.getTransitTaskToBack();
        TRANSIT_WALLPAPER_CLOSE = WindowManagerReflection.getTransitWallpaperClose();
        TRANSIT_WALLPAPER_OPEN = WindowManagerReflection.getTransitWallpaperOpen();
        TRANSIT_WALLPAPER_INTRA_OPEN = WindowManagerReflection.getTransitWallpaperIntraOpen();
        TRANSIT_WALLPAPER_INTRA_CLOSE = WindowManagerReflection.getTransitWallpaperIntraClose();
        TRANSIT_TASK_OPEN_BEHIND = WindowManagerReflection.getTransitTaskOpenBehind();
        TRANSIT_ACTIVITY_RELAUNCH = WindowManagerReflection.getTransitActivityRelaunch();
        TRANSIT_KEYGUARD_GOING_AWAY = WindowManagerReflection.getTransitKeyguardGoingAway();
        TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER = WindowManagerReflection.getTransitKeyguardGoingAwayOnWallpaper();
        TRANSIT_KEYGUARD_OCCLUDE = WindowManagerReflection.getTransitKeyguardOcclude();
        TRANSIT_KEYGUARD_UNOCCLUDE = WindowManagerReflection.getTransitKeyguardUnOcclude();
        // Platform-specific windowing modes are read from WindowConfiguration; the defaults stay when absent
        if (VersionUtils.IS_AT_LEAST_U_15) {
            try {
                WINDOWING_MODE_FREEFORM = WindowConfiguration.class.getField("WINDOWING_MODE_VIVO_FREEFORM").getInt(null);
            } catch (NoSuchFieldException | IllegalAccessException exception) {
                LogUtils.d(TAG, "reflect WINDOWING_MODE_VIVO_FREEFORM", exception);
            }
        }
        // Looked up on every build. getInt(null) works because the field is static, and a missing
        // or inaccessible field leaves 86 in place.
        try {
            WINDOWING_MODE_MULTI_LANDSCAPE = WindowConfiguration.class.getField("WINDOWING_MODE_MULTI_LANDSCAPE").getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException exception2) {
            LogUtils.d(TAG, "reflect WINDOWING_MODE_MULTI_LANDSCAPE", exception2);
        }
    }

    public static WindowManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Reaches the service by reflection on WindowManagerGlobal, not through the direct call used
     * elsewhere, then calls its no-argument hasNavigationBar; invoke ignores the clazz receiver
     * because the method is static. Any failure, including the method being absent on this
     * platform, is logged and returns false, so false means either no bar or unknown.
     */
    public static boolean hasNavigationBar() {
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService", new Class[0]);
            Object windowServiceObject = method.invoke(clazz, new Object[0]);
            Method hasNavigationBar = windowServiceObject.getClass().getMethod("hasNavigationBar", new Class[0]);
            return ((Boolean) hasNavigationBar.invoke(windowServiceObject, new Object[0])).booleanValue();
        } catch (Exception exception) {
            LogUtils.e(TAG, "hasNavigationBar", exception);
            return false;
        }
    }

    /**
     * Same reflective path as hasNavigationBar, but it looks up the overload that takes an int and
     * passes position as that argument. A platform without that overload returns false, the same
     * as a negative answer.
     */
    public static boolean isSupportNavQ(int position) {
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService", new Class[0]);
            Object windowServiceObject = method.invoke(clazz, new Object[0]);
            Method hasNavigationBar = windowServiceObject.getClass().getMethod("hasNavigationBar", Integer.TYPE);
            return ((Boolean) hasNavigationBar.invoke(windowServiceObject, Integer.valueOf(position))).booleanValue();
        } catch (Exception exception) {
            LogUtils.e(TAG, "isSupportNavQ", exception);
            return false;
        }
    }

    /**
     * getDeclaredMethod searches only the service object's own runtime class, not its
     * superclasses, hence setAccessible. Any failure is logged and swallowed, so updateOrientation
     * returns normally either way.
     */
    private void updateOrientationInternal() {
        try {
            IWindowManager wms = WindowManagerGlobal.getWindowManagerService();
            Method mtd = wms.getClass().getDeclaredMethod("updateOrientation", new Class[0]);
            mtd.setAccessible(true);
            mtd.invoke(wms, new Object[0]);
            LogUtils.e(TAG, "updateOrientation");
        } catch (Exception e) {
            LogUtils.e(TAG, "updateOrientation - exception: " + e);
        }
    }

    /**
     * Found the same way as updateOrientation, then invoked with both boolean arguments false;
     * errors are only logged.
     */
    private void updateRotation() {
        try {
            IWindowManager wms = WindowManagerGlobal.getWindowManagerService();
            Class<?> clazz = wms.getClass();
            Method m = clazz.getDeclaredMethod("updateRotation", Boolean.TYPE, Boolean.TYPE);
            m.setAccessible(true);
            m.invoke(wms, false, false);
            LogUtils.e(TAG, "updateRotation");
        } catch (Exception e) {
            LogUtils.e(TAG, "updateRotation - exception: " + e);
        }
    }

    /**
     * Direct hidden-API query for the given display. A RemoteException returns false without a log
     * line, and other runtime exceptions are not caught here.
     */
    public boolean hasSoftNavigationBar(int displayId) {
        try {
            return WindowManagerGlobal.getWindowManagerService().hasNavigationBar(displayId);
        } catch (RemoteException e) {
            return false;
        }
    }

    public void updateOrientation() {
        updateOrientationInternal();
    }

    /**
     * A failure is only logged at warn level, so callers cannot tell whether the service received
     * the new visibility.
     */
    public void setRecentsVisibility(boolean visible) {
        try {
            WindowManagerGlobal.getWindowManagerService().setRecentsVisibility(visible);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "Failed to set recents visibility");
        }
    }

    public void setPipVisibility(boolean visible) {
    }

    public void setShelfHeight(boolean visible, int shelfHeight) {
    }

    public void setNavBarVirtualKeyHapticFeedbackEnabled(boolean enabled) {
        try {
            WindowManagerGlobal.getWindowManagerService().setNavBarVirtualKeyHapticFeedbackEnabled(enabled);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "Failed to enable or disable navigation bar button haptics: ", e);
        }
    }

    /**
     * The compat adapter is unwrapped with getWrapped before it is handed to the service, so a
     * null adapter throws NullPointerException here, and the RemoteException catch does not cover
     * it.
     */
    public void overridePendingAppTransitionRemote(RemoteAnimationAdapterCompat remoteAnimationAdapterCompat, int swipeOrientation) {
        try {
            WindowManagerGlobal.getWindowManagerService().overridePendingAppTransitionRemote(remoteAnimationAdapterCompat.getWrapped(), swipeOrientation);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "Failed to override pending app transition (remote): ", e);
        }
    }

    /**
     * Asks for the stable insets of display 0 and writes them into the caller's Rect. On
     * RemoteException this method does not reset the Rect and only logs, so callers should not
     * assume it was written.
     */
    public void getStableInsets(Rect outStableInsets) {
        try {
            WindowManagerGlobal.getWindowManagerService().getStableInsets(0, outStableInsets);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "Failed to get stable insets", e);
        }
    }

    /**
     * Catches every Exception, not just RemoteException, and returns null in that case, so callers
     * must null-check the Bitmap.
     */
    public Bitmap screenshotWallpaper() {
        try {
            return WindowManagerGlobal.getWindowManagerService().screenshotWallpaper();
        } catch (Exception e) {
            LogUtils.e(TAG, "screenshotWallpaper: " + e);
            return null;
        }
    }

    /**
     * Reflective like updateOrientation: the service's runtime class must declare this method with
     * exactly a boolean and an IRecentsAnimationRunner parameter. enabled is boxed for invoke, and
     * any lookup or call failure is logged and swallowed.
     */
    public void setInterceptKeyEventEnabled(boolean enabled, IRecentsAnimationRunner runner) {
        try {
            IWindowManager wms = WindowManagerGlobal.getWindowManagerService();
            Method m = wms.getClass().getDeclaredMethod("setInterceptKeyEventEnabled", Boolean.TYPE, IRecentsAnimationRunner.class);
            m.setAccessible(true);
            m.invoke(wms, Boolean.valueOf(enabled), runner);
        } catch (Exception e) {
            LogUtils.e(TAG, "updateRotation - exception: " + e);
        }
    }
}
