/*
 * Reads the properties of a task snapshot object by reflection, through a snapshot class named at
 * run time in the shared static className. setClassName must run first, since every getter
 * resolves that name again on each call. Each getter calls one no-argument method of that name on
 * the given object, casts the result and returns it. Any exception is logged as a warning and
 * swallowed, and the getter then returns a fixed fallback, so callers never see a failure.
 */
package com.vivo.recents.shared.system;

import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;

import com.vivo.recents.util.LogUtils;

import java.lang.reflect.Method;

public class TaskSnapshotReflectUtils {
    private static final String TAG = "TaskSnapshotReflectUtils";
    // Snapshot class whose getters are called; must be set via setClassName before use.
    public static String className;

    /**
     * Overwrites the one name shared by every getter; nothing is cached, so a new name takes
     * effect from the next getter call onward.
     */
    public static void setClassName(String name) {
        className = name;
    }

    public static GraphicBuffer getSnapshot(Object taskSnapshotObject) {
        try {
            // The class is looked up anew on each call; if className is still null or names no
            // loadable class, this throws and control goes to the catch.
            Class taskSnapshotClazz = Class.forName(className);
            // getDeclaredMethod finds only methods declared by that exact class, not inherited
            // ones, so the named class must declare the method itself.
            Method getSnapshotMethod = taskSnapshotClazz.getDeclaredMethod("getSnapshot");
            // A null target, a return of some other type, or a throwing getter all surface as
            // exceptions here and end in the catch.
            return (GraphicBuffer) getSnapshotMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getSnapshot exception, " + e);
        }
        // Callers must treat null as "no buffer", whether the snapshot has none or the lookup
        // failed.
        return null;
    }

    public static ColorSpace getColorSpace(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getColorSpaceMethod = taskSnapshotClazz.getDeclaredMethod("getColorSpace");
            return (ColorSpace) getColorSpaceMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getColorSpace exception, " + e);
        }
        return null;
    }

    /**
     * Follows the same lookup, cast and fallback steps as getSnapshot, but calls the
     * getHardwareBuffer method instead.
     */
    public static HardwareBuffer getHardwareBuffer(Object taskSnapshotObject){
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getSnapshotMethod = taskSnapshotClazz.getDeclaredMethod("getHardwareBuffer");
            return (HardwareBuffer) getSnapshotMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getSnapshot exception, " + e);
        }
        return null;
    }

    public static int getOrientation(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getOrientationMethod = taskSnapshotClazz.getDeclaredMethod("getOrientation");
            // The cast unboxes the returned Integer; a null result throws NullPointerException,
            // which is caught.
            return (int) getOrientationMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getOrientation exception, " + e);
        }
        // The fallback 0 looks the same as a real orientation of 0, so callers cannot tell success
        // from failure.
        return 0;
    }

    public static int getRotation(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getRotationMethod = taskSnapshotClazz.getDeclaredMethod("getRotation");
            return (int) getRotationMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getRotation exception, " + e);
        }
        // As with orientation, a failed call and a genuine rotation of 0 both yield 0.
        return 0;
    }

    public static int getSystemUiVisibility(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getSystemUiVisibilityMethod = taskSnapshotClazz.getDeclaredMethod("getSystemUiVisibility");
            return (int) getSystemUiVisibilityMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getSystemUiVisibility exception, " + e);
        }
        return 0;
    }

    public static boolean isRealSnapshot(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method isRealSnapshotMethod = taskSnapshotClazz.getDeclaredMethod("isRealSnapshot");
            return (boolean) isRealSnapshotMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "isRealSnapshot exception, " + e);
        }
        // On failure the snapshot is reported as not real.
        return false;
    }

    public static boolean isTranslucent(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method isTranslucentMethod = taskSnapshotClazz.getDeclaredMethod("isTranslucent");
            return (boolean) isTranslucentMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "isTranslucent exception, " + e);
        }
        // On failure the snapshot is reported as opaque.
        return false;
    }

    public static float getScale(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getScaleMethod = taskSnapshotClazz.getDeclaredMethod("getScale");
            // Unboxes a Float; any failure gives the neutral scale 1.0f, so sizes derived from it
            // stay unscaled, for example a width of 1080 stays 1080.
            return (float) getScaleMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getScale exception, " + e);
        }
        return 1.0f;
    }

    public static Rect getContentInsets(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getContentInsetsMethod = taskSnapshotClazz.getDeclaredMethod("getContentInsets");
            return (Rect) getContentInsetsMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getContentInsets exception, " + e);
        }
        // Returns null on failure, not an empty Rect, so callers must check for null before
        // reading the insets.
        return null;
    }

    public static boolean isReducedResolution(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method isReducedResolutionMethod = taskSnapshotClazz.getDeclaredMethod("isReducedResolution");
            return (boolean) isReducedResolutionMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "isReducedResolution exception, " + e);
        }
        // Unlike the other boolean getters, the fallback is true, so a failed call makes the
        // snapshot count as reduced resolution.
        return true;
    }

    public static boolean isLowResolution(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method isLowResolutionMethod = taskSnapshotClazz.getDeclaredMethod("isLowResolution");
            return (boolean) isLowResolutionMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "isLowResolution exception, " + e);
        }
        // Also falls back to true, matching isReducedResolution.
        return true;
    }

    public static int getWindowingMode(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getWindowingModeMethod = taskSnapshotClazz.getDeclaredMethod("getWindowingMode");
            return (int) getWindowingModeMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getWindowingMode exception, " + e);
        }
        // The fallback 0 is simply the int default, with the same ambiguity as the other int
        // getters.
        return 0;
    }

    public static Point getTaskSize(Object taskSnapshotObject) {
        try {
            Class taskSnapshotClazz = Class.forName(className);
            Method getTaskSizeMethod = taskSnapshotClazz.getDeclaredMethod("getTaskSize");
            return (Point) getTaskSizeMethod.invoke(taskSnapshotObject);
        } catch (Exception e) {
            LogUtils.w(TAG, "getScale exception, " + e);
        }
        // Null on failure, so callers that read x or y from the size need a null check.
        return null;
    }
}
