/*
 * Raises CPU, GPU, compositor, thread and process priority while the recents screen scrolls,
 * switches layout, removes a task or launches an app. A single eagerly built instance reads
 * feature attributes and model checks once in its constructor to decide which boosts apply. Each
 * public on-callback then routes to a private helper that either hands a fixed int array and a
 * timeout to VperfHelper or calls BoostSdkManager. Permission codes are filled in later, from the
 * SDK init callback or from a task delayed 500 ms on the main thread, so process-priority requests
 * made before that see the initial code 0 and do nothing.
 */
package com.vivo.recents.performance;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Trace;
import android.text.TextUtils;
import android.util.FtFeature;

import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import boost.BoostSdkManager;

import permission.BoostPermissions;

import vivo.util.VLog;

/**
 * 最近任务性能加速类
 */
public class QuickstepPluginBooster {
    private static final String TAG = "QuickstepPluginBooster";
    /**
     * Evaluated once at class load with level 3 (Android's DEBUG), so changing the log property
     * later does not toggle this debug output.
     */
    private static final boolean LOG_DEBUG = VLog.isLoggable(TAG, 3);

    private static final String FEATURE_RECENTS = "vivo.software.recents";

    /**
     * Code the SDK must report before increaseProcessPriority issues a request; any other value,
     * including the initial 0, skips the request.
     */
    private static final int HAVE_FULL_PERMISSIONS = 2;

    /**
     * Parameter lists for performance locks. The GPU variants have indexes 1 and 3 overwritten
     * with the chosen level right before use, so their literal 1s are only initial values.
     */
    private static final int[] BOOST_SF = {
            -268172288,
            3
    };

    private static final int[] BOOST_GPU = {
            1115701248,
            1,
            1115717632,
            1,
    };

    private static final int[] BOOST_GPU_SF = {
            1115701248,
            1,
            1115717632,
            1,
            -268172288,
            3
    };

    /**
     * Holds the same entries at even indexes as BOOST_CPU_FOR_SWITCH_LAYOUT; the two differ only
     * in the values that follow them, 1200 here against 1600 for layout switching.
     */
    private static final int[] BOOST_CPU = {
            1082130432, 1200,
            1082130688, 1200,
            1082130944, 1200
    };
    private static final int[] BOOST_CPU_FOR_SWITCH_LAYOUT = {
            1082130432, 1600,
            1082130688, 1600,
            1082130944, 1600
    };


    /**
     * Level sent with every process-priority request.
     */
    private static final int CPU_LEVEL = 7;

    private static final QuickstepPluginBooster INSTANCE = new QuickstepPluginBooster();

    /**
     * The constructor is private and only INSTANCE is ever created, so the reflective lookup
     * inside VperfHelper runs once.
     */
    private VperfHelper mVperfHelper = new VperfHelper();
    /**
     * A positive value means scroll boosts include the GPU at this level; -1 turns the GPU part
     * off.
     */
    private int mScrollBoostGpuLevel;
    private boolean mScrollBoostSF;
    private boolean mScrollBoostCpu;
    private int mProcessPermissionCode;
    private int mThreadPermissionCode;
    private boolean mBoostGetTasks = false;
    private boolean mBoostUxThreads = false;
    private int mStartAppRtTimeout = 0;

    /**
     * Only a parsed value of exactly 1 adds a process-priority request on layout switching. An
     * unparseable attribute falls back to -1, which means off.
     */
    private static final boolean SWITCH_MODE_BOOST = strToInt(FtFeature.getFeatureAttribute(FEATURE_RECENTS, "switch_mode_boost", "-1"), -1) == 1;

    private QuickstepPluginBooster() {
        // A positive attribute wins; otherwise one model gets level 1 and every other model gets
        // -1. For example, "3" gives 3, while "abc" parses to -1 and falls through to the model
        // check.
        int gpuLevel = strToInt(FtFeature.getFeatureAttribute(
                FEATURE_RECENTS, "recents_scroll_boost_gpu", "-1"), -1);
        if (gpuLevel > 0) {
            mScrollBoostGpuLevel = gpuLevel;
        } else if (VersionUtils.isProduct("PD2304")) {
            mScrollBoostGpuLevel = 1;
        } else {
            mScrollBoostGpuLevel = -1;
        }

        // The compositor boost is on for two models, or when the attribute is exactly the string
        // "true".
        mScrollBoostSF = VersionUtils.isProduct("PD2283", "PD2304")
                || "true".equals(FtFeature.getFeatureAttribute(
                FEATURE_RECENTS, "recents_scroll_boost_sf", Boolean.toString(false)));

        int cpuLevel = strToInt(FtFeature.getFeatureAttribute(
                FEATURE_RECENTS, "recents_scroll_boost_CPU", "-1"), -1);
        // Any positive attribute or one model enables this. It only takes effect when neither the
        // GPU nor the compositor boost applies (see boostRecentsViewScroll).
        if (cpuLevel > 0 || VersionUtils.isProduct("PD2254")) {
            mScrollBoostCpu = true;
        } else {
            mScrollBoostCpu = false;
        }

        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("gpuLevel:%s,boostSf:%s,boostCpu:%s",
                    mScrollBoostGpuLevel, mScrollBoostSF, mScrollBoostCpu));
        }

        // The model default is set first, and then any attribute other than "-1" overrides it: "1"
        // enables the boost, and any other value, such as "0", disables it.
        mBoostGetTasks = VersionUtils.isProduct("PD2464");
        String boostGetTasks = FtFeature.getFeatureAttribute(
                FEATURE_RECENTS, "boost_get_tasks", "-1");
        if (!TextUtils.equals("-1", boostGetTasks)) {
            mBoostGetTasks = "1".equals(boostGetTasks);
        }

        // Any value except "-1" reports as enabled through isBoostUxThreadsEnabled, but
        // uxThreadTask acts only on "2" or "3". For example, "1" sets the flag without promoting
        // any thread.
        final String boostUxThreads = FtFeature.getFeatureAttribute(
                FEATURE_RECENTS, "boost_ux_threads", VersionUtils.isProduct("PD2506") ? "2" : "-1");
        mBoostUxThreads = !"-1".equals(boostUxThreads);

        // Reads both permission codes; increaseProcessPriority compares the process code, while
        // the thread code is only logged and traced.
        Runnable permissionInitTask = new Runnable() {
            @Override
            public void run() {
                mProcessPermissionCode = BoostSdkManager.getInstance().
                        getPermissionCode(BoostPermissions.PROCESS_PERMISSION);
                mThreadPermissionCode = BoostSdkManager.getInstance()
                        .getPermissionCode(BoostPermissions.THREAD_PERMISSION);
                LogUtils.d(TAG, "VBoostSDKManager init-mProcessPermissionCode:" +
                        mProcessPermissionCode + ",mThreadPermissionCode:" +
                        mThreadPermissionCode);
            }
        };

        Runnable uxThreadTask = new Runnable() {
            @Override
            public void run() {
                if ("2".equals(boostUxThreads)) {
                    // Posted to the executor so that setCurrentThreadUX, which reads myTid,
                    // promotes that executor's worker thread rather than the calling thread. Value
                    // "3" also promotes the task-icon executor.
                    Executors.RECENT_TASKS_EXECUTOR.execute(() -> setCurrentThreadUX());
                } else if ("3".equals(boostUxThreads)) {
                    Executors.RECENT_TASKS_EXECUTOR.execute(() -> setCurrentThreadUX());
                    Executors.TASK_ICON_EXECUTOR.execute(() -> setCurrentThreadUX());
                }
            }
        };

        // When an Application is available, both tasks run from the SDK init callback. Without
        // one, SDK init is not called here, and the tasks run on the main thread after a fixed 500
        // ms.
        final Application application = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication();
        if (application != null) {
            BoostSdkManager.getInstance().init(application, null,
                    (permissionCode, pkgName, permissions) -> {
                        permissionInitTask.run();
                        uxThreadTask.run();
                    });
        } else {
            Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> {
                permissionInitTask.run();
                uxThreadTask.run();
            }, 500);
        }

        // Defaults to 500 ms for one model and 0 otherwise. A result of 0, a negative value or an
        // unparseable one (which parses to 0) turns onStartActivityFromRecents into a no-op.
        final String defaultStartAppRt = VersionUtils.isProduct("PD2436") ? "500" : "0";
        mStartAppRtTimeout = strToInt(FtFeature.getFeatureAttribute(FEATURE_RECENTS, "start_app_rt",
                defaultStartAppRt), 0);
        LogUtils.d(TAG, "startAppRtTimeout:" + mStartAppRtTimeout + ",defaultStartAppRt:" + defaultStartAppRt);
    }

    private void boostCPU(int timeout) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("boostCPU:%s", timeout));
        }
        mVperfHelper.perfLockAcquireAsync(timeout, BOOST_CPU);
    }

    private void boostGPU(int timeout, int gpuLevel) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("boostGPU:%s,%s", timeout, gpuLevel));
        }
        // Writes the level into both level slots of the shared static array before handing it
        // over, so the array always carries the level of the latest call.
        BOOST_GPU[1] = gpuLevel;
        BOOST_GPU[3] = gpuLevel;
        mVperfHelper.perfLockAcquireAsync(timeout, BOOST_GPU);
    }

    /**
     * Picks one combination in priority order: GPU plus compositor in a single lock, then GPU
     * alone, then compositor alone, then CPU. CPU is therefore boosted only when the GPU level is
     * not positive and the compositor flag is off. For example, level 2 with the compositor flag
     * on writes 2 into BOOST_GPU_SF[1] and [3].
     */
    private void boostRecentsViewScroll(int timeout) {
        if (mScrollBoostGpuLevel > 0 && mScrollBoostSF) {
            BOOST_GPU_SF[1] = mScrollBoostGpuLevel;
            BOOST_GPU_SF[3] = mScrollBoostGpuLevel;
            mVperfHelper.perfLockAcquireAsync(timeout, BOOST_GPU_SF);
        } else if (mScrollBoostGpuLevel > 0) {
            boostGPU(timeout, mScrollBoostGpuLevel);
        } else if (mScrollBoostSF) {
            boostSF(timeout);
        } else if (mScrollBoostCpu) {
            boostCPU(timeout);
        }
    }

    private void boostSF(int timeout) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("boostSF:%s", timeout));
        }
        mVperfHelper.perfLockAcquireAsync(timeout, BOOST_SF);
    }

    public static QuickstepPluginBooster getInstance() {
        return INSTANCE;
    }

    /**
     * Boost current process priority for performance.
     *
     * @param timeoutMs boost timeout in milliseconds
     */
    private void increaseProcessPriority(int timeoutMs) {
        LogUtils.d(TAG, "increaseProcessPriority permissionCode: " + mProcessPermissionCode);
        if (mProcessPermissionCode == HAVE_FULL_PERMISSIONS) {
            int requestCode = BoostSdkManager.getInstance()
                    .requestProcessPriority(timeoutMs, CPU_LEVEL);
            LogUtils.d(TAG, "increaseProcessPriority requestCode: " + requestCode);
        }
    }


    /**
     * Boost current thread to UX for important threads
     */
    private static void setCurrentThreadUX() {
        try {
            final int threadId = android.os.Process.myTid();
            if (LOG_DEBUG) {
                LogUtils.d(TAG, String.format("setCurrentThreadUX:%s", threadId));
            }
            // Resolves, by name and exact seven-parameter signature, a method declared on the
            // runtime class of the activity manager service, and calls it with the current thread
            // id. Any reflection failure, including an absent method, is only logged.
            java.lang.reflect.Method method = ActivityManager.getService().getClass().
                    getDeclaredMethod("boostForImportantThread",
                            int.class, boolean.class, int.class, boolean.class, boolean.class,
                            int.class, int.class);
            method.setAccessible(true);
            method.invoke(ActivityManager.getService(), threadId, true, 7, false, false, -1, -1);
        } catch (Exception e) {
            LogUtils.e(TAG, "setCurrentThreadUX exception: " + e);
        }
    }

    /**
     * Returns defaultValue for unparseable text, including null; for example, "12a" gives the
     * default.
     */
    private static int strToInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException ignore) {
        }
        return defaultValue;
    }

    /**
     * Gated on mBoostGetTasks; when enabled, requests 150 ms at level 4 with priority 1 for the
     * given thread.
     */
    public void boostGetTasks(int tid) {
        if (!mBoostGetTasks) {
            return;
        }
        boostThreadPriority(tid, 150, 4, 1);
    }

    /**
     * Unlike increaseProcessPriority, this does not check the thread permission code; the code
     * only appears in the trace section name. That section is opened and closed around the SDK
     * call whenever view tracing is enabled.
     */
    public void boostThreadPriority(int tid, int timeout, int level, int priority) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("boostThreadPriority:%s,%s", tid, level));
        }
        if (Trace.isTagEnabled(Trace.TRACE_TAG_VIEW)) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "boost:" + tid + "#" + timeout + "#" + level + "#" + mThreadPermissionCode);
        }
        int requestCode = BoostSdkManager.getInstance()
                .requestThreadPriority(tid, timeout, level, priority);
        LogUtils.d(TAG, "boostThreadPriority requestCode: " + requestCode);
        if (Trace.isTagEnabled(Trace.TRACE_TAG_VIEW)) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    public boolean isBoostUxThreadsEnabled() {
        return mBoostUxThreads;
    }

    public void onRecentsViewDragStart(int timeout) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("onRecentsViewDragStart:%s", timeout));
        }
        boostRecentsViewScroll(timeout);
    }

    public void onRecentsViewScrollEnd() {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, "onRecentsViewScrollEnd");
        }

    }

    public void onRecentsViewScrollStart(int timeout) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("onRecentsViewScrollStart:%s", timeout));
        }
        boostRecentsViewScroll(timeout);
    }

    /**
     * The timeout is fixed at construction; the request is made only when that timeout is positive
     * and the process permission is full.
     */
    public void onStartActivityFromRecents() {
        if (mStartAppRtTimeout <= 0) {
            return;
        }
        if (LOG_DEBUG) {
            LogUtils.d(TAG, "onStartActivityFromRecents-timeout: " + mStartAppRtTimeout);
        }
        increaseProcessPriority(mStartAppRtTimeout);
    }

    /**
     * Always takes the CPU lock with the layout-switch values. The process-priority request is
     * added only when SWITCH_MODE_BOOST is set and the process permission is full.
     */
    public void onSwitchLayoutMode(int timeout) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("onSwitchLayoutMode:%s", timeout));
        }
        mVperfHelper.perfLockAcquireAsync(timeout, BOOST_CPU_FOR_SWITCH_LAYOUT);
        LogUtils.d(TAG, "onSwitchLayoutMode:" + SWITCH_MODE_BOOST);
        if (SWITCH_MODE_BOOST) {
            increaseProcessPriority(timeout);
        }
    }

    /**
     * Does nothing unless the build feature flag is set. Even then it boosts only when the removed
     * task was not the last one, using GPU level 1 for 450 ms.
     */
    public void onTaskRemoved(boolean isLastTask) {
        if (LOG_DEBUG) {
            LogUtils.d(TAG, String.format("onTaskRemoved:%s,%s", isLastTask, VersionUtils.FEATURE_BOOSTER_TASK_REMOVE));
        }
        if (!VersionUtils.FEATURE_BOOSTER_TASK_REMOVE) {
            return;
        }
        if (!isLastTask) {
            boostGPU(450, 1);
        }
    }
}
