/*
 * Loads the recent-tasks list from the system on a background executor, turns each raw task record
 * into a Task with extra flags, and hands copies to callers on the main thread. getTasks compares
 * a change id against two cached results: mResultsBg is loaded and reset on the loader executor,
 * mResultsUi is published on the main executor, and each listener callback here bumps mChangeId so
 * both caches stop matching. loadTasksInBackground picks either the grouped-task path through
 * SystemUiProxy or the legacy ActivityManager path. Both paths run each record through
 * shouldIgnore and parseRawTask, mark the first entry, then apply VivoTaskRules to build a
 * filtered list.
 */
package com.vivo.recents.recents.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.android.quickstep.compat.GroupedRecentTaskInfoCompat;
import com.android.wm.shell.recents.IRecentTasksListener;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.android.wm.shell.util.SplitBounds;
import com.vivo.recents.AllActivityManger;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.compat.KeyguardManagerCompat;
import com.vivo.recents.compat.TaskInfoCompat;
import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.performance.QuickstepPluginBooster;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.recents.utils.UserHandleCompat;
import com.vivo.recents.recents.utils.VivoTaskRules;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.TaskExt;
import com.vivo.recents.shared.util.LooperExecutor;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.shared.util.SplitConfigurationOptions;
import com.vivo.recents.splitwindow.VivoSplitStashStateManager;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.system.TaskStackChangeListener;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TraceUtils;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.VivoUpdateMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Registers itself with ActivityManagerWrapper in the constructor, so the overridden task-stack
 * callbacks below drop the cached lists whenever the system reports a change.
 */
public class RecentTasksList extends TaskStackChangeListener {
    private static final boolean CHECK_DUPLICATE_TASK = false;
    private static final boolean DEBUG = true;
    private static final String GLOBAL_SEARCH_PACKAGE = "com.vivo.globalsearch";
    private static final String TAG = "Recents.RecentTasksList";
    /**
     * Shared empty result with id -1. mChangeId starts at 1 and is only incremented, so this
     * result fails isValidForRequest and getTasks treats it as a cache miss.
     */
    private static final TaskLoadResult INVALID_RESULT = new TaskLoadResult(-1, false, 0);

    /**
     * Read by reflection from the shell's GroupedRecentTaskInfo, with 4 passed to ReflectUtils as
     * the default value. loadTasksInBackgroundForT compares each group's type against it to choose
     * the multi-task parser.
     */
    public static final int TYPE_VIVO_MULTITASK = (int) ReflectUtils.getStaticInter(
            "com.android.wm.shell.util.GroupedRecentTaskInfo", "TYPE_VIVO_MULTITASK", 4);

    /**
     * Assigned only by loadTasksInBackgroundForT when a parsed group is a multi task. A later load
     * that finds none does not reset it, so it can hold a task from an earlier load.
     */
    private Task mCurrentVivoMultiTask;
    private final LooperExecutor mMainThreadExecutor;
    private final KeyguardManagerCompat mKeyguardManager;
    private final ActivityManagerWrapper mActivityManagerWrapper;
    /**
     * Generation counter guarded by this object's monitor. getTasks returns it to the caller, and
     * invalidateLoadedTasks increments it.
     */
    private int mChangeId;
    /**
     * Written only by tasks run on mRecentTasksExecutor: the loader in getTasks and the reset
     * queued by invalidateLoadedTasks.
     */
    private TaskLoadResult mResultsBg;
    /**
     * Read under the lock in getTasks. It is replaced on the main executor once a load finishes,
     * and set to INVALID_RESULT directly by invalidateLoadedTasks.
     */
    private TaskLoadResult mResultsUi;
    private final VivoUpdateMonitor mVivoUpdateMonitor;
    private final WhiteListHelper mWhiteListHelper;
    private final Context mContext;
    private final TaskIconCache mIconCache;
    private Executor mRecentTasksExecutor;

    /**
     * Forwards with isGrouped set to true. Every shown caller uses this overload, so the resulting
     * Task gets its GroupedRecentTaskInfo only where loadTasksInBackgroundForT sets it afterwards.
     */
    private Task parseAndAddTaskIfNeeded(int i, TaskLoadResult taskLoadResult, ActivityManager.RecentTaskInfo recentTaskInfo,
                                         SparseBooleanArray sparseBooleanArray, boolean loadKeysOnly, List<String> list,
                                         boolean inSplitStashState, int[] splitTaskIds, boolean isResumed) {
        return parseAndAddTaskIfNeeded(i, taskLoadResult, recentTaskInfo, sparseBooleanArray, loadKeysOnly, list,
                inSplitStashState, splitTaskIds, true, isResumed);
    }

    /**
     * Computes isResumed as "AllActivityManger reports resumed and no recents animation is being
     * handled". shouldIgnore uses it only for the task at index 0, and only when home and overview
     * are the same component.
     */
    public synchronized int getTasks(boolean loadKeysOnly, BiConsumer<ArrayList<Task>, ArrayList<Task>> biConsumer) {
        return getTasks(loadKeysOnly, AllActivityManger.getInstance().isResumed() &&
                !LauncherCallbackWrapper.LAUNCHER_CALLBACK.isHandlingRecentsAnimation(), biConsumer);
    }

    /**
     * Returns null and adds nothing when shouldIgnore rejects the record. Otherwise it parses the
     * record, appends the Task to the result, and returns it. When isGrouped is false, the Task is
     * wrapped in a single-task GroupedRecentTaskInfo.
     */
    private Task parseAndAddTaskIfNeeded(int i, TaskLoadResult taskLoadResult, ActivityManager.RecentTaskInfo recentTaskInfo,
                                         SparseBooleanArray sparseBooleanArray, boolean loadKeysOnly, List<String> list,
                                         boolean inSplitStashState, int[] splitTaskIds, boolean isGrouped, boolean isResumed) {
        Task task;
        Task.TaskKey taskKey = new Task.TaskKey(recentTaskInfo);
        if (shouldIgnore(i, taskKey, recentTaskInfo, list, inSplitStashState, splitTaskIds, isResumed)) {
            return null;
        }
        task = parseRawTask(recentTaskInfo, taskKey, loadKeysOnly, sparseBooleanArray);
        taskLoadResult.add(task);
        if (!isGrouped) {
            task.setGroupedRecentTaskInfo(GroupedRecentTaskInfo.forSingleTask(recentTaskInfo));
        }
        return task;
    }

    /**
     * Adapter that drops the filtered list and passes only the full list to the consumer.
     */
    public synchronized int getTasks(boolean loadKeysOnly, Consumer<ArrayList<Task>> consumer) {
        return getTasks(loadKeysOnly, (arrayList, arrayList2) -> consumer.accept(arrayList));
    }

    /**
     * Returns the change id that was current when the request was made; callers can later check it
     * with isTaskListValid. On a hit, the lists are copied on the calling thread and delivered on
     * the main executor. On a miss, loading happens on mRecentTasksExecutor. isValidForRequest
     * lets a full result serve a keys-only request, but not the reverse. For example, if mChangeId
     * is 3 and mResultsUi has id 2, this is a miss; a mResultsBg with id 3 and keysOnly false is
     * then reused without reloading.
     */
    public synchronized int getTasks(boolean loadKeysOnly, boolean isResumed, BiConsumer<ArrayList<Task>, ArrayList<Task>> biConsumer) {
        int i;
        i = this.mChangeId;
        if (this.mResultsUi.isValidForRequest(i, loadKeysOnly)) {
            if (biConsumer != null) {
                // Both copies are built before posting, so the callback gets new lists made
                // through TaskUtils.copy instead of the cached ones.
                ArrayList<Task> copyOf = copyOf(this.mResultsUi);
                ArrayList<Task> copyOf2 = copyOf(this.mResultsUi.mFilteredTasks);
                mMainThreadExecutor.execute(() -> biConsumer.accept(copyOf, copyOf2));
            }
        } else {
            mRecentTasksExecutor.execute(() -> {
                TraceUtils.TraceTag traceTag = TraceUtils.TraceTag.LOAD_RECENTS_LIST;
                TraceUtils.begin(traceTag);
                // The background cache may already match if an earlier request loaded for the same
                // id, for example a full load followed by a keys-only request.
                if (!this.mResultsBg.isValidForRequest(i, loadKeysOnly)) {
                    // Integer.MAX_VALUE asks the system for every recent task instead of a capped
                    // number.
                    this.mResultsBg = loadTasksInBackground(Integer.MAX_VALUE, i, loadKeysOnly, isResumed);
                }
                TraceUtils.end(traceTag);
                // Captured in a local before posting, so the main-thread step publishes exactly
                // this load even if a queued invalidation resets mResultsBg first.
                TaskLoadResult results = this.mResultsBg;
                mMainThreadExecutor.execute(() -> {
                    TraceUtils.TraceTag traceTag2 = TraceUtils.TraceTag.LOAD_RECENTS_LIST_CALLBACK;
                    TraceUtils.begin(traceTag2);
                    // Published even if mChangeId has moved on since the request. Its old id then
                    // fails isValidForRequest, so the next getTasks reloads.
                    this.mResultsUi = results;
                    if (biConsumer != null) {
                        biConsumer.accept(copyOf(results), copyOf(this.mResultsUi.mFilteredTasks));
                    }
                    TraceUtils.end(traceTag2);
                }
                );
            }
            );
        }
        return i;
    }

    public RecentTasksList(Context context, LooperExecutor mainThreadExecutor, KeyguardManagerCompat keyguardManagerCompat, ActivityManagerWrapper activityManagerWrapper, WhiteListHelper whiteListHelper, VivoUpdateMonitor vivoUpdateMonitor, TaskIconCache taskIconCache) {
        // Both caches start invalid, so the first getTasks always loads in the background.
        this.mResultsUi=INVALID_RESULT;
        this.mResultsBg = INVALID_RESULT;
        this.mContext = context;
        this.mMainThreadExecutor = mainThreadExecutor;
        this.mKeyguardManager = keyguardManagerCompat;
        this.mActivityManagerWrapper = activityManagerWrapper;
        // Registration happens before mChangeId and the helpers below are assigned, so the
        // listener is live while the object is still being built.
        this.mActivityManagerWrapper.registerTaskStackListener(this);
        this.mChangeId = 1;
        this.mWhiteListHelper = whiteListHelper;
        this.mVivoUpdateMonitor = vivoUpdateMonitor;
        this.mIconCache = taskIconCache;
        // The loader executor is chosen once: RECENT_TASKS_EXECUTOR when QuickstepPluginBooster
        // enables UX thread boosting, otherwise the shared background executor.
        this.mRecentTasksExecutor = QuickstepPluginBooster.getInstance().isBoostUxThreadsEnabled()
                ? Executors.RECENT_TASKS_EXECUTOR : UiThreadHelper.BACKGROUND_EXECUTOR;
    }

    /**
     * Maps the shell's SplitBounds into StagedSplitBounds. It copies the two bounds and the two
     * task ids, and returns null for null input.
     */
    private SplitConfigurationOptions.StagedSplitBounds convertSplitBounds(SplitBounds splitBounds) {
        if (splitBounds == null) {
            return null;
        }
        return new SplitConfigurationOptions.StagedSplitBounds(splitBounds.leftTopBounds, splitBounds.rightBottomBounds,
                splitBounds.leftTopTaskId,
                splitBounds.rightBottomTaskId);
    }

    /**
     * Null input yields an empty list, which is how a keys-only result's unset mFilteredTasks
     * reaches callers. Each element is copied through TaskUtils.copy into a list presized to the
     * source length.
     */
    private static ArrayList<Task> copyOf(ArrayList<Task> arrayList) {
        int i = 0;
        if (arrayList == null) {
            return new ArrayList<>(0);
        }
        ArrayList<Task> arrayList2 = new ArrayList<>(arrayList.size());
        while (i < arrayList.size()) {
            arrayList2.add(TaskUtils.copy(arrayList.get(i)));
            i++;
        }
        return arrayList2;
    }

    /**
     * Fills the Task's ext flags from the white-list, virtual-system and reflection lookups, then
     * takes the icon and title from the icon cache. Pair tasks skip the flag block, because
     * getPairTasks and the T split path fill each member and combine their flags.
     */
    private void fillTaskForVivo(Task task, Task.TaskKey taskKey, ActivityManager.RecentTaskInfo recentTaskInfo) {
        boolean isMirroring;
        String str;
        String appId;
        int userId = taskKey.userId;
        String packageName = taskKey.getPackageName();
        if (MiniProgrammerUtils.isMiniProgrammer(taskKey.baseIntent)) {
            // For a mini-program intent whose class name yields an app id, later lookups use that
            // id as the package and 6 as the user. The TaskKey itself and the icon-cache lookup
            // keep the original values.
            if (taskKey.baseIntent.getComponent() != null && (appId = MiniProgrammerUtils.getAppID(taskKey.baseIntent.getComponent().getClassName())) != null) {

                userId = 6;
                packageName = appId;
            }
            task.ext.setIsHybridTask(true);
        }
        if (!TaskUtils.isPairTask(task)) {
            // The hidden "mirroring" field is read reflectively. Any value other than a Boolean
            // true, including null, counts as not mirroring.
            Object reflectGetField = ReflectUtils.reflectGetField(recentTaskInfo, "mirroring");
            TaskExt taskExt = task.ext;
            if ((reflectGetField instanceof Boolean) && ((Boolean) reflectGetField).booleanValue()) {
                isMirroring = true;
            } else {
                isMirroring = false;
            }
            taskExt.setIsMirroring(isMirroring);
            // Must follow setIsMirroring, because the blur decision reads isMirroring.
            // isCloneApp(userId) uses the possibly substituted user id.
            task.ext.setIsBlurTask(this.mWhiteListHelper.shoulBlur(packageName, taskKey.getComponent().getClassName(), task.ext.isMirroring(), task.getTopActivityName(), isCloneApp(userId)));
            task.ext.setIsVivoLocked(this.mWhiteListHelper.isPkgProtected(packageName, userId));
            task.ext.setIsVirtualTask(VirtualSystemHelper.getInstance(this.mContext).isPkgInVirtualMode(packageName, userId));
            // A missing or non-String taskAffinity becomes an empty string before
            // TaskUtils.parseTaskAffinity normalises it.
            Object reflectGetField2 = ReflectUtils.reflectGetField(recentTaskInfo, "taskAffinity");
            TaskExt taskExt2 = task.ext;
            if (reflectGetField2 instanceof String) {
                str = (String) reflectGetField2;
            } else {
                str = "";
            }
            taskExt2.taskAffinity = str;
            task.ext.taskAffinity = TaskUtils.parseTaskAffinity(task.ext.taskAffinity);
            task.isDockable = TaskInfoCompat.supportsSplitScreenMultiWindow(recentTaskInfo);
            if (VersionUtils.DEVICE_XFLIP) {
                // Only on DEVICE_XFLIP builds: a task that was started on an external display
                // becomes a multi-display task.
                Object reflectGetField3 = ReflectUtils.reflectGetField(recentTaskInfo, "usedToBeStartedInExternalDisplay");
                TaskExt taskExt3 = task.ext;
                boolean isBoolean = reflectGetField3 instanceof Boolean;
                boolean isMultiDisplay = false;
                if (reflectGetField3 != null && isBoolean && ((Boolean) reflectGetField3).booleanValue()) {
                    isMultiDisplay = true;
                }
                taskExt3.setIsMultiDisplayTask(isMultiDisplay);
                // Flip and flip-only flags are computed only for multi-display tasks. Other tasks
                // keep whatever defaults TaskExt holds.
                if (task.ext.isMultiDisplayTask()) {
                    task.ext.setIsFlipTask(TaskUtils.parseFlipTask(task));
                    task.ext.setIsFlipOnlyTask(TaskUtils.parseFlipOnlyTask(task));
                }
            }
        }
        TaskIconCache.TaskCacheEntry taskCacheEntry = this.mIconCache.get(taskKey);
        // Icon and title are copied together, and only when the cached entry has an icon.
        // Otherwise the Task keeps what Task.from set.
        if (taskCacheEntry != null && taskCacheEntry.icon != null) {
            task.icon = taskCacheEntry.icon;
            task.title = taskCacheEntry.title;
        }
    }

    /**
     * Keys-only results return at once and leave mFilteredTasks null. For full loads, isLimited 0
     * keeps the task, 1 drops it with a "multi task" log, and any other value drops it with an
     * "ignore" log. Dropped tasks stay in the full list; only mFilteredTasks omits them.
     */
    private void filterTasks(TaskLoadResult taskLoadResult) {
        if (taskLoadResult.mKeysOnly) {
            return;
        }
        VivoTaskRules vivoTaskRules = new VivoTaskRules(this.mContext);
        ArrayList<Task> arrayList = new ArrayList<>();
        Iterator it = taskLoadResult.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            int isLimited = vivoTaskRules.isLimited(task);
            if (isLimited == 1) {
                StringBuilder sb = new StringBuilder();
                sb.append("task[");
                sb.append(task.key);
                sb.append("] is ignored, reason: vivoRules, result: multi task");
                LogUtils.d(TAG, sb.toString());
            } else if (isLimited == 0) {
                arrayList.add(task);
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("task[");
                sb2.append(task.key);
                sb2.append("] is ignored, reason: vivoRules, result ignore");
                LogUtils.d(TAG, sb2.toString());
            }
        }
        taskLoadResult.mFilteredTasks = arrayList;
    }

    private void getPairTasks(Task task, ActivityManager.RecentTaskInfo recentTaskInfo, SparseBooleanArray sparseBooleanArray) {
        // Only keys whose package name is "PairTaskPkg" carry member infos. An empty or null
        // member list returns before any flag on the pair is changed.
        if (TextUtils.equals(task.key.getPackageName(), "PairTaskPkg")) {
            ArrayList<ActivityManager.RecentTaskInfo> pairRecentTaskInfo = Task.getPairRecentTaskInfo(recentTaskInfo);
            if (pairRecentTaskInfo == null || pairRecentTaskInfo.isEmpty()) {
                return;
            }
            ArrayList<Task> arrayList = new ArrayList<>(pairRecentTaskInfo.size());
            Iterator<ActivityManager.RecentTaskInfo> it = pairRecentTaskInfo.iterator();
            boolean isBlur = false;
            boolean isVirtual = false;
            // The pair is blurred or virtual if any member is, but locked only if every member is.
            // For example, members locked true and false give an unlocked pair.
            boolean isLocked = true;
            while (it.hasNext()) {
                ActivityManager.RecentTaskInfo pairTaskInfo = it.next();
                Task.TaskKey taskKey = new Task.TaskKey(pairTaskInfo);
                Task from = Task.from(taskKey, pairTaskInfo, sparseBooleanArray.get(taskKey.userId));
                fillTaskForVivo(from, taskKey, pairTaskInfo);
                arrayList.add(from);
                isBlur |= from.ext.isBlurTask();
                isVirtual |= from.ext.isVirtualTask();
                isLocked &= from.ext.isVivoLocked();
            }
            task.key.pairTasks = arrayList;
            task.ext.setIsBlurTask(isBlur);
            task.ext.setIsVirtualTask(isVirtual);
            task.ext.setIsVivoLocked(isLocked);
        }
    }

    /**
     * The background reset is queued on the loader executor, not written here, so writes to
     * mResultsBg stay on that executor. A load already running finishes with the old id, which no
     * longer matches the incremented mChangeId. The UI cache is cleared immediately, and ids
     * handed out earlier now fail isTaskListValid.
     */
    private synchronized void invalidateLoadedTasks() {
        this.mRecentTasksExecutor.execute(() -> this.mResultsBg = INVALID_RESULT);
        this.mResultsUi = INVALID_RESULT;
        this.mChangeId++;
    }

    /**
     * True only for user id 999. fillTaskForVivo passes the result to the blur check.
     */
    private boolean isCloneApp(int i) {
        return i == 999;
    }

    private TaskLoadResult loadTasksInBackground(int i, int requestId, boolean loadKeysOnly, boolean isResumed) {
        // Boosts the current loader thread through QuickstepPluginBooster before querying the
        // system.
        QuickstepPluginBooster.getInstance().boostGetTasks(android.os.Process.myTid());
        // The grouped path is used only when split screen for T is enabled and SystemUiProxy
        // reports recent tasks as active. If the flag is on but the proxy is inactive, an error is
        // logged and the legacy path runs.
        if (VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T && SystemUiProxy.INSTANCE.get(this.mContext).isRecentTasksActive()) {
            return loadTasksInBackgroundForT(i, requestId, loadKeysOnly, isResumed);
        }
        if (VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T) {
            LogUtils.e(TAG, "loadTasks for T, IRecentTasks is null!");
        }
        return loadTasksInBackgroundForLegacy(i, requestId, loadKeysOnly);
    }

    @SuppressLint("NewApi")
    private TaskLoadResult loadTasksInBackgroundForLegacy(int i, int requestId, boolean loadKeysOnly) {
        List<String> list;
        LogUtils.d(TAG, String.format("loadTasksInBackgroundForLegacy: numTasks=%s, loadKeysOnly=%s", Integer.valueOf(i), Boolean.valueOf(loadKeysOnly)));
        int identifier = UserHandleCompat.getIdentifier(android.os.Process.myUserHandle());
        // Raw tasks for the current process's user, at most i entries.
        List<ActivityManager.RecentTaskInfo> recentTasks = this.mActivityManagerWrapper.getRecentTasks(i, identifier);
        // Unknown users default to "not locked" and are remembered on first lookup
        final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray() {
            @Override
            public boolean get(int key) {
                if (indexOfKey(key) < 0) {
                    put(key, false);
                }
                return super.get(key);
            }
        };
        // Raw records are dumped only for full loads; keys-only loads skip both dumps.
        if (!loadKeysOnly) {
            LogUtils.d(TAG, "================Dump RawTasks start======================");
            RecentsUtils.forAll(recentTasks, (integer, recentTaskInfo) -> LogUtils.d(TAG, "task: " + recentTaskInfo));
            LogUtils.d(TAG, "================Dump RawTasks end======================");
        }

        // Capacity is the raw count. Ignored records make the list shorter.
        final TaskLoadResult taskLoadResult = new TaskLoadResult(requestId, loadKeysOnly, recentTasks.size());
        // Package names of current freeform tasks, used by shouldIgnore. When freeform mode is
        // off, an empty list is passed, so that check cannot match.
        boolean isFreeFormModeOn = this.mVivoUpdateMonitor.isFreeFormModeOn();
        if (isFreeFormModeOn) {
            list = this.mActivityManagerWrapper.getVivoFreeFormTasksInfo();
        } else {
            list = new ArrayList<>();
        }
        List<String> list2 = list;
        // The split stash state is read once per load, so every record is compared against the
        // same snapshot.
        int[] splitTaskIds = VivoSplitStashStateManager.getInstance().getSplitTaskIds();
        boolean isInSplitStashState = VivoSplitStashStateManager.getInstance().isInSplitStashState();
        if (isFreeFormModeOn) {
            LogUtils.d(TAG, "freeformPackageNames: " + list2);
        }
        // The trailing false is isResumed. This overload sets isGrouped to true, so legacy tasks
        // are not wrapped in a single-task GroupedRecentTaskInfo.
        RecentsUtils.forAll(recentTasks, (integer, recentTaskInfo) -> parseAndAddTaskIfNeeded(
                integer.intValue(), taskLoadResult, recentTaskInfo, sparseBooleanArray, loadKeysOnly, list2, isInSplitStashState, splitTaskIds, false));
        // Runs before filterTasks, so the mark goes on index 0 of the full list, which
        // mFilteredTasks may or may not include.
        onPostLoadTasks(taskLoadResult);
        filterTasks(taskLoadResult);
        if (!loadKeysOnly) {
            LogUtils.d(TAG, "==============Dump Filtered RawTasks start==============================");
            // Dumps each entry of the full result, then each member of a pair task on its own
            // line.
            RecentsUtils.forAll(taskLoadResult, (integer, task) -> {
                LogUtils.d(TAG, "task: " + task);
                if (TaskUtils.isPairTask(task)) {
                    Iterator<Task> it = task.key.pairTasks.iterator();
                    while (it.hasNext()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("   pairTask: ");
                        sb.append(it.next());
                        LogUtils.d(TAG, sb.toString());
                    }
                }
            });
            LogUtils.d(TAG, "=============Dump Filtered RawTasks end=================================");
        }
        return taskLoadResult;
    }

    private TaskLoadResult loadTasksInBackgroundForT(int i, int requestId, boolean loadKeysOnly, boolean isResumed) {
        List<String> list;
        LogUtils.d(TAG, String.format("loadTasksInBackgroundForT: numTasks=%s, loadKeysOnly=%s, isResumed=%s", Integer.valueOf(i), Boolean.valueOf(loadKeysOnly), Boolean.valueOf(isResumed)));
        int identifier = UserHandleCompat.getIdentifier(android.os.Process.myUserHandle());
        // Grouped records come from SystemUiProxy, where each group holds either one task or a
        // split pair.
        ArrayList<GroupedRecentTaskInfo> arrayList = SystemUiProxy.INSTANCE.get(this.mContext).getRecentTasks(i, identifier);
        // Unknown users default to "not locked" and are remembered on first lookup
        final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray() {
            @Override
            public boolean get(int key) {
                if (indexOfKey(key) < 0) {
                    put(key, false);
                }
                return super.get(key);
            }
        };
        if (!loadKeysOnly) {
            LogUtils.d(TAG, "================Dump RawTasks start======================");
            RecentsUtils.forAll(arrayList, (integer, recentTaskInfo) -> LogUtils.d(TAG, "task: " + recentTaskInfo));
            LogUtils.d(TAG, "================Dump RawTasks end======================");
        }

        final TaskLoadResult taskLoadResult = new TaskLoadResult(requestId, loadKeysOnly, arrayList.size());
        boolean isFreeFormModeOn = this.mVivoUpdateMonitor.isFreeFormModeOn();
        if (isFreeFormModeOn) {
            list = this.mActivityManagerWrapper.getVivoFreeFormTasksInfo();
        } else {
            list = new ArrayList<>();
        }
        final List<String> list2 = list;
        if (isFreeFormModeOn) {
            LogUtils.d(TAG, "freeformPackageNames: " + list2);
        }
        final int[] splitTaskIds = VivoSplitStashStateManager.getInstance().getSplitTaskIds();
        final boolean isInSplitStashState = VivoSplitStashStateManager.getInstance().isInSplitStashState();
        // Each group becomes at most one Task: a multi-task group goes to
        // parseAndAddAtomicPlatformTask, a single task goes to parseAndAddTaskIfNeeded, and a
        // split pair becomes one pair Task.
        RecentsUtils.forAll(arrayList, (index, groupedRecentTaskInfo) -> {
            Task task2;
            ActivityManager.RecentTaskInfo taskInfo1 = groupedRecentTaskInfo.getTaskInfo1();
            ActivityManager.RecentTaskInfo taskInfo2 = groupedRecentTaskInfo.getTaskInfo2();
            if (groupedRecentTaskInfo.getType() == TYPE_VIVO_MULTITASK) {
                task2 = parseAndAddAtomicPlatformTask(groupedRecentTaskInfo, index, taskLoadResult, sparseBooleanArray, loadKeysOnly, list2, isInSplitStashState, splitTaskIds, isResumed);
            } else {
                Task task3 = null;
                // For a single task, whichever info is non-null is used. If both are null, the
                // error is logged and task2 stays null.
                if (taskInfo2 == null || taskInfo1 == null) {
                    if (taskInfo1 == null) {
                        taskInfo1 = taskInfo2;
                    }
                    if (taskInfo1 != null) {
                        task3 = parseAndAddTaskIfNeeded(index.intValue(), taskLoadResult, taskInfo1, sparseBooleanArray, loadKeysOnly, list2, isInSplitStashState, splitTaskIds, isResumed);
                    } else {
                        LogUtils.e(TAG, "task1/task2 is null");
                    }
                    task2 = task3;
                } else {
                    // Split pairs bypass shouldIgnore. Each member is parsed, filled again by
                    // fillTaskForVivo, and given its last snapshot data before being joined with
                    // the converted split bounds.
                    Task.TaskKey taskKey2 = new Task.TaskKey(taskInfo1);
                    Task.TaskKey taskKey3 = new Task.TaskKey(taskInfo2);
                    Task parseRawTask = parseRawTask(taskInfo1, taskKey2, loadKeysOnly, sparseBooleanArray);
                    fillTaskForVivo(parseRawTask, taskKey2, taskInfo1);
                    parseRawTask.setLastSnapshotData(taskInfo1);
                    Task parseRawTask2 = parseRawTask(taskInfo2, taskKey3, loadKeysOnly, sparseBooleanArray);
                    fillTaskForVivo(parseRawTask2, taskKey3, taskInfo2);
                    parseRawTask2.setLastSnapshotData(taskInfo2);
                    task3 = Task.createPairTask(parseRawTask, parseRawTask2, convertSplitBounds(groupedRecentTaskInfo.getSplitBounds()));
                    // The pair's blur and virtual flags are true if either member's is; locked
                    // requires both. Both members then take the pair's blur flag.
                    task3.ext.setIsBlurTask(parseRawTask.ext.isBlurTask() || parseRawTask2.ext.isBlurTask());
                    task3.ext.setIsVirtualTask(parseRawTask.ext.isVirtualTask() || parseRawTask2.ext.isVirtualTask());
                    task3.ext.setIsVivoLocked(parseRawTask.ext.isVivoLocked() && parseRawTask2.ext.isVivoLocked());
                    parseRawTask.ext.setIsBlurTask(task3.ext.isBlurTask());
                    parseRawTask2.ext.setIsBlurTask(task3.ext.isBlurTask());
                    // Outside a virtual system, a pair with any virtual member is left out of the
                    // result. task3 is still passed on below, so it gets the group info and can
                    // become mCurrentVivoMultiTask.
                    if (VirtualSystemHelper.getInstance(this.mContext).isVirtualSystem() || !task3.ext.isVirtualTask()) {
                        taskLoadResult.add(task3);
                    }
                    task2 = task3;
                }
            }
            if (task2 != null) {
                task2.setGroupedRecentTaskInfo(groupedRecentTaskInfo);
            }
            // If several groups qualify, the last one in iteration order is kept.
            if (TaskUtils.isVivoMultiTask(task2)) {
                this.mCurrentVivoMultiTask = task2;
            }

        });
        onPostLoadTasks(taskLoadResult);
        filterTasks(taskLoadResult);
        if (!loadKeysOnly) {
            LogUtils.d(TAG, "==============Dump Filtered RawTasks start==============================");
            RecentsUtils.forAll(taskLoadResult, (integer, task) -> {
                LogUtils.d(TAG, "task: " + task);
                if (TaskUtils.isPairTask(task)) {
                    Iterator<Task> it = task.key.pairTasks.iterator();
                    while (it.hasNext()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("   pairTask: ");
                        sb.append(it.next());
                        LogUtils.d(TAG, sb.toString());
                    }
                }
            });
            LogUtils.d(TAG, "=============Dump Filtered RawTasks end=================================");
        }
        return taskLoadResult;
    }

    /**
     * Marks the entry at index 0 as the last task; an empty list is left as is.
     */
    private void onPostLoadTasks(ArrayList<Task> arrayList) {
        if (!arrayList.isEmpty()) {
            arrayList.get(0).ext.setIsLastTask(true);
        }
    }

    /**
     * Builds one combined Task for a multi-task group. Each info is parsed into a member Task and
     * attached to a key made from the first info. The combined Task is added only if shouldIgnore
     * accepts that key, and its blur flag is true if any member is blurred; for example, members
     * false and true give true. The multi-task ids are set on the shared key afterwards, so an
     * added Task sees them too.
     */
    private Task parseAndAddAtomicPlatformTask(GroupedRecentTaskInfo groupedRecentTaskInfo, int i, TaskLoadResult taskLoadResult,
                                               SparseBooleanArray sparseBooleanArray, boolean loadKeysOnly, List<String> list,
                                               boolean inSplitStashState, int[] splitTaskIds, boolean isResumed) {
        List<ActivityManager.RecentTaskInfo> taskInfoList = groupedRecentTaskInfo.getTaskInfoList();
        // An empty group returns null; the caller then skips the group-info step.
        if (taskInfoList == null || taskInfoList.isEmpty()) {
            LogUtils.i(TAG, "parseAndAddOriginPlatformTask,recentTaskInfos is null or empty");
            return null;
        }
        for (ActivityManager.RecentTaskInfo recentTaskInfo : taskInfoList) {
            LogUtils.i(TAG, "parseAndAddOriginPlatformTask,taskKey = " + new Task.TaskKey(recentTaskInfo));
        }
        Task task = null;
        ActivityManager.RecentTaskInfo recentTaskInfo2 = taskInfoList.get(0);
        Task.TaskKey createAtomicPlatformTaskKey = Task.createAtomicPlatformTaskKey(recentTaskInfo2);
        boolean hasBlurTask = false;
        ArrayList<Task> arrayList = new ArrayList<>();
        for (int j = 0; j < taskInfoList.size(); j++) {
            ActivityManager.RecentTaskInfo recentTaskInfo3 = taskInfoList.get(j);
            Task parseRawTask = parseRawTask(recentTaskInfo3, new Task.TaskKey(recentTaskInfo3), loadKeysOnly, sparseBooleanArray);
            if (parseRawTask != null) {
                arrayList.add(parseRawTask);
                if (parseRawTask.ext.isBlurTask()) {
                    hasBlurTask = true;
                }
            }
        }
        createAtomicPlatformTaskKey.setTasks(arrayList);
        if (!shouldIgnore(i, createAtomicPlatformTaskKey, recentTaskInfo2, list, inSplitStashState, splitTaskIds, isResumed)) {
            Task parseRawTask2 = parseRawTask(recentTaskInfo2, createAtomicPlatformTaskKey, loadKeysOnly, sparseBooleanArray);
            parseRawTask2.ext.setIsBlurTask(hasBlurTask);
            taskLoadResult.add(parseRawTask2);
            task = parseRawTask2;
        }
        int[] vivoMultiTaskGroup = GroupedRecentTaskInfoCompat.getVivoMultiTaskGroup(groupedRecentTaskInfo);
        StringBuilder sb = new StringBuilder();
        sb.append("parseAndAddAtomicPlatformTask, vivoMultiTaskIds=");
        sb.append(Arrays.toString(vivoMultiTaskGroup));
        LogUtils.d(TAG, sb.toString());
        createAtomicPlatformTaskKey.setMultiTaskIds(vivoMultiTaskGroup);
        return task;
    }

    /**
     * Keys-only loads build a Task from the key alone but still run fillTaskForVivo. Full loads
     * pass the per-user flag from the array, which is false on first lookup, and expand pair
     * members only when split screen for T is off.
     */
    private Task parseRawTask(ActivityManager.RecentTaskInfo recentTaskInfo, Task.TaskKey taskKey, boolean loadKeysOnly, SparseBooleanArray sparseBooleanArray) {
        Task from;
        if (loadKeysOnly) {
            from = new Task(taskKey);
        } else {
            from = Task.from(taskKey, recentTaskInfo, sparseBooleanArray.get(taskKey.userId));
            if (!VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T) {
                getPairTasks(from, recentTaskInfo, sparseBooleanArray);
            }
        }
        fillTaskForVivo(from, taskKey, recentTaskInfo);
        return from;
    }

    /**
     * Checks run in order, and the first match logs its reason and returns true. Pair keys are
     * never ignored; atomic keys are ignored only in a virtual system. After the blacklist and
     * null-component checks come the exclude-from-recents, global search, freeform, virtual-mode
     * and launcher checks. The split stash check runs last and returns without logging.
     */
    private boolean shouldIgnore(int i, Task.TaskKey taskKey, ActivityManager.RecentTaskInfo recentTaskInfo, List<String> list, boolean inSplitStashState, int[] splitTaskIds, boolean isResumed) {
        String str;
        if (TextUtils.equals(taskKey.getPackageName(), "PairTaskPkg")) {
            return false;
        }
        if (TextUtils.equals(taskKey.getPackageName(), "AtomicTaskPkg")) {
            if (!VirtualSystemHelper.getInstance(this.mContext).isVirtualSystem()) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("atomic task[");
            sb.append(taskKey);
            sb.append("] is ignored, reason: isVirtualSystem");
            str = sb.toString();
        } else if (TaskUtils.inRecentsBlackList(taskKey)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("task[");
            sb2.append(taskKey);
            sb2.append("] is ignored, reason: blacklist");
            str = sb2.toString();
        } else if (taskKey.getComponent() == null || taskKey.getComponent().getClassName() == null) {
            str = "task is null, ignored";
        } else {
            boolean isHandlingRecentsAnimation;
            // The exclude flag always applies after index 0. At index 0 it applies when home and
            // overview are the same and the launcher is being entered or isResumed is true.
            // Otherwise it applies when there is no running task or the top running task's base
            // component is home. So a flagged newest task stays listed while some other app is on
            // top.
            if (i == 0) {
                if (OverviewComponentObserver.get(this.mContext).isHomeAndOverviewSame()) {
                    isHandlingRecentsAnimation = LauncherCallbackWrapper.LAUNCHER_CALLBACK.goingToLauncher() || isResumed;
                } else {
                    ActivityManager.RunningTaskInfo runningTask = ActivityManagerWrapper.getInstance().getRunningTask(0);
                    if (runningTask == null) {
                        isHandlingRecentsAnimation = true;
                    } else {
                        ComponentName component = runningTask.baseIntent.getComponent();
                        ComponentName homeComponent = OverviewComponentObserver.get(this.mContext).getHomeIntent().getComponent();
                        isHandlingRecentsAnimation = component != null && component.equals(homeComponent);
                    }
                }
            } else {
                isHandlingRecentsAnimation = true;
            }
            // Bit 8388608 of the base intent's flags is the one the log reports as exclude from
            // recents.
            if ((recentTaskInfo.baseIntent.getFlags() & 8388608) != 0 && isHandlingRecentsAnimation) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("task[");
                sb3.append(taskKey);
                sb3.append("] is ignored, reason: exclude from recents");
                str = sb3.toString();
            } else if (GLOBAL_SEARCH_PACKAGE.equals(taskKey.getPackageName()) && VirtualSystemHelper.getInstance(this.mContext).isVirtualSystem()) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("task[");
                sb4.append(taskKey);
                sb4.append("] is ignored, reason: virtual system");
                str = sb4.toString();
            } else if (this.mVivoUpdateMonitor.isFreeFormModeOn() && (taskKey.windowingMode == WindowManagerWrapper.WINDOWING_MODE_FREEFORM || TaskInfoCompat.isMultiLandscapeInFreeForm(taskKey, recentTaskInfo)) && list != null && list.contains(taskKey.getPackageName())) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append("task[");
                sb5.append(taskKey);
                sb5.append("] is ignored, reason: freeFormTask");
                str = sb5.toString();
            } else if (VirtualSystemHelper.getInstance(this.mContext).isPkgInVirtualMode(taskKey.getPackageName(), taskKey.userId) && OverviewComponentObserver.get(this.mContext).isHomeAndOverviewSame()) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append("task[");
                sb6.append(taskKey);
                sb6.append("] is ignored, reason: VirtualMode");
                str = sb6.toString();
            } else if (VirtualSystemHelper.getInstance(this.mContext).isVirtualNotInLauncher(taskKey)) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append("task[");
                sb7.append(taskKey);
                sb7.append("] is ignored, reason: Virtual cannot in other launcher");
                str = sb7.toString();
            } else {
                // Ignores only the first split id while stashed. For example, with ids {12, 34} in
                // stash state, task 12 is ignored and task 34 is kept.
                return splitTaskIds != null && splitTaskIds.length > 0 && inSplitStashState && splitTaskIds[0] == taskKey.id;
            }
        }
        LogUtils.d(TAG, str);
        return true;
    }

    public Task getCurrentVivoMultiTask() {
        return this.mCurrentVivoMultiTask;
    }

    /**
     * Always runs a fresh keys-only load with id -1 and isResumed false, bypassing both caches.
     * The result list is handed over uncopied.
     */
    public void getTaskKeys(int i, Consumer<ArrayList<Task>> consumer) {
        mRecentTasksExecutor.execute(() -> {
            TraceUtils.TraceTag traceTag = TraceUtils.TraceTag.LOAD_RECENTS_LIST;
            TraceUtils.begin(traceTag);
            ArrayList loadTasksInBackground = this.loadTasksInBackground(i, -1, true, false);
            TraceUtils.end(traceTag);
            mMainThreadExecutor.execute(() -> consumer.accept(loadTasksInBackground));
        });
    }

    public void invalidateTasks() {
        StringBuilder sb = new StringBuilder();
        sb.append("invalidateTasks");
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    /**
     * Compares against the id returned by getTasks. For example, if getTasks returned 5 and
     * onTaskRemoved then ran, mChangeId is 6 and this returns false.
     */
    public synchronized boolean isTaskListValid(int i) {
        return this.mChangeId == i;
    }

    @Override
    public synchronized void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
        StringBuilder sb = new StringBuilder();
        sb.append("onActivityPinned");
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onActivityUnpinned() {
        StringBuilder sb = new StringBuilder();
        sb.append("onActivityUnpinned");
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onFreeFormModeChanged() {
        StringBuilder sb = new StringBuilder();
        sb.append("onFreeFormModeChanged");
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    @Override
    public void onMiraCastStateChanged(boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append("onMiraCastStateChanged: ");
        sb.append(enabled);
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    @Override
    public void onRecentTaskListUpdated() {
        StringBuilder sb = new StringBuilder();
        sb.append("onRecentTaskListUpdated");
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onSoftwareLockAppsStateChanged() {
        StringBuilder sb = new StringBuilder();
        sb.append("onSoftwareLockAppsStateChanged");
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    @Override
    public void onTaskRemoved(int i) {
        StringBuilder sb = new StringBuilder();
        sb.append("onTaskRemoved - taskId: ");
        sb.append(i);
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    @Override
    public synchronized void onTaskStackChanged() {
        StringBuilder sb = new StringBuilder();
        sb.append("onTaskStackChanged");
        LogUtils.d(TAG, sb.toString());
        invalidateLoadedTasks();
    }

    public void registerRecentTasksListener() {
        // Registers a binder listener with SystemUiProxy. Only onRecentTasksChanged drops the
        // caches; the running-task callbacks just log.
        SystemUiProxy.INSTANCE.get(this.mContext).registerRecentTasksListener(new IRecentTasksListener.Stub() {
            public void onRecentTasksChanged() {
                LogUtils.d(TAG, "RecentTasksListener-onRecentTasksChanged");
                // The invalidation is posted to the main executor instead of running on the binder
                // thread. The launcher callback with code 4 is then sent without waiting for it.
                mMainThreadExecutor.execute(() -> {
                    RecentTasksList.this.onTaskStackChanged();
                });
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.callMethod(4, null);
            }

            public void onRunningTaskAppeared(ActivityManager.RunningTaskInfo taskInfo) {
                StringBuilder sb = new StringBuilder();
                sb.append("RecentTasksListener-onRunningTaskAppeared, ");
                sb.append(taskInfo);
                LogUtils.d(TAG, sb.toString());
            }

            public void onRunningTaskVanished(ActivityManager.RunningTaskInfo runningTaskInfo) {
                StringBuilder taskStackChangeListener = new StringBuilder();
                taskStackChangeListener.append("RecentTasksListener-onRunningTaskVanished, taskInfo=");
                taskStackChangeListener.append(runningTaskInfo);
                LogUtils.d(TAG, taskStackChangeListener.toString());
            }
        });
    }

    /**
     * The list itself holds every accepted task from one load. mFilteredTasks holds the subset
     * kept by VivoTaskRules, or stays null for keys-only loads. mId is the change id the load was
     * made for.
     */
    public static class TaskLoadResult extends ArrayList<Task> {
        ArrayList<Task> mFilteredTasks;
        final int mId;
        final boolean mKeysOnly;

        /**
         * The third argument is only the initial capacity.
         */
        public TaskLoadResult(int id, boolean keysOnly, int i) {
            super(i);
            this.mId = id;
            this.mKeysOnly = keysOnly;
        }

        /**
         * Matches when the ids are equal and this result is full, or the request is keys-only. For
         * example, a keys-only result with matching id fails a full request, because !true ||
         * false is false.
         */
        public boolean isValidForRequest(int taskId, boolean keysOnly) {
            return this.mId == taskId && (!this.mKeysOnly || keysOnly);
        }
    }
}
