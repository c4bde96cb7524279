/*
 * Static name tables and one decision routine for recents behaviour, all built once in static
 * initializers when the class loads. The top-level sets hold package names and fully qualified
 * activity class names, and one ComponentName, that other code looks up.
 * SmallWindowBlackList.supportSmartWindow decides whether a Task may open in a small window. It
 * checks the task against its own lists in a fixed order, may query the package manager for the
 * top activity's resize mode, and finally asks the launcher callback. Packages and FlipTaskExtras
 * only hold string keys, and two of the Packages names seed the small-window app list.
 */
package com.vivo.recents.recents;

import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RecentsConstants {

    public static final String RECENTS_LOG_PREFIX = "Recents.";
    /**
     * Public and mutable, filled only by the static block below; RECENTS_BLACK_LIST copies its
     * contents at that point, so later additions here are not seen there.
     */
    public static final Set<String> TASK_BLACK_LIST = new HashSet<>();

    public static final String PACKAGE_SMART_MULTIWINDOW = "com.vivo.smartmultiwindow";

    public static final int SPEED_UP_APP_TYPE_HYBRID = 6;

    /**
     * 最近任务不记录的黑名单
     */
    public static final Set<String> RECENTS_BLACK_LIST;
    /**
     * Contents depend on the Android version check in the static block, so membership differs
     * between devices.
     */
    public static final HashSet<String> ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG;
    public static final ArrayList<String> ACTIVITY_NORMAL_GESTURE_LIST;
    public static final ComponentName GLOBAL_WIDGETS;

    private static final String TAG = "RecentsConstants";

    /**
     * 黑名单
     */
    static {
        // Entries mix bare package names such as "com.mediatek.mtklogger" with fully qualified
        // activity class names, so a lookup matches only when the caller passes the same kind of
        // string.
        TASK_BLACK_LIST.add("com.mediatek.mtklogger");
        TASK_BLACK_LIST.add("com.android.systemui.tv.pip.PipOnboardingActivity");
        TASK_BLACK_LIST.add("com.android.systemui.tv.pip.PipMenuActivity");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivity");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivityUD");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivityMultiWindow");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivityMultiWindowUD");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.ConfirmSecretPinNoTitle");
        TASK_BLACK_LIST.add("com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        TASK_BLACK_LIST.add("com.vivo.unionsdk.ui.UnionActivity");
        TASK_BLACK_LIST.add("com.google.android.gms.app.settings.GoogleSettingsActivity");
        TASK_BLACK_LIST.add("com.vivo.scrawl.pair");
        TASK_BLACK_LIST.add("com.vivo.hiboard.ui.TransparentDialogActivity");
        TASK_BLACK_LIST.add("com.android.packageinstaller");
        TASK_BLACK_LIST.add("com.android.internal.app.ChooserActivity");
        TASK_BLACK_LIST.add("com.vivo.smartmultiwindow.minilauncher2.Launcher");
        TASK_BLACK_LIST.add("com.android.camera.packet.CameraPacketActivity");
        TASK_BLACK_LIST.add("com.vivo.systemui.statusbar.notification.permission.activity.NotificationPermissionDialogActivity");
        TASK_BLACK_LIST.add("com.android.internal.app.DoubleAppResolverActivity");
        TASK_BLACK_LIST.add("com.vivo.fingerprint.activity.enroll.FingerprintEnrollActivity");
        TASK_BLACK_LIST.add("com.android.bluetooth.opp.BluetoothOppTransferHistory");
        TASK_BLACK_LIST.add("com.vivo.familycare.local.view.AppTimeControlActivity");
        TASK_BLACK_LIST.add("com.bbk.widget.common.FullScreenActivity");
        TASK_BLACK_LIST.add("com.vivo.simplelauncher.SimpleMainLauncher");
        TASK_BLACK_LIST.add("com.vivo.devicepower.activity.DevicePowerDetailDialog");
        //在最近任务中不记录的activity
        RECENTS_BLACK_LIST = new HashSet<>();
        // Starts as a copy of TASK_BLACK_LIST; FullScreenActivity is added again below, and the
        // HashSet ignores the duplicate.
        RECENTS_BLACK_LIST.addAll(TASK_BLACK_LIST);

        RECENTS_BLACK_LIST.add("com.bbk.widget.common.VivoComponentActivity");
        RECENTS_BLACK_LIST.add("com.bbk.widget.common.FullScreenActivity");

        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG = new HashSet<>();
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.internal.app.ChooserActivity");
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.SharedScopeSortActivity");
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.faceunlock.activity.home.HomeActivity");
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.fingerprint.activity.home.HomeActivity");

        // Exactly one group of six share/sort names is added: the intentresolver group when this
        // check passes, otherwise the com.vivo.app group. Because
        // com.vivo.app.SharedScopeSortActivity is added above in every case, newer versions
        // contain both forms of that name.
        if (Utilities.AndroidVersion.isAtLeastU14()) {
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.intentresolver.app.VgShareSelectFoldableActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.intentresolver.app.VgShareSelectActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.intentresolver.app.VgShareSelectPadActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.intentresolver.app.SharedScopeSortActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.intentresolver.app.SharedScopeSortPadActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.intentresolver.app.SharedScopeSortFoldableActivity");
        } else {
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.VgShareSelectFoldableActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.VgShareSelectActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.VgShareSelectPadActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.SharedScopeSortActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.SharedScopeSortPadActivity");
            ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.SharedScopeSortFoldableActivity");
        }

        // A list rather than a set, so lookups scan it in order; it currently has one entry.
        ACTIVITY_NORMAL_GESTURE_LIST = new ArrayList<>();
        ACTIVITY_NORMAL_GESTURE_LIST.add("com.vivo.globalsearch.SearchActivity");

        GLOBAL_WIDGETS = new ComponentName("com.bbk.launcher2", "com.bbk.launcher2.ui.allapps.GlobalWidgets");
    }

    public static class SmallWindowBlackList {
        /**
         * The constructor arguments are only initial capacities; the sets grow if more names are
         * added.
         */
        private static final Set<String> APP_LIST = new HashSet<>(1);
        private static final Set<String> RESIZE_LIST = new HashSet<>(2);
        /**
         * Maps a package name to one "package/class" string; supportSmartWindow matches it by
         * substring, not equality.
         */
        private static final HashMap<String, String> BLACK_PAGE_LIST = new HashMap<>();
        /**
         * For a listed package, only the exact mapped top activity string is allowed into a small
         * window.
         */
        private static final HashMap<String, String> WHITE_PAGE_LIST = new HashMap<>();

        static {
            //apps without small window support
            APP_LIST.add(Packages.VTOUCH);
            APP_LIST.add(Packages.CAMERA);

            //apps decided by the top activity's resize mode
            RESIZE_LIST.add("com.android.settings");
            RESIZE_LIST.add("com.vivo.gallery");

            //theme 白名单
            WHITE_PAGE_LIST.put("com.bbk.theme",
                    "com.bbk.theme/com.bbk.theme.entrance.SettingEntranceActivity");
            WHITE_PAGE_LIST.put("com.bbk.lite.theme",
                    "com.bbk.lite.theme/com.bbk.theme.entrance.SettingEntranceActivity");
            BLACK_PAGE_LIST.put("com.vivo.familycare.local",
                    "com.vivo.familycare.local/com.vivo.familycare.local.view.DelayUseActivity");

            BLACK_PAGE_LIST.put("com.vivo.systemuiplugin", "com.bbk.theme/com.bbk.theme.themeEditer.view.ThemeEditerActivity");
        }

        /**
         * Checks only APP_LIST; the resize and page lists play no part here.
         */
        public static boolean contains(String target) {
            return APP_LIST.contains(target);
        }

        /**
         * Whether the activity's resize mode allows resizing.
         *
         * @param cn activity component
         */
        private static boolean isResizeableActivity(ComponentName cn) {
            // Starts false, so a null ActivityInfo or any exception from the lookup counts as not
            // resizeable.
            boolean isResizeable = false;
            try {
                // Queries the activity with flags 0 for the calling user.
                ActivityInfo aInfo = AppGlobals.getPackageManager().getActivityInfo(cn, 0L,
                        UserHandle.getCallingUserId());
                if (aInfo != null) {
                    // Resize modes 1, 2, 4, 5, 6 and 7 count as resizeable; any other value, such
                    // as 0 or 3, does not.
                    switch (aInfo.resizeMode) {
                        case 2:
                        case 4:
                        case 6:
                        case 5:
                        case 7:
                        case 1: {
                            isResizeable = true;
                            break;
                        }
                        default: {
                            isResizeable = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // The failure is only logged and the method still returns false.
                LogUtils.e(TAG, "Error calling isResizeableActivity : " + e);
            }

            return isResizeable;
        }

        /**
         * @param task 最新的任务状态
         */
        public static boolean supportSmartWindow(Task task) {
            //没有任务认为不支持
            if (task == null || task.key == null) {
                LogUtils.e(TAG, "task is null,return");
                return false;
            }
            // The key's package and the top component's package may differ, so both are tested
            // against APP_LIST below.
            String packageName = task.key.getPackageName();
            String realActivity = task.getTopActivityName();
            LogUtils.d(TAG, "supportSmartWindow() called with: packageName = " +
                    "[" + packageName + "], topActivityName = [" + realActivity + "]");
            String basePackageName = task.getTopComponent() != null ? task.getTopComponent().getPackageName() : null;

            // A match on either package rejects the task before any other list is consulted.
            if ((packageName != null && APP_LIST.contains(packageName))
                    || (basePackageName != null && APP_LIST.contains(basePackageName))) {
                LogUtils.i(TAG, packageName + "is not supportsTask vivo free");
                return false;
            }

            // For RESIZE_LIST packages the resize mode alone decides; the page lists and the
            // launcher callback are never reached.
            if (packageName != null && task.topActivity != null && RESIZE_LIST.contains(packageName)) {
                return isResizeableActivity(task.topActivity);
            }

            // String.contains passes whenever realActivity occurs anywhere in the stored string.
            // For example, a top activity of "com.vivo.familycare.local.view.DelayUseActivity"
            // lies inside the DelayUseActivity entry and is rejected.
            if (packageName != null && BLACK_PAGE_LIST.containsKey(packageName) && realActivity != null
                    && BLACK_PAGE_LIST.get(packageName).contains(realActivity)) {
                return false;
            }

            // Last gate: the launcher callback must approve the package, otherwise the result is
            // false. A null package name also ends here with false.
            if (packageName != null && LauncherCallbackWrapper.LAUNCHER_CALLBACK.supportSmartWindow(packageName)) {
                if (WHITE_PAGE_LIST.containsKey(packageName)) {
                    //白名单页面
                    return TextUtils.equals(WHITE_PAGE_LIST.get(packageName), realActivity);
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * SMART_MULTIWINDOW holds the same value as the outer PACKAGE_SMART_MULTIWINDOW.
     */
    public static final class Packages {
        public static final String CAMERA = "com.android.camera";
        public static final String VTOUCH = "com.vivo.vtouch";
        public static final String COM_YOZO_VIVO_OFFICE = "com.yozo.vivo.office";
        public static final String SMART_MULTIWINDOW = "com.vivo.smartmultiwindow";
    }

    public static class FlipTaskExtras {
        public static final String EXTRA_TOP_ACTIVITY = "top_activity";
        public static final String EXTRA_BASE_INTENT = "base_intent";
    }
}
