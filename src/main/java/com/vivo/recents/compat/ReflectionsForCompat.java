/*
 * Wraps hidden or release-dependent Android framework calls in static helpers that reach them by
 * reflection, so callers can use them across platform levels. Most helpers look up a class,
 * method, field or constructor by name and invoke it. On any exception they log a warning and
 * return a fixed fallback such as null, -1, 0, 1.0f, true, false or INVALID_FLAG, so they never
 * throw. Where a signature differs between releases, a Utilities version check picks the overload
 * first. Some Field and Method lookups are cached in static fields after the first success, and
 * callers need no particular call order.
 */
package com.vivo.recents.compat;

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
import android.content.res.Resources;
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

import com.android.internal.policy.ScreenDecorationsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.PackageHelper;
import com.vivo.recents.util.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionsForCompat {
    /**
     * Fallback from getPrivateFlagHomeKeyDispatched when the field cannot be read. Only the sign
     * bit is set, so it equals Integer.MIN_VALUE and callers can compare against it to spot
     * failure.
     */
    public static final int INVALID_FLAG = 0x80000000;
    private static final String TAG = "ReflectionsForCompat";
    /**
     * Signature keys for getTaskSnapshot, built once in the static block and chosen by platform
     * level in getTaskSnapshot.
     */
    private static final MethodKey GET_TASK_SNAPSHOT_METHOD_API_15;
    private static final MethodKey GET_TASK_SNAPSHOT_METHOD_API_14;
    private static final MethodKey GET_TASK_SNAPSHOT_METHOD;
    /**
     * Cached after the first successful lookup in the Surface-barrier overload of
     * deferTransactionUntil. If the lookup throws, it stays null and the lookup is retried on the
     * next call.
     */
    private static Method deferTransactionUntilMethod;
    /**
     * Lazily cached Field handles for the older StackInfo class and the newer RootTaskInfo class.
     * Each getter fills its own field on first use, and Class.forName still runs on every call.
     */
    private static Field mStackInfoTaskId;
    private static Field mStackInfoDisplayId;
    private static Field mStackTopActivity;
    private static Field mRootTaskInfoTaskId;
    private static Field mRootTaskInfoDisplayId;
    private static Field mRootTaskTopActivity;
    private static Field mRootTaskBaseActivity;

    private static Map<String, Integer> windowManagerFieldMap = new HashMap<String, Integer>();

    static {
        // The level-15 key and the default key both take (int taskId, boolean reducedResolution).
        // Only the level-14 key adds a third boolean.
        GET_TASK_SNAPSHOT_METHOD_API_15 = new MethodKey("getTaskSnapshot", new Class[]{int.class, boolean.class});
        GET_TASK_SNAPSHOT_METHOD_API_14 = new MethodKey("getTaskSnapshot", new Class[]{int.class, boolean.class, boolean.class});
        GET_TASK_SNAPSHOT_METHOD = new MethodKey("getTaskSnapshot", new Class[]{int.class, boolean.class});
    }

    /**
     * Defers the transaction until the barrier Surface reaches the given frame, by calling
     * deferTransactionUntilSurface on the transaction. Failures are logged and swallowed, so the
     * transaction is left unchanged.
     */
    public static void deferTransactionUntil(SurfaceControl surfaceControl, Surface barrier, long frame, SurfaceControl.Transaction transaction) {
        try {
            if (deferTransactionUntilMethod == null) {
                deferTransactionUntilMethod = Class.forName("android.view.SurfaceControl$Transaction").getDeclaredMethod("deferTransactionUntilSurface", SurfaceControl.class, Surface.class, Long.TYPE);
            }
            if (deferTransactionUntilMethod != null) {
                deferTransactionUntilMethod.invoke(transaction, surfaceControl, barrier, frame);
            } else {
                LogUtils.w(TAG, "deferTransactionUntilMethod is null");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "deferTransactionUntil exception, " + e);
        }
    }

    /**
     * Same as the Surface overload, but the barrier is an IBinder handle and the method name is
     * deferTransactionUntil. Nothing is cached here, so the lookup repeats on every call.
     */
    public static void deferTransactionUntil(SurfaceControl surfaceControl, IBinder barrier, long frame, SurfaceControl.Transaction transaction) {
        try {
            Class.forName("android.view.SurfaceControl$Transaction").getDeclaredMethod("deferTransactionUntil", SurfaceControl.class, IBinder.class, Long.TYPE).invoke(transaction, surfaceControl, barrier, frame);
        } catch (Exception e) {
            LogUtils.w(TAG, "deferTransactionUntil exception, " + e);
        }
    }

    /**
     * Static call to StatsLog.write with four ints, a byte array and a boolean. Both overloads
     * invoke on a null receiver because write is static.
     */
    public static void statsLogWrite(int atomId, int arg1, int arg2, int arg3, byte[] img, boolean is_reduce) {
        try {
            Class.forName("android.util.StatsLog").getDeclaredMethod("write", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, byte[].class, Boolean.TYPE).invoke(null, atomId, arg1, arg2, arg3, img, is_reduce);
        } catch (Exception e) {
            LogUtils.w(TAG, "statsLogWrite exception, " + e);
        }
    }

    /**
     * Eleven-int StatsLog.write overload. Its log text ends in "2" so it can be told apart from
     * the byte-array variant.
     */
    public static void statsLogWrite(int atomId, int code, int eventType, int taskId, int parameter1, int parameter2, int parameter3, int parameter4, int parameter5, int parameter6, int parameter7) {
        try {
            Class.forName("android.util.StatsLog").getDeclaredMethod("write", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(null, atomId, code, eventType, taskId, parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7);
        } catch (Exception e) {
            LogUtils.w(TAG, "statsLogWrite exception2, " + e);
        }
    }

    /**
     * Builds an AppTransitionAnimationSpec from a GraphicBuffer through the declared (int,
     * GraphicBuffer, Rect) constructor. Returns null if that constructor is absent.
     */
    public static AppTransitionAnimationSpec createAppTransitionAnimationSpecCompat(int taskId, GraphicBuffer buffer, Rect rect) {
        try {
            return (AppTransitionAnimationSpec) Class.forName("android.view.AppTransitionAnimationSpec").getDeclaredConstructor(Integer.TYPE, GraphicBuffer.class, Rect.class).newInstance(taskId, buffer, rect);
        } catch (Exception e) {
            LogUtils.w(TAG, "createAppTransitionAnimationSpecCompat exception, " + e);
            return null;
        }
    }

    /**
     * Variant for platforms whose constructor takes a HardwareBuffer instead of a GraphicBuffer.
     * Callers pick between the two by platform level.
     */
    public static AppTransitionAnimationSpec createAppTransitionAnimationSpecCompatForS(int taskId, HardwareBuffer buffer, Rect rect) {
        try {
            return (AppTransitionAnimationSpec) Class.forName("android.view.AppTransitionAnimationSpec").getDeclaredConstructor(Integer.TYPE, HardwareBuffer.class, Rect.class).newInstance(taskId, buffer, rect);
        } catch (Exception e) {
            LogUtils.w(TAG, "createAppTransitionAnimationSpecCompatForS exception, " + e);
            return null;
        }
    }

    /**
     * The bitmap is typed as Object, but the receiver must be a Bitmap or invoke throws and null
     * is returned.
     */
    public static GraphicBuffer createGraphicBufferHandle(Object bitmap) {
        try {
            return (GraphicBuffer) Class.forName("android.graphics.Bitmap").getDeclaredMethod("createGraphicBufferHandle", new Class[0]).invoke(bitmap);
        } catch (Exception e) {
            LogUtils.w(TAG, "createGraphicBufferHandle exception, " + e);
            return null;
        }
    }

    /**
     * Invokes finishNoDisplayActivity on the given IActivityTaskManager instance. The info log
     * marks every attempt before the call.
     */
    public static void finishNoDisplayActivity(Object activityTaskManager) {
        try {
            LogUtils.i(TAG, "IActivityTaskManager finishNoDisplayActivity");
            Class.forName("android.app.IActivityTaskManager").getDeclaredMethod("finishNoDisplayActivity", new Class[0]).invoke(activityTaskManager);
        } catch (Exception e) {
            LogUtils.w(TAG, "finishNoDisplayActivity exception, " + e);
        }
    }

    /**
     * From API 33 the flags parameter is a long. Reflection widens the boxed int flag to long, so
     * both branches share one invoke. Arguments follow the interface order of component, flags,
     * then userId, even though this method takes userId before flag.
     */
    public static ActivityInfo getActivityInfo(IPackageManager pm, ComponentName component, int userId, int flag) {
        Method method = null;
        try {
            if (Utilities.ANDROID_VERSION.isAtLeastAPI33()) {
                method = IPackageManager.class.getDeclaredMethod("getActivityInfo", ComponentName.class, Long.TYPE, Integer.TYPE);
            } else {
                method = IPackageManager.class.getDeclaredMethod("getActivityInfo", ComponentName.class, Integer.TYPE, Integer.TYPE);
            }
            return (ActivityInfo) method.invoke(pm, component, flag, userId);
        } catch (Exception e) {
            LogUtils.w(TAG, "getActivityInfo exception, " + e);
            return null;
        }
    }

    /**
     * Returns the raw list from getAllRootTaskInfos with unchecked element type, or null on
     * failure.
     */
    public static List<Object> getAllRootTaskInfos(IActivityTaskManager ams) {
        try {
            return (List) Class.forName("android.app.IActivityTaskManager").getDeclaredMethod("getAllRootTaskInfos", new Class[0]).invoke(ams);
        } catch (Exception e) {
            LogUtils.w(TAG, "getAllRootTaskInfos exception, " + e);
            return null;
        }
    }

    /**
     * Reads the public static constant APPEARANCE_LIGHT_STATUS_BARS, so the receiver is null.
     * Returns -1 if the field is missing.
     */
    public static int getAppearanceLightStatusBars() {
        try {
            Field field = WindowInsetsController.class.getField("APPEARANCE_LIGHT_STATUS_BARS");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            LogUtils.w(TAG, "getAppearanceLightStatusBars exception, " + e);
            return -1;
        }
    }

    /**
     * Two lookups on IActivityManager, one per naming era: root-task based and stack based. Each
     * returns the untyped info object, or null.
     */
    public static Object getFocusedRootTaskInfo(IActivityManager am) {
        try {
            return Class.forName("android.app.IActivityManager").getDeclaredMethod("getFocusedRootTaskInfo", new Class[0]).invoke(am);
        } catch (Exception e) {
            LogUtils.w(TAG, "getFocusedRootTaskInfo exception, " + e);
            return null;
        }
    }

    public static Object getFocusedStackInfo(IActivityManager am) {
        try {
            return Class.forName("android.app.IActivityManager").getDeclaredMethod("getFocusedStackInfo", new Class[0]).invoke(am);
        } catch (Exception e) {
            LogUtils.w(TAG, "getFocusedStackInfo exception, " + e);
            return null;
        }
    }

    /**
     * Reads the bitmap's HardwareBuffer reflectively. Returns null on failure or when the bitmap
     * is not a Bitmap.
     */
    public static HardwareBuffer getHardwareBuffer(Object bitmap) {
        try {
            return (HardwareBuffer) Class.forName("android.graphics.Bitmap").getDeclaredMethod("getHardwareBuffer", new Class[0]).invoke(bitmap);
        } catch (Exception e) {
            LogUtils.w(TAG, "getHardwareBuffer exception, " + e);
            return null;
        }
    }

    /**
     * The field is static, so the object passed to get is ignored. Failure yields INVALID_FLAG
     * rather than 0, so "flag absent" stays distinct from a zero flag.
     */
    public static int getPrivateFlagHomeKeyDispatched() {
        try {
            return ((Integer) Class.forName("android.view.WindowManager$LayoutParams").getDeclaredField("PRIVATE_FLAG_HOMEKEY_DISPATCHED").get(WindowManager.LayoutParams.class)).intValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getPrivateFlagHomeKeyDispatched exception, " + e);
            return INVALID_FLAG;
        }
    }

    /**
     * Reads a public Rect field of RemoteAnimationTarget named by the caller. A wrong name or a
     * non-Rect value ends in the catch and returns null.
     */
    public static Rect getRemoteAnimationTargetRectField(RemoteAnimationTarget target, String name) {
        try {
            Field field = Class.forName("android.view.RemoteAnimationTarget").getField(name);
            field.setAccessible(true);
            return (Rect) field.get(target);
        } catch (Exception e) {
            LogUtils.w(TAG, "setTranslucent exception, " + e);
            return null;
        }
    }

    /**
     * The instanceof check returns null both when the field holds null and when it holds another
     * type. The value is read twice, once to test and once to cast.
     */
    public static ComponentName getRootTaskBaseActivity(Object taskInfo) {
        try {
            Class<?> taskInfoClass = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskBaseActivity == null) {
                mRootTaskBaseActivity = taskInfoClass.getField("baseActivity");
                if (mRootTaskBaseActivity != null) {
                    mRootTaskBaseActivity.setAccessible(true);
                }
            }
            if (mRootTaskBaseActivity != null && (mRootTaskBaseActivity.get(taskInfo) instanceof ComponentName)) {
                return (ComponentName) mRootTaskBaseActivity.get(taskInfo);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getRootTaskBaseActivity exception, " + e);
        }
        return null;
    }

    /**
     * Asks IActivityTaskManager for the root task matching both windowingMode and activityType.
     * The ints are boxed explicitly for invoke.
     */
    public static Object getRootTaskInfo(Object iGetTasks, int windowingMode, int activityType) {
        try {
            return Class.forName("android.app.IActivityTaskManager").getDeclaredMethod("getRootTaskInfo", Integer.TYPE, Integer.TYPE).invoke(iGetTasks, Integer.valueOf(windowingMode), Integer.valueOf(activityType));
        } catch (Exception e) {
            LogUtils.w(TAG, "getRootTaskInfo exception, " + e);
            return null;
        }
    }

    /**
     * Returns -1 when the field lookup or read fails, including a null taskInfo.
     */
    public static int getRootTaskInfoDisplayId(Object taskInfo) {
        try {
            Class<?> taskInfoClass = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskInfoDisplayId == null) {
                mRootTaskInfoDisplayId = taskInfoClass.getField("displayId");
            }
            return ((Integer) mRootTaskInfoDisplayId.get(taskInfo)).intValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getRootTaskInfoDisplayId exception, " + e);
            return -1;
        }
    }

    /**
     * Unlike getRootTaskTopActivity, this neither caches the field nor checks its type. A
     * non-ComponentName value throws ClassCastException inside the try, which returns null.
     */
    public static ComponentName getRootTaskInfoFieldTopActivity(Object taskInfo) {
        try {
            return (ComponentName) Class.forName("android.app.ActivityTaskManager$RootTaskInfo").getField("topActivity").get(taskInfo);
        } catch (Exception e) {
            LogUtils.w(TAG, "getRootTaskInfoTopActivityField exception, " + e);
            return null;
        }
    }

    /**
     * On RootTaskInfo the task ids sit in childTaskIds. The StackInfo counterpart uses taskIds.
     */
    public static int[] getRootTaskInfoTaskId(Object taskInfo) {
        try {
            Class<?> taskInfoClass = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskInfoTaskId == null) {
                mRootTaskInfoTaskId = taskInfoClass.getDeclaredField("childTaskIds");
            }
            return (int[]) mRootTaskInfoTaskId.get(taskInfo);
        } catch (Exception e) {
            LogUtils.w(TAG, "getRootTaskInfoTaskId exception, " + e);
            return null;
        }
    }

    /**
     * Cached counterpart of getRootTaskInfoFieldTopActivity. It returns null unless the value is a
     * ComponentName.
     */
    public static ComponentName getRootTaskTopActivity(Object taskInfo) {
        try {
            Class<?> taskInfoClass = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskTopActivity == null) {
                mRootTaskTopActivity = taskInfoClass.getField("topActivity");
                if (mRootTaskTopActivity != null) {
                    mRootTaskTopActivity.setAccessible(true);
                }
            }
            if (mRootTaskTopActivity != null && (mRootTaskTopActivity.get(taskInfo) instanceof ComponentName)) {
                return (ComponentName) mRootTaskTopActivity.get(taskInfo);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getRootTaskTopActivity exception, " + e);
        }
        return null;
    }

    /**
     * Calls getAllRootTaskInfos directly rather than by reflection. It returns the base activity
     * of the first root task whose taskId matches and whose baseActivity is non-null. It returns
     * null if the service is null or nothing matches. A null list throws inside the try and also
     * yields null.
     */
    public static ComponentName getRunningAppComponentName(int taskId) {
        ComponentName baseActivity = null;
        try {
            IActivityTaskManager am = ActivityTaskManager.getService();
            if (am != null) {
                List<ActivityTaskManager.RootTaskInfo> taskInfos = am.getAllRootTaskInfos();
                for (ActivityTaskManager.RootTaskInfo taskInfo : taskInfos) {
                    if (taskInfo != null && taskInfo.taskId == taskId && taskInfo.baseActivity != null) {
                        LogUtils.d(TAG, "getAppInfo real topActivity = " + taskInfo.topActivity + " baseActivity:" + taskInfo.baseActivity + " origActivity:" + taskInfo.origActivity + " realActivity:" + taskInfo.realActivity);
                        baseActivity = taskInfo.baseActivity;
                        break;
                    }
                }
            }
            return baseActivity;
        } catch (Exception e) {
            LogUtils.w(TAG, "getRunningAppComponentName exception, " + e);
            return null;
        }
    }

    /**
     * Fetches at most five tasks, using the getTasks overload that fits the platform: four args
     * from level 14, three from S, one before.
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int activityType, int windowingMode) {
        List<ActivityManager.RunningTaskInfo> runningTaskInfos;
        try {
            PackageHelper.getLocalInterface("android.app.IActivityTaskManager", PackageHelper.getRemoteService("activity_task"));
            Class<?> aClass = Class.forName("android.app.IActivityTaskManager");
            IActivityTaskManager iActivityTaskManager = ActivityTaskManager.getService();
            List<ActivityManager.RunningTaskInfo> list;
            if (Utilities.AndroidVersion.isAtLeastU14()) {
                list = (List) aClass.getMethod("getTasks", int.class, boolean.class, boolean.class, int.class).invoke(iActivityTaskManager, 5, Boolean.FALSE, Boolean.FALSE, 0);
            } else if (Utilities.isAtLeastS()) {
                list = (List) aClass.getMethod("getTasks", int.class, boolean.class, boolean.class).invoke(iActivityTaskManager, 5, Boolean.FALSE, Boolean.FALSE);
            } else {
                list = (List) aClass.getMethod("getTasks", int.class).invoke(iActivityTaskManager, 5);
            }

            // Filters the result. Pair tasks are always kept. Any other task is kept only when
            // both its windowing mode and its activity type differ from the arguments. With
            // windowingMode 2 and activityType 3, a task with mode 1 and type 1 is kept, while one
            // with mode 1 and type 3 is dropped.
            List<ActivityManager.RunningTaskInfo> lists = new ArrayList<>();
            // A null result from getTasks returns null instead of an empty list.
            if (list == null) {
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningTaskInfo runningTaskInfo = list.get(i);
                if (TaskUtils.isPairTask(runningTaskInfo)) {
                    lists.add(runningTaskInfo);
                } else if (TaskInfoCompat.getWindowingMode(runningTaskInfo) != windowingMode && TaskInfoCompat.getActivityType(runningTaskInfo) != activityType) {
                    lists.add(runningTaskInfo);
                }
            }
            runningTaskInfos = lists;
        } catch (Exception e) {
            LogUtils.w(TAG, "getRunningTasksByInflection exception, " + e);
            runningTaskInfos = null;
        }
        return runningTaskInfos;
    }

    /**
     * Falls back to 1.0f, a neutral scale, so callers that multiply by it leave sizes unchanged on
     * failure.
     */
    public static float getScale(Object taskSnapshot) {
        try {
            return ((Float) Class.forName("android.app.ActivityManager$TaskSnapshot").getDeclaredMethod("getScale", new Class[0]).invoke(taskSnapshot)).floatValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getScale exception, " + e);
            return 1.0f;
        }
    }


    /**
     * Both split-screen create-mode getters read static ActivityTaskManager constants and fall
     * back to 0.
     */
    public static int getSplitScreenCreateModeBottomOrRight() {
        try {
            return ((Integer) Class.forName("android.app.ActivityTaskManager").getDeclaredField("SPLIT_SCREEN_CREATE_MODE_BOTTOM_OR_RIGHT").get(null)).intValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getSplitScreenCreateModeBottomOrRight exception, " + e);
            return 0;
        }
    }

    public static int getSplitScreenCreateModeTopOrLeft() {
        try {
            return ((Integer) Class.forName("android.app.ActivityTaskManager").getDeclaredField("SPLIT_SCREEN_CREATE_MODE_TOP_OR_LEFT").get(null)).intValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getSplitScreenCreateModeTopOrLeft exception, " + e);
            return 0;
        }
    }

    /**
     * Reads the private mVelocity field of DynamicAnimation to get the velocity of a running
     * animation. An Exception is printed and gives 0. The outer catch also turns any Error into 0,
     * so this method never throws.
     */
    public static float getSpringAnimaRuntimeVelocity(DynamicAnimation<?> animation) {
        try {
            try {
                DynamicAnimation.ViewProperty viewProperty = DynamicAnimation.TRANSLATION_X;
                Field field = DynamicAnimation.class.getDeclaredField("mVelocity");
                field.setAccessible(true);
                return ((Float) field.get(animation)).floatValue();
            } catch (Exception e) {
                e.printStackTrace();
                return 0.0f;
            }
        } catch (Throwable th) {
            return 0.0f;
        }
    }

    /**
     * StackInfo getters use getDeclaredField. displayId falls back to -1 and topActivity to null.
     */
    public static int getStackInfoDisplayId(Object taskInfo) {
        try {
            Class<?> taskInfoClass = Class.forName("android.app.ActivityManager$StackInfo");
            if (mStackInfoDisplayId == null) {
                mStackInfoDisplayId = taskInfoClass.getDeclaredField("displayId");
            }
            return ((Integer) mStackInfoDisplayId.get(taskInfo)).intValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getStackInfoDisplayId exception, " + e);
            return -1;
        }
    }

    public static ComponentName getStackInfoFieldTopActivity(Object taskInfo) {
        try {
            return (ComponentName) Class.forName("android.app.ActivityManager$StackInfo").getDeclaredField("topActivity").get(taskInfo);
        } catch (Exception e) {
            LogUtils.w(TAG, "getRootTaskInfoTopActivityField exception, " + e);
            return null;
        }
    }

    /**
     * Returns the StackInfo taskIds array, caching its Field after first lookup. Returns null on
     * failure.
     */
    public static int[] getStackInfoTaskId(Object taskInfo) {
        try {
            Class<?> taskInfoClass = Class.forName("android.app.ActivityManager$StackInfo");
            if (mStackInfoTaskId == null) {
                mStackInfoTaskId = taskInfoClass.getDeclaredField("taskIds");
            }
            return (int[]) mStackInfoTaskId.get(taskInfo);
        } catch (Exception e) {
            LogUtils.w(TAG, "getStackInfoTaskId exception, " + e);
            return null;
        }
    }

    /**
     * Cached, type-checked read of StackInfo.topActivity that mirrors getRootTaskTopActivity for
     * the older class.
     */
    public static ComponentName getStackTopActivity(Object taskInfo) {
        try {
            Class<?> taskInfoClass = Class.forName("android.app.ActivityManager$StackInfo");
            if (mStackTopActivity == null) {
                mStackTopActivity = taskInfoClass.getDeclaredField("topActivity");
                if (mStackTopActivity != null) {
                    mStackTopActivity.setAccessible(true);
                }
            }
            if (mStackTopActivity != null && (mStackTopActivity.get(taskInfo) instanceof ComponentName)) {
                return (ComponentName) mStackTopActivity.get(taskInfo);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getStackTopActivity exception, " + e);
        }
        return null;
    }

    /**
     * Reads the task size from an ActivityManager$TaskSnapshot, or null on failure.
     */
    public static Point getTaskSize(Object taskSnapshot) {
        try {
            return (Point) Class.forName("android.app.ActivityManager$TaskSnapshot").getDeclaredMethod("getTaskSize", new Class[0]).invoke(taskSnapshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "getScale exception, " + e);
            return null;
        }
    }

    /**
     * Picks the getTaskSnapshot key by level. From 15 and before 14 it passes (taskId,
     * reducedResolution). On 14 it passes a third boolean, always false. Any failure returns null.
     */
    public static Object getTaskSnapshot(Object objectTakeSnapshot, int taskId, boolean reducedResolution) {
        try {
            if (Utilities.AndroidVersion.isAtLeastV15()) {
                return ReflectUtils.invokeMethod(objectTakeSnapshot, (String) null, GET_TASK_SNAPSHOT_METHOD_API_15, new Object[]{Integer.valueOf(taskId), Boolean.valueOf(reducedResolution)});
            } else if (Utilities.AndroidVersion.isAtLeastU14()) {
                return ReflectUtils.invokeMethod(objectTakeSnapshot, (String) null, GET_TASK_SNAPSHOT_METHOD_API_14, new Object[]{Integer.valueOf(taskId), Boolean.valueOf(reducedResolution), Boolean.FALSE});
            } else {
                return ReflectUtils.invokeMethod(objectTakeSnapshot, (String) null, GET_TASK_SNAPSHOT_METHOD, new Object[]{Integer.valueOf(taskId), Boolean.valueOf(reducedResolution)});
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getTaskSnapshot exception, " + e);
            return null;
        }
    }

    /**
     * Chooses android.window.TaskSnapshot from S onward and ActivityManager$TaskSnapshot before.
     * Falls back to 0 when the method is missing.
     */
    public static int getVivoBarAppearance(Object taskSnapshot) {
        try {
            return ((Integer) Class.forName(Utilities.isAtLeastS() ? "android.window.TaskSnapshot" : "android.app.ActivityManager$TaskSnapshot").getDeclaredMethod("getVivoBarAppearance", new Class[0]).invoke(taskSnapshot)).intValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getVivoBarAppearance exception, " + e);
            return 0;
        }
    }

    /**
     * From API 32 the Context overload is used with the plugin context from LAUNCHER_CALLBACK, and
     * the resources argument is ignored. Below 32 the Resources overload gets it. Failure gives a
     * 0.0f radius.
     */
    @Deprecated
    public static float getWindowCornerRadius(Resources resources) {
        LogUtils.w(TAG, "getWindowCornerRadius");
        try {
            Method method;
            if (Utilities.AndroidVersion.isAtLeastAPI32()) {
                method = ScreenDecorationsUtils.class.getDeclaredMethod("getWindowCornerRadius", Context.class);
                return ((Float) method.invoke(null, LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext())).floatValue();
            }
            method = ScreenDecorationsUtils.class.getDeclaredMethod("getWindowCornerRadius", Resources.class);
            return ((Float) method.invoke(null, resources)).floatValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "getWindowCornerRadius exception, " + e);
            LogUtils.w(TAG, "getWindowCornerRadius return default value");
            return 0.0f;
        }
    }

    /**
     * Both resolution checks fall back to true, so on failure a snapshot is treated as reduced or
     * low resolution.
     */
    public static boolean isLowResolution(Object taskSnapshot) {
        try {
            return ((Boolean) Class.forName("android.app.ActivityManager$TaskSnapshot").getDeclaredMethod("isLowResolution", new Class[0]).invoke(taskSnapshot)).booleanValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "isLowResolution exception, " + e);
            return true;
        }
    }

    /**
     * Asks the platform whether the "recent_task" feature is supported. From S it calls
     * isFeatureSupport on a named system service, and a missing service returns false at once.
     * Earlier it calls the same method on ActivityManager.getService(). The error log tags the
     * path with "1" or "2", and the result defaults to false.
     */
    public static boolean isRecentTaskSupport(Context context) {
        boolean atLeastS = Utilities.isAtLeastS();
        boolean supported = false;
        try {
            if (atLeastS) {
                Object vivoCastService = context.getSystemService("vivo_cast_service");
                if (vivoCastService == null) {
                    return false;
                }
                Method method = vivoCastService.getClass().getDeclaredMethod("isFeatureSupport", String.class);
                if (method != null) {
                    supported = ((Boolean) method.invoke(vivoCastService, "recent_task")).booleanValue();
                }
            } else {
                Method method = Class.forName("android.app.IActivityManager").getDeclaredMethod("isFeatureSupport", String.class);
                if (method != null) {
                    supported = ((Boolean) method.invoke(ActivityManager.getService(), "recent_task")).booleanValue();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "framework isRecentTaskSupport Mirroring error" + (atLeastS ? "1" : "2") + " : " + e);
        }
        LogUtils.d(TAG, "framework isRecentTaskSupport Mirroring : " + supported);
        return supported;
    }

    public static boolean isReducedResolution(Object taskSnapshot) {
        try {
            return ((Boolean) Class.forName("android.app.ActivityManager$TaskSnapshot").getDeclaredMethod("isReducedResolution", new Class[0]).invoke(taskSnapshot)).booleanValue();
        } catch (Exception e) {
            LogUtils.w(TAG, "isReducedResolution exception, " + e);
            return true;
        }
    }


    /**
     * Gets the LatencyTracker singleton for the context, then calls its instance method
     * logAction(action, delay).
     */
    public static void logAction(Context context, int action, int delay) {
        try {
            Class<?> latencyTrackerClass = Class.forName("com.android.internal.util.LatencyTracker");
            Method getInstanceMethod = latencyTrackerClass.getDeclaredMethod("getInstance", Context.class);
            Object latencyTrackerObject = getInstanceMethod.invoke(null, context);
            latencyTrackerClass.getDeclaredMethod("logAction", Integer.TYPE, Integer.TYPE).invoke(latencyTrackerObject, action, delay);
        } catch (Exception e) {
            LogUtils.w(TAG, "logAction exception, " + e);
        }
    }

    /**
     * Calls logAction(action, delay) on a null receiver, which only works where LatencyTracker
     * exposes it as a static method. Otherwise the call fails and is only logged.
     */
    public static void logActionStatic(int action, int delay) {
        try {
            Class<?> latencyTrackerClass = Class.forName("com.android.internal.util.LatencyTracker");
            Method method = latencyTrackerClass.getDeclaredMethod("logAction", Integer.TYPE, Integer.TYPE);
            method.invoke(null, action, delay);
        } catch (Exception e) {
            LogUtils.w(TAG, "logActionStatic exception, " + e);
        }
    }

    /**
     * From S the same argument list goes to makeCustomTaskAnimation, and before S to
     * makeCustomAnimation. Returns null if neither matches.
     */
    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId, Handler handler, ActivityOptions.OnAnimationStartedListener startedListener, ActivityOptions.OnAnimationFinishedListener finishedListener) {
        try {
            LogUtils.w(TAG, "makeCustomAnimation");
            Method method = ActivityOptions.class.getMethod(
                    Utilities.isAtLeastS() ? "makeCustomTaskAnimation" : "makeCustomAnimation", Context.class, Integer.TYPE, Integer.TYPE, Handler.class, ActivityOptions.OnAnimationStartedListener.class, ActivityOptions.OnAnimationFinishedListener.class);

            return (ActivityOptions) method.invoke(null, context, enterResId, exitResId, handler, startedListener, finishedListener);
        } catch (Exception e) {
            LogUtils.w(TAG, "makeCustomAnimation exception, " + e);
            return null;
        }
    }

    /**
     * Calls mergeWithNextTransaction(transaction, frame) on the given ViewRootImpl and returns
     * whatever it returns, or null on failure.
     */
    public static Object mergeWithNextTransaction(Object viewRootImpl, SurfaceControl.Transaction transaction, long frame) {
        try {
            return ViewRootImpl.class.getDeclaredMethod("mergeWithNextTransaction", SurfaceControl.Transaction.class, Long.TYPE).invoke(viewRootImpl, transaction, frame);
        } catch (Exception e) {
            LogUtils.w(TAG, "mergeWithNextTransaction exception, " + e);
            return null;
        }
    }

    /**
     * The next five helpers forward one event each to an IPinnedStackListener instance, here
     * onActivityHidden with the component. Each helper logs and swallows its own failure.
     */
    public static void onActivityHidden(ComponentName componentName, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener").getDeclaredMethod("onActivityHidden", ComponentName.class).invoke(listener, componentName);
        } catch (Exception e) {
            LogUtils.w(TAG, "onActivityHidden exception, " + e);
        }
    }

    /**
     * Forwards the aspect ratio as a primitive float parameter.
     */
    public static void onAspectRatioChanged(float aspectRatio, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener").getDeclaredMethod("onAspectRatioChanged", Float.TYPE).invoke(listener, aspectRatio);
        } catch (Exception e) {
            LogUtils.w(TAG, "onAspectRatioChanged exception, " + e);
        }
    }

    public static void onConfigurationChanged(Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener").getDeclaredMethod("onConfigurationChanged", new Class[0]).invoke(listener);
        } catch (Exception e) {
            LogUtils.w(TAG, "onConfigurationChanged exception, " + e);
        }
    }

    /**
     * Forwards the new DisplayInfo to the listener.
     */
    public static void onDisplayInfoChanged(DisplayInfo info, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener").getDeclaredMethod("onDisplayInfoChanged", DisplayInfo.class).invoke(listener, info);
        } catch (Exception e) {
            LogUtils.w(TAG, "onDisplayInfoChanged exception, " + e);
        }
    }

    /**
     * Passes the two rects around the aspect ratio, matching the (Rect, float, Rect) parameter
     * order.
     */
    public static void onPrepareAnimation(Rect rect, float aspectRatio, Rect rect2, Object listener) {
        try {
            Class.forName("android.view.IPinnedStackListener").getDeclaredMethod("onPrepareAnimation", Rect.class, Float.TYPE, Rect.class).invoke(listener, rect, Float.valueOf(aspectRatio), rect2);
        } catch (Exception e) {
            LogUtils.w(TAG, "onPrepareAnimation exception, " + e);
        }
    }

    /**
     * Asks the recents animation controller to remove the task with this id.
     */
    public static void removeTask(IRecentsAnimationController controller, int taskId) {
        try {
            Class.forName("android.view.IRecentsAnimationController").getDeclaredMethod("removeTask", Integer.TYPE).invoke(controller, taskId);
        } catch (Exception e) {
            LogUtils.w(TAG, "removeTask exception, " + e);
        }
    }

    /**
     * Asks the controller for a task screenshot and returns it untyped, or null.
     */
    public static Object screenshotTask(Object controller, int taskId) {
        try {
            return IRecentsAnimationController.class.getDeclaredMethod("screenshotTask", Integer.TYPE).invoke(controller, taskId);
        } catch (Exception e) {
            LogUtils.w(TAG, "screenshotTaskForS exception, " + e);
            return null;
        }
    }

    /**
     * Calls setDeferCancelUntilNextTransition(defer, screenshot) on the controller. Arguments go
     * in that order, though the controller is the last parameter here.
     */
    public static void setDeferCancelUntilNextTransition(boolean defer, boolean screenshot, IRecentsAnimationController controller) {
        try {
            Class.forName("android.view.IRecentsAnimationController").getDeclaredMethod("setDeferCancelUntilNextTransition", Boolean.TYPE, Boolean.TYPE).invoke(controller, defer, screenshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "setDeferCancelUntilNextTransition exception, " + e);
        }
    }

    /**
     * Binds IActivityTaskManager from the "activity_task" binder and calls the two-argument
     * setTaskWindowingModeSplitScreenPrimary(taskId, true). Returns its boolean result. Either the
     * lookup or the call failing gives false.
     */
    public static boolean setTaskWindowingModeSplitScreenPrimary(int taskId, int createMode, Rect relevant) {
        try {
            IBinder binder = PackageHelper.getRemoteService("activity_task");
            Object activityTaskManager = PackageHelper.getLocalInterface("android.app.IActivityTaskManager", binder);
            try {
                return ((Boolean) Class.forName("android.app.IActivityTaskManager").getMethod("setTaskWindowingModeSplitScreenPrimary", new Class[]{Integer.TYPE, Boolean.TYPE}).invoke(activityTaskManager, new Object[]{Integer.valueOf(taskId), true})).booleanValue();
            } catch (Exception e) {
                LogUtils.w(TAG, "setTaskWindowingModeSplitScreenPrimary exception, " + e);
                return false;
            }
        } catch (Exception e2) {
            LogUtils.w(TAG, "setTaskWindowingModeSplitScreenPrimary exception, " + e2);
            return false;
        }
    }

    /**
     * Calls Activity.setTranslucent reflectively and logs any failure.
     */
    public static void setTranslucent(Activity activity, boolean translucent) {
        try {
            Class.forName("android.app.Activity").getDeclaredMethod("setTranslucent", Boolean.TYPE).invoke(activity, translucent);
        } catch (Exception e) {
            LogUtils.w(TAG, "setTranslucent exception, " + e);
        }
    }

    /**
     * Older startRecentsActivity overload taking an IAssistDataReceiver.
     */
    public static void startRecentsActivity(Object taskManager, Intent intent, IAssistDataReceiver receiver, IRecentsAnimationRunner runner) {
        try {
            Class.forName("android.app.IActivityTaskManager").getDeclaredMethod("startRecentsActivity", Intent.class, IAssistDataReceiver.class, IRecentsAnimationRunner.class).invoke(taskManager, intent, receiver, runner);
        } catch (Exception e) {
            LogUtils.w(TAG, "startRecentsActivity exception, " + e);
        }
    }

    /**
     * Newer overload that takes the event time as a long in place of the receiver.
     */
    public static void startRecentsActivityForS(Object taskManager, Intent intent, long eventTime, IRecentsAnimationRunner runner) {
        try {
            Class.forName("android.app.IActivityTaskManager").getDeclaredMethod("startRecentsActivity", Intent.class, Long.TYPE, IRecentsAnimationRunner.class).invoke(taskManager, intent, eventTime, runner);
        } catch (Exception e) {
            LogUtils.w(TAG, "startRecentsActivityForS exception, " + e);
        }
    }

    /**
     * Nulls are rejected before reflection. The log shows which argument was null as two booleans,
     * so "true, false" means the buffer was null.
     */
    public static Bitmap wrapHardwareBuffer(GraphicBuffer graphicBuffer, ColorSpace colorSpace) {
        if (graphicBuffer == null || colorSpace == null) {
            LogUtils.w(TAG, "wrapHardwareBuffer: " + (graphicBuffer == null) + ", " + (colorSpace == null));
            return null;
        }
        try {
            // Static Bitmap.wrapHardwareBuffer(GraphicBuffer, ColorSpace), so the receiver is
            // null. Returns null if it is missing.
            return (Bitmap) Bitmap.class.getDeclaredMethod("wrapHardwareBuffer", GraphicBuffer.class, ColorSpace.class).invoke(null, graphicBuffer, colorSpace);
        } catch (Exception e) {
            LogUtils.w(TAG, "wrapHardwareBuffer exception, " + e);
            return null;
        }
    }

}
