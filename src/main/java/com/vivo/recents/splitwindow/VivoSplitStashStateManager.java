/*
 * Tracks whether split screen is in a stash state by registering a binder listener with a system
 * service through reflection. The constructor picks a backend once: Api35 calls methods on
 * IActivityTaskManager, and Api34 calls methods on IWindowManager. Each stash-state callback
 * stores the new flag and the main-stage task ids, then asks the recents model to invalidate its
 * tasks. Until registerListener succeeds and a callback arrives, the flag is false and the ids are
 * two zeros. The single instance is held by a lazy holder class.
 */
package com.vivo.recents.splitwindow;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.view.IVivoSplitStashStateListener;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.vivo.recents.RecentsApplication;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

import java.lang.reflect.Method;
import java.util.Arrays;

public class VivoSplitStashStateManager {
    private static final String TAG = "VivoSplitStashStateManager";
    /**
     * True only when the backend's register call returned Boolean true.
     */
    private boolean mIsRegistered;
    /**
     * Always two elements; the callback replaces the whole array rather than filling it in.
     */
    private int[] mSplitTaskIds = new int[2];
    private boolean mIsInSplitStashState = false;
    private IVivoSplitStashStateListener.Stub mListener = new IVivoSplitStashStateListener.Stub() {
        @Override
        public void onSplitStashStateChanged(boolean isInSplitStashState) {
            // The flag and the ids are stored before the invalidation below, so a reload triggered
            // by it reads the new values.
            mIsInSplitStashState = isInSplitStashState;
            mSplitTaskIds = mSplitStash.getMainStageTaskInfoIds();
            LogUtils.d(TAG, "onSplitStashStateChanged-isInSplitStashState:" + isInSplitStashState
                    +",ids:"+ Arrays.toString(mSplitTaskIds));
            RecentsModel.INSTANCE.get(RecentsApplication.getRightContext()).invalidateTasks();
        }

        // Intentionally does nothing; only the state change is acted on.
        public void onSplitAnimFinished() {

        }
    };
    private ISplitStash mSplitStash;

    private VivoSplitStashStateManager() {
        // The backend is chosen once here and never changes for the life of the singleton.
        mSplitStash = Utilities.AndroidVersion.isAtLeastV15() ? new Api35() : new Api34();
    }

    public static VivoSplitStashStateManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * INSTANCE is created when Holder is first initialized, which happens on the first getInstance
     * call; JVM class initialization makes this single-instance creation thread-safe.
     */
    public static class Holder {
        private static final VivoSplitStashStateManager INSTANCE = new VivoSplitStashStateManager();

        private Holder() {
        }
    }

    /**
     * Returns the field's current array itself, not a copy; a later callback swaps in a new array
     * rather than changing this one.
     */
    public int[] getSplitTaskIds() {
        return mSplitTaskIds;
    }

    /**
     * 是否处于最小化分屏状态
     */
    public boolean isInMinimizedSplitScreen() {
        // Queries the service on every call instead of using the listener-cached flag, and yields
        // false when reflection fails.
        return mSplitStash.isInMinimizedSplitScreen();
    }

    public boolean isInSplitStashState() {
        LogUtils.d(TAG, "isInSplitStashState " + mIsInSplitStashState);
        return mIsInSplitStashState;
    }

    public void registerListener() {
        // The guard avoids a second registration; when the service returns false or throws, the
        // flag stays false, so the next call tries again.
        if (!mIsRegistered) {
            mIsRegistered = mSplitStash.registerListener(mListener);
        }
    }

    public void unregisterListener() {
        // Runs even when not registered, and resets the flag so a later registerListener can
        // register again.
        mSplitStash.unregisterListener(mListener);
        mIsRegistered = false;
    }

    /**
     * Hides which system service and which reflective lookups a backend uses behind one set of
     * calls.
     */
    public interface ISplitStash {
        int[] getMainStageTaskInfoIds();
        boolean isInMinimizedSplitScreen();
        boolean registerListener(IVivoSplitStashStateListener listener);
        void unregisterListener(IVivoSplitStashStateListener listener);
    }

    public static class Api35 implements ISplitStash {
        private static Method sRegisterListenerMethod;
        private static Method sUnRegisterListenerMethod;
        private static Method sIsInMinimizedSplitScreenMethod;
        private static Method sGetMainStageRootTaskInfoMethod;

        static {
            // All lookups share one try, so the first missing method leaves it and every method
            // looked up after it null; for example, if unregister is absent, the minimized and
            // main-stage lookups also stay null.
            try {
                sRegisterListenerMethod = IActivityTaskManager.class.
                        getDeclaredMethod("registerVivoSplitStashStateListener",
                                IVivoSplitStashStateListener.class);
                sUnRegisterListenerMethod = IActivityTaskManager.class.
                        getDeclaredMethod("unregisterVivoSplitStashStateListener",
                                IVivoSplitStashStateListener.class);
                sIsInMinimizedSplitScreenMethod = IActivityTaskManager.class.
                        getDeclaredMethod("isInMinimizedSplitScreen");
                sGetMainStageRootTaskInfoMethod = IActivityTaskManager.class.
                        getDeclaredMethod("getMainStageRootTaskInfo");
            } catch (Exception e) {
                LogUtils.w(TAG, "api35 init exception: " + e);
            }
        }

        private Api35() {
        }

        @Override
        public int[] getMainStageTaskInfoIds() {
            // Always returns two slots; missing root info or fewer children leaves zeros, so
            // childTaskIds {12} gives {12, 0} and {5, 7, 9} gives {5, 7}.
            int[] childTaskIds = new int[2];
            if (sGetMainStageRootTaskInfoMethod != null) {
                try {
                    sGetMainStageRootTaskInfoMethod.setAccessible(true);
                    ActivityTaskManager.RootTaskInfo rootTaskInfo
                            = (ActivityTaskManager.RootTaskInfo) sGetMainStageRootTaskInfoMethod.invoke(ActivityTaskManager.getService());
                    if (rootTaskInfo != null && rootTaskInfo.childTaskIds != null) {
                        int length = Math.min(2, rootTaskInfo.childTaskIds.length);
                        for (int i = 0; i < length; i++) {
                            childTaskIds[i] = rootTaskInfo.childTaskIds[i];
                        }
                    }
                } catch (Exception e) {
                    LogUtils.w(TAG, "unregisterListener exception: " + e);
                }
            } else {
                LogUtils.w(TAG, "in min split screen method is null");
            }
            return childTaskIds;
        }

        @Override
        public boolean isInMinimizedSplitScreen() {
            if (sIsInMinimizedSplitScreenMethod != null) {
                try {
                    Object result = sIsInMinimizedSplitScreenMethod.
                            invoke(ActivityTaskManager.getService());
                    // A null or non-Boolean result, or any exception, ends as false.
                    return result instanceof Boolean ? (Boolean) result : false;
                } catch (Exception e) {
                    LogUtils.w(TAG, "unregisterListener exception: " + e);
                }
            } else {
                LogUtils.w(TAG, "in min split screen method is null");
            }
            return false;
        }

        @Override
        public boolean registerListener(IVivoSplitStashStateListener listener) {
            if (sRegisterListenerMethod != null) {
                try {
                    Object result = sRegisterListenerMethod.
                            invoke(ActivityTaskManager.getService(), listener);
                    LogUtils.d(TAG, "registerListener:" + result);
                    // Only a Boolean true from the service counts as registered, which is what the
                    // manager's mIsRegistered records.
                    return result instanceof Boolean ? (Boolean) result : false;
                } catch (Exception e) {
                    LogUtils.w(TAG, "registerListener exception: " + e);
                }
            } else {
                LogUtils.w(TAG, "register method is null");
            }
            return false;
        }

        @Override
        public void unregisterListener(IVivoSplitStashStateListener listener) {
            if (sUnRegisterListenerMethod != null) {
                try {
                    sUnRegisterListenerMethod.
                            invoke(ActivityTaskManager.getService(), listener);
                } catch (Exception e) {
                    LogUtils.w(TAG, "unregisterListener exception: " + e);
                }
            } else {
                LogUtils.w(TAG, "unregister method is null");
            }
        }
    }

    /**
     * Uses the window manager service for listener and minimized-state calls, and delegates
     * main-stage ids to Utilities, so it needs no fourth reflective lookup.
     */
    public static class Api34 implements ISplitStash {
        private static Method sRegisterListenerMethod;
        private static Method sUnRegisterListenerMethod;
        private static Method sIsInMinimizedSplitScreenMethod;

        static {
            try {
                sRegisterListenerMethod = IWindowManager.class
                        .getDeclaredMethod("registerVivoSplitStashStateListener"
                                , IVivoSplitStashStateListener.class);
                sUnRegisterListenerMethod = IWindowManager.class.
                        getDeclaredMethod("unregisterVivoSplitStashStateListener"
                                , IVivoSplitStashStateListener.class);
                sIsInMinimizedSplitScreenMethod = IWindowManager
                        .class.getDeclaredMethod("isInMinimizedSplitScreen");
            } catch (Exception e) {
                LogUtils.w(TAG, "api34 init exception: " + e);
            }
        }

        private Api34() {
        }

        @Override
        public int[] getMainStageTaskInfoIds() {
            // Whatever Utilities returns is stored by the callback as the manager's task ids, so
            // its length is not forced to two here.
            return Utilities.getMainStageTaskInfoIds();
        }

        @Override
        public boolean isInMinimizedSplitScreen() {
            if (sIsInMinimizedSplitScreenMethod != null) {
                try {
                    Object result = sIsInMinimizedSplitScreenMethod.
                            invoke(WindowManagerGlobal.getWindowManagerService());
                    // A null or non-Boolean result gives false, and so does any exception caught
                    // below.
                    return result instanceof Boolean ? (Boolean) result : false;
                } catch (Exception e) {
                    LogUtils.w(TAG, "unregisterListener exception: " + e);
                }
            } else {
                LogUtils.w(TAG, "in min split screen method is null");
            }
            return false;
        }

        @Override
        public boolean registerListener(IVivoSplitStashStateListener listener) {
            if (sRegisterListenerMethod != null) {
                // The service is fetched outside the try, so only the reflective invoke is covered
                // by the exception handler.
                IWindowManager wmService = WindowManagerGlobal.getWindowManagerService();
                try {
                    Object result = sRegisterListenerMethod.invoke(wmService, listener);
                    LogUtils.d(TAG, "registerListener:" + result);
                    return result instanceof Boolean ? (Boolean) result : false;
                } catch (Exception e) {
                    LogUtils.w(TAG, "registerListener exception: " + e);
                }
            } else {
                LogUtils.w(TAG, "register method is null");
            }
            return false;
        }

        @Override
        public void unregisterListener(IVivoSplitStashStateListener listener) {
            // A null method means the lookup failed at class init; the call is then skipped, and
            // the manager still clears its registered flag.
            if (sUnRegisterListenerMethod != null) {
                try {
                    sUnRegisterListenerMethod.
                            invoke(WindowManagerGlobal.getWindowManagerService(), listener);
                } catch (Exception e) {
                    LogUtils.w(TAG, "unregisterListener exception: " + e);
                }
            } else {
                LogUtils.w(TAG, "unregister method is null");
            }
        }
    }
}
