/*
 * Resolves window transition type constants from android.view.WindowManager by reflection at run
 * time, and makes a few reflective window manager service queries. Each transition getter picks
 * the TRANSIT_OLD_* field name when Utilities.isAtLeastS() is true and the plain TRANSIT_* name
 * otherwise. It caches the looked-up Field in a static slot, reads the static value on every call,
 * and falls back to a hard-coded int held in this class if anything throws. The caches fill lazily
 * on first use, so no call order is required.
 */
package com.vivo.recents.compat;

import android.view.IWindowManager;
import android.view.WindowManager;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowManagerReflection {
    /**
     * Log tag for the warnings written by the transition getters and the errors written by the
     * navigation bar queries.
     */
    private static final String TAG = "WindowManagerReflection";

    /**
     * These fallback values are returned only when a lookup or read fails. They are public and
     * non-final, so any code that assigns one changes what the matching getter returns on failure.
     * One fallback serves both the TRANSIT_OLD_* branch and the plain branch of its getter.
     */
    public static int TRANSIT_UNSET = -1;
    public static int TRANSIT_NONE = 0;
    public static int TRANSIT_ACTIVITY_OPEN = 6;
    public static int TRANSIT_ACTIVITY_CLOSE = 7;
    public static int TRANSIT_TASK_OPEN = 8;
    public static int TRANSIT_TASK_CLOSE = 9;
    public static int TRANSIT_TASK_TO_FRONT = 10;
    public static int TRANSIT_TASK_TO_BACK = 11;
    public static int TRANSIT_WALLPAPER_CLOSE = 12;
    public static int TRANSIT_WALLPAPER_OPEN = 13;
    public static int TRANSIT_WALLPAPER_INTRA_OPEN = 14;
    public static int TRANSIT_WALLPAPER_INTRA_CLOSE = 15;
    public static int TRANSIT_TASK_OPEN_BEHIND = 16;
    public static int TRANSIT_ACTIVITY_RELAUNCH = 18;

    /**
     * Keyguard fallbacks, returned by the four keyguard getters near the end of the class when
     * reflection throws.
     */
    public static int TRANSIT_KEYGUARD_GOING_AWAY = 20;
    public static int TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER = 21;
    public static int TRANSIT_KEYGUARD_OCCLUDE = 22;
    public static int TRANSIT_KEYGUARD_UNOCCLUDE = 23;

    public static int TRANSIT_TRANSLUCENT_ACTIVITY_OPEN = 24;
    public static int TRANSIT_TRANSLUCENT_ACTIVITY_CLOSE = 25;
    public static int TRANSIT_CRASHING_ACTIVITY_CLOSE = 26;
    public static int TRANSIT_TASK_CHANGE_WINDOWING_MODE = 27;

    /**
     * Field caches for the plain TRANSIT_* names, filled by the else branch of each getter. Each
     * stays null until its first successful lookup and is never reset afterwards.
     */
    public static Field mTransitUnset;
    public static Field mTransitNone;
    public static Field mTransitActivityOpen;
    public static Field mTransitActivityClose;
    public static Field mTransitTaskOpen;
    public static Field mTransitTaskClose;
    public static Field mTransitTaskToFront;
    public static Field mTransitTaskToBack;
    public static Field mTransitWallpaperClose;
    public static Field mTransitWallpaperOpen;
    public static Field mTransitWallpaperIntraOpen;
    public static Field mTransitWallpaperIntraClose;
    public static Field mTransitTaskOpenBehind;
    public static Field mTransitActivityRelaunch;

    public static Field mTransitKeyguardGoingAway;
    public static Field mTransitKeyguardGoingAwayOnWallpaper;
    public static Field mTransitKeyguardOcclude;
    public static Field mTransitKeyguardUnocclude;

    /**
     * Field caches for the TRANSIT_OLD_* names, filled only on the isAtLeastS() branch. They are
     * kept apart from the plain caches because each set names a different field.
     */
    public static Field mTransitOldUnset;
    public static Field mTransitOldNone;
    public static Field mTransitOldActivityOpen;
    public static Field mTransitOldActivityClose;
    public static Field mTransitOldTaskOpen;
    public static Field mTransitOldTaskClose;
    public static Field mTransitOldTaskToFront;
    public static Field mTransitOldTaskToBack;
    public static Field mTransitOldWallpaperClose;
    public static Field mTransitOldWallpaperOpen;
    public static Field mTransitOldWallpaperIntraOpen;
    public static Field mTransitOldWallpaperIntraClose;
    public static Field mTransitOldTaskOpenBehind;
    public static Field mTransitOldActivityRelaunch;

    public static Field mTransitOldKeyguardGoingAway;
    public static Field mTransitOldKeyguardGoingAwayOnWallpaper;
    public static Field mTransitOldKeyguardOcclude;
    public static Field mTransitOldKeyguardUnocclude;

    /**
     * Worked path on an S-or-later platform. On the first call mTransitOldUnset is null, so
     * TRANSIT_OLD_UNSET is looked up and stored, and its value is read and unboxed. Later calls
     * skip the lookup. If the field does not exist, NoSuchFieldException reaches the catch, a
     * warning is logged and -1 is returned. The cache then stays null, so every later call repeats
     * the lookup and logs again.
     */
    public static int getTransitUnset() {
        try {
            if (Utilities.isAtLeastS()) {
                // Checking for null before the lookup means getDeclaredField runs once per field
                // name rather than on every call.
                if (mTransitOldUnset == null) {
                    mTransitOldUnset = WindowManager.class.getDeclaredField("TRANSIT_OLD_UNSET");
                }
                // For a static field, Field.get ignores its object argument, so passing
                // WindowManager.class only fills that parameter. The value comes back boxed and is
                // cast to Integer and then unboxed to int.
                return (Integer) mTransitOldUnset.get(WindowManager.class);
            } else {
                if (mTransitUnset == null) {
                    mTransitUnset = WindowManager.class.getDeclaredField("TRANSIT_UNSET");
                }
                return (Integer) mTransitUnset.get(WindowManager.class);
            }
        } catch (Exception e) {
            // The catch covers a missing field, an IllegalAccessException for a field not
            // accessible from here (no setAccessible call is made), and a ClassCastException if
            // the field does not hold an int.
            LogUtils.w(TAG, "TRANSIT_UNSET exception, ", e);
            return TRANSIT_UNSET;
        }
    }

    /**
     * Same lazy lookup-then-read pattern as getTransitUnset, using TRANSIT_OLD_NONE or
     * TRANSIT_NONE, with 0 returned on failure.
     */
    public static int getTransitNone() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldNone == null) {
                    mTransitOldNone = WindowManager.class.getDeclaredField("TRANSIT_OLD_NONE");
                }
                return (Integer) mTransitOldNone.get(WindowManager.class);
            } else {
                if (mTransitNone == null) {
                    mTransitNone = WindowManager.class.getDeclaredField("TRANSIT_NONE");
                }
                return (Integer) mTransitNone.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_NONE exception, ", e);
            return TRANSIT_NONE;
        }
    }

    /**
     * Reads TRANSIT_OLD_ACTIVITY_OPEN on S-or-later and TRANSIT_ACTIVITY_OPEN otherwise, and
     * returns 6 if either path throws.
     */
    public static int getTransitActivityOpen() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldActivityOpen == null) {
                    mTransitOldActivityOpen = WindowManager.class.getDeclaredField("TRANSIT_OLD_ACTIVITY_OPEN");
                }
                return (Integer) mTransitOldActivityOpen.get(WindowManager.class);
            } else {
                if (mTransitActivityOpen == null) {
                    mTransitActivityOpen = WindowManager.class.getDeclaredField("TRANSIT_ACTIVITY_OPEN");
                }
                return (Integer) mTransitActivityOpen.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_ACTIVITY_OPEN exception, ", e);
            return TRANSIT_ACTIVITY_OPEN;
        }
    }

    /**
     * Reads TRANSIT_OLD_ACTIVITY_CLOSE or TRANSIT_ACTIVITY_CLOSE through its own cached Field, and
     * returns 7 on failure.
     */
    public static int getTransitActivityClose() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldActivityClose == null) {
                    mTransitOldActivityClose = WindowManager.class.getDeclaredField("TRANSIT_OLD_ACTIVITY_CLOSE");
                }
                return (Integer) mTransitOldActivityClose.get(WindowManager.class);
            } else {
                if (mTransitActivityClose == null) {
                    mTransitActivityClose = WindowManager.class.getDeclaredField("TRANSIT_ACTIVITY_CLOSE");
                }
                return (Integer) mTransitActivityClose.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_ACTIVITY_CLOSE exception, ", e);
            return TRANSIT_ACTIVITY_CLOSE;
        }
    }

    /**
     * Task-open transition: TRANSIT_OLD_TASK_OPEN on S-or-later, TRANSIT_TASK_OPEN before, with 8
     * as the fallback.
     */
    public static int getTransitTaskOpen() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldTaskOpen == null) {
                    mTransitOldTaskOpen = WindowManager.class.getDeclaredField("TRANSIT_OLD_TASK_OPEN");
                }
                return (Integer) mTransitOldTaskOpen.get(WindowManager.class);
            } else {
                if (mTransitTaskOpen == null) {
                    mTransitTaskOpen = WindowManager.class.getDeclaredField("TRANSIT_TASK_OPEN");
                }
                return (Integer) mTransitTaskOpen.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_TASK_OPEN exception, ", e);
            return TRANSIT_TASK_OPEN;
        }
    }

    /**
     * Task-close transition, with 9 as the fallback. A failed lookup leaves its cache null, so the
     * lookup is retried on the next call.
     */
    public static int getTransitTaskClose() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldTaskClose == null) {
                    mTransitOldTaskClose = WindowManager.class.getDeclaredField("TRANSIT_OLD_TASK_CLOSE");
                }
                return (Integer) mTransitOldTaskClose.get(WindowManager.class);
            } else {
                if (mTransitTaskClose == null) {
                    mTransitTaskClose = WindowManager.class.getDeclaredField("TRANSIT_TASK_CLOSE");
                }
                return (Integer) mTransitTaskClose.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_TASK_CLOSE exception, ", e);
            return TRANSIT_TASK_CLOSE;
        }
    }

    /**
     * Reads TRANSIT_OLD_TASK_TO_FRONT or TRANSIT_TASK_TO_FRONT, and returns 10 if the field is
     * missing or unreadable.
     */
    public static int getTransitTaskToFront() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldTaskToFront == null) {
                    mTransitOldTaskToFront = WindowManager.class.getDeclaredField("TRANSIT_OLD_TASK_TO_FRONT");
                }
                return (Integer) mTransitOldTaskToFront.get(WindowManager.class);
            } else {
                if (mTransitTaskToFront == null) {
                    mTransitTaskToFront = WindowManager.class.getDeclaredField("TRANSIT_TASK_TO_FRONT");
                }
                return (Integer) mTransitTaskToFront.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_TASK_TO_FRONT exception, ", e);
            return TRANSIT_TASK_TO_FRONT;
        }
    }

    /**
     * Reads TRANSIT_OLD_TASK_TO_BACK or TRANSIT_TASK_TO_BACK, and returns 11 on failure.
     */
    public static int getTransitTaskToBack() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldTaskToBack == null) {
                    mTransitOldTaskToBack = WindowManager.class.getDeclaredField("TRANSIT_OLD_TASK_TO_BACK");
                }
                return (Integer) mTransitOldTaskToBack.get(WindowManager.class);
            } else {
                if (mTransitTaskToBack == null) {
                    mTransitTaskToBack = WindowManager.class.getDeclaredField("TRANSIT_TASK_TO_BACK");
                }
                return (Integer) mTransitTaskToBack.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_TASK_TO_BACK exception, ", e);
            return TRANSIT_TASK_TO_BACK;
        }
    }

    /**
     * Wallpaper-close transition through mTransitOldWallpaperClose or mTransitWallpaperClose, with
     * 12 as the fallback.
     */
    public static int getTransitWallpaperClose() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldWallpaperClose == null) {
                    mTransitOldWallpaperClose = WindowManager.class.getDeclaredField("TRANSIT_OLD_WALLPAPER_CLOSE");
                }
                return (Integer) mTransitOldWallpaperClose.get(WindowManager.class);
            } else {
                if (mTransitWallpaperClose == null) {
                    mTransitWallpaperClose = WindowManager.class.getDeclaredField("TRANSIT_WALLPAPER_CLOSE");
                }
                return (Integer) mTransitWallpaperClose.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_WALLPAPER_CLOSE exception, ", e);
            return TRANSIT_WALLPAPER_CLOSE;
        }
    }

    /**
     * Wallpaper-open transition, with 13 as the fallback. As in every getter here, the version
     * check runs on each call, so only the cache for the current platform's name is ever filled.
     */
    public static int getTransitWallpaperOpen() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldWallpaperOpen == null) {
                    mTransitOldWallpaperOpen = WindowManager.class.getDeclaredField("TRANSIT_OLD_WALLPAPER_OPEN");
                }
                return (Integer) mTransitOldWallpaperOpen.get(WindowManager.class);
            } else {
                if (mTransitWallpaperOpen == null) {
                    mTransitWallpaperOpen = WindowManager.class.getDeclaredField("TRANSIT_WALLPAPER_OPEN");
                }
                return (Integer) mTransitWallpaperOpen.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_WALLPAPER_OPEN exception, ", e);
            return TRANSIT_WALLPAPER_OPEN;
        }
    }

    /**
     * Reads TRANSIT_OLD_WALLPAPER_INTRA_OPEN or TRANSIT_WALLPAPER_INTRA_OPEN, and returns 14 on
     * failure.
     */
    public static int getTransitWallpaperIntraOpen() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldWallpaperIntraOpen == null) {
                    mTransitOldWallpaperIntraOpen = WindowManager.class.getDeclaredField("TRANSIT_OLD_WALLPAPER_INTRA_OPEN");
                }
                return (Integer) mTransitOldWallpaperIntraOpen.get(WindowManager.class);
            } else {
                if (mTransitWallpaperIntraOpen == null) {
                    mTransitWallpaperIntraOpen = WindowManager.class.getDeclaredField("TRANSIT_WALLPAPER_INTRA_OPEN");
                }
                return (Integer) mTransitWallpaperIntraOpen.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_WALLPAPER_INTRA_OPEN exception, ", e);
            return TRANSIT_WALLPAPER_INTRA_OPEN;
        }
    }

    /**
     * Reads TRANSIT_OLD_WALLPAPER_INTRA_CLOSE or TRANSIT_WALLPAPER_INTRA_CLOSE, and returns 15 on
     * failure.
     */
    public static int getTransitWallpaperIntraClose() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldWallpaperIntraClose == null) {
                    mTransitOldWallpaperIntraClose = WindowManager.class.getDeclaredField("TRANSIT_OLD_WALLPAPER_INTRA_CLOSE");
                }
                return (Integer) mTransitOldWallpaperIntraClose.get(WindowManager.class);
            } else {
                if (mTransitWallpaperIntraClose == null) {
                    mTransitWallpaperIntraClose = WindowManager.class.getDeclaredField("TRANSIT_WALLPAPER_INTRA_CLOSE");
                }
                return (Integer) mTransitWallpaperIntraClose.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_WALLPAPER_INTRA_CLOSE exception, ", e);
            return TRANSIT_WALLPAPER_INTRA_CLOSE;
        }
    }

    /**
     * Task-open-behind transition, with 16 as the fallback.
     */
    public static int getTransitTaskOpenBehind() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldTaskOpenBehind == null) {
                    mTransitOldTaskOpenBehind = WindowManager.class.getDeclaredField("TRANSIT_OLD_TASK_OPEN_BEHIND");
                }
                return (Integer) mTransitOldTaskOpenBehind.get(WindowManager.class);
            } else {
                if (mTransitTaskOpenBehind == null) {
                    mTransitTaskOpenBehind = WindowManager.class.getDeclaredField("TRANSIT_TASK_OPEN_BEHIND");
                }
                return (Integer) mTransitTaskOpenBehind.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_TASK_OPEN_BEHIND exception, ", e);
            return TRANSIT_TASK_OPEN_BEHIND;
        }
    }

    /**
     * Activity-relaunch transition, with 18 as the fallback. The thrown exception is passed to the
     * log call, so the cause shows with the warning.
     */
    public static int getTransitActivityRelaunch() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldActivityRelaunch == null) {
                    mTransitOldActivityRelaunch = WindowManager.class.getDeclaredField("TRANSIT_OLD_ACTIVITY_RELAUNCH");
                }
                return (Integer) mTransitOldActivityRelaunch.get(WindowManager.class);
            } else {
                if (mTransitActivityRelaunch == null) {
                    mTransitActivityRelaunch = WindowManager.class.getDeclaredField("TRANSIT_ACTIVITY_RELAUNCH");
                }
                return (Integer) mTransitActivityRelaunch.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_ACTIVITY_RELAUNCH exception, ", e);
            return TRANSIT_ACTIVITY_RELAUNCH;
        }
    }

    /**
     * Reads TRANSIT_OLD_KEYGUARD_GOING_AWAY or TRANSIT_KEYGUARD_GOING_AWAY, and returns 20 on
     * failure.
     */
    public static int getTransitKeyguardGoingAway() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldKeyguardGoingAway == null) {
                    mTransitOldKeyguardGoingAway = WindowManager.class.getDeclaredField("TRANSIT_OLD_KEYGUARD_GOING_AWAY");
                }
                return (Integer) mTransitOldKeyguardGoingAway.get(WindowManager.class);
            } else {
                if (mTransitKeyguardGoingAway == null) {
                    mTransitKeyguardGoingAway = WindowManager.class.getDeclaredField("TRANSIT_KEYGUARD_GOING_AWAY");
                }
                return (Integer) mTransitKeyguardGoingAway.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_KEYGUARD_GOING_AWAY exception, ", e);
            return TRANSIT_KEYGUARD_GOING_AWAY;
        }
    }

    /**
     * Keyguard going away over wallpaper, with 21 as the fallback. The name is built the same way
     * as the others, with OLD_ added after TRANSIT_ on S-or-later.
     */
    public static int getTransitKeyguardGoingAwayOnWallpaper() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldKeyguardGoingAwayOnWallpaper == null) {
                    mTransitOldKeyguardGoingAwayOnWallpaper = WindowManager.class.getDeclaredField("TRANSIT_OLD_KEYGUARD_GOING_AWAY_ON_WALLPAPER");
                }
                return (Integer) mTransitOldKeyguardGoingAwayOnWallpaper.get(WindowManager.class);
            } else {
                if (mTransitKeyguardGoingAwayOnWallpaper == null) {
                    mTransitKeyguardGoingAwayOnWallpaper = WindowManager.class.getDeclaredField("TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER");
                }
                return (Integer) mTransitKeyguardGoingAwayOnWallpaper.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER exception, ", e);
            return TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER;
        }
    }

    /**
     * Keyguard-occlude transition, with 22 as the fallback.
     */
    public static int getTransitKeyguardOcclude() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldKeyguardOcclude == null) {
                    mTransitOldKeyguardOcclude = WindowManager.class.getDeclaredField("TRANSIT_OLD_KEYGUARD_OCCLUDE");
                }
                return (Integer) mTransitOldKeyguardOcclude.get(WindowManager.class);
            } else {
                if (mTransitKeyguardOcclude == null) {
                    mTransitKeyguardOcclude = WindowManager.class.getDeclaredField("TRANSIT_KEYGUARD_OCCLUDE");
                }
                return (Integer) mTransitKeyguardOcclude.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_KEYGUARD_OCCLUDE exception, ", e);
            return TRANSIT_KEYGUARD_OCCLUDE;
        }
    }

    /**
     * Keyguard-unocclude transition, with 23 as the fallback. The method name spells UnOcclude
     * while its fields and constant spell Unocclude, so searches for either spelling need both
     * forms.
     */
    public static int getTransitKeyguardUnOcclude() {
        try {
            if (Utilities.isAtLeastS()) {
                if (mTransitOldKeyguardUnocclude == null) {
                    mTransitOldKeyguardUnocclude = WindowManager.class.getDeclaredField("TRANSIT_OLD_KEYGUARD_UNOCCLUDE");
                }
                return (Integer) mTransitOldKeyguardUnocclude.get(WindowManager.class);
            } else {
                if (mTransitKeyguardUnocclude == null) {
                    mTransitKeyguardUnocclude = WindowManager.class.getDeclaredField("TRANSIT_KEYGUARD_UNOCCLUDE");
                }
                return (Integer) mTransitKeyguardUnocclude.get(WindowManager.class);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "TRANSIT_KEYGUARD_UNOCCLUDE exception, ", e);
            return TRANSIT_KEYGUARD_UNOCCLUDE;
        }
    }

    /**
     * Loads android.view.WindowManagerGlobal by name and calls its static getWindowManagerService.
     * It then finds a public no-argument hasNavigationBar on the runtime class of the returned
     * object and invokes it. Any failure returns false after an error log. This includes a missing
     * class or method, a null service (which throws at getClass), and a non-Boolean result.
     */
    public static boolean hasNavigationBar() {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService");
            // The receiver argument of invoke is ignored for a static method, so clazz is passed
            // only to fill the parameter.
            Object windowManagerService = method.invoke(clazz);
            Class<?> wmClass = windowManagerService.getClass();
            // getMethod searches only public methods of the runtime class and its supertypes, so
            // the service object must expose hasNavigationBar publicly for the call to succeed.
            Method methodHasNavI = wmClass.getMethod("hasNavigationBar");
            // The Object returned by invoke is cast to boolean, which unboxes a Boolean. A null
            // return would throw and end in the catch with false.
            result = (boolean) methodHasNavI.invoke(windowManagerService);
        } catch (Exception e) {
            LogUtils.e(TAG, "hasNavigationBar", e);
        }
        return result;
    }

    /**
     * Follows the same path as hasNavigationBar but targets the hasNavigationBar(int) overload,
     * passing displayId. For example, displayId 0 is boxed to an Integer and matched to the int
     * parameter by invoke. The result is false on any failure, so false cannot tell "no navigation
     * bar" apart from "query failed".
     */
    public static boolean isSupportNavQ(int displayId) {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService");
            Object windowManagerService = method.invoke(clazz);
            Class<?> wmClass = windowManagerService.getClass();
            // The parameter type int.class selects the one-argument overload. If the service has
            // only the no-argument form, this throws NoSuchMethodException and the method returns
            // false.
            Method methodHasNavI = wmClass.getMethod("hasNavigationBar", int.class);
            result = (boolean) methodHasNavI.invoke(windowManagerService, displayId);
        } catch (Exception e) {
            LogUtils.e(TAG, "isSupportNavQ", e);
        }
        return result;
    }

    /**
     * Finds a method by name on the runtime class of iWindowManager and returns it without
     * invoking it. It returns null when the argument is null or no method matches.
     * getDeclaredMethods covers only methods declared on that exact class, not inherited ones. The
     * returned Method is not made accessible, and the caller must supply arguments that match its
     * parameters.
     */
    public static Method performTaskFeedbackAnimForMultiWindow(IWindowManager iWindowManager){
        if (iWindowManager != null) {
            Class<?> clazz = iWindowManager.getClass();
            Method[] methods = clazz.getDeclaredMethods();
            for(Method method : methods){
                // The first name match wins. getDeclaredMethods returns methods in no guaranteed
                // order, so if overloads share this name, which one comes back is not fixed.
                if ("performTaskFeedbackAnimForMultiWindow".equals(method.getName())) {
                    return method;
                }
            }
        }
        return null;
    }
}
