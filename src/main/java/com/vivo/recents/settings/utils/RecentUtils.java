/*
 * Supports the recents screen: it filters task lists, dismisses tasks and stops the apps that own
 * them, caches uids and answers small package and setting queries. killAppForTask collects the ids
 * of related tasks and passes them to deleteTaskAsync, which runs deleteTask on a serial executor.
 * deleteTask picks, per package, between sending a broadcast only, removing the task only, killing
 * processes by pid through a daemon shell command, or force-stopping the package, and removes the
 * collected task ids on the kill and force-stop paths. The paths share static state: wallpaper and
 * IME package names refreshed at the start of each deleteTask, two LRU uid caches, and a
 * main-looper Handler that sends delayed broadcasts after some kills.
 */
package com.vivo.recents.settings.utils;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtFeature;
import android.util.LruCache;

import com.google.android.collect.Lists;
import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.util.MethodKey;
import com.vivo.recents.shared.util.ReflectUtils;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.VivoUpdateMonitor;
import com.vivo.recents.util.reflection.IconRedrawReflection;
import com.vivo.recents.util.reflection.UserHandlerReflection;
import com.vivo.services.daemon.VivoDmServiceProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RecentUtils {
    private static final String TAG = "RecentUtils";
    private static final String PACKAGE_VIVO_AGENT = "com.vivo.agent";
    private static final String RPOCESS_VIVO_AGENT_CAPTION = "com.vivo.agent:caption";
    public static final String FEATURE_MONSTERMODE = "vivo.software.monstermode";
    public static final String YOUTUBE_PKG = "com.google.android.youtube";
    /**
     * Read once at class load, and empty when the property is unset; only
     * isSupportDefaultSpeedupList compares it.
     */
    private static final String sProduct = SystemProperties.get("ro.vivo.product.model", "");
    /**
     * Message codes for DEALING_HANDLER: code 1 carries the package name in Message.obj, code 2
     * carries no payload.
     */
    private static final int MSG_DELAY_TO_NOTIFY_KILLED_APPS = 0x1;
    private static final int MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE = 0x2;
    public static final String MINI_LAUNCHER_NAME = "com.vivo.smartmultiwindow.minilauncher2.Launcher";
    /**
     * Defaults to "no", so isExport is true only when the property is exactly "yes".
     */
    public static final String
        OVERSEAS = SystemProperties.get("ro.vivo.product.overseas", "no");;
    /**
     * While one of these packages owns the top running task, isKillByDependencies returns false
     * for YOUTUBE_PKG and its processes are left alive.
     */
    public static final ArrayList<String> APP_DEPEND_ON_YOUTUBE_LIST = Lists.newArrayList(
            "com.til.timesnews","com.jakarta.baca");
    /**
     * Packages in this list enter deleteTask's kill path even when they are not auto-start apps,
     * and a process of theirs is killed only when its process name equals the package name.
     */
    public static final ArrayList<String> APP_COMMAND_KILL_PKG_LIST = Lists.newArrayList( "com.vivo.smartmultiwindow"
            , "com.vivo.floatingball", "com.mobile.cos.iroaming", "com.vivo.backtoolbar", "com.vivo.gamecube",
             "com.bbk.appstore");
    /**
     * Matched against Task.topActivity by isLaunchExitAppAnimSettingsTask.
     */
    private static final ComponentName LAUNCH_EXIT_APP_ANIM_SETTINGS = new ComponentName("com.bbk.launcher2",
            "com.bbk.launcher2.settings.animation.LaunchExitappAnimSettings");

    /**
     * Makes killProcessWithPid send its alternative command form instead of the plain kill
     * command.
     */
    private static final boolean IS_VIVO_DAEMON_ENCRYPTED = SystemProperties.get("persist.vivo.vivo_daemon", "") != "";
    /**
     * Matched by process name; a matching process is never killed on the command-kill path.
     */
    private static ArrayList<String> SPECIAL_PROTECT_PROCESS = Lists.newArrayList("com.bbk.appstore:install");
    /**
     * Packages that get a delayed force-stop broadcast after a command kill, on platforms where
     * isAtLeastR11 holds.
     */
    private static ArrayList<String> SPEEDUP_NOTIFY_KILL_PACKAGE_LIST = Lists.newArrayList("com.bbk.appstore");
    /**
     * Processes skipped by the uid-matched kill path and ignored by isBluetoothConnected.
     */
    private static ArrayList<String> SPECIAL_PROCESS = Lists.newArrayList("com.tencent.mm:push",
            RPOCESS_VIVO_AGENT_CAPTION);
    private static String CHROME_PKG_NAME = "com.android.chrome";
    /**
     * These three stay null until the first update and are only ever overwritten with non-null
     * values, so a value outlives a later switch to a static wallpaper or an unset IME.
     */
    private static String mWallpaperPkgName;
    private static String mDefaultImePkgName;
    private static String mWallpaperProName;
    /**
     * Tasks of these packages are removed without killing the process; the camera entry is added
     * only where VersionUtils.isCameraNotKillProduct is true.
     */
    private static final ArrayList<String> REMOVE_TASK_NOT_KILL_LIST = new ArrayList<String>();
    static {
        REMOVE_TASK_NOT_KILL_LIST.add("com.vivo.accessibility");
        REMOVE_TASK_NOT_KILL_LIST.add("com.android.bbklog");
        if (VersionUtils.isCameraNotKillProduct()) {
            REMOVE_TASK_NOT_KILL_LIST.add("com.android.camera");
        }
    }
    /**
     * Both caches are created in the static block at the end of the class with capacities 20 and
     * 10, and are keyed by package name only.
     */
    private static final LruCache<String, Integer> sAppUidCache;
    private static final LruCache<String, Integer> sCloneAppUidCache;
    /**
     * Feature support is read once at class load and returned by shouldReplaceMonsterModeSwitcher.
     */
    private static boolean sIsSupportMonsterMode = FtFeature.isFeatureSupport(FEATURE_MONSTERMODE);
    /**
     * Reflection key for forceStopPackageAsUserWithMode(String pkg, int userId, int mode), used by
     * shouldOnlyRemoveTask on VersionUtils.IS_AT_LEAST_U_15 platforms.
     */
    private static final MethodKey METHOD_FORCE_STOP_PACKAGE_WITH_MODE = new MethodKey(
            "forceStopPackageAsUserWithMode", ReflectUtils.argTypes(String.class, int.class, int.class));

    /**
     * Bound to the main looper, so the delayed broadcasts run on the main thread even though they
     * are scheduled from the serial executor thread; unknown message codes are ignored.
     */
    private static Handler DEALING_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_TO_NOTIFY_KILLED_APPS: {
                    handleDelayToNotifyKilledApps(msg);
                } break;
                case MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE: {
                    handleDelayToNotifyKilledAppStore();
                } break;
            }
        }
    };

    /**
     * Returns the first running process whose pid isWhiteListHelper does not flag with
     * isAppWithBlueConnect, whatever its package; returns null when the process list is null or
     * every process is flagged. Callers use it as a fallback when RunningAppProcessesHelper has no
     * pid for a package.
     */
    private static ActivityManager.RunningAppProcessInfo
            runningAppProcessesKill(ActivityManager am,Context ctx){
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses
                = am.getRunningAppProcesses();
        if(null != runningAppProcesses){
            for (ActivityManager.RunningAppProcessInfo rapi : runningAppProcesses) {
                if(WhiteListHelper.getInstance(ctx,false).isAppWithBlueConnect(String.valueOf(rapi.pid))){
                     continue;
                }
                return rapi;
            }
        }
        return null;
    }

    /**
     * Kills by the pid that RunningAppProcessesHelper maps to pkg. When that pid is 0 or negative,
     * the fallback process is accepted only if its pkgList contains pkg. A command-list package is
     * killed only when the process name equals pkg and is not protected, and the store is then
     * notified; any other package is killed only when the process uid equals mInfo.uid and its
     * name is not in SPECIAL_PROCESS.
     */
    private static void runningAppProcessesKill(ActivityManager am,Context ctx,String pkg,
            ApplicationInfo mInfo,Task task){
        RunningAppProcessesHelper processesHelper = RunningAppProcessesHelper.getInstance();
        int pid = processesHelper.getPidByPkgName(pkg);
        LogUtils.i(TAG, "Auto start or Command kill app, kill by command, pid = " + pid);
        if(0>= pid) {
            ActivityManager.RunningAppProcessInfo rapi
                    = runningAppProcessesKill(am, ctx);
            if(null == rapi || rapi.pkgList == null
                    || !Arrays.asList(rapi.pkgList).contains(pkg)){
                 return;
            }
            pid = rapi.pid;
        }
        // Re-checked here because the helper pid has not yet gone through the filter.
        if(WhiteListHelper.getInstance(ctx,false).isAppWithBlueConnect(String.valueOf(pid))){
             return;
        }
        int uid = processesHelper.getUidByPid(pid);
        String processName = processesHelper.getProcNameByPid(pid);
        if (APP_COMMAND_KILL_PKG_LIST.contains(pkg)) {
            if (pkg.equals(processName) && pid != -1
                    && !isSpecialProtectProcess(processName)) {
                LogUtils.i(TAG, "Auto start or Command kill app, kill by command, pkg = " + pkg);
                killProcessWithPid(pid);
                notifyKilledAppsIfNeeded(mInfo, pkg);
            }
        } else if (uid == mInfo.uid) {
            if (!SPECIAL_PROCESS.contains(processName) && pid != -1) {
                LogUtils.i(TAG, "killBackgroundProcesses rapi.pid= " + pid + ", processName= "
                        + processName);
                killProcessWithPid(pid);
            }
        }
    }

    /**
     * Keeps the first task of each package and user pair in input order and drops later
     * duplicates, plus freeform tasks while freeform mode is on. For example, [A user 0, B user 0,
     * A user 0, A user 10] gives [A user 0, B user 0, A user 10]. A task that MiniProgrammerUtils
     * marks is never treated as a duplicate because the candidate is passed as task2.
     */
    public static ArrayList<Task> applyVivoRecentsRule(Context ctx, List<Task> data) {
        LogUtils.i(TAG, "---------START-----------");
        ArrayList<Task> result = new ArrayList<>();
        int count = data.size();
        for (int i = 0; i < count; i++) {
            Task task = data.get(i);
            LogUtils.i(TAG, "component=" + task.key.getComponent() + " id=" + task.key.id
                    + " userId=" + task.key.userId + " windowMode=" + task.key.windowingMode);
            // The empty branch drops the task; only the else branch keeps it.
            if ((hasSameApplication(result, task) || isFreeFormTask(ctx, task))) {
            } else {
                result.add(task);
            }
        }
        LogUtils.i(TAG, "---------END-----------");
        return result;
    }

    /**
     * appIconIsDiff picks the double-app bitmap; the two reflection helpers take their arguments
     * in different orders.
     */
    public static Bitmap createIconBitmap(Context ctx, Drawable icon, String userId,
            String appName, boolean isClone, boolean appIconIsDiff) {
        if (appIconIsDiff) {
            return IconRedrawReflection.createDoubleAppBitmap(ctx, icon, userId, appName, isClone);
        }
        return IconRedrawReflection.createIconBitmap(ctx, userId, appName, icon, isClone);
    }

    /**
     * The message has no payload; handleDelayToNotifyKilledAppStore runs after delay milliseconds
     * on the main looper.
     */
    private static void delayToNotifyKilledAppStore(int delay) {
        Message msg = DEALING_HANDLER.obtainMessage(MSG_DELAY_TO_NOTIFY_KILLED_APPSTORE);
        DEALING_HANDLER.sendMessageDelayed(msg, delay);
    }

    /**
     * The package travels in Message.obj and is read back by handleDelayToNotifyKilledApps.
     */
    private static void delayToNotifyKilledApps(String pkg, int delay){
        Message delayMsg = DEALING_HANDLER.obtainMessage(MSG_DELAY_TO_NOTIFY_KILLED_APPS);
        delayMsg.obj = pkg;
        DEALING_HANDLER.sendMessageDelayed(delayMsg, delay);
    }

    /**
     * Runs on the serial executor through deleteTaskAsync. It first refreshes the wallpaper and
     * IME package names so the exclusion test below sees current values. Two packages only get a
     * broadcast; the live wallpaper, the default IME and, on export builds, CHROME_PKG_NAME only
     * have their own task removed; auto-start and command-list packages go to the process kill
     * path; all others go to shouldOnlyRemoveTask. allTasksToRemove is removed only on the last
     * two paths.
     */
    private static void deleteTask(Context ctx, Task task, List<Integer> allTasksToRemove){
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = ctx.getPackageManager();
        updateWallpaperPkg(ctx);
        updateDefaultImePkg(ctx);
        Intent intent;
        final String pkgName = task.key.getPackageName();
        final int userId = task.key.userId;
        int hiddenAppState = VHiddenAppHelper.getHiddenAppState(ctx, pkgName, userId);
        // Only state 4 re-hides the app, and the result is just logged; this runs before every
        // branch below.
        if (hiddenAppState == 4) {
            LogUtils.d(TAG, "set hiddenapp pkgName = " + pkgName + " ret = "
                    + VHiddenAppHelper.setHiddenAppHidden(ctx, pkgName, userId));
        }
        // For these two packages no task is removed and no process is killed here; the broadcast
        // to the current user is the only action.
        if ("com.iqoo.secure".equals(pkgName)) {
            intent = new Intent("intent.action.remove_recent_task");
            ctx.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } else if ("com.vivo.assistant".equals(pkgName)) {
            intent = new Intent("intent.action.recent_task_removed");
            intent.putExtra("pkg", pkgName);
            ctx.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        } else if ((mWallpaperPkgName == null || !pkgName.equals(mWallpaperPkgName))
                && (mDefaultImePkgName == null || !pkgName.equals(mDefaultImePkgName))
                && (!isExport() || !CHROME_PKG_NAME.equals(pkgName))) {
                // task2 is only handed on to runningAppProcessesKill.
                Task task2 = task;
                // The kill path: the collected task ids are removed first, without killing the
                // process when the package is in REMOVE_TASK_NOT_KILL_LIST, and processes are
                // killed afterwards only on non-export builds.
                if (WhiteListHelper.getInstance(ctx, false).isAutoStartApp(pkgName)
                        || APP_COMMAND_KILL_PKG_LIST.contains(pkgName)) {
                    LogUtils.i(TAG, "kill app by cmd. " + pkgName);
                    removeTasksIfKillNeeded(allTasksToRemove,
                            !REMOVE_TASK_NOT_KILL_LIST.contains(pkgName));
                    if ("com.vivo.upnpserver".equals(pkgName) && isUpnpConnected(ctx)) {
                        LogUtils.i(TAG, "upnpserver connected, just remove task");
                    } else if (REMOVE_TASK_NOT_KILL_LIST.contains(pkgName)) {
                        LogUtils.i(TAG, pkgName + ", just remove task");
                    } else if (!isExport()) {
                        try {
                            // False only for YOUTUBE_PKG while a dependent app is on top; in that
                            // case nothing is killed, though the tasks are already removed.
                            if (isKillByDependencies(pkgName)) {
                                int flag = 1;
                                if ("com.bbk.appstore".equals(pkgName)) {
                                    // Flag 1 is PackageManager.GET_ACTIVITIES and 128 is
                                    // GET_META_DATA; the store needs metaData because
                                    // notifyKilledAppsIfNeeded reads its support flag.
                                    flag = 1 | 128;
                                }
                                // Throws NameNotFoundException for a package that is not installed
                                // for this user; the catch below logs it and the kill stops.
                                ApplicationInfo mInfo = pm.getApplicationInfoAsUser(pkgName, flag, userId);
                                // The helper-based kill goes first; the loop below is a second
                                // pass over the full process list.
                                runningAppProcessesKill(am,ctx,pkgName,mInfo,task2);
                                if(null == mInfo){
                                            return;
                                }
                                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
                                if(null == runningAppProcesses){
                                            return;
                                }
                                // For a command-list package the loop returns after the first
                                // matching kill and notification; for any other package it kills
                                // every process whose pkgList contains the package and whose uid
                                // matches.
                                for (ActivityManager.RunningAppProcessInfo rapi: runningAppProcesses) {
                                    if(WhiteListHelper.getInstance(ctx,false).isAppWithBlueConnect(String.valueOf(rapi.pid))){
                                      continue;
                                    }
                                    if (APP_COMMAND_KILL_PKG_LIST.contains(pkgName)) {
                                        if (pkgName.equals(rapi.processName) && rapi.pid != -1
                                                && !isSpecialProtectProcess(rapi.processName)) {
                                            LogUtils.i(TAG, "Auto start or Command kill app, kill by command, pkg = " + pkgName);
                                            killProcessWithPid(rapi.pid);
                                            notifyKilledAppsIfNeeded(mInfo, pkgName);
                                            return;
                                        }
                                    } else {
                                        String[] pkgList = rapi.pkgList;
                                        if (pkgList != null && Arrays.asList(pkgList).contains(pkgName)
                                                && rapi.uid == mInfo.uid) {
                                            if (!SPECIAL_PROCESS.contains(rapi.processName) && rapi.pid != -1) {
                                                LogUtils.i(TAG, "killBackgroundProcesses rapi.pid= " + rapi.pid + ", processName= " + rapi.processName);
                                                killProcessWithPid(rapi.pid);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On export builds the tasks are removed above and no process is killed.
                        LogUtils.i(TAG, "GMS, do not kill, just remove task! pkg = " + pkgName);
                    }
                } else {
                    // Neither auto-start nor command-list, so it may be force-stopped.
                    shouldOnlyRemoveTask(ctx, pkgName, userId, pm, am, allTasksToRemove);
                }
        } else {
            // Live wallpaper, default input method or Chrome on export builds: only remove the task.
            try {
                // Removes only this task's id; failures are swallowed without logging.
                ActivityManager.getService().removeTask(task.key.id);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Submits to AsyncTask.SERIAL_EXECUTOR, so deletions run one at a time in submission order and
     * off the caller's thread. A non-pair task flagged FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS is only
     * removed; everything else goes through deleteTask. Each member of a pair task, except the
     * com.vivo.smartmultiwindow one, is then deleted too.
     */
    private static void deleteTaskAsync(final Context ctx,final Task task,final List<Integer> allTasksToRemove){
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RecentsUtils.traceBegin("recents delete task");
                    boolean excludeFromRecents = false;
                    LogUtils.d(TAG, "begin deleteTaskAsync - task: " + task);
                    // The bitmask test is true only when the exclude-from-recents bit is set in
                    // the base intent flags.
                    excludeFromRecents = (task.key.baseIntent.getFlags()
                            & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                    if (TaskUtils.isPairTask(task)
                            || !excludeFromRecents) {
                        deleteTask(ctx,task,allTasksToRemove);
                    } else {
                        ActivityManager.getService().removeTask(task.key.id);
                    }
                    if (TaskUtils.isPairTask(task)){
                        LogUtils.d(TAG, "begin deleteTaskAsync - delete pair task begin");
                        for (Task item : task.key.pairTasks){
                            if (!TextUtils.equals(item.key.getPackageName(), "com.vivo.smartmultiwindow")) {
                                // Members get an empty list, so their kill paths remove no extra
                                // task ids; the main task's call already handled allTasksToRemove.
                                deleteTask(ctx,item,Collections.emptyList());
                            }
                        }
                        LogUtils.d(TAG, "begin deleteTaskAsync - delete pair task end");
                    }
                    LogUtils.d(TAG, "end deleteTaskAsync - task: " + task);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block pairs traceEnd with the traceBegin even when a step
                    // throws.
                    RecentsUtils.traceEnd();
                }
            }
        });
    }

    /**
     * Queries with flags 0 and returns null when the package is not installed; isPackageExist
     * relies on that null.
     */
    public static PackageInfo getPackageInfo(Context ctx, String pkg) {
        PackageInfo pkgInfo = null;
        PackageManager manager = ctx.getPackageManager();
        try {
            pkgInfo = manager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pkgInfo = null;
            LogUtils.w(TAG, "check PackageInfo, error = " + pkg);
        }
        return pkgInfo;
    }

    /**
     * The uid cache is keyed by package only, with a separate cache for clone-app users. A lookup
     * failure yields uid 0 from getUidByPackage, and that 0 is not cached.
     */
    public static int getUid(String pkg, int userId) {
        // The instance is fetched before the static isCloneApp query and its return value is
        // discarded.
        DoubleAppUtils.getInstance(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext());
        boolean isCloneApp = DoubleAppUtils.isCloneApp(userId);
        Integer cached = (isCloneApp ? sCloneAppUidCache : sAppUidCache).get(pkg);
        // A cached uid is reused only if its user part matches. UserHandle.getUserId divides by
        // the per-user range of 100000, so a cached 1010123 (user 10) asked for with user 0 is
        // ignored and looked up again.
        if (cached != null && UserHandle.getUserId(cached) != userId) {
            cached = null;
        }
        int uid;
        if (cached != null) {
            uid = cached;
        } else {
            // A fresh lookup also overwrites a cache entry that belongs to another user of the
            // same package.
            uid = getUidByPackage(pkg, userId);
            if (uid != 0) {
                putUid(pkg, uid, isCloneApp);
            }
        }
        LogUtils.d(TAG, "getUid: " + uid + ", cachedUid " + cached);
        return uid;
    }

    /**
     * Uses the plugin context's PackageManager; any exception, including a missing package, is
     * logged and yields 0.
     */
    public static int getUidByPackage(String pkg, int userId) {
        int uid = 0;
        try {
            PackageManager pm = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext().getPackageManager();
            uid = UserHandlerReflection.getPackageUidAsUser(pm, pkg, userId);
        } catch (Exception e) {
            LogUtils.e(TAG, "getUidByPackage: " + e);
        }
        return uid;
    }

    /**
     * Sends the store package an explicit broadcast naming this app's package and its
     * ApplicationInfo.name; it does nothing when no launcher application context is available.
     */
    private static void handleDelayToNotifyKilledAppStore() {
        try {
            Context context = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication();
            if (context == null) {
                return;
            }
            Intent intent = new Intent("com.bbk.appstore.action.NOTIFY_STOP_PACKAGE");
            intent.setPackage("com.bbk.appstore");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("appFrom", context.getPackageName());
            intent.putExtra("appName", context.getApplicationInfo().name);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "delay broadcast exception: " + e);
        }
    }

    /**
     * The action is the fixed prefix plus the package name, and the intent is limited to that same
     * package.
     */
    private static void handleDelayToNotifyKilledApps(Message msg) {
        try {
            Context context = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication();
            if (context == null) {
                return;
            }
            String pkgName = (String) msg.obj;
            Intent intent = new Intent("vivo.intent.action.FORCE_STOP_PACKAGE." + pkgName);
            intent.setPackage(pkgName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "delay broadcast exception: " + e);
        }
    }

    /**
     * Linear scan, so applyVivoRecentsRule does quadratic work in the task count.
     */
    private static boolean hasSameApplication(List<Task> tasks, Task task) {
        for (Task t : tasks) {
            if (isBelongToSameApplication(t, task)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The test is asymmetric: only task2 is checked with isMiniProgrammer, so a marked task1 can
     * still match.
     */
    private static boolean isBelongToSameApplication(Task task1, Task task2) {
        return task1.key.getPackageName().equals(task2.key.getPackageName())
                && task1.key.userId == task2.key.userId && !MiniProgrammerUtils.isMiniProgrammer(task2);
    }

    /**
     * Returns true only when a positive pid is found, its process is not in SPECIAL_PROCESS, and
     * WhiteListHelper flags that pid; shouldOnlyRemoveTask skips the force-stop when it returns
     * true.
     */
    private static boolean isBluetoothConnected(Context ctx, ActivityManager am,String pkgName){
        RunningAppProcessesHelper processesHelper = RunningAppProcessesHelper.getInstance();
        int pid = processesHelper.getPidByPkgName(pkgName);
        if(0>=pid){
            ActivityManager.RunningAppProcessInfo rapi = runningAppProcessesKill(am,ctx);
            if(null != rapi){
               pid = rapi.pid;
            }
        }
        if(0<pid){
            String processName = processesHelper.getProcNameByPid(pid);
            if(!SPECIAL_PROCESS.contains(processName)
               && WhiteListHelper.getInstance(ctx,false).isAppWithBlueConnect(String.valueOf(pid))){
                  return true;
            }
        }
        LogUtils.d(TAG, "isBluetoothConnected pid = " + pid);
        return false;
    }

    public static boolean isExport() {
        return "yes".equals(OVERSEAS);
    }

    /**
     * Both freeform mode and the task's freeform windowing mode are needed.
     */
    private static boolean isFreeFormTask(Context context, Task task) {
        return VivoUpdateMonitor.getInstance(context).isFreeFormModeOn() &&
                task.key.windowingMode == WindowManagerWrapper.WINDOWING_MODE_FREEFORM ;
    }

    /**
     * Returns true for every package except YOUTUBE_PKG, which gets false only while the top task
     * belongs to a package in APP_DEPEND_ON_YOUTUBE_LIST.
     */
    private static boolean isKillByDependencies(String pkgName) {
        if (YOUTUBE_PKG.equals(pkgName)) {
            ActivityManager.RunningTaskInfo runningTask = ActivityManagerWrapper.getInstance().getRunningTask();
            ComponentName topActivity;
            if (!(runningTask == null || (topActivity = runningTask.topActivity) == null)) {
                String runningPkg = topActivity.getPackageName();
                if (APP_DEPEND_ON_YOUTUBE_LIST.contains(runningPkg)) {
                    LogUtils.i(TAG, "Running App: " + runningPkg + ",not kill youtube");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null-safe and compares the whole ComponentName, package and class.
     */
    public static boolean isLaunchExitAppAnimSettingsTask(Task task) {
        if (task == null || task.topActivity == null) {
            return false;
        }
        return Objects.equals(LAUNCH_EXIT_APP_ANIM_SETTINGS, task.topActivity);
    }

    /**
     * Compares only the base activity's class name, not the package.
     */
    public static boolean isMiniLauncher(ActivityManager.RunningTaskInfo task) {
        return (task == null || task.baseActivity == null
                || !MINI_LAUNCHER_NAME.equals(task.baseActivity.getClassName())) ? false : true;
    }

    public static boolean isPackageExist(Context ctx, String pkg) {
        boolean isExsit = false;
        if (getPackageInfo(ctx, pkg) != null) {
            isExsit = true;
        }
        return isExsit;
    }

    public static boolean isRtlMode() {
        // getLayoutDirectionFromLocale returns View.LAYOUT_DIRECTION_RTL, which is 1, for
        // right-to-left locales.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    private static boolean isSpecialProtectProcess(String processName){
        return SPECIAL_PROTECT_PROCESS.contains(processName);
    }

    private static boolean isSpeedUpNoticeKillPackage(String pkgName) {
        return SPEEDUP_NOTIFY_KILL_PACKAGE_LIST.contains(pkgName);
    }

    /**
     * Exact, case-sensitive comparison with the product model read at class load.
     */
    public static boolean isSupportDefaultSpeedupList() {
        return TextUtils.equals("PD1832F_EX", sProduct);
    }

    /**
     * The global setting must equal 1; when it is absent the default 0 gives false, and any
     * exception also gives false.
     */
    private static boolean isUpnpConnected(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "upnp_connect_status", 0) == 1;
        } catch (Exception e) {
            LogUtils.e(TAG, "isUpnpConnected exception: " + e);
            return false;
        }
    }

    /**
     * True only when the pid found for PACKAGE_VIVO_AGENT, or the fallback process, has the
     * agent's uid and the caption process name. A missing agent makes getApplicationInfoAsUser
     * throw, and the catch logs it and returns false.
     */
    private static boolean isVivoAgentCaptionRunning(PackageManager pm, Context ctx , ActivityManager am ,int userId) {
        try {
            ApplicationInfo info = pm.getApplicationInfoAsUser(PACKAGE_VIVO_AGENT,
                    PackageManager.GET_ACTIVITIES, userId);
             RunningAppProcessesHelper processesHelper = RunningAppProcessesHelper.getInstance();
             int pid = processesHelper.getPidByPkgName(PACKAGE_VIVO_AGENT);
             if(0>=pid){
                 ActivityManager.RunningAppProcessInfo rapi = runningAppProcessesKill(am,ctx);
                 if(null != rapi){
                    pid = rapi.pid;
                 }
             }
            if (info != null && 0<pid){
                int uid = processesHelper.getUidByPid(pid);
                final String processName = processesHelper.getProcNameByPid(pid);
                if (uid == info.uid
                        && RPOCESS_VIVO_AGENT_CAPTION.equals(processName)) {
                    return true;
                 }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isVivoAgentCaptionRunning", e);
        }
        LogUtils.d(TAG, "agent caption not running.");
        return false;
    }

    public static boolean isVivoDaemonEncrypted() {
        return IS_VIVO_DAEMON_ENCRYPTED;
    }

    public static boolean isVivoOfficeTask(Task task) {
        if (task != null) {
            Task.TaskKey key = task.key;
            if (key != null) {
                return "com.yozo.vivo.office".equals(key.getPackageName());
            }
        }
        return false;
    }

    /**
     * Entry point for dismissing a task; null arguments do nothing. Hybrid, multi and virtual
     * tasks are removed by id with no kill. Otherwise the task ids to remove are collected: for a
     * non-pair task, the other multi tasks of the same app and user; for a vivo multi pair task,
     * every sub task; for any other pair task, its own id. The rest runs on the serial executor
     * through deleteTaskAsync.
     */
    public static void killAppForTask(Context ctx,Task dismissTask,List<Task> allTasks){
        if(null == ctx || null == dismissTask || null == allTasks){
             return;
        }
        // removeVirtualTask runs before the check, so it is called for every non-null dismissed
        // task.
        boolean isVirtualTask = VirtualSystemHelper.getInstance(ctx)
                .removeVirtualTask(dismissTask.key);
        if (dismissTask.ext.isHybridTask() || dismissTask.ext.isMultiTask() || isVirtualTask) {
            removeTask(dismissTask.key.id);
        } else {
            LogUtils.d(TAG, "killAppForTask - AllSystem");
            for (Task t : allTasks) {
                LogUtils.d(TAG, "t: " + t);
            }
            LogUtils.d(TAG, "killAppForTask - AllSystem end.........");
            final List<Integer> allTasksToRemove = new ArrayList<>();
            if (!TaskUtils.isPairTask(dismissTask)) {
                for (Task t : allTasks) {
                    // isSameTask leaves out the dismissed task, so the kill paths in deleteTask
                    // remove only sibling tasks for a non-pair task.
                    if (t.ext.isMultiTask() && !TaskUtils.isSameTask(t, dismissTask)
                            && isBelongToSameApplication(t, dismissTask)) {
                        allTasksToRemove.add(t.key.id);
                    }
                }
            } else {
                if (TaskUtils.isVivoMultiTask(dismissTask)) {
                    for (Task item : dismissTask.key.getTasks()) {
                        allTasksToRemove.add(item.key.id);
                    }
                } else {
                    allTasksToRemove.add(dismissTask.key.id);
                }
            }
            LogUtils.d(TAG, "killAppForTask - tasksToRemove : " + allTasksToRemove);
            deleteTaskAsync(ctx, dismissTask, allTasksToRemove);
        }
    }

    /**
     * A mini-program task removes only itself; any other task removes every task in allTasks that
     * is a mini-program main process, which can be none. Null arguments do nothing.
     */
    public static void killHybridTask(Task task,List<Task> allTasks){
        if(null != task && null != allTasks){
             if(MiniProgrammerUtils.isMiniProgrammer(task)){
                  removeTask(task.key.id);
             } else {
                for (Task t : allTasks) {
                    if(MiniProgrammerUtils.isMiniProgrammerMainPro(t)){
                         removeTask(t.key.id);
                    }
                }
             }
        }
    }

    /**
     * Runs the command through the daemon service's runShell; the result and any failure are only
     * logged, with no retry and nothing returned.
     */
    private static void killProcessUseCmd(final String cmd){
        LogUtils.i(TAG, "killProcessUseCmd cmd = " + cmd);
        String resultOfRun = "";
        VivoDmServiceProxy daemonProxy = VivoDmServiceProxy
                .asInterface(ServiceManager.getService("vivo_daemon.service"));
        if (null != daemonProxy) {
            try {
                 resultOfRun = daemonProxy.runShell(cmd);
                 LogUtils.i(TAG, "run shell sync cmd sucess, result " + resultOfRun);
            } catch (Exception e) {
                resultOfRun = "run shell cmd failed!" + e;
                LogUtils.e(TAG, resultOfRun);
            }
        } else {
            resultOfRun = "Cannot connect to the vivo_daemon.service";
            LogUtils.e(TAG, resultOfRun);
        }
    }

    /**
     * Builds "kill -9 <pid>"; when isVivoDaemonEncrypted is true, a fixed alternative command
     * string followed by the pid is sent instead.
     */
    private static void killProcessWithPid (int pid){
        String killCmd = "kill -9 " + pid;
        LogUtils.d(TAG, "killCmd: " + killCmd);
        if (isVivoDaemonEncrypted()) {
            killCmd = "dfC6JoUJJ13J7zj5U5qgCG4HjSvtm5+/88N7NBJ0kPENYogs9etT7iU2VNyUjK6JYLS3wPBi"
                    + "FWMNzUxhZYJDFWKu2fKMdOMPwlLXoKSSpyntWLjeuAp34TQlEm5r6Xqr9yFgA5FNGfBvdcYAiNbw1qN"
                    + "mYyArAC6oBG7vIZA488KYiooOy9iiErj9O/zR1h5wlsbSa+Ru0+X2FQNCzpMykTC6vBjlXzJHTAOoej"
                    + "pxjPwM1cnuMpCmfipJ014zyo/Jl573rpDqaOk0XnNmrR9l1pyofMbGJtO53TuorxyUedEsLi1KXmqN+"
                    + "1QxWzcRol6BSOMRJJwRNraGOjJkcALXBw==?" + pid;
        }
        killProcessUseCmd(killCmd);
    }

    /**
     * The store package with the meta-data support flag set gets only the store broadcast after
     * 500 ms. Packages in the speed-up list get the per-package broadcast after 500 ms on R11+
     * platforms, which includes the store when its flag is unset.
     */
    private static void notifyKilledAppsIfNeeded(ApplicationInfo mInfo, String pkg) {
        if (TextUtils.equals(pkg, "com.bbk.appstore")){
            if (mInfo != null && mInfo.metaData != null && mInfo.metaData.getBoolean(
                    "android.vivo.support_notify_stop_package", false)) {
                delayToNotifyKilledAppStore(500);
                return;
            }
        }
        if (Utilities.AndroidVersion.isAtLeastR11() && isSpeedUpNoticeKillPackage(pkg)) {
            // send pkgName 2 app
            delayToNotifyKilledApps(pkg,500);
        }
    }

    /**
     * Keyed by package only; getUid tells users apart by checking the user part of the cached uid.
     */
    public static void putUid(String pkg, int uid, boolean isCloneApp) {
        (isCloneApp ? sCloneAppUidCache : sAppUidCache).put(pkg, uid);
    }

    /**
     * Fire-and-forget on the background executor; a failure is logged and not reported to the
     * caller.
     */
    public static void removeTask(final int taskId){
        UiThreadHelper.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityManager.getService().removeTask(taskId);
                } catch (Exception e) {
                    LogUtils.w(TAG, "Failed to remove task=" +taskId, e);
                }
            }
        });
    }

    /**
     * Always removes with the process-kill variant.
     */
    private static void removeTasks(final List<Integer> allTasksToRemove) {
        removeTasksIfKillNeeded(allTasksToRemove,true);
    }


    /**
     * With true, each id goes to ActivityManagerWrapper.removeTask; with false, each id goes to
     * removeTaskIfKillNeededAsync with false. Ids are handled in list order, and an empty list
     * does nothing.
     */
    private static void removeTasksIfKillNeeded(final List<Integer> allTasksToRemove,
                                                boolean killTaskProcess) {
        if (killTaskProcess) {
            for (Iterator<Integer> iterator = allTasksToRemove.iterator(); iterator.hasNext(); ) {
                ActivityManagerWrapper.getInstance().removeTask(iterator.next());
            }
        } else {
            for (Iterator<Integer> iterator = allTasksToRemove.iterator(); iterator.hasNext(); ) {
                ActivityManagerWrapper.getInstance().removeTaskIfKillNeededAsync(iterator.next(),
                        killTaskProcess);
            }
        }
    }

    /**
     * Decides between removing tasks only and force-stopping the package, then always removes
     * allTasksToRemove. Only the REMOVE_TASK_NOT_KILL_LIST branch sets isFocus, so the other
     * remove-only branches still remove with the kill variant. The force-stop is skipped while
     * isBluetoothConnected returns true.
     */
    private static void shouldOnlyRemoveTask(Context ctx,String pkgName,int userId,
            PackageManager pm,ActivityManager am,List<Integer> allTasksToRemove){
        boolean isFocus = false;
        if ("PairTaskPkg".equals(pkgName)) {
            LogUtils.i(TAG, "pair task, just remove task");
        } else if (PACKAGE_VIVO_AGENT.equals(pkgName)
                && isVivoAgentCaptionRunning(pm,ctx,am, userId)) {
            LogUtils.i(TAG, "agent caption running, just remove task");
        } else if ("com.vivo.upnpserver".equals(pkgName) && isUpnpConnected(ctx)) {
            LogUtils.i(TAG, "upnpserver connected, just remove task");
        } else if (REMOVE_TASK_NOT_KILL_LIST.contains(pkgName)) {
            isFocus = true;
            LogUtils.i(TAG, pkgName + ", just remove task");
        } else {
            LogUtils.i(TAG, "forceStopPackage " + pkgName);
            if (!isBluetoothConnected(ctx,am,pkgName)) {
               try{
                   LogUtils.d(TAG, "forceStopPackageAsUser:pkg:" + pkgName);
                   // On VersionUtils.IS_AT_LEAST_U_15 platforms, the mode comes from
                   // ActivityManager.FLAG_KEEP_PENDINGINTENT read by reflection, or 1 when that
                   // field cannot be read, and is passed to forceStopPackageAsUserWithMode.
                   if (VersionUtils.IS_AT_LEAST_U_15) {
                       int keepGoing = -1;
                       try {
                           keepGoing = ActivityManager.class.getField("FLAG_KEEP_PENDINGINTENT").getInt(null);
                       } catch (NoSuchFieldException | IllegalAccessException e) {
                           LogUtils.d(TAG, "reflect FLAG_KEEP_PENDINGINTENT", e);
                           keepGoing = 1;
                       }
                       ReflectUtils.invokeMethod((Object) am, (String) null,
                                   METHOD_FORCE_STOP_PACKAGE_WITH_MODE,
                                   ReflectUtils.args(pkgName, userId, keepGoing));
                   } else {
                       am.forceStopPackageAsUser(pkgName,userId);
                   }
              } catch (Exception e){
                  LogUtils.e(TAG,"forceStopPackage failed.",e);
              }
            }
        }
        LogUtils.d(TAG, "allTasksToRemove: " + allTasksToRemove);
        // Runs after every branch above, with killing turned off only for
        // REMOVE_TASK_NOT_KILL_LIST packages.
        removeTasksIfKillNeeded(allTasksToRemove, !isFocus);
    }

    public static boolean shouldReplaceMonsterModeSwitcher() {
        return sIsSupportMonsterMode;
    }

    /**
     * Returns false instead of throwing when the activity cannot be started.
     */
    public static boolean startVivoOfficeActivity(Context ctx){
        try{
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.yozo.vivo.office",
                                      "com.yozo.office.AppFrameActivity"));
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed when ctx is not an
            // Activity.
            intent.addFlags(0x10000000);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e){
           LogUtils.e(TAG, "startVivoOfficeActivity exception: " + e);
           return false;
        }
    }

    /**
     * The setting holds "package/service"; the part before the first slash is kept, so
     * "com.example.ime/.ImeService" gives "com.example.ime". A null setting keeps the previous
     * value.
     */
    public static void updateDefaultImePkg(Context context) {
        String defaultIme = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultIme != null) {
            mDefaultImePkgName = defaultIme.split("/")[0];
            LogUtils.i(TAG, "mDefaultImePkgName changed pkg name is : " + mDefaultImePkgName);
        }
    }

    /**
     * Only a live wallpaper has WallpaperInfo; with a static wallpaper the earlier package and
     * process names are left in place.
     */
    public static void updateWallpaperPkg(Context context) {
        ServiceInfo serviceInfo;
        WallpaperManager mWallpaperManager = (WallpaperManager) context
                .getSystemService(Context.WALLPAPER_SERVICE);
        WallpaperInfo wallpaperInfo = mWallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null && (serviceInfo = wallpaperInfo.getServiceInfo()) != null) {
            mWallpaperPkgName = serviceInfo.packageName;
            mWallpaperProName = serviceInfo.processName;
            LogUtils.i(TAG, "wall paper pkg name is : " + mWallpaperPkgName
                    + " ; process name is : " + mWallpaperProName);
        }
    }

    static {
        // Capacities count entries, because the default LruCache sizeOf is 1 per entry.
        sAppUidCache = new LruCache(20);
        sCloneAppUidCache = new LruCache(10);
    }
}
