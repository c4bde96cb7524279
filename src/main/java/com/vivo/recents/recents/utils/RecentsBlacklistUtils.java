/*
 * Keeps two fixed sets of names and answers membership queries against them. The isInBlacklist
 * overloads pull a class name out of a recent task, a running task or a task key and test it
 * against the blacklist set. A null input or a missing component gives false. The second set is
 * queried only through isInDelayToSendCloseDialogList.
 */
package com.vivo.recents.recents.utils;

import android.app.ActivityManager;

import com.vivo.recents.shared.model.Task;

import java.util.HashSet;

public class RecentsBlacklistUtils {
    /**
     * Matching is exact string equality with the full name passed in. Entries are never used as
     * prefixes, so a package-name entry matches only a string equal to it.
     */
    private static final HashSet<String> ACTIVITY_BLACKLIST = new HashSet<String>() {
        {
            add("com.mediatek.mtklogger");
            add("com.android.systemui.tv.pip.PipOnboardingActivity");
            add("com.android.systemui.tv.pip.PipMenuActivity");
            add("com.vivo.settings.secret.PasswordActivity");
            add("com.vivo.settings.secret.PasswordActivityUD");
            add("com.vivo.settings.secret.PasswordActivityMultiWindow");
            add("com.vivo.settings.secret.PasswordActivityMultiWindowUD");
            add("com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
            add("com.vivo.unionsdk.ui.UnionActivity");
            add("com.google.android.gms.app.settings.GoogleSettingsActivity");
            add("com.vivo.scrawl.pair");
            add("com.vivo.hiboard.ui.TransparentDialogActivity");
            add("com.android.packageinstaller");
            add("com.android.internal.app.ChooserActivity");
            add("com.vivo.smartmultiwindow.minilauncher2.Launcher");
            add("com.android.camera.packet.CameraPacketActivity");
            add("com.vivo.systemui.statusbar.notification.permission.activity.NotificationPermissionDialogActivity");
            add("com.android.internal.app.DoubleAppResolverActivity");
            add("com.vivo.fingerprint.activity.enroll.FingerprintEnrollActivity");
            add("com.android.bluetooth.opp.BluetoothOppTransferHistory");
            add("com.vivo.familycare.local.view.AppTimeControlActivity");
            add("com.vivo.smartkeyboard.setting.activity.CombinationKeyActivity");
        }
    };
    private static final HashSet<String> ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG = new HashSet<String>() {
        {
            add("com.android.internal.app.ChooserActivity");
            add("com.vivo.app.SharedScopeSortActivity");
            add("com.vivo.faceunlock.activity.home.HomeActivity");
            add("com.vivo.fingerprint.activity.home.HomeActivity");
        }
    };
    private static final String TAG = "RecentsBlacklistUtils";

    /**
     * Framework task infos are judged by their top activity's class name.
     */
    public static boolean isInBlacklist(ActivityManager.RecentTaskInfo taskInfo) {
        return (taskInfo == null || taskInfo.topActivity == null) ? false : isInBlacklist(taskInfo.topActivity.getClassName());
    }

    public static boolean isInBlacklist(ActivityManager.RunningTaskInfo taskInfo) {
        return (taskInfo == null || taskInfo.topActivity == null) ? false : isInBlacklist(taskInfo.topActivity.getClassName());
    }

    /**
     * For a task key the source component's class name is checked instead of a top activity.
     */
    public static boolean isInBlacklist(Task.TaskKey taskKey) {
        return (taskKey == null || taskKey.sourceComponent == null) ? false : isInBlacklist(taskKey.sourceComponent.getClassName());
    }

    /**
     * HashSet.contains(null) is false, so a null name counts as not listed.
     */
    public static boolean isInBlacklist(String activityName) {
        return ACTIVITY_BLACKLIST.contains(activityName);
    }

    /**
     * Uses the same exact-match rule on a separate set. A name can be in both sets, as
     * ChooserActivity is.
     */
    public static boolean isInDelayToSendCloseDialogList(String activityName) {
        return ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.contains(activityName);
    }
}
