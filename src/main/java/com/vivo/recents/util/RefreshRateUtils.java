/*
 * Controls the display refresh rate in two ways: per window, by setting a preferred display mode
 * close to 60 Hz, and process-wide, by holding at most one service request through
 * RefreshRateRequester. Every setFpsMode call first releases the handle held in sHandle, so
 * requests replace one another instead of piling up. setFps90ModeByWindow and setDefaultFpsMode
 * are meant to be used as a pair, with sHadSetFps90Mode keeping repeated calls from acquiring or
 * releasing twice.
 */
package com.vivo.recents.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Process;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.recents.RecentsApplication;

public class RefreshRateUtils {
    /**
     * Modes within 3 Hz of the wanted rate count as a match.
     */
    private static final int FPS_COM_EPSILON = 3;
    public static final int REFRESH_SMART = 1;
    public static final int REFRESH_60 = 90;
    /**
     * Set to -1 while no 60 Hz mode has been found; the lookup repeats on later calls until it
     * succeeds.
     */
    private static int sPreferredDisplayModeId = -1;
    private static long sHandle;
    private static boolean sHadSetFps90Mode = false;

    /**
     * true applies the cached 60 Hz mode id to the window; false sets 0, which clears the window's
     * mode preference.
     */
    public static void setFps60Mode(Window w, boolean set) {
        if (w != null && sPreferredDisplayModeId == -1) {
            sPreferredDisplayModeId = getPeferredDisplayModeId(w.getContext());
        }
        if (w != null && sPreferredDisplayModeId != -1) {
            WindowManager.LayoutParams params = w.getAttributes();
            params.preferredDisplayModeId = set ? sPreferredDisplayModeId : 0;
            LogUtils.d("RefreshRateUtils", "preferredDisplayModeId" + params.preferredDisplayModeId);
            w.setAttributes(params);
        }
    }

    public static void setFps60Mode(boolean start) {
        setFps60Mode(start, true);
    }

    public static void setFps60Mode(boolean start, boolean isIgnoreBrightness) {
        setFpsMode(60, start, isIgnoreBrightness);
    }

    private static Display getDefaultDisplay(Context context) {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * Returns the first mode within the epsilon; otherwise the nearest mode above itemFps. With
     * modes 60, 90 and 120, itemFps 58 returns 60 at once and itemFps 100 returns 120. Returns
     * null if every mode is lower and outside the epsilon.
     */
    public static Display.Mode getModeByFps(Display.Mode[] modes, float itemFps) {
        if (modes == null) {
            return null;
        }

        Display.Mode target = null;
        float fpsDiff = (float) Integer.MAX_VALUE;
        // The target is close to itemFps
        // or is the smallest mode greater than itemFps
        for (Display.Mode m : modes) {
            if (Math.abs(itemFps - m.getRefreshRate()) <= FPS_COM_EPSILON) {
                target = m;
                break;
            }
            if (m.getRefreshRate() > itemFps && (m.getRefreshRate() - itemFps) < fpsDiff) {
                fpsDiff = m.getRefreshRate() - itemFps;
                target = m;
            }
        }

        return target;
    }

    private static int getPeferredDisplayModeId(Context context) {
        Display display = getDefaultDisplay(context);
        if (display != null) {
            Display.Mode mode = getModeByFps(display.getSupportedModes(), 60);
            if (mode != null) {
                return mode.getModeId();
            }
        }
        return -1;
    }

    public static void release() {
        if (sHandle > 0) {
            LogUtils.d("RefreshRateUtils", "release - handle=" + sHandle);
            RefreshRateRequester.release(sHandle);
            // Reset to -1 so a second release call does nothing.
            sHandle = -1;
        }
    }

    public static void setDefaultFpsMode() {
        if (!sHadSetFps90Mode) {
            return;
        }
        sHadSetFps90Mode = false;
        release();
    }

    public static void setFps90Mode(boolean start, boolean isIgnoreBrightness) {
        setFpsMode(90, start, isIgnoreBrightness);
    }

    public static void setFps90ModeByWindow() {
        if (sHadSetFps90Mode) {
            return;
        }
        // Set before the rate check, so on screens at 90 Hz or below no request is made, yet the
        // flag stays set until setDefaultFpsMode clears it.
        sHadSetFps90Mode = true;

        if (VivoUpdateMonitor.getInstance(RecentsApplication.getRightApplication())
                .getScreenRefreshRate() > 90) {
            setFpsMode(90, true, true);
        }
    }

    /**
     * Passing start false only drops the current request. The new request uses the animation
     * scene, default priority, the foreground-activity state mask, and FLAG_IGNORE_BRIGHTNESS in
     * the fpsFlags argument when asked.
     */
    public static void setFpsMode(int fps, boolean start, boolean isIgnoreBrightness) {
        if (sHandle > 0) {
            RefreshRateRequester.release(sHandle);
            sHandle = -1;
            LogUtils.d("RefreshRateUtils", "setFpsMode release");
        }

        if (!start) {
            return;
        }

        int pid = Process.myPid();
        sHandle = RefreshRateRequester.acquire(RefreshRateRequester.ANIMATION_SCENE,
                "recent open app:com.bbk.launcher2, " + "reqFps: " + fps,
                RefreshRateRequester.PRIORITY_APP_REQUEST_DEFAULT, 0, fps, 0, 0,
                isIgnoreBrightness ? RefreshRateRequester.FLAG_IGNORE_BRIGHTNESS : 0,
                RefreshRateRequester.STATE_FGACTIVITY, 0, pid, 0, 0, 0);
        LogUtils.d("RefreshRateUtils", "setFpsMode acquire - handle=" + sHandle);
    }
}
