/*
 * Static predicates and accessors for recents tasks, covering Task objects, running and recent
 * TaskInfo records, and remote animation targets. Most checks tolerate null and return false or
 * null when the task or its key is missing. The checks compare package names, component class
 * names, ids or intent flags against fixed values or against lists in RecentsConstants. Some
 * results depend on switches in VersionUtils, so the same task can give different answers on
 * different devices. Hybrid tasks are special-cased when reading the user id and package name.
 */
package com.vivo.recents.recents.utils;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.vivo.recents.compat.UserManagerCompat;
import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.RecentsConstants;
import com.vivo.recents.recents.model.RecentTasksList;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.views.TaskView;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class TaskUtils {
    private static final String TAG = "Recents.TaskUtils";
    private static final String COM_YOZO_VIVO_OFFICE = "com.yozo.vivo.office";

    /**
     * Matches the whole string: word characters, plus signs or dots ending in "flip", then an
     * optional single digit and an optional colon with a signed integer. "com.app.flip2:-1"
     * matches, but "com.app.flip.only" does not.
     */
    private static final Pattern PATTERN_FLIP_TASK =
            Pattern.compile("[\\w+\\.]+flip\\d?(:[-+]?\\d+)?$");

    /**
     * Same shape, but the name ends in "flip", any one character, then "only", because the dot
     * there is unescaped. So both "appflip.only" and "appflip_only" match.
     */
    private static final Pattern PATTERN_FLIP_ONLY_TASK =
            Pattern.compile("[\\w+\\.]+flip.only\\d?(:[-+]?\\d+)?$");

    /**
     * True for the process's own user id, or for the identifier of any profile returned by
     * UserManagerCompat. The profiles are scanned from last to first, which does not change the
     * result.
     */
    public static boolean checkCurrentOrManagedUserId(int callingUserId, Context context) {
        if (callingUserId == UserHandle.myUserId()) {
            return true;
        }
        UserManagerCompat userManager =
                UserManagerCompat.getInstance(context);
        List<UserHandle> profiles = userManager.getUserProfiles();
        for (int i = profiles.size() - 1; i >= 0; --i) {
            if (callingUserId == profiles.get(i).getIdentifier()) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(
            ActivityManager.RunningTaskInfo[] runningTaskInfos, int taskId) {

        // A null or empty array means the id is not present.
        if (runningTaskInfos == null || runningTaskInfos.length == 0) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            if (runningTaskInfo.taskId == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new Task from the source's constructor fields, then copies grouped info, ext state
     * (via ext.copy), split bounds and the last snapshot. The split bounds and snapshot are
     * assigned by reference, so both tasks share those objects.
     */
    public static Task copy(Task t) {
        Task task =
                new Task(
                        t.key, t.colorPrimary, t.colorBackground, t.isDockable, t.isLocked,
                        t.taskDescription, t.topActivity, t.launchCookies);
        task.setGroupedRecentTaskInfo(t.getGroupedRecentTaskInfo());
        task.ext.copy(t.ext);
        task.stagedSplitBounds = t.stagedSplitBounds;
        task.lastSnapshotData = t.lastSnapshotData;
        return task;
    }

    public static boolean isBelongToTask(Task task, Task killTask) {
        if (killTask != null && killTask.key != null) {
            return isBelongToTask(task, killTask.key.id);
        }
        return false;
    }

    /**
     * An id of -1 never matches. A direct key match comes first. Otherwise, when
     * VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T is set, the id may match either half of a
     * split-screen task.
     */
    public static boolean isBelongToTask(Task task, int taskId) {
        if (task != null && task.key != null && taskId != -1) {
            if (task.key.id == taskId) {
                return true;
            }
            // 分屏模式下匹配主分屏、副分屏任意一个
            if (VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T
                    && SplitScreenUtils.isSplitScreenTask(task, taskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hybrid tasks always give 6, whatever their key holds. -1 means there is no task or no key.
     */
    public static int getUserId(Task task) {
        if (task != null) {
            if (task.ext.isHybridTask()) {
                return 6;
            }
            if (task.key != null) {
                return task.key.userId;
            }
        }
        return -1;
    }

    /**
     * For hybrid tasks, the app id from MiniProgrammerUtils is returned instead of a package name.
     * If that id is empty it is logged but still returned as is.
     */
    public static String getPackageName(Task task) {
        if (task != null) {
            if (task.ext.isHybridTask()) {
                final String appID = MiniProgrammerUtils.getAppID(task);
                if (TextUtils.isEmpty(appID)) {
                    LogUtils.e(TAG, "hybrid get appId failed, appId is null");
                }
                return appID;
            }
            if (task.key != null) {
                return task.key.getPackageName();
            }
        }
        return null;
    }

    /**
     * Prefers the base intent's explicit package, then the package of its component, and returns
     * null if neither is set.
     */
    public static String getPackageName(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (runningTaskInfo != null && runningTaskInfo.baseIntent != null) {
            if (runningTaskInfo.baseIntent.getPackage() != null) {
                return runningTaskInfo.baseIntent.getPackage();
            }
            if (runningTaskInfo.baseIntent.getComponent() != null) {
                return runningTaskInfo.baseIntent.getComponent().getPackageName();
            }
        }
        return null;
    }

    public static boolean isSameTask(Task currentTask, Task newTask) {
        if (currentTask == null || currentTask.key == null) {
            return false;
        }
        if (newTask == null || newTask.key == null) {
            return false;
        }
        // The ids are autoboxed, and Objects.equals compares their values.
        return Objects.equals(currentTask.key.id, newTask.key.id);
    }

    public static boolean isTaskNotNull(Task task) {
        return task != null && task.key != null;
    }

    /**
     * A substring test, unlike the exact match in isPairTask, so any package name containing
     * PairTaskPkg counts.
     */
    public static boolean isPairTaskAndTaskId(Task task) {
        return task != null && task.key != null && task.key.getPackageName().contains("PairTaskPkg");
    }

    /**
     * True when some target has both the given mode and the given task id. A null array gives
     * false.
     */
    public static boolean taskIsATargetWithMode(
            RemoteAnimationTargetCompat[] targets, int taskId, int mode) {
        if (targets != null) {
            for (RemoteAnimationTargetCompat targetCompat : targets) {
                if (targetCompat.mode == mode && targetCompat.taskId == taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Blur tasks prefer the blurred thumbnail and fall back to the plain one when it is null. All
     * other tasks use the plain thumbnail, which may itself be null.
     */
    public static Bitmap getTaskThumbnailBitmap(Task task, ThumbnailData thumbnailData) {
        if (task == null || thumbnailData == null) {
            return null;
        }
        Bitmap bitmap = thumbnailData.thumbnail;
        if (task.ext.isBlurTask()) {
            // 获取模糊截图
            if (thumbnailData.blurredThumbnail != null) {
                bitmap = thumbnailData.blurredThumbnail;
            } else {
                bitmap = thumbnailData.thumbnail;
            }
        }
        return bitmap;
    }

    public static boolean isExcludeFromRecents(Task task) {
        // Masks the base intent's flags, so the result is true whenever
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS is set, whatever other flags are present.
        return task != null
                && task.key != null
                && task.key.baseIntent != null
                && (task.key.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
    }

    public static boolean isGlobalWidgets(ActivityManager.RunningTaskInfo task) {
        return task != null && RecentsConstants.GLOBAL_WIDGETS.equals(task.topActivity);
    }

    public static boolean isAtomicTask(Task task) {
        return task != null
                && task.key != null
                && TextUtils.equals(task.key.getPackageName(), "AtomicTaskPkg");
    }

    public static boolean isPairTask(Task task) {
        return task != null
                && task.key != null
                && TextUtils.equals(task.key.getPackageName(), "PairTaskPkg");
    }

    /**
     * Matches the key's source component class against RecentsConstants.RECENTS_BLACK_LIST, which
     * is a separate list from TASK_BLACK_LIST.
     */
    public static boolean inRecentsBlackList(Task.TaskKey key) {
        return key != null
                && key.sourceComponent != null
                && RecentsConstants.RECENTS_BLACK_LIST.contains(key.sourceComponent.getClassName());
    }

    public static boolean isVirtualSystemTask(Task task) {
        return task != null
                && task.key != null
                && task.key.getComponent() != null
                && TextUtils.equals("com.vivo.privacylauncher.VirtualSystemLauncher",
                task.key.getComponent().getClassName());
    }

    /**
     * Checks the base activity, not the top one. MINI_LAUNCHER_NAME is declared further down, but
     * it is a compile-time constant, so it is already set here.
     */
    public static boolean isMiniLauncher(ActivityManager.RunningTaskInfo task) {
        return task != null
                && task.baseActivity != null
                && MINI_LAUNCHER_NAME.equals(task.baseActivity.getClassName());
    }

    private static final ComponentName LAUNCH_EXIT_APP_ANIM_SETTINGS =
            new ComponentName("com.bbk.launcher2",
                    "com.bbk.launcher2.settings.animation.LaunchExitappAnimSettings");
    /**
     * Compares the whole top-activity component, both package and class, with
     * LAUNCH_EXIT_APP_ANIM_SETTINGS.
     */
    public static boolean isLaunchExitAppAnimSettingsTask(Task task) {
        return task != null && task.topActivity != null
                && java.util.Objects.equals(LAUNCH_EXIT_APP_ANIM_SETTINGS, task.topActivity);
    }

    private static final String MINI_LAUNCHER_NAME =
            "com.vivo.smartmultiwindow.minilauncher2.Launcher";

    public static boolean isSmartWindow(Task.TaskKey key) {
        return key != null
                && TextUtils.equals(key.getPackageName(), "com.vivo.smartmultiwindow");
    }

    public static boolean isSmartWindow(String packageName) {
        return TextUtils.equals(packageName, "com.vivo.smartmultiwindow");
    }

    public static boolean isPairTask(String packageName) {
        return TextUtils.equals(packageName, "PairTaskPkg");
    }

    /**
     * True when the top activity's class is in RecentsConstants.ACTIVITY_NORMAL_GESTURE_LIST.
     */
    public static boolean useNormalGesture(ActivityManager.RunningTaskInfo task) {
        return task != null
                && task.topActivity != null
                && isNormalGestureList(task.topActivity.getClassName());
    }

    private static boolean isNormalGestureList(String name) {
        return RecentsConstants.ACTIVITY_NORMAL_GESTURE_LIST.contains(name);
    }

    /**
     * In left-to-right layouts a lower position counts as right of the target, and RTL reverses
     * the comparison. For example, LTR pos 2 with target 5 is right, while RTL pos 2 with target 5
     * is left. Equal positions are neither right nor left.
     */
    public static boolean isRightTasks(boolean isRtl, int pos, int targetPos) {
        return isRtl ? (pos > targetPos) : (pos < targetPos);
    }

    public static boolean isLeftTasks(boolean isRtl, int pos, int targetPos) {
        return isRtl ? (pos < targetPos) : (pos > targetPos);
    }

    /**
     * Requires the same package and user id, and the new task must not be a mini program. Neither
     * task nor either key may be null.
     */
    public static boolean isBelongToSameApplication(Task task, Task newTask) {
        return task.key.getPackageName().equals(newTask.key.getPackageName())
                && task.key.userId == newTask.key.userId
                && !MiniProgrammerUtils.isMiniProgrammer(newTask);
    }

    public static boolean isInDelayToSendCloseDialogList(String topActivity) {
        return RecentsConstants.ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.contains(topActivity);
    }

    public static boolean isFlipTask(Task task) {
        if (task != null && task.ext != null) {
            return task.ext.isFlipTask();
        }
        return false;
    }

    public static boolean isVivoOfficeTask(Task task) {
        return task != null
                && task.key != null
                && COM_YOZO_VIVO_OFFICE.equals(task.key.getPackageName());
    }

    /**
     * Returns the text after the first colon: "pkg:flip" gives "flip", and "a:b:c" gives "b:c".
     * Null or empty input, no colon, or a colon as the last character gives "".
     */
    public static String parseTaskAffinity(String affinity) {
        if (TextUtils.isEmpty(affinity)) {
            return "";
        }
        int pos = affinity.indexOf(":");
        if (pos != -1 && pos < affinity.length() - 1) {
            return affinity.substring(pos + 1);
        }
        return "";
    }

    /**
     * Applies the full-match flip pattern to ext.taskAffinity, which must be non-null here.
     */
    public static boolean parseFlipTask(Task task) {
        if (task != null && task.key != null) {
            boolean result = PATTERN_FLIP_TASK.matcher(task.ext.taskAffinity).matches();
            return result;
        }
        return false;
    }

    public static boolean parseFlipOnlyTask(Task task) {
        if (task != null && task.key != null) {
            boolean result = PATTERN_FLIP_ONLY_TASK.matcher(task.ext.taskAffinity).matches();
            return result;
        }
        return false;
    }

    /**
     * Only on VersionUtils.DEVICE_XFLIP devices: a multi-display task counts when it is on display
     * 1 or is a flip task. The task itself must not be null.
     */
    public static boolean isFlipOutTask(Task task) {
        if (!VersionUtils.DEVICE_XFLIP) {
            return false;
        }
        if (task.key == null) {
            return false;
        }
        return task.ext.isMultiDisplayTask() && (task.key.displayId == 1
                || task.ext.isFlipTask());
    }

    /**
     * A thumbnail counts when its longer side is under 1000 px. For example, 900x600 qualifies and
     * 1080x2400 does not.
     */
    public static boolean isFlipOutThumbnail(ThumbnailData data) {
        if (!VersionUtils.DEVICE_XFLIP) {
            return false;
        }
        if (data != null && data.thumbnail != null
                && Math.max(data.thumbnail.getWidth(), data.thumbnail.getHeight()) < 1000) {
            return true;
        }
        return false;
    }

    /**
     * Checked in order: freeform by the key's windowing mode or by the view, then the task's
     * flip-out state, then the view's own flip-out flag. The first hit returns true.
     */
    public static boolean isTranslucentBackgroundTask(TaskView taskView) {
        if (taskView == null) {
            return false;
        }

        Task task = taskView.getTask();

        if (task == null || task.key == null) {
            return false;
        }

        if (task.key.windowingMode == WindowManagerWrapper.WINDOWING_MODE_FREEFORM || taskView.isFreeformTask()) {
            return true;
        }

        if (isFlipOutTask(task)) {
            return true;
        }

        if (taskView.isFlipOutTask()) {
            return true;
        }

        return false;
    }

    /**
     * True only for user id 999.
     */
    public static boolean isCloneApp(int userId) {
        return userId == 999;
    }

    /**
     * Shared by the overloads below. The TaskInfo variants pass the top activity's class name.
     */
    public static boolean isInBlacklist(String className) {
        return RecentsConstants.TASK_BLACK_LIST.contains(className);
    }

    public static boolean isInBlacklist(ActivityManager.RecentTaskInfo info) {
        return info != null
                && info.topActivity != null
                && isInBlacklist(info.topActivity.getClassName());
    }

    /**
     * A key is matched by its source component's class, not by its top activity.
     */
    public static boolean inBlackList(Task.TaskKey key) {
        return key != null
                && key.sourceComponent != null
                && isInBlacklist(key.sourceComponent.getClassName());
    }

    public static boolean isInBlacklist(ActivityManager.RunningTaskInfo info) {
        return info != null
                && info.topActivity != null
                && isInBlacklist(info.topActivity.getClassName());
    }

    /**
     * Tries the base intent's package, then the base activity's package, then the top activity's
     * package. Any one of them being PairTaskPkg is enough.
     */
    @RequiresApi(api = 29)
    public static boolean isPairTask(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }

        if (taskInfo.baseIntent != null
                && TextUtils.equals(taskInfo.baseIntent.getPackage(), "PairTaskPkg")) {
            return true;
        }

        if (taskInfo.baseActivity != null
                && TextUtils.equals(taskInfo.baseActivity.getPackageName(), "PairTaskPkg")) {
            return true;
        }

        return taskInfo.topActivity != null
                && TextUtils.equals(taskInfo.topActivity.getPackageName(), "PairTaskPkg");
    }

    private static final ComponentName VIVO_OFFICE_COMPONENT =
            new ComponentName("com.yozo.vivo.office",
                    "com.yozo.office.AppFrameActivity");

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity. Any exception, such as
     * ActivityNotFoundException when the component is absent, is logged and reported as false.
     */
    public static boolean startVivoOfficeActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(VIVO_OFFICE_COMPONENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception exception) {
            LogUtils.e(TAG, "startVivoOfficeActivity exception: " + exception);
        }
        return false;
    }

    /**
     * Requires both a grouped info of type TYPE_VIVO_MULTITASK and non-null multi-task ids on the
     * key.
     */
    public static boolean isVivoMultiTask(Task task) {
        if (task != null
                && task.key != null
                && (task.getGroupedRecentTaskInfo() != null
                && task.getGroupedRecentTaskInfo().getType() == RecentTasksList.TYPE_VIVO_MULTITASK)
                && task.key.getMultiTaskIds() != null) {
            return true;
        }
        return false;
    }

    private TaskUtils() {
    }
}
