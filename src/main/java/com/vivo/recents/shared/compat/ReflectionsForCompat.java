/*
 * Exposes hidden or version-dependent Android framework calls as static methods that find classes,
 * methods, fields and constructors by name through reflection and then invoke or read them. Every
 * method catches any exception, logs it, and returns a fallback such as null, -1, 0, true, 1f or
 * INVALID_FLAG, so callers must check results instead of expecting exceptions. Several methods
 * pick a class name or a signature from the platform version checks in Utilities. Seven static
 * slots cache a looked-up Field or Method on first success and reuse it on later calls from any
 * caller.
 */
package com.vivo.recents.shared.compat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.IActivityManager;
import android.app.IActivityTaskManager;
import android.app.IAssistDataReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.os.IBinder;
import android.view.AppTransitionAnimationSpec;
import android.view.DisplayInfo;
import android.view.IRecentsAnimationController;
import android.view.IRecentsAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.ViewRootImpl;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反射模块
 */
public class ReflectionsForCompat {
    /**
     * Sentinel returned by getPrivateFlagHomeKeyDispatched when the field can't be read, so
     * callers can tell a failed lookup apart from a real flag value by comparing against it.
     */
    public static final int INVALID_FLAG = Integer.MIN_VALUE;
    private static final String TAG = "ReflectionsForCompat";
    /**
     * Cached by the Surface overload of deferTransactionUntil; it stays null until a lookup
     * succeeds, so a failed lookup is retried on the next call.
     */
    private static Method deferTransactionUntilMethod;
    private static Map<String, Integer> windowManagerFieldMap = new HashMap();
    /**
     * Cached fields of the stack-info class, read by the getStack* helpers. Each is set on first
     * successful lookup and never cleared.
     */
    private static Field mStackTopActivity;
    private static Field mStackInfoTaskId;
    private static Field mStackInfoDisplayId;
    /**
     * Cached fields of the root-task-info class, read by the getRootTask* helpers. They follow the
     * same set-once rule as the stack fields above.
     */
    private static Field mRootTaskTopActivity;
    private static Field mRootTaskInfoTaskId;
    private static Field mRootTaskInfoDisplayId;

    /**
     * Returns whether the platform reports the "recent_task" feature. Any failure leaves the
     * result false.
     */
    public static boolean isRecentTaskSupport(Context context) {
        boolean ret = false;
        // On S and later, the query goes to a system service fetched by name. Earlier releases
        // call isFeatureSupport on the activity manager binder instead.
        if (Utilities.isAtLeastS()) {
            try {
                Object vivoCastManager = context.getSystemService("vivo_cast_service");
                // This early return skips the debug log at the end, so a missing service leaves no
                // "Mirroring :" line.
                if (vivoCastManager == null) {
                    return false;
                }
                // The lookup uses the service object's runtime class and only its declared
                // methods. A missing method throws NoSuchMethodException, which lands in the catch
                // and keeps false.
                Method isFeatureSupportMtd = vivoCastManager.getClass().getDeclaredMethod("isFeatureSupport", String.class);
                if (isFeatureSupportMtd != null) {
                    // The boxed result is unboxed by the cast, so a null return throws
                    // NullPointerException; the catch turns that into false.
                    ret = (boolean) isFeatureSupportMtd.invoke(vivoCastManager, "recent_task");
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "framework isRecentTaskSupport Mirroring error1 : " + ex);
            }
        } else {
            try {
                // The method is resolved on the IActivityManager interface and invoked on the
                // object from ActivityManager.getService(), which must implement it.
                Method isFeatureSupport = Class.forName("android.app.IActivityManager")
                        .getDeclaredMethod("isFeatureSupport", String.class);
                if (isFeatureSupport != null) {
                    ret = (boolean) isFeatureSupport.invoke(ActivityManager.getService(), "recent_task");
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "framework isRecentTaskSupport Mirroring error2 : " + ex);
            }
        }
        LogUtils.d(TAG, "framework isRecentTaskSupport Mirroring : " + ret);
        return ret;
    }

    /**
     * Falls back to true, so a failed lookup makes callers treat the snapshot as reduced
     * resolution.
     */
    public static boolean isReducedResolution(Object taskSnapshot) {
        boolean result = true;
        try {
            result = (boolean) Class.forName("android.app.ActivityManager$TaskSnapshot")
                    .getDeclaredMethod("isReducedResolution")
                    .invoke(taskSnapshot);
        } catch (Exception ex) {
            LogUtils.w(TAG, "isReducedResolution exception, " + ex);
        }
        return result;
    }

    /**
     * The snapshot class is chosen by version: android.window.TaskSnapshot on S and later, the
     * nested ActivityManager class before that. The fallback is 0, meaning no appearance bits.
     */
    public static int getVivoBarAppearance(Object taskSnapshot) {
        int result = 0;
        try {
            result = (int) Class.forName(Utilities.isAtLeastS() ? "android.window.TaskSnapshot" : "android.app.ActivityManager$TaskSnapshot")
                    .getDeclaredMethod("getVivoBarAppearance")
                    .invoke(taskSnapshot);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getVivoBarAppearance exception, " + ex);
        }
        return result;
    }

    /**
     * Like isReducedResolution, this defaults to true, so an unreadable snapshot is handled as low
     * resolution.
     */
    public static boolean isLowResolution(Object taskSnapshot) {
        boolean result = true;
        try {
            result = (boolean) Class.forName("android.app.ActivityManager$TaskSnapshot")
                    .getDeclaredMethod("isLowResolution")
                    .invoke(taskSnapshot);
        } catch (Exception ex) {
            LogUtils.w(TAG, "isLowResolution exception, " + ex);
        }
        return result;
    }

    /**
     * Falls back to 1f, which callers see as an unscaled snapshot.
     */
    public static float getScale(Object taskSnapshot) {
        float result = 1f;
        try {
            result = (float) Class.forName("android.app.ActivityManager$TaskSnapshot")
                    .getDeclaredMethod("getScale")
                    .invoke(taskSnapshot);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getScale exception, " + ex);
        }
        return result;
    }

    /**
     * Returns null when the size can't be read, so callers must null-check before using x or y.
     */
    public static Point getTaskSize(Object taskSnapshot) {
        Point result = null;
        try {
            result = (Point) Class.forName("android.app.ActivityManager$TaskSnapshot")
                    .getDeclaredMethod("getTaskSize")
                    .invoke(taskSnapshot);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getScale exception, " + ex);
        }
        return result;
    }

    /**
     * Invokes Bitmap's getHardwareBuffer on the argument, so the argument must be a Bitmap. Any
     * other object makes invoke throw IllegalArgumentException, and the method returns null.
     */
    public static HardwareBuffer getHardwareBuffer(Object taskSnapshot) {
        HardwareBuffer result = null;
        try {
            result = (HardwareBuffer) Class.forName("android.graphics.Bitmap")
                    .getDeclaredMethod("getHardwareBuffer")
                    .invoke(taskSnapshot);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getHardwareBuffer exception, " + ex);
        }
        return result;
    }

    /**
     * Both inputs are checked before any reflection. The log prints two booleans, for example
     * "true, false" when only the buffer is missing.
     */
    public static Bitmap wrapHardwareBuffer(GraphicBuffer graphicBuffer, ColorSpace colorSpace) {
        Bitmap result = null;
        if (graphicBuffer == null || colorSpace == null) {
            LogUtils.w(TAG, "wrapHardwareBuffer: " + (graphicBuffer == null) + ", " + (colorSpace == null));
            return null;
        }
        try {
            // wrapHardwareBuffer is static, so the receiver passed to invoke is null.
            result = (Bitmap) Bitmap.class.getDeclaredMethod("wrapHardwareBuffer", GraphicBuffer.class, ColorSpace.class).invoke(null, graphicBuffer, colorSpace);
        } catch (Exception ex) {
            LogUtils.w(TAG, "wrapHardwareBuffer exception, " + ex);
        }
        return result;
    }

    /**
     * The cast to List is unchecked; elements are raw framework objects meant for the getRootTask*
     * readers below. The method returns null on failure, not an empty list.
     */
    public static List<Object> getAllRootTaskInfos(IActivityTaskManager iat) {
        List<Object> list = null;
        try {
            list = (List<Object>) Class.forName("android.app.IActivityTaskManager")
                    .getDeclaredMethod("getAllRootTaskInfos").invoke(iat);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getAllRootTaskInfos exception, " + ex);
        }
        return list;
    }

    /**
     * The two ints are passed in the order activityType, then windowingMode. iAmo must implement
     * IActivityTaskManager.
     */
    public static Object getRootTaskInfo(Object iAmo, int activityType, int windowingMode) {
        Object info = null;
        try {
            info = Class.forName("android.app.IActivityTaskManager")
                    .getDeclaredMethod("getRootTaskInfo", new Class[]{int.class, int.class})
                    .invoke(iAmo, activityType, windowingMode);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getRootTaskInfo exception, " + ex);
        }
        return info;
    }

    /**
     * Resolved on IActivityManager rather than IActivityTaskManager. The result is null on
     * failure.
     */
    public static Object getFocusedRootTaskInfo(IActivityManager iAmo) {
        Object info = null;
        try {
            info = Class.forName("android.app.IActivityManager")
                    .getDeclaredMethod("getFocusedRootTaskInfo")
                    .invoke(iAmo);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getFocusedRootTaskInfo exception, " + ex);
        }
        return info;
    }

    /**
     * The public topActivity field is looked up on every call, without the cache that
     * getRootTaskTopActivity uses. A non-ComponentName value fails the cast and yields null.
     */
    public static ComponentName getRootTaskInfoFieldTopActivity(Object info) {
        ComponentName componentName = null;
        try {
            componentName = (ComponentName) Class.forName("android.app.ActivityTaskManager$RootTaskInfo")
                    .getField("topActivity")
                    .get(info);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getRootTaskInfoTopActivityField exception, " + ex);
        }
        return componentName;
    }

    /**
     * Reads the childTaskIds array. The Field is cached after the first lookup, but Class.forName
     * still runs on each call, and a failure there leaves the cache untouched and returns null.
     */
    public static int[] getRootTaskInfoTaskId(Object info) {
        int[] ret = null;
        try {
            Class clazz = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskInfoTaskId == null) {
                mRootTaskInfoTaskId = clazz.getDeclaredField("childTaskIds");
            }
            ret = (int[]) mRootTaskInfoTaskId.get(info);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getRootTaskInfoTaskId exception, " + ex);
        }
        return ret;
    }

    /**
     * -1 signals that the display id couldn't be read. The Field is cached the same way as
     * childTaskIds.
     */
    public static int getRootTaskInfoDisplayId(Object info) {
        int displayId = -1;
        try {
            Class clazz = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskInfoDisplayId == null) {
                mRootTaskInfoDisplayId = clazz.getField("displayId");
            }
            displayId = (int) mRootTaskInfoDisplayId.get(info);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getRootTaskInfoDisplayId exception, " + ex);
        }
        return displayId;
    }

    /**
     * The field value is read twice, once for the instanceof test and once for the return. A null
     * or non-ComponentName value returns null instead of throwing.
     */
    public static ComponentName getRootTaskTopActivity(Object info) {
        try {
            Class clazz = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskTopActivity == null) {
                mRootTaskTopActivity = clazz.getField("topActivity");
                if (mRootTaskTopActivity != null) {
                    // Runs only when the Field is first cached, so later calls reuse the
                    // already-accessible Field.
                    mRootTaskTopActivity.setAccessible(true);
                }
            }
            if (mRootTaskTopActivity != null && mRootTaskTopActivity.get(info) instanceof ComponentName) {
                return (ComponentName) mRootTaskTopActivity.get(info);
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getRootTaskTopActivity exception, " + ex);
        }
        return null;
    }

    /**
     * Returns the base activity of the root task with the given task id, or null if none matches.
     */
    public static ComponentName getRunningAppComponentName(int taskId) {
        ComponentName componentName = null;
        try {
            // Unlike most helpers here, this one compiles against the hidden task manager types
            // directly. Binder or runtime failures still fall to the catch and return null.
            IActivityTaskManager iaTm = ActivityTaskManager.getService();
            if (iaTm != null) {
                // Entries are scanned in the order the service returns them, and the loop stops at
                // the first match. A matching entry with a null baseActivity is passed over, so
                // the search continues and may end with null.
                for (ActivityTaskManager.RootTaskInfo info : iaTm.getAllRootTaskInfos()) {
                    if (info != null && info.taskId == taskId && info.baseActivity != null) {
                        LogUtils.d(TAG, "getAppInfo real topActivity = " + info.topActivity
                                + " baseActivity:" + info.baseActivity
                                + " origActivity:" + info.origActivity
                                + " realActivity:" + info.realActivity);
                        componentName = info.baseActivity;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getRunningAppComponentName exception, " + ex);
        }
        return componentName;
    }

    /**
     * The declared topActivity field is read without setAccessible, so the read only works if the
     * field is accessible from here. Otherwise IllegalAccessException is caught and null is
     * returned.
     */
    public static ComponentName getStackInfoFieldTopActivity(Object info) {
        ComponentName componentName = null;
        try {
            componentName = (ComponentName) Class.forName("android.app.ActivityManager$StackInfo")
                    .getDeclaredField("topActivity")
                    .get(info);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getRootTaskInfoTopActivityField exception, " + ex);
        }
        return componentName;
    }

    /**
     * This is the stack-info counterpart of getRootTaskInfoTaskId, but it reads the array field
     * named taskIds and caches it in mStackInfoTaskId.
     */
    public static int[] getStackInfoTaskId(Object info) {
        int[] ret = null;
        try {
            Class clazz = Class.forName("android.app.ActivityManager$StackInfo");
            if (mStackInfoTaskId == null) {
                mStackInfoTaskId = clazz.getDeclaredField("taskIds");
            }
            ret = (int[]) mStackInfoTaskId.get(info);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getStackInfoTaskId exception, " + ex);
        }
        return ret;
    }

    /**
     * Returns -1 on failure, matching getRootTaskInfoDisplayId, so callers can handle both kinds
     * of info the same way.
     */
    public static int getStackInfoDisplayId(Object info) {
        int displayId = -1;
        try {
            Class clazz = Class.forName("android.app.ActivityManager$StackInfo");
            if (mStackInfoDisplayId == null) {
                mStackInfoDisplayId = clazz.getDeclaredField("displayId");
            }
            displayId = (int) mStackInfoDisplayId.get(info);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getStackInfoDisplayId exception, " + ex);
        }
        return displayId;
    }

    /**
     * Mirrors getRootTaskTopActivity for the stack-info class. It uses getDeclaredField, and
     * setAccessible is applied once when the Field is cached.
     */
    public static ComponentName getStackTopActivity(Object info) {
        try {
            Class clazz = Class.forName("android.app.ActivityManager$StackInfo");
            if (mStackTopActivity == null) {
                mStackTopActivity = clazz.getDeclaredField("topActivity");
                if (mStackTopActivity != null) {
                    mStackTopActivity.setAccessible(true);
                }
            }
            if (mStackTopActivity != null && mStackTopActivity.get(info) instanceof ComponentName) {
                return (ComponentName) mStackTopActivity.get(info);
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getStackTopActivity exception, " + ex);
        }
        return null;
    }

    /**
     * On U14 and later the three-argument overload is called with the final boolean fixed to true.
     * Earlier releases use the two-argument form. The raw snapshot returned can be passed to the
     * snapshot readers above.
     */
    public static Object getTaskSnapshot(Object iaTm, int taskId, boolean isLowResolution) {
        Object snapshotObj = null;
        try {
            Class stmClz = Class.forName("android.app.IActivityTaskManager");
            if (Utilities.ANDROID_VERSION.isAtLeastU14()) {
                snapshotObj = stmClz.getDeclaredMethod("getTaskSnapshot", new Class[]{int.class, boolean.class, boolean.class}).
                        invoke(iaTm, taskId, isLowResolution, true);
            } else {
                snapshotObj = stmClz.getDeclaredMethod("getTaskSnapshot", new Class[]{int.class, boolean.class}).
                        invoke(iaTm, taskId, isLowResolution);
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "getTaskSnapshot exception, " + ex);
        }
        return snapshotObj;
    }

    /**
     * This overload passes an assist-data receiver. The S variant below replaces it with an event
     * time.
     */
    public static void startRecentsActivity(Object iaTm, Intent intent, IAssistDataReceiver assistDataReceiver, IRecentsAnimationRunner recentsAnimationRunner) {
        try {
            IActivityTaskManager.class.getDeclaredMethod("startRecentsActivity", new Class[]{Intent.class, IAssistDataReceiver.class, IRecentsAnimationRunner.class}).
                    invoke(iaTm, intent, assistDataReceiver, recentsAnimationRunner);
        } catch (Exception ex) {
            LogUtils.w(TAG, "startRecentsActivity exception, " + ex);
        }
    }

    /**
     * Long.TYPE selects a primitive long parameter, and the boxed eventTime is unboxed to it by
     * invoke.
     */
    public static void startRecentsActivityForS(Object iaTm, Intent intent, long eventTime, IRecentsAnimationRunner recentsAnimationRunner) {
        try {
            IActivityTaskManager.class.getDeclaredMethod("startRecentsActivity",
                    new Class[]{Intent.class, Long.TYPE, IRecentsAnimationRunner.class}).
                    invoke(iaTm, intent, eventTime, recentsAnimationRunner);
        } catch (Exception ex) {
            LogUtils.w(TAG, "startRecentsActivityForS exception, " + ex);
        }
    }

    /**
     * Asks the recents animation controller to drop the task with this id. Failures are only
     * logged.
     */
    public static void removeTask(IRecentsAnimationController ictrl, int id) {
        try {
            Class.forName("android.view.IRecentsAnimationController").
                    getDeclaredMethod("removeTask", new Class[]{int.class}).invoke(ictrl, id);
        } catch (Exception ex) {
            LogUtils.w(TAG, "removeTask exception, " + ex);
        }
    }

    /**
     * The booleans are forwarded in the order defer, then screenshot, while the controller comes
     * last in this helper's own parameter list.
     */
    public static void setDeferCancelUntilNextTransition(boolean defer, boolean screenshot, IRecentsAnimationController ictrl) {
        try {
            Class.forName("android.view.IRecentsAnimationController").
                    getDeclaredMethod("setDeferCancelUntilNextTransition", new Class[]{boolean.class, boolean.class}).
                    invoke(ictrl, defer, screenshot);
        } catch (Exception ex) {
            LogUtils.w(TAG, "setDeferCancelUntilNextTransition exception, " + ex);
        }
    }

    /**
     * Returns the transaction that setEarlyWakeup returns, so calls can be chained. On failure it
     * returns null rather than tx, so a chained call must null-check.
     */
    public static SurfaceControl.Transaction setEarlyWakeup(SurfaceControl.Transaction tx) {
        try {
            return (SurfaceControl.Transaction) Class.forName("android.view.SurfaceControl$Transaction")
                    .getDeclaredMethod("setEarlyWakeup").invoke(tx);
        } catch (Exception ex) {
            LogUtils.w(TAG, "setEarlyWakeup exception, " + ex);
        }
        return null;
    }

    /**
     * vri must be a ViewRootImpl, or invoke throws and null is returned. The result is passed back
     * as a plain Object.
     */
    public static Object mergeWithNextTransaction(Object vri, SurfaceControl.Transaction t, long frameNumber) {
        Object obj = null;
        try {
            obj = ViewRootImpl.class.getDeclaredMethod("mergeWithNextTransaction",
                    new Class[]{SurfaceControl.Transaction.class, long.class}).invoke(vri, t, frameNumber);
        } catch (Exception ex) {
            LogUtils.w(TAG, "mergeWithNextTransaction exception, " + ex);
        }
        return obj;
    }

    /**
     * Returns whatever the controller's screenshotTask yields, or null on failure.
     */
    public static Object screenshotTask(Object recentAnim, int taskId) {
        Object obj = null;
        try {
            obj = IRecentsAnimationController.class.getDeclaredMethod("screenshotTask",
                    new Class[]{int.class}).invoke(recentAnim, taskId);
        } catch (Exception ex) {
            LogUtils.w(TAG, "screenshotTaskForS exception, " + ex);
        }
        return obj;
    }

    /**
     * getField finds only public fields, including inherited ones. fieldName must name a Rect
     * field, because any other type fails the cast and null is returned.
     */
    public static Rect getRemoteAnimationTargetRectField(RemoteAnimationTarget target, String fieldName) {
        Rect rect = null;
        try {
            Field field = Class.forName("android.view.RemoteAnimationTarget").getField(fieldName);
            field.setAccessible(true);
            rect = (Rect) field.get(target);
        } catch (Exception ex) {
            LogUtils.w(TAG, "setTranslucent exception, " + ex);
        }
        return rect;
    }

    /**
     * API 33 and later declare the flags parameter as long. The boxed int gmaFlag is widened to
     * long by reflection's invocation conversion, so one invoke line serves both overloads.
     */
    public static ActivityInfo getActivityInfo(IPackageManager iPackageManager, ComponentName topActivity, int gmaFlag, int topActivityOwnerUid) {
        ActivityInfo aInfo = null;
        try {
            Method mth;
            if (Utilities.ANDROID_VERSION.isAtLeastAPI33()) {
                mth = IPackageManager.class.getDeclaredMethod("getActivityInfo",
                        new Class[]{ComponentName.class, long.class, int.class});
            } else {
                mth = IPackageManager.class.getDeclaredMethod("getActivityInfo",
                        new Class[]{ComponentName.class, int.class, int.class});
            }
            aInfo = (ActivityInfo) mth.invoke(iPackageManager, topActivity, gmaFlag, topActivityOwnerUid);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getActivityInfo exception, " + ex);
        }
        return aInfo;
    }

    /**
     * The static constant is read with a null receiver. -1 signals a failed read.
     */
    public static int getAppearanceLightStatusBars() {
        int flag = -1;
        try {
            Field field = WindowInsetsController.class.getField("APPEARANCE_LIGHT_STATUS_BARS");
            field.setAccessible(true);
            flag = (int) field.get(null);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getAppearanceLightStatusBars exception, " + ex);
        }
        return flag;
    }

    public static int getPrivateFlagHomeKeyDispatched() {
        int flag = INVALID_FLAG;
        try {
            // The argument to get is ignored for a static field, so passing the class object has
            // the same effect as passing null.
            flag = (int) Class.forName("android.view.WindowManager$LayoutParams")
                    .getDeclaredField("PRIVATE_FLAG_HOMEKEY_DISPATCHED").get(WindowManager.LayoutParams.class);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getPrivateFlagHomeKeyDispatched exception, " + ex);
        }
        return flag;
    }

    /**
     * Falls back to 0, as the bottom-or-right getter below does, so a failed lookup yields the
     * same value from both.
     */
    public static int getSplitScreenCreateModeTopOrLeft() {
        int splitScreenCreateModeTopOrLeft = 0;
        try {
            splitScreenCreateModeTopOrLeft = (int) Class.forName("android.app.ActivityTaskManager")
                    .getDeclaredField("SPLIT_SCREEN_CREATE_MODE_TOP_OR_LEFT").get(null);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getSplitScreenCreateModeTopOrLeft exception, " + ex);
        }
        return splitScreenCreateModeTopOrLeft;
    }


    public static int getSplitScreenCreateModeBottomOrRight() {
        int splitScreenCreateModeBottomOrRight = 0;
        try {
            splitScreenCreateModeBottomOrRight = (int) Class.forName("android.app.ActivityTaskManager")
                    .getDeclaredField("SPLIT_SCREEN_CREATE_MODE_BOTTOM_OR_RIGHT").get(null);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getSplitScreenCreateModeBottomOrRight exception, " + ex);
        }
        return splitScreenCreateModeBottomOrRight;
    }


    /**
     * Whatever the framework method returns is discarded. Failures are only logged.
     */
    public static void setTranslucent(Activity activity, boolean translucent) {
        try {
            Activity.class.getDeclaredMethod("setTranslucent", new Class[]{Boolean.TYPE}).invoke(activity, translucent);
        } catch (Exception ex) {
            LogUtils.w(TAG, "setTranslucent exception, " + ex);
        }
    }

    /**
     * Resolves the method named deferTransactionUntilSurface once and caches it. frame is boxed to
     * Long and unboxed to the primitive long parameter by invoke.
     */
    public static void deferTransactionUntil(SurfaceControl sc, Surface barrier, long frame, SurfaceControl.Transaction t) {
        try {
            if (deferTransactionUntilMethod == null) {
                deferTransactionUntilMethod = Class.forName("android.view.SurfaceControl$Transaction")
                        .getDeclaredMethod("deferTransactionUntilSurface", new Class[]{SurfaceControl.class, Surface.class, Long.TYPE});
            }
            if (deferTransactionUntilMethod != null) {
                deferTransactionUntilMethod.invoke(t, sc, barrier, Long.valueOf(frame));
            } else {
                LogUtils.w(TAG, "deferTransactionUntilMethod is null");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "deferTransactionUntil exception, " + e);
        }
    }

    /**
     * Calls the static write overload that takes four ints, a byte array and a boolean, so the
     * receiver is null.
     */
    public static void statsLogWrite(int sourceType, int action, int pkgUid, int userId, byte[] byteArrat, boolean isTrans) {
        try {
            Class.forName("android.util.StatsLog").getDeclaredMethod("write",
                    new Class[]{int.class, int.class, int.class, int.class, byte[].class, boolean.class}).
                    invoke(null, sourceType, action, pkgUid, userId, byteArrat, isTrans);
        } catch (Exception e) {
            LogUtils.w(TAG, "statsLogWrite exception, " + e);
        }
    }

    /**
     * The compiler picks between the two deferTransactionUntil overloads by the barrier's type.
     * Unlike the Surface overload, this IBinder overload looks up its method on every call.
     */
    public static void deferTransactionUntil(SurfaceControl sc, IBinder barrier, long frame, SurfaceControl.Transaction t) {
        try {
            Class.forName("android.view.SurfaceControl$Transaction").getDeclaredMethod("deferTransactionUntil",
                    new Class[]{SurfaceControl.class, IBinder.class, Long.TYPE}).invoke(t, sc, barrier, Long.valueOf(frame));
        } catch (Exception e) {
            LogUtils.w(TAG, "deferTransactionUntil exception, " + e);
        }
    }

    /**
     * Calls the eleven-int write overload. The arguments must stay in the order given here,
     * because reflection matches only by position and type.
     */
    public static void statsLogWrite(int sourceType, int action, int pkgUid, int userId, int version, int recentsComponent, int launchIndex
            , int fromExternal, int fromRecentlyKeyCount, int actionToSuccess, int actionToFailed) {
        try {
            Class.forName("android.util.StatsLog").getDeclaredMethod("write",
                    new Class[]{int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class}).
                    invoke(null, sourceType, action, pkgUid, userId, version, recentsComponent, launchIndex, fromExternal, fromRecentlyKeyCount, actionToSuccess, actionToFailed);
        } catch (Exception e) {
            LogUtils.w(TAG, "statsLogWrite exception2, " + e);
        }
    }

    /**
     * This two-step call needs Context: first the tracker singleton is obtained through
     * getInstance(Context), then logAction(action, duration) is called on that instance.
     */
    public static void logAction(Context context, int action, int duration) {
        try {
            Class<?> trackerClz = Class.forName("com.android.internal.util.LatencyTracker");
            Method getInstance = trackerClz.getDeclaredMethod("getInstance", Context.class);
            Object tracker = getInstance.invoke(null, context);
            trackerClz.getDeclaredMethod("logAction", int.class, int.class).invoke(tracker, action, duration);
        } catch (Exception e) {
            LogUtils.w(TAG, "logAction exception, " + e);
        }
    }

    /**
     * The invoke receiver is null, so this works only if logAction(int, int) is static. Otherwise
     * invoke throws and the failure is logged.
     */
    public static void logActionStatic(int action, int duration) {
        try {
            Class.forName("com.android.internal.util.LatencyTracker").getDeclaredMethod("logAction",
                    new Class[]{int.class, int.class}).invoke(null, action, duration);
        } catch (Exception e) {
            LogUtils.w(TAG, "logActionStatic exception, " + e);
        }
    }

    /**
     * Uses the GraphicBuffer constructor. The ForS variant below differs only in taking a
     * HardwareBuffer.
     */
    public static AppTransitionAnimationSpec createAppTransitionAnimationSpecCompat(int callingTaskId,
                                                                GraphicBuffer buffer, Rect bounds) {
        AppTransitionAnimationSpec obj = null;
        try {
            obj = (AppTransitionAnimationSpec) Class.forName("android.view.AppTransitionAnimationSpec")
                    .getDeclaredConstructor(new Class[]{int.class, GraphicBuffer.class, Rect.class})
                    .newInstance(callingTaskId, buffer, bounds);
        } catch (Exception ex) {
            LogUtils.w(TAG, "createAppTransitionAnimationSpecCompat exception, " + ex);
        }
        return obj;
    }

    /**
     * Both spec factories return null on failure, and callers must check for it before use.
     */
    public static AppTransitionAnimationSpec createAppTransitionAnimationSpecCompatForS(int callingTaskId,
                                                                    HardwareBuffer buffer, Rect bounds) {
        AppTransitionAnimationSpec obj = null;
        try {
            obj = (AppTransitionAnimationSpec) Class.forName("android.view.AppTransitionAnimationSpec")
                    .getDeclaredConstructor(new Class[]{int.class, HardwareBuffer.class, Rect.class})
                    .newInstance(callingTaskId, buffer, bounds);
        } catch (Exception ex) {
            LogUtils.w(TAG, "createAppTransitionAnimationSpecCompatForS exception, " + ex);
        }
        return obj;
    }

    /**
     * The bitmap argument is the receiver of Bitmap's createGraphicBufferHandle. Null is returned
     * if it is not a Bitmap or the call fails.
     */
    public static GraphicBuffer createGraphicBufferHandle(Object bitmap) {
        GraphicBuffer result = null;
        try {
            result = (GraphicBuffer) Class.forName("android.graphics.Bitmap")
                    .getDeclaredMethod("createGraphicBufferHandle")
                    .invoke(bitmap);
        } catch (Exception ex) {
            LogUtils.w(TAG, "createGraphicBufferHandle exception, " + ex);
        }
        return result;
    }

    /**
     * A warning is logged on every call, before any lookup.
     */
    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId, Handler handler, ActivityOptions.OnAnimationStartedListener onAnimStartLis, ActivityOptions.OnAnimationFinishedListener onAnimFinLis) {
        ActivityOptions obj = null;
        try {
            LogUtils.w(TAG, "makeCustomAnimation");
            // On S and later the task variant of the factory is used. Both variants are looked up
            // with the same six-parameter signature through getMethod, which finds only public
            // methods.
            String methodName = (Utilities.isAtLeastS() ? "makeCustomTaskAnimation"
                    : "makeCustomAnimation");
            obj = (ActivityOptions) ActivityOptions.class.getMethod(methodName,
                    Context.class, int.class, int.class, Handler.class, ActivityOptions.OnAnimationStartedListener.class, ActivityOptions.OnAnimationFinishedListener.class)
                    .invoke(null, context, enterResId, exitResId, handler, onAnimStartLis, onAnimFinLis);
        } catch (Exception ex) {
            LogUtils.w(TAG, "makeCustomAnimation exception, " + ex);
        }
        return obj;
    }

    /**
     * This and the next four helpers forward one pinned-stack listener callback each onto
     * listener. Listener must implement IPinnedStackListener, and failures are only logged.
     */
    public static void onActivityHidden(ComponentName componentName, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener")
                    .getDeclaredMethod("onActivityHidden", new Class[]{ComponentName.class}).invoke(listener, componentName);
        } catch (Exception ex) {
            LogUtils.w(TAG, "onActivityHidden exception, " + ex);
        }
    }

    /**
     * Forwards the new aspect ratio as a primitive float argument.
     */
    public static void onAspectRatioChanged(float aspectRatio, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener")
                    .getDeclaredMethod("onAspectRatioChanged", new Class[]{float.class}).invoke(listener, aspectRatio);
        } catch (Exception ex) {
            LogUtils.w(TAG, "onAspectRatioChanged exception, " + ex);
        }
    }

    /**
     * This callback takes no arguments, so only the listener is passed to invoke.
     */
    public static void onConfigurationChanged(Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener")
                    .getDeclaredMethod("onConfigurationChanged").invoke(listener);
        } catch (Exception ex) {
            LogUtils.w(TAG, "onConfigurationChanged exception, " + ex);
        }
    }

    /**
     * Passes the DisplayInfo through unchanged. A null displayInfo is forwarded as is.
     */
    public static void onDisplayInfoChanged(DisplayInfo displayInfo, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener")
                    .getDeclaredMethod("onDisplayInfoChanged", new Class[]{DisplayInfo.class}).invoke(listener, displayInfo);
        } catch (Exception ex) {
            LogUtils.w(TAG, "onDisplayInfoChanged exception, " + ex);
        }
    }

    /**
     * The argument order is sourceRectHint, aspectRatio, bounds, matching the Class array used for
     * the lookup.
     */
    public static void onPrepareAnimation(Rect sourceRectHint, float aspectRatio, Rect bounds, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener")
                    .getDeclaredMethod("onPrepareAnimation", new Class[]{Rect.class, float.class, Rect.class})
                    .invoke(listener, sourceRectHint, aspectRatio, bounds);
        } catch (Exception ex) {
            LogUtils.w(TAG, "onPrepareAnimation exception, " + ex);
        }
    }

    /**
     * Reads the private mVelocity field of the animation through reflection. Any failure returns
     * 0: an Exception also prints its stack trace first, while other Throwables return at once.
     */
    public static float getSpringAnimaRuntimeVelocity(DynamicAnimation<?> animation){
        try {
            DynamicAnimation.ViewProperty property = DynamicAnimation.TRANSLATION_X;
            Class<?> Clz = androidx.dynamicanimation.animation.DynamicAnimation.class;
            // The field is looked up on DynamicAnimation itself, so subclasses such as spring
            // animations share it. setAccessible is needed because the field is private.
            Field mVelocityextraflag = Clz.getDeclaredField("mVelocity");
            mVelocityextraflag.setAccessible(true);
            float mRuntimeVelocity = (float) mVelocityextraflag.get(animation);
            return mRuntimeVelocity;
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            return 0;
        }
        return 0;
    }
}
