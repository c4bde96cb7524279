package com.vivo.recents.compat;

import android.app.ActivityThread;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.vivo.recents.util.LogUtils;

import java.util.List;

/** The package manager as the recents code uses it: activity info and the home activity. */
public class PackageManagerWrapper {
    private static final String TAG = "Recents.PackageManagerWrapper";
    private static final PackageManagerWrapper sInstance = new PackageManagerWrapper();

    public static PackageManagerWrapper getInstance() {
        return sInstance;
    }

    private static PackageManager pm() {
        return ActivityThread.currentApplication().getPackageManager();
    }

    /** The activity's info, or null when it is not installed. */
    public ActivityInfo getActivityInfo(ComponentName componentName, int userId) {
        if (componentName == null) {
            return null;
        }
        try {
            return ReflectionsForCompat.getActivityInfo(AppGlobals.getPackageManager(), componentName,
                    userId, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            LogUtils.w(TAG, "getActivityInfo " + componentName + " user " + userId + ": " + e);
            return null;
        }
    }

    /** Fills homeActivities with every home activity and returns the preferred one, or null. */
    public ComponentName getHomeActivities(List<ResolveInfo> homeActivities) {
        return pm().getHomeActivities(homeActivities);
    }

    /** The home activity that the home intent goes to by default, or null when the user must still choose. */
    public ComponentName getDefaultHomePackageName() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = pm().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }
}
