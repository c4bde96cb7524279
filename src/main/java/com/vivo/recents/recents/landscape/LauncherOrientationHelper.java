/*
 * Fixes the launcher's orientation by calling setLauncherOverrideOrientation on the window manager
 * service through reflection, passing the launcher window token captured in onAttachedToWindow.
 * fixedLandscape maps a display rotation to a landscape orientation, and unfixing sends the cancel
 * value. The last applied value is remembered so repeated requests are skipped. onAttachedToWindow
 * must run for the system launcher first; without a token every request returns false and nothing
 * changes.
 */
package com.vivo.recents.recents.landscape;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Debug;
import android.os.IBinder;
import android.view.Surface;
import android.view.WindowManagerGlobal;

import com.vivo.recents.util.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过setLauncherOverrideOrientation直接避免旋转
 */
public class LauncherOrientationHelper implements IFixedLandInterface {

    private static final String TAG = "LauncherOrientationHelper";

    /**
     * Sent to cancel the override, and also the starting value meaning that no override has been
     * applied.
     */
    private static final int SCREEN_ORIENTATION_CANCEL_SET = -3;

    /**
     * Keys are Surface rotation constants; any rotation other than 90 or 270 maps to the cancel
     * value.
     */
    private static final Map<Integer, Integer> sOrientationMaps = new HashMap<>();

    static {
        // 显示旋转角度到横屏方向的映射
        sOrientationMaps.put(Surface.ROTATION_90, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sOrientationMaps.put(Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    private boolean mHasFixedLandscape;
    private Context mAppContext;
    private Object mIWindowManager;
    private IBinder mWindowToken;
    private Method mSetLauncherOverrideOrientationMethod;
    /**
     * Because it starts at the cancel value, a cancel sent before any fix is skipped as a
     * duplicate.
     */
    private int mLauncherOverrideOrientation = SCREEN_ORIENTATION_CANCEL_SET;

    public LauncherOrientationHelper(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * @param orientation screen orientation value
     */
    private boolean setLauncherOverrideOrientation(int orientation) {
        // No token means the launcher window is not attached, so the state is left untouched.
        if (mWindowToken == null) {
            LogUtils.d(TAG, "setLauncherOverrideOrientation, token is null");
            return false;
        }

        if (orientation == mLauncherOverrideOrientation) {
            LogUtils.d(TAG, "setLauncherOverrideOrientation, orientation is equals, orientation = " + orientation);
            return false;
        }

        try {
            // The service object and method are looked up once and cached; setAccessible permits
            // the call even if the method is not public.
            if (mIWindowManager == null || mSetLauncherOverrideOrientationMethod == null) {
                mIWindowManager = WindowManagerGlobal.getWindowManagerService();
                mSetLauncherOverrideOrientationMethod = mIWindowManager.getClass().getDeclaredMethod(
                        "setLauncherOverrideOrientation", IBinder.class, int.class);
                mSetLauncherOverrideOrientationMethod.setAccessible(true);
            }
            mSetLauncherOverrideOrientationMethod.invoke(mIWindowManager, mWindowToken, orientation);
            // Updated only after invoke succeeds, so a failed call is retried on the next request
            // with the same value.
            mLauncherOverrideOrientation = orientation;
            LogUtils.i(TAG, "setLauncherOverrideOrientation, orientation = " + orientation);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "setLauncherOverrideOrientation - exception: " + e);
        }
        return false;
    }

    @Override
    public void fixedLandscape(int orientation) {
        LogUtils.i(TAG, "fixedLandscape, orientation = " + orientation + ", caller = " + Debug.getCallers(3));
        // Example: rotation 90 sends LANDSCAPE and sets the flag if the call goes through;
        // rotation 0 sends the cancel value, which is skipped when no override is active, leaving
        // the flag unchanged.
        if (setLauncherOverrideOrientation(sOrientationMaps.getOrDefault(orientation, SCREEN_ORIENTATION_CANCEL_SET))) {
            mHasFixedLandscape = true;
        }
    }

    @Override
    public boolean isHasFixedLandscape() {
        return mHasFixedLandscape;
    }

    @Override
    public void onFoldedStateChanged(int status) {
    }

    @Override
    public void onAttachedToWindow(Activity activity, boolean isSystemLauncher) {
        // Only the system launcher's window token is captured; a null activity or window leaves
        // any previous token in place.
        if (isSystemLauncher && activity != null && activity.getWindow() != null) {
            mWindowToken = activity.getWindow().getDecorView().getWindowToken();
        }
    }

    @Override
    public void onDetachedFromWindow(Activity activity, boolean isSystemLauncher) {
        // Clears the token whatever the flag, so requests are ignored until the window attaches
        // again.
        mWindowToken = null;
    }

    @Override
    public void unFixedLandscape() {
        LogUtils.d(TAG, "unFixedLandscape, caller = " + Debug.getCallers(3));
        setLauncherOverrideOrientation(SCREEN_ORIENTATION_CANCEL_SET);
        // The flag is cleared even when the cancel call was skipped or failed.
        mHasFixedLandscape = false;
    }

    @Override
    public void unFixedLandscapeAsync() {
        LogUtils.d(TAG, "unFixedLandscapeAsync");
        // Runs the same synchronous path as unFixedLandscape.
        setLauncherOverrideOrientation(SCREEN_ORIENTATION_CANCEL_SET);
        mHasFixedLandscape = false;
    }
}
