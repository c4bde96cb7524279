/*
 * Opens the recents menu's target task in a small floating window by sending an intent to an
 * external multi-window service. A menu action calls init with the menu view, which reads the
 * target task and the recents view hosting its task stack and picks a strategy from the running
 * task id. trigger then acts on that strategy: it either relaunches the previously running app and
 * queues the service start until that launch ends, or leaves recents and starts the service
 * immediately or from the exit callback. All state lives in one shared instance, so init must come
 * before trigger, and release drops the view and task references once the start or a cancel
 * finishes.
 */
package com.vivo.recents.vivo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.vivo.recents.R;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.settings.utils.DoubleAppUtils;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.gesture.ServiceHolder;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskView;
import com.vivo.recents.views.VirtualRecentsView;
import com.vivo.recents.views.VivoTaskMenuView;

public class SmartWindowHelper {

    private static final String TAG = SmartWindowHelper.class.getSimpleName();

    /**
     * Strategies chosen by init; 0 means no usable task or recents view was found, and trigger
     * then only closes the menu.
     */
    private static final int STRATEGY_INVALID = 0;
    private static final int STRATEGY_RECENTS_FROM_APP_TO_SELF = 1;
    private static final int STRATEGY_RECENTS_FROM_APP_TO_OTHER = 2;
    private static final int STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER = 3;
    private static final int STRATEGY_FORBID_FOR_SPLIT_WINDOW = 4;

    /**
     * Written by init, read by trigger, and put back to STRATEGY_INVALID by release.
     */
    private int mStrategy;
    private int mUserId;
    private Task mTask;
    private Context mContext;
    /**
     * View of the task that was running when recents opened; trigger's
     * STRATEGY_RECENTS_FROM_APP_TO_OTHER branch attaches the service start to it.
     */
    private TaskView mOriginTaskView;
    private VivoTaskMenuView mTaskMenuView;
    private RecentsView mRecentsView;
    private VirtualRecentsView mVirtualRecentsView;
    /**
     * Selects which of mRecentsView and mVirtualRecentsView trigger uses; init sets it from the
     * virtual-system check.
     */
    private boolean isInVirtual = false;

    private static volatile SmartWindowHelper sInstance;

    private SmartWindowHelper() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that pass the first unlocked check.
     */
    public static SmartWindowHelper get() {
        if (sInstance == null) {
            synchronized (SmartWindowHelper.class) {
                if (sInstance == null) {
                    sInstance = new SmartWindowHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Cancel path: closes the menu if one is still held, then clears references so the next init
     * starts from nothing.
     */
    private void invalidOperate() {
        if (mTaskMenuView != null) {
            mTaskMenuView.animateClose();
        }
        release();
    }

    /**
     * Returns this so a caller can chain trigger. On every early return mStrategy stays
     * STRATEGY_INVALID, so trigger will just close the menu.
     */
    public SmartWindowHelper init(@NonNull VivoTaskMenuView taskMenuView) {
        mStrategy = STRATEGY_INVALID;
        mTaskMenuView = taskMenuView;
        mContext = taskMenuView.getContext();
        TaskView target = mTaskMenuView.getTarget();
        mTask = target != null ? target.getTask() : null;

        // Without a task key there is no component, user or id to send, so the strategy stays
        // invalid.
        if (mTask == null || mTask.key == null) {
            return this;
        }

        mUserId = mTask.key.userId;
        LogUtils.d(TAG, "init mUserId=" + mUserId + ", task=" + mTask.key.getPackageName());

        if (MiniProgrammerUtils.isMiniProgrammer(mTask)) {
            LogUtils.d(TAG, "init isMiniProgrammer");
            // Only the clone check in mStartSmallWindowService reads this override; the bundle's
            // user_id still comes from the task key.
            mUserId = 6;
        }

        // target is non-null here, because mTask was read from it and passed the null check.
        TaskStackView stackView = target.getTaskStackView();
        if (stackView == null ||
                !(stackView.getParent() instanceof RecentsView
                        || stackView.getParent() instanceof VirtualRecentsView)) {
            /*
                        In virtual or standard recents view, the task stack view's parent views
                        are different. find the corresponding parent view to calculate strategy.
                    */
            return this;
        }

        int runningTaskId;
        // The assignment stores the mode for trigger, and that mode decides which parent type the
        // stack view is cast to.
        if (isInVirtual = VirtualSystemHelper.getInstance(mContext).isVirtualSystem()) {
            mVirtualRecentsView = (VirtualRecentsView) stackView.getParent();
            runningTaskId = mVirtualRecentsView.getRunningTaskId();
        } else {
            mRecentsView = (RecentsView) stackView.getParent();
            runningTaskId = mRecentsView.getRunningTaskId();
        }
        LogUtils.d(TAG, String.format("runningTaskId=%s, key.id=%s", runningTaskId,
                mTask.key.id));
        // Example: running id -1 gives STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER; running 42 with
        // target key id 42 gives STRATEGY_RECENTS_FROM_APP_TO_SELF; running 42 with target 57
        // takes the else branch.
        if (runningTaskId == -1 || runningTaskId == mTask.key.id) {
            if (runningTaskId != -1) {
                mStrategy = STRATEGY_RECENTS_FROM_APP_TO_SELF;
            } else {
                mStrategy = STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER;
            }
        } else {
            // A running task with no view in this stack, or an atomic one, is handled like the -1
            // case, so trigger never dereferences a null mOriginTaskView.
            mOriginTaskView = stackView.getTaskView(runningTaskId);
            if (mOriginTaskView == null ||
                    TaskUtils.isAtomicTask(mOriginTaskView.getTask())) {
                mStrategy = STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER;
            } else {
                mStrategy = STRATEGY_RECENTS_FROM_APP_TO_OTHER;
            }

            if (mOriginTaskView == null) {
                LogUtils.w(TAG, "running task view is null");
            }
        }
        LogUtils.d(TAG, "init: strategy=" + mStrategy);
        return this;
    }

    /**
     * Asks the overview service's standard RecentsView about the task id; returns false when the
     * service is absent or its view is of another type.
     */
    public boolean isOpenRecentsApp(int id) {
        IOverviewInterface overview = ServiceHolder.provideOverviewService();
        if (overview != null && overview.getRecentsView() instanceof RecentsView) {
            return ((RecentsView) overview.getRecentsView()).isOpenRecentsApp(id);
        }
        return false;
    }


    /**
     * release after finish current smart window operate.
     * <p>
     * the operate may:
     * 1. {@link #invalidOperate()}
     * 2. {@link #trigger(boolean)}
     */
    public void release() {
        LogUtils.d(TAG, "release");
        // mUserId and isInVirtual keep their values; each init path that yields a valid strategy
        // assigns them again before trigger reads them.
        mStrategy = STRATEGY_INVALID;
        mTaskMenuView = null;
        mOriginTaskView = null;
        mTask = null;
        mContext = null;
        mRecentsView = null;
        mVirtualRecentsView = null;
    }

    /**
     * forceStart moves the service start into the exit callback on the self and launcher paths
     * instead of running it right after the exit call.
     */
    public void trigger(boolean forceStart) {
        if (mStrategy == STRATEGY_INVALID) {
            LogUtils.w(TAG, "trigger: invalid operation");
            invalidOperate();
            return;
        }

        switch (mStrategy) {
            case STRATEGY_RECENTS_FROM_APP_TO_OTHER: {
                LogUtils.d(TAG, "trigger: launch running task");
                // No release here: the runnable releases the helper itself when it runs after the
                // running task launches.
                mOriginTaskView.setPendingTaskAfterLaunchTask(mStartSmallWindowService);
                if (isInVirtual) {
                    mVirtualRecentsView.exitStandardRecents(false);
                } else {
                    mRecentsView.exitStandardRecents(false);
                }
                break;
            }
            case STRATEGY_FORBID_FOR_SPLIT_WINDOW: {
                LogUtils.d(TAG, "trigger: forbid in split window");
                Toast.makeText(mContext, mContext.getString(R.string.tip_smart_window_forbid_in_split),
                        Toast.LENGTH_SHORT).show();

                invalidOperate();
                break;
            }
            case STRATEGY_RECENTS_FROM_APP_TO_SELF:
            case STRATEGY_RECENTS_FROM_LAUNCHER_TO_OTHER: {
                LogUtils.d(TAG, "trigger: start home");
                if (isInVirtual) {
                    // In virtual mode the start is also deferred when the white list marks the
                    // task's package as a software-lock app, checked with its clone status.
                    if (forceStart || (TaskUtils.isTaskNotNull(mTask) &&
                            WhiteListHelper.getInstance(mContext, false).isSoftwareLockApp(
                                    mTask.key.getPackageName(), TaskUtils.isCloneApp(mTask.key.userId)))) {
                        // The return keeps the final run below from starting the service a second
                        // time, since the exit callback already will.
                        mVirtualRecentsView.exitStandardRecents(true, () -> mStartSmallWindowService.run());
                        return;
                    } else {
                        mVirtualRecentsView.exitStandardRecents(true, null);
                    }
                } else {
                    if (forceStart) {
                        mRecentsView.exitStandardRecents(true, mStartSmallWindowService);
                        return;
                    } else {
                        mRecentsView.exitStandardRecents(true, null);
                    }
                }
                // Reached only when nothing was deferred, so the service starts without waiting
                // for the exit callback.
                mStartSmallWindowService.run();
                break;
            }
        }
    }

    /**
     * Shared by all three start paths; the finally block releases even when startService throws,
     * so a failed start still clears the helper.
     */
    private Runnable mStartSmallWindowService = () -> {
        if (mTask == null || mTask.key == null) {
            invalidOperate();
            LogUtils.e(TAG, "start smartWindow error: task is null");
            return;
        }

        ComponentName cmp = mTask.key.getComponent();
        boolean isClone = DoubleAppUtils.getInstance(mContext).isCloneApp(mUserId);

        LogUtils.d(TAG, "click button: small window,"
                + " cmp=" + cmp + ", isClone=" + isClone);

        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "com.bbk.launcher2");
        bundle.putString("start_from_module", "recent_task");
        bundle.putParcelable("component_name", cmp);
        bundle.putInt("user_id", mTask.key.userId);
        bundle.putInt("mirror_type", isClone ? 1 : 0);
        // Whether recents itself opened this task, as reported by the overview service.
        bundle.putBoolean("app_open_recents", isOpenRecentsApp(mTask.key.id));
        bundle.putInt("task_id", mTask.key.id);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");
        try {
            mContext.startService(intent);
            // The model is told about the free-form change only when startService returned without
            // throwing.
            RecentsModel.INSTANCE.get(mContext).onFreeFormModeChanged();
        } catch (Exception e) {
            LogUtils.i(TAG, "Start SmartMultiWindow Service error :" + e);
        } finally {
            release();
        }
    };
}
