/*
 * Removes recent tasks and kills their apps, preferring the SuperSdk cleaner client when the
 * package named by SPS_PKG_NAME declares support in its metadata, and falling back to
 * RecentUtils.killAppForTask otherwise. init runs checkAndInit on KILL_APP_EXECUTOR, which sets
 * mIsSpsSupportRemoveTask; until that finishes, removeTask takes the fallback path. removeTask
 * routes a task to killAppForVivoMultiTask or killAppForTask, which decide per task whether to
 * remove only that task or every task of its app, and then hand a worker to killAppTaskImpl.
 * killAppTaskImpl runs the worker on KILL_APP_EXECUTOR and races it against a main-thread timeout,
 * counting net timeouts in mTimeoutTimes so that once the count reaches MAX_TIMEOUT_TIMES the
 * fallback is used.
 */
package com.vivo.recents.recents.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.BaseBundle;
import android.os.SystemClock;
import android.text.TextUtils;

import app.sps.SuperSdk;

import com.sp.sdk.speedup.SpPkgUserId;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.recents.Recents;
import com.vivo.recents.settings.utils.RecentUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.util.LooperExecutor;
import com.vivo.recents.shared.util.MainThreadInitializedObject;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public final class KillAppManager {

    public static final MainThreadInitializedObject<KillAppManager> INSTANCE = new MainThreadInitializedObject<>(KillAppManager::new);
    private static final String TAG = "Recents.KillAppManager";

    private static final String SPS_PKG_NAME = "com.vivo.sps";
    private static final String KEY_SUPPORT = "com.vivo.sps.support_single_removal_task";

    private static final ComponentName ExtSCREEN_ACTIVITY =
            new ComponentName("com.vivo.pcsuite", "com.vivo.pcsuite.extscreen.ExtScreenActivity");
    /**
     * Milliseconds killAppTaskImpl waits on the main handler before treating a worker as timed out
     * and running the fallback removal.
     */
    private static final int SCHED_SPS_TIMEOUT = 500;
    /**
     * Once mTimeoutTimes reaches this, removeTask skips SuperSdk; with four timeouts not yet
     * offset by late completions, the next call falls back.
     */
    private static final int MAX_TIMEOUT_TIMES = 4;

    private static final boolean TEST_SLOW = false;
    private static final boolean TEST_BLOCK = false;

    /**
     * Net count of timeouts: incremented when timeoutRunnable fires, decremented when a worker
     * finishes after its timeout already fired; updated on the main thread in killAppTaskImpl and
     * read in removeTask.
     */
    private final AtomicInteger mTimeoutTimes = new AtomicInteger();

    private final Context mContext;

    /**
     * Written by checkAndInit on KILL_APP_EXECUTOR; stays false, forcing the fallback path, until
     * init has run and the metadata flag reads true.
     */
    private boolean mIsSpsSupportRemoveTask;

    private KillAppManager(Context context) {
        // Holds the application context when there is one, so the static singleton does not keep a
        // shorter-lived context alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private void checkAndInit(Application app) {
        final BaseBundle bundle = RecentsUtils.getMetaData(mContext, SPS_PKG_NAME);
        // A null bundle counts as unsupported, as does an absent key, because the default is
        // false.
        mIsSpsSupportRemoveTask = bundle != null && bundle.getBoolean(KEY_SUPPORT, false);
        LogUtils.d(TAG, "isSpsSupportRemoveTask: " + mIsSpsSupportRemoveTask);

        if (mIsSpsSupportRemoveTask) {
            // SuperSdk is initialised only when the support flag is set, matching the only path on
            // which its cleaner client is used.
            LogUtils.i(TAG, "initAsync - result: " + SuperSdk.getInstance().init(app));
        }
    }

    public void removeTask(Context context, Task task, List<Task> allTasksInSystem) {
        LogUtils.d(TAG, "use sps: " + mIsSpsSupportRemoveTask + ", timeoutTimes: "
                + mTimeoutTimes.intValue() + ", maxTimes: " + MAX_TIMEOUT_TIMES);

        // Both the support flag and the timeout budget must hold; otherwise the whole removal,
        // including pair and multi-task cases, goes to RecentUtils.
        if (mIsSpsSupportRemoveTask && mTimeoutTimes.intValue() < MAX_TIMEOUT_TIMES) {
            if (TaskUtils.isVivoMultiTask(task)) {
                killAppForVivoMultiTask(context, task, allTasksInSystem);
            } else {
                if (TaskUtils.isPairTask(task)) {
                    LogUtils.d(TAG, "remove pair task");
                    // The pair's own task id is removed directly, then each member task goes
                    // through the normal per-task decision in killAppForTask.
                    ActivityManagerWrapper.getInstance().removeTask(task.key.id);
                    for (Task pairTask : task.key.pairTasks) {
                        killAppForTask(context, pairTask, allTasksInSystem);
                    }
                } else {
                    killAppForTask(context, task, allTasksInSystem);
                }
            }
        } else {
            RecentUtils.killAppForTask(context, task, allTasksInSystem);
        }
    }

    private void killAppForTask(Context context, Task task, List<Task> allTasksInSystem) {
        if (context == null || task == null || allTasksInSystem == null) {
            LogUtils.e(TAG, "error state for context: " + (context == null) + ", task: " + (task == null)
                    + ", allTasksInSystem: " + (allTasksInSystem == null));
            return;
        }

        // A task whose id is listed in the current multi-task root is only detached from that
        // group, and its app is not killed.
        boolean isVivoMultiTask = containsSameTaskInVivoMultiTask(task, allTasksInSystem);
        if (isVivoMultiTask) {
            LogUtils.d(TAG, "contains same task in VivoMultiTask only remove task");
            SystemUiProxy.INSTANCE.get(mContext).removeSingleTaskForVivoMultiTask(task.key.id);
            return;
        }

        Runnable workerRunnable;
        // Hybrid, multi and excluded tasks remove only themselves, except a multi task of one
        // specific package, which removes its whole app when no other task of the same app is in
        // allTasksInSystem.
        if (task.ext.isHybridTask() || task.ext.isMultiTask() || TaskUtils.isExcludeFromRecents(task)) {
            if (task.ext.isMultiTask()
                    && TextUtils.equals(task.key.getPackageName(), "com.eg.android.AlipayGphone")) {
                boolean exist = false;
                for (Task tmpTask : allTasksInSystem) {
                    if (!TaskUtils.isSameTask(tmpTask, task)) {
                        exist = TaskUtils.isBelongToSameApplication(tmpTask, task);
                        if (exist) {
                            break;
                        }
                    }
                }
                if (exist) {
                    workerRunnable = () -> removeTask(task);
                } else {
                    workerRunnable = () -> removeTaskForApp(task, allTasksInSystem);
                }
            } else {
                workerRunnable = () -> removeTask(task);
            }
        } else {
            // For ordinary tasks, the whole app is removed unless a multi task of the same app
            // exists, so that multi task is left running.
            boolean hasMultiTask = false;
            for (Task tmpTask : allTasksInSystem) {
                if (TaskUtils.isBelongToSameApplication(tmpTask, task)
                        && tmpTask.ext.isMultiTask()) {
                    hasMultiTask = true;
                    break;
                }
            }
            boolean isWechatMainTask = TextUtils.equals(task.key.getPackageName(), "com.tencent.mm")
                    && TextUtils.equals(task.ext.taskAffinity, "com.tencent.mm");
            // A task of that package whose affinity equals its package name removes the whole app
            // even when a multi task of the app exists.
            if (!hasMultiTask || isWechatMainTask) {
                workerRunnable = () -> removeTaskForApp(task, allTasksInSystem);
            } else {
                workerRunnable = () -> removeTask(task);
            }
        }

        // The fallback on timeout uses mContext rather than the caller's context.
        killAppTaskImpl(mContext, workerRunnable, task, allTasksInSystem);
    }

    // Remove tasks for each app
    private void killAppForVivoMultiTask(Context context, Task rootTask, List<Task> allTasksInSystem) {
        if (rootTask == null || allTasksInSystem == null) {
            LogUtils.e(TAG, "killAppForVivoMultiTask error, rootTask or allTasks is null");
            return;
        }
        LogUtils.d(TAG, "killAppForVivoMultiTask, rootTaskId=" + rootTask.key.id);

        // The group is cleared before its member tasks are inspected and removed.
        SystemUiProxy.INSTANCE.get(mContext).clearVivoMultiTasksGroup();

        List<Task> tasksToRemove = rootTask.key.getTasks();
        final List<Integer> taskIds = new ArrayList<>();
        final List<SpPkgUserId> taskApps = new ArrayList<>();

        // Members still present in allTasksInSystem are skipped; the rest are sorted into
        // single-task ids or whole-app entries, following the same rules as killAppForTask.
        for (Task task : tasksToRemove) {
            boolean exist = false;
            for (Task tmpTask : allTasksInSystem) {
                if (TaskUtils.isSameTask(tmpTask, task)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                continue;
            }

            if (task.ext.isHybridTask() || TaskUtils.isExcludeFromRecents(task)) {
                taskIds.add(task.key.id);
            } else {
                if (task.ext.isMultiTask()) {
                    boolean exist2 = false;
                    for (Task tmpTask : allTasksInSystem) {
                        if (!TaskUtils.isSameTask(tmpTask, task)
                                && TaskUtils.isBelongToSameApplication(tmpTask, task)) {
                            exist2 = true;
                        }
                    }
                    // A multi task whose app still has another listed task is removed alone;
                    // otherwise its whole app is removed.
                    if (exist2) {
                        taskIds.add(task.key.id);
                    } else {
                        taskApps.add(new SpPkgUserId(task.key.userId, task.key.getPackageName()));
                    }
                } else {
                    boolean existMultiTask = false;
                    for (Task tmpTask : allTasksInSystem) {
                        if (TaskUtils.isBelongToSameApplication(tmpTask, task)
                                && tmpTask.ext.isMultiTask()) {
                            existMultiTask = true;
                            break;
                        }
                    }
                    boolean isWechatMainTask = TextUtils.equals(task.key.getPackageName(), "com.tencent.mm")
                            && TextUtils.equals(task.ext.taskAffinity, "com.tencent.mm");
                    LogUtils.d(TAG, "killAppForVivoMultiTask, onlyRemoveTask=" + existMultiTask
                            + ", isWechatMainTask=" + isWechatMainTask);
                    // The whole app is removed when no multi task of the same app exists, or when
                    // this is the package-affinity main task handled specially in killAppForTask.
                    if (existMultiTask && !isWechatMainTask) {
                        taskIds.add(task.key.id);
                    } else {
                        taskApps.add(new SpPkgUserId(task.key.userId, task.key.getPackageName()));
                    }
                }
            }
        }

        // Both batches run in one worker so a single timeout covers the whole group; an empty list
        // skips its call.
        final Runnable workerRunnable = () -> {
            LogUtils.d(TAG, "killAppForVivoMultiTask, run remove worker, toRemoveTaskIds=" + taskIds
                    + ", toRemoveTaskApps=" + taskApps);

            if (!taskIds.isEmpty()) {
                SuperSdk.getInstance().getCleanerClient().removeTasks(taskIds.stream().mapToInt(Integer::intValue).toArray());
            }
            if (!taskApps.isEmpty()) {
                SuperSdk.getInstance().getCleanerClient().removeTaskForApps(taskApps);
            }
        };

        // On timeout the fallback receives rootTask rather than the individual member tasks.
        killAppTaskImpl(context, workerRunnable, rootTask, allTasksInSystem);
    }

    private void killAppTaskImpl(Context context, Runnable workerRunnable, Task task, List<Task> allTasksInSystem) {
        // kill task
        LogUtils.i(TAG, "execute removeTask work");

        // Fires only if the worker has not finished within SCHED_SPS_TIMEOUT; it counts one
        // timeout and removes the task through RecentUtils instead.
        final Runnable timeoutRunnable = () -> {
            LogUtils.e(TAG, "sps execute timeout, use old remove task!!");
            // increase times
            mTimeoutTimes.incrementAndGet();

            RecentUtils.killAppForTask(context, task, allTasksInSystem);
        };
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(timeoutRunnable, SCHED_SPS_TIMEOUT);

        // Runs after the worker, but does its check on the main thread where the timeout is
        // posted, so the two cannot interleave. If the timeout is still pending it is cancelled
        // and the count is unchanged; if it already fired, its increment is undone, e.g. a count
        // of 1 from a late finish returns to 0.
        Runnable postWorker = () -> {
            LooperExecutor mainExecutor = Executors.MAIN_EXECUTOR;
            mainExecutor.getHandler().post(() -> {
                if (mainExecutor.getHandler().hasCallbacks(timeoutRunnable)) {
                    mainExecutor.getHandler().removeCallbacks(timeoutRunnable);
                } else {
                    // decrease times when task finished!
                    mTimeoutTimes.decrementAndGet();
                }
            });
        };

        // SafeRunnable runs postWorker even when the worker throws an Exception, so a pending
        // timeout is still cancelled or offset.
        Executors.KILL_APP_EXECUTOR.execute(new SafeRunnable(workerRunnable, postWorker));
    }

    private static void removeTask(Task task) {
        removeTaskInternal(task, false);
    }

    // Remove tasks for each app
    private static void removeTaskForApp(Task task, List<Task> toRemoves) {
        removeTaskInternal(task, true);
    }

    private static void removeTaskInternal(Task task, boolean forApp) {
        LogUtils.d(TAG, "removeTaskInternal - task: " + task);

        // Tasks whose top activity is ExtSCREEN_ACTIVITY bypass SuperSdk and go through
        // ActivityManagerWrapper, whatever forApp says.
        if (task.getTopComponent() != null && task.getTopComponent().equals(ExtSCREEN_ACTIVITY)) {
            ActivityManagerWrapper.getInstance().removeTaskIfKillNeededAsync(task.key.id, false);
        } else {
            if (forApp) {
                SuperSdk.getInstance().getCleanerClient().removeTaskForApp(task.key.userId, task.key.getPackageName());
            } else {
                SuperSdk.getInstance().getCleanerClient().removeTask(task.key.userId, task.key.getPackageName(), task.key.id);
            }
        }
    }

    public void init(Application app) {
        // The metadata lookup and SDK init run off the calling thread; removeTask calls made
        // before this finishes use the fallback.
        Executors.KILL_APP_EXECUTOR.execute(() -> checkAndInit(app));
    }

    public boolean containsSameTaskInVivoMultiTask(Task task, List<Task> allTasks) {
        if (task == null || allTasks == null) {
            LogUtils.e(TAG, "error to check containsSameTaskInVivoMultiTask task:" + task + ", allTasksInSystem:" + allTasks);
            return false;
        }
        boolean result = false;
        // Only the first task for which isVivoMultiTask holds is treated as the root.
        Optional<Task> rootTaskOptional = allTasks.stream().filter((t) -> TaskUtils.isVivoMultiTask(t)).findFirst();
        Task rootTask = rootTaskOptional.isPresent() ? rootTaskOptional.get() : null;
        LogUtils.d(TAG, "killAppForTask if hasVivoMultiTask:" + (rootTask != null));
        if (rootTask != null && rootTask.key.getMultiTaskIds() != null) {
            // True when the task's id appears in the root's id array, e.g. ids [12, 15] and task
            // id 15 give a count of 1 and true; no root or a null id array leaves the result
            // false.
            result = (long) Arrays.stream(rootTask.key.getMultiTaskIds()).filter(id -> id == task.key.id).count() > 0;
            LogUtils.d(TAG, "check containsSameTaskInVivoMultiTask, task=" + task
                    + ", containsSameTaskInVivoMultiTask=" + result);
        }
        return result;
    }

    /**
     * Wraps a worker so that a thrown Exception cannot skip the completion callback.
     */
    public static class SafeRunnable implements Runnable {

        private final Runnable mRunnable;
        private final Runnable mOnCompletedTask;

        public SafeRunnable(Runnable runnable, Runnable onCompletedTask) {
            mRunnable = runnable;
            mOnCompletedTask = onCompletedTask;
        }

        @Override
        public void run() {
            try {
                boolean debug = Recents.LOG_DEBUG;
                // Uptime is read only when debug logging is on; otherwise the start time stays 0
                // and nothing is logged.
                long startTime = debug ? SystemClock.uptimeMillis() : 0;
                if (mRunnable != null) {
                    mRunnable.run();
                }
                if (debug) {
                    LogUtils.d(TAG, "sps task run use, " + (SystemClock.uptimeMillis() - startTime));
                }
            } catch (Exception e) {
                // Only Exception is caught; an Error would propagate and skip mOnCompletedTask.
                LogUtils.e(TAG, "removeTask exception: " + e);
            }
            // Runs after both a normal finish and a caught exception.
            if (mOnCompletedTask != null) {
                mOnCompletedTask.run();
            }
        }
    }
}
