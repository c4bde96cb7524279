/*
 * Keeps two overview service references, one registered by the launcher and one fallback, and
 * hands out whichever matches the current default-home flag. Registration and selection are
 * independent, so either slot may still be null when provideOverviewService reads it.
 */
package com.vivo.recents.util.gesture;

import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.util.LogUtils;

public class ServiceHolder {

    private static final String TAG = "ServiceHolder";
    private static IOverviewInterface sDefaultOverviewService;
    private static IOverviewInterface sFallbackOverviewService;
    /**
     * Starts true, so the launcher's service is chosen until setIsDefaultHome(false) is called.
     */
    private static boolean sIsDefaultHome = true;

    private static void holdDefaultOverviewService(IOverviewInterface overviewInterface) {
        sDefaultOverviewService = overviewInterface;
    }

    private static void holdFallbackOverviewService(IOverviewInterface overviewInterface) {
        sFallbackOverviewService = overviewInterface;
    }

    public static void holdOverviewService(IOverviewInterface overviewInterface, boolean isLauncher) {
        LogUtils.i(TAG, "holdOverviewService: overviewInterface=" + overviewInterface + ", isLauncher: " + isLauncher);
        // Passing null clears the chosen slot and leaves the other slot untouched.
        if (isLauncher) {
            holdDefaultOverviewService(overviewInterface);
        } else {
            holdFallbackOverviewService(overviewInterface);
        }
    }

    public static IOverviewInterface provideOverviewService() {
        return sIsDefaultHome ? sDefaultOverviewService : sFallbackOverviewService;
    }

    public static void releaseOverviewInterface(){
        LogUtils.i(TAG, "releaseOverviewInterface");
        // Only delegates to the launcher callback wrapper and does not clear either slot here.
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.releaseOverviewInterface();
    }

    public static void setIsDefaultHome(boolean isDefaultHome) {
        LogUtils.i(TAG, "setIsDefaultHome: " + isDefaultHome);
        sIsDefaultHome = isDefaultHome;
    }
}
