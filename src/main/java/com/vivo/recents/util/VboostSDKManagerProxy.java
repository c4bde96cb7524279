/*
 * Connects the recents app to the VboostManager SDK. initVBoost has to run first: when the SDK
 * invokes its init callback, the callback queries permission 2016 and stores the returned level in
 * a static field. reportOpenAppToMultiWindow sends its event only once that stored level has
 * reached ALL_PERMISSION. Both methods wrap their work in view trace sections.
 */
package com.vivo.recents.util;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Trace;

import vboost.VboostManager;

public class VboostSDKManagerProxy {
    private static final String TAG = "VboostSDKManagerProxy";
    public static final int SPLIT_SCREEN_FORM_RECENT_MENU_TYPE = 117;
    public static final int SMALL_WINDOW_FORM_RECENT_MENU_TYPE = 115;

    public static final int ALL_PERMISSION = 2;
    /**
     * Starts at 1, which is below ALL_PERMISSION, so every report is skipped until the init
     * callback has stored a level of 2 or more.
     */
    private static int mReportResultLauncherToMultiWindow = 1;

    public static void initVBoost(Application application) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "initVBoost");
        // The lambda runs whenever the SDK calls back after init. Until then the permission level
        // keeps whatever value it had before.
        VboostManager.getInstance().init(application, null, (result, message, args) -> {
            mReportResultLauncherToMultiWindow =
                    VboostManager.getInstance().queryPermission(2016);
            LogUtils.d(TAG, "initVBoost result: " + result
                    + ", mReportResultLauncherToMultiWindow: "
                    + mReportResultLauncherToMultiWindow);
        });
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public static void reportOpenAppToMultiWindow(String targetPkg, int type) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "reportOpenAppToMultiWindow");
        // Example: a stored level of 1 skips the report, and a level of 2 or higher sends it.
        if (mReportResultLauncherToMultiWindow >= ALL_PERMISSION) {
            Bundle bundle = new Bundle();
            bundle.putString("targetPkg", targetPkg);
            bundle.putInt("type", type);
            // A nanosecond timestamp from the boot-relative clock, so a change to wall-clock time
            // does not move it.
            bundle.putLong("time", SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putBoolean("isWill", true);
            int result = VboostManager.getInstance().reportEvent(2016, true, bundle,
                    extras);
            LogUtils.d(TAG, "reportOpenAppToMultiWindow code: " + result
                    + ", targetPkg: " + targetPkg
                    + ", type: " + type);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }
}
