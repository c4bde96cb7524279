/*
 * Builds an explicit service intent that asks a background-app cleaning service to clear
 * background apps and show the result, while reserving the packages and user ids of the given
 * task. The reserved lists are filled according to the task's kind before the service is started.
 */
package com.vivo.recents.speedup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;

public class SpeedUpServiceProxy {
    private static final String TAG = "SpeedUpProxy";

    private SpeedUpServiceProxy() {
    }

    /**
     * A null task or a task with a null key skips every list, so the intent goes out with neither
     * reserve extra and with ONLY_RESERVE_APP_FROM_INTENT left true.
     */
    public static void start(Context context, Task task) {
        Intent intent = new Intent();
        intent.setAction("com.android.KILL_BG_APPS_SERVICE");
        intent.setPackage("com.vivo.upslide");
        intent.putExtra("PKGNAME", context.getPackageName());
        intent.putExtra("INCLUDEWHIITE", false);
        intent.putExtra("RESERVE_FOREGOUND_APP", false);
        intent.putExtra("SHOW_SPEEDUP_RESULT", true);
        intent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", true);
        ArrayList<String> reservedPkgList = new ArrayList();
        ArrayList<Integer> reservedAppID = new ArrayList();
        if (!(task == null || task.key == null)) {
            // When the hybrid app id is non-empty, only that id is reserved, paired with the user
            // id added after this branch, giving one entry in each list.
            if (task.ext.isHybridTask()) {
                String pkg = MiniProgrammerUtils.getAppID(task);
                LogUtils.d(TAG, "appId: " + pkg);
                if (!TextUtils.isEmpty(pkg)) {
                    reservedPkgList.add(pkg);
                } else {
                    // Fallback for an empty app id: the flag is cleared, and the key package and
                    // the top-activity package are reserved with two user ids (this one plus the
                    // one after the branch), so both lists hold 2 entries.
                    intent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", false);
                    reservedPkgList.add(task.key.getPackageName());
                    reservedAppID.add(Integer.valueOf(task.key.userId));
                    reservedPkgList.add(task.getTopActivityPackageName());
                }
                reservedAppID.add(Integer.valueOf(task.key.userId));
            } else if (TaskUtils.isVivoMultiTask(task)) {
                reservedPkgList.add(task.key.getPackageName());
                reservedAppID.add(Integer.valueOf(task.key.userId));
                for (Task t : task.key.getTasks()) {
                    reservedPkgList.add(t.key.getPackageName());
                    reservedAppID.add(Integer.valueOf(t.key.userId));
                }
            } else if (TaskUtils.isPairTask(task)) {
                // Each pair member adds its task package and its top-activity package with two
                // copies of its user id, so two members give four entries in each list.
                for (Task t2 : task.key.pairTasks) {
                    reservedPkgList.add(t2.key.getPackageName());
                    reservedAppID.add(Integer.valueOf(t2.key.userId));
                    reservedPkgList.add(t2.getTopActivityPackageName());
                    reservedAppID.add(Integer.valueOf(t2.key.userId));
                }
            } else {
                reservedPkgList.add(task.key.getPackageName());
                reservedAppID.add(Integer.valueOf(task.key.userId));
                reservedPkgList.add(task.getTopActivityPackageName());
                reservedAppID.add(Integer.valueOf(task.key.userId));
            }
        }
        String str = TAG;
        StringBuilder append = new StringBuilder().append(" launchSpeedUpService reservedAppID: == ");
        String str2 = reservedAppID != null ? reservedAppID.toString() : "NULL";
        LogUtils.d(str, append.append(str2).toString());
        // User ids are sent only when both lists are non-empty and of equal length, keeping them
        // index-aligned with reserve_pkgs.
        if (!(reservedAppID.isEmpty() || reservedPkgList.isEmpty() || reservedPkgList.size() != reservedAppID.size())) {
            intent.putExtra("reserve_appIDS", reservedAppID);
        }
        if (!reservedPkgList.isEmpty()) {
            LogUtils.d(TAG, "reservedPkgList: " + reservedPkgList);
            intent.putExtra("reserve_pkgs", new ArrayList(reservedPkgList));
        }
        context.startService(intent);
    }
}
