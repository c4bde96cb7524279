/*
 * Holds the binder interfaces handed over through setProxy and forwards recents, split-screen and
 * screen-pinning requests to them. Each forwarding method first checks its interface for null and
 * logs remote failures instead of throwing them. setProxy stores the interfaces, rebuilds the
 * recent-tasks compat wrapper and asks RecentsModel to register its listener; clearProxy runs the
 * same path with nulls. Many ISystemUiProxy overrides here are empty or return null or 0, and
 * callers reach the single shared object through INSTANCE.
 */
package com.vivo.recents;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;

import com.android.internal.logging.InstanceId;
import com.android.quickstep.compat.IRecentTasksCompat;
import com.android.quickstep.compat.IVivoMultiTaskCompat;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.recents.IRecentTasksListener;
import com.android.wm.shell.splitscreen.ISplitScreen;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.shared.system.RemoteTransitionAdapter;
import com.vivo.recents.shared.util.MainThreadInitializedObject;
import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SystemUiProxy implements ISystemUiProxy {
    private static final String TAG = "SystemUiProxy";

    /**
     * Shared instance used across the app; the constructor ignores the Context it is given.
     */
    public static final MainThreadInitializedObject<SystemUiProxy> INSTANCE
            = new MainThreadInitializedObject<>(SystemUiProxy::new);
    /**
     * Reflective key for startVivoTasks on the split-screen interface; its eight argument types
     * must stay in the same order as the arguments built in startTasks.
     */
    private static final MethodKey METHOD_START_VIVO_TASKS = new MethodKey("startVivoTasks",
            ReflectUtils.argTypes(int.class, Bundle.class, int.class, Bundle.class, int.class, float.class,
                    RemoteTransition.class, InstanceId.class));
    /**
     * Taken from the application rather than the constructor argument; used for the RecentsModel
     * and OverviewComponentObserver lookups and for adapting remote animations.
     */
    private final Context mContext = RecentsApplication.getRightContext();
    /**
     * These interfaces stay null until setProxy runs and are nulled again by clearProxy; isActive
     * and isRecentTasksActive simply test them.
     */
    private ISystemUiProxy mSystemUiProxy;
    private ISplitScreen mSplitScreen;
    private IRecentTasks mRecentTasks;
    private IRecentTasksCompat mRecentTasksCompat;
    private IVivoMultiTaskCompat mVivoMultiTaskCompat;

    public SystemUiProxy(Context context) {
    }

    /**
     * Sets a new SystemUi proxy.
     */
    public void setProxy(ISystemUiProxy proxy, ISplitScreen splitScreen, IRecentTasks recentTasks) {
        // Passing null for the multi-task interface makes startVivoMultiTasksFromRecent a silent
        // no-op until the four-argument form supplies one.
        setProxy(proxy, splitScreen, recentTasks, null);
    }

    public void setProxy(ISystemUiProxy proxy, ISplitScreen splitScreen, IRecentTasks recentTasks,
            IVivoMultiTaskCompat vivoMultiTaskCompat) {
        mSystemUiProxy = proxy;
        mSplitScreen = splitScreen;
        mRecentTasks = recentTasks;
        mVivoMultiTaskCompat = vivoMultiTaskCompat;
        // Rebuilt on every call so the compat wrapper always follows the current mRecentTasks,
        // including after clearProxy.
        mRecentTasksCompat = IRecentTasksCompat.wrap(mRecentTasks);
        // Runs after all fields are assigned, so a registration that comes back through
        // registerRecentTasksListener sees the new mRecentTasks; if it is null, that method skips
        // the call.
        RecentsModel.INSTANCE.get(mContext).registerRecentTasksListener();
    }

    @Override
    public IBinder asBinder() {
        // No binder is returned, because this object only forwards calls to the remote interfaces.
        return null;
    }

    @Override
    public void stopScreenPinning() {
    }

    @Override
    public void startScreenPinning(int taskId) {
        if (mSystemUiProxy != null) {
            try {
                LogUtils.d(TAG, "startScreenPinning - taskId: " + taskId);
                mSystemUiProxy.startScreenPinning(taskId);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "Failed call startScreenPinning", e);
            }
        } else {
            LogUtils.w(TAG, "startScreenPinning - SystemUiProxy is null");
        }
    }

    public void clearProxy() {
        LogUtils.w(TAG, "clearProxy");
        // Clears every interface, including the multi-task one, through the full setProxy path, so
        // RecentsModel is notified here too.
        setProxy(null, null, null, null);
    }

    @Override
    public void onOverviewShown(boolean fromHome) {

    }

    @Override
    public Bundle monitorGestureInput(String tag, int displayId) {
        return null;
    }

    /**
     * Always returns a list, never null: it is empty when the interface is missing, when the call
     * throws, or when the shell returns null. A missing interface also invalidates the model's
     * cached tasks.
     */
    public ArrayList<GroupedRecentTaskInfo> getRecentTasks(int numTasks, int userId) {
        ArrayList<GroupedRecentTaskInfo> recentTasks = new ArrayList<>();
        if (mRecentTasks != null) {
            GroupedRecentTaskInfo[] tasks;

            // Flag bits passed to the recent tasks query
            int eventTypes = 0x2 | 0x8000;
            // Flags accumulate: with numTasks 48 and home and overview being the same, the value
            // is 0x2|0x8000|0x1|0x80000, and numTasks Integer.MAX_VALUE also adds 0x800000; with
            // numTasks 47, 0x1 is left out.
            if (numTasks >= 48) {
                eventTypes |= 0x1;
            }
            try {
                // The observer lookup sits inside the try, so a failure there also ends in an
                // empty list.
                boolean isSameHomeAndOverview = OverviewComponentObserver.get(mContext)
                        .isHomeAndOverviewSame();
                if (isSameHomeAndOverview) {
                    eventTypes |= 0x80000;
                }
                if (numTasks == Integer.MAX_VALUE) {
                    eventTypes |= 0x800000;
                }
                tasks = mRecentTasks.getRecentTasks(numTasks, eventTypes, userId);
            } catch (Exception e) {
                LogUtils.e(TAG, "RecentTasks exception: " + e);
                tasks = null;
            }
            // If the recents are not available, then don't do anything
            if (tasks == null) {
                return recentTasks;
            }
            // The array is copied into a new ArrayList, so callers get a list they can resize.
            recentTasks = new ArrayList<>(Arrays.asList(tasks));
        } else {
            LogUtils.e(TAG, "RecentTasks is null!");
            RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        }
        return recentTasks;
    }

    @Override
    public void startAssistant(Bundle bundle) {
    }

    @Override
    public void notifyAccessibilityButtonClicked(int i) {
    }

    @Override
    public void notifyAccessibilityButtonLongClicked() {
    }

    @Override
    public void onStatusBarMotionEvent(MotionEvent motionEvent) {

    }

    /**
     * Does nothing, without logging, unless both the proxy and the split-screen interface are set.
     * VersionUtils flags choose one of three launch paths, and each path is wrapped in one trace
     * section named after the two task ids.
     */
    public void startTasks(int mainTaskId, Bundle mainOptions,
            int sideTaskId, Bundle sideOptions,
            int sidePosition, float splitRatio,
            RemoteAnimationAdapter adapter, ComponentName homeActivityName) {
        if (mSystemUiProxy != null && mSplitScreen != null) {
            final String traceSection = "sysuiproxy#startTasks_" + mainTaskId + "," + sideTaskId;
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceSection);
            if (VersionUtils.IS_AT_LEAST_U_15) {
                LogUtils.i(TAG, "startTasks - mainTaskId: " + mainTaskId
                        + ", sideTaskId: " + sideTaskId);
                try {
                    // Reflective path for the newest platform. A null adapter sends a null remote
                    // transition, and the arguments follow METHOD_START_VIVO_TASKS in order; any
                    // exception, including a reflection failure, is only logged.
                    ReflectUtils.invokeMethod(mSplitScreen, (String) null, METHOD_START_VIVO_TASKS,
                            ReflectUtils.args(mainTaskId, mainOptions, sideTaskId, sideOptions, sidePosition,
                                    splitRatio, adapter == null ? null
                                            : RemoteTransitionAdapter.adaptRemoteAnimation(adapter, mContext,
                                            "startTasks", homeActivityName), InstanceId.fakeInstanceId(1)));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Error startVivoTasks at leastV15: ", e);
                }
            } else if (VersionUtils.ENABLE_SHELL_TRANSITIONS) {
                LogUtils.i(TAG, "startTasks - mainTaskId: " + mainTaskId
                        + ", sideTaskId: " + sideTaskId);
                try {
                    // Shell-transition path: the animation adapter is converted with the
                    // adaptRemoteAnimation overload that takes the extra true argument before the
                    // split-screen call.
                    mSplitScreen.startTasks(mainTaskId, mainOptions, sideTaskId, sideOptions,
                            sidePosition, splitRatio, RemoteTransitionAdapter.adaptRemoteAnimation(adapter,
                                    mContext, "startTasks", true, homeActivityName),
                            InstanceId.fakeInstanceId(1)
                    );
                } catch (RemoteException e) {
                    LogUtils.e(TAG, "Error startTasks: ", e);
                }
            } else {
                LogUtils.i(TAG, "startTasksWithLegacyTransition - mainTaskId: " + mainTaskId
                        + ", sideTaskId: " + sideTaskId);
                try {
                    // Legacy path: the RemoteAnimationAdapter is handed over unchanged, with no
                    // transition conversion.
                    mSplitScreen.startTasksWithLegacyTransition(mainTaskId, mainOptions, sideTaskId,
                            sideOptions, sidePosition, splitRatio, adapter, InstanceId.fakeInstanceId(1));
                } catch (RemoteException e) {
                    LogUtils.e(TAG, "Error startTasksWithLegacyTransition: ", e);
                }
            }
            // Each branch catches its own exception, so the trace section opened above is closed
            // on every path.
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /** Puts the task into split screen through the shell. */
    public void enterSplitScreen(int taskId) {
        // Without a split-screen interface this is a silent no-op, and remote failures are only
        // logged.
        if (mSplitScreen != null) {
            try {
                mSplitScreen.enterSplitScreen(taskId);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "Failed call enterSplitScreen", e);
            }
        }
    }

    /** Leaves split screen through the shell, toTopTaskId on top (-1: either task). */
    public void exitSplitScreen(int toTopTaskId) {
        // Same rule as enterSplitScreen: it is skipped silently when the split-screen interface is
        // absent.
        if (mSplitScreen != null) {
            try {
                mSplitScreen.exitSplitScreen(toTopTaskId);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "Failed call exitSplitScreen", e);
            }
        }
    }

    @Override
    public Rect getNonMinimizedSplitScreenSecondaryBounds() {
        return null;
    }

    @Override
    public void setSplitScreenMinimized(boolean minimized) {
        // Minimizing goes through the main proxy, not the split-screen interface, so it works only
        // while mSystemUiProxy is set.
        if (mSystemUiProxy != null) {
            try {
                mSystemUiProxy.setSplitScreenMinimized(minimized);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "Failed call setSplitScreenMinimized", e);
            }
        }
    }

    @Override
    public void notifyNavigationBarKeysVisble(boolean issByKey) {
    }

    @Override
    public void notifySwipeToHomeFinished() {

    }

    @Override
    public void onAssistantProgress(float progress) {
    }

    @Override
    public void onAssistantGestureCompletion(float velocity) {
    }

    public boolean isRecentTasksActive() {
        // Reports only whether the recent-tasks interface is present; a dead remote still counts
        // as active.
        return mRecentTasks != null;
    }

    public void registerRecentTasksListener(IRecentTasksListener listener) {
        LogUtils.d(TAG, "registerRecentTasksListener, mRecentTasks=" + mRecentTasks);
        // Skipped silently when the interface is null, as it is before setProxy and after
        // clearProxy.
        if (mRecentTasks != null) {
            try {
                mRecentTasks.registerRecentTasksListener(listener);
            } catch (RemoteException e) {
                LogUtils.w(TAG, "Failed call registerRecentTasksListener", e);
            }
        }
    }

    public void removeSingleTaskForVivoMultiTask(int taskId) {
        // Goes through the compat wrapper rebuilt in setProxy and catches every Exception, not
        // just RemoteException.
        if (mRecentTasksCompat != null) {
            try {
                mRecentTasksCompat.removeSingleTaskForVivoMultiTask(taskId);
            } catch (Exception e) {
                LogUtils.e(TAG, "removeSingleTaskForVivoMultiTask,occur error", e);
            }
        } else {
            LogUtils.e(TAG, "removeSingleTaskForVivoMultiTask,RecentTasks is null!");
        }
    }

    public void clearVivoMultiTasksGroup() {
        if (mRecentTasksCompat != null) {
            try {
                mRecentTasksCompat.clearVivoMultiTasksGroup();
            } catch (Exception e) {
                LogUtils.e(TAG, "clearVivoMultiTasksGroup,occur error", e);
            }
        } else {
            LogUtils.e(TAG, "clearVivoMultiTasksGroup,RecentTasks is null!");
        }
    }

    public void startVivoMultiTasksFromRecent(Object... args) {
        LogUtils.d(TAG, "startVivoMultiTasksFromRecent, mVivoMultiTaskCompat=" + mVivoMultiTaskCompat);
        // The varargs array is forwarded unchanged. Nothing happens when no multi-task interface
        // was supplied, which is the case after the three-argument setProxy.
        if (mVivoMultiTaskCompat != null) {
            try {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "sysuiproxy#startMultiTasksFromRecents");
                mVivoMultiTaskCompat.startVivoMultiTasksFromRecent(args);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            } catch (Exception e) {
                LogUtils.e(TAG, "startVivoMultiTasksFromRecent occur exception:" + e);
            }
        }
    }

    public boolean isActive() {
        // True while the main proxy is set; split-screen and recent-tasks calls test their own
        // fields separately.
        return mSystemUiProxy != null;
    }

    @Override
    public void setBadgeEnabled(String packageName, int userId, boolean hole) {
    }

    @Override
    public int getAppNotificationState(Bundle args) {
        // Notification state is always reported as 0, and the badge setters around it do nothing.
        return 0;
    }

    @Override
    public void setBadgeEnabledForAndroidT(String packageName, int userId, boolean hole) {
    }

    @Override
    public int getAppNotificationStateForAndroidT(Bundle args) {
        return 0;
    }

    @Override
    public void onMotionEvent(MotionEvent ev, int displayId) {
    }

    @Override
    public void onMotionEventForT(MotionEvent event, int displayId) {
    }

    @Override
    public void handlePipCommand(int pipCommand, Bundle bundle) {
    }

    @Override
    public void onSplitScreenInvoked() {
    }

    @Override
    public void setBackButtonAlpha(float alpha, boolean visible) {
    }

    @Override
    public void onCommandLauncherToSystemUI(int cmdType, Bundle bundle) {
    }

    @Override
    public void setVivoQSCenterWindowExpandForT(boolean expandFlag) {
    }

    @Override
    public void setNavBarButtonAlpha(float f, boolean z) {
    }

    @Override
    public void setVivoQSCenterWindowExpand(boolean expandFlag) {

    }
}
