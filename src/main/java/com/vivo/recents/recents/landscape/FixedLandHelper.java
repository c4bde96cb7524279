/*
 * Singleton facade that picks one IFixedLandInterface strategy at construction and forwards all
 * orientation calls to it. A system property forces the no-op strategy; otherwise the
 * independent-rotation feature flag selects LauncherOrientationHelper, else
 * RecentsLandscapeHelper. fixedLandscape adds scene filtering, so a scene-specific request reaches
 * only the strategy that handles that scene. The choice cannot change after the first getInstance
 * call.
 */
package com.vivo.recents.recents.landscape;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.FtFeature;
import android.view.WindowManagerGlobal;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SystemProperties;

import java.lang.reflect.Method;

/**
 * 固定横屏管理
 */
public class FixedLandHelper {

    private static final String TAG = "FixedLandHelper";

    // 固定横屏统一开关
    private static final boolean FIXED_LAND_DISABLE = SystemProperties.getBoolean("persist.vivo.recents.fixedland.disable",  false);

    /**
     * Scenes are compared by equality, not as bit flags; ALL_SCENES forwards to whichever strategy
     * was chosen.
     */
    public static final int ALL_SCENES  = 3;
    public static final int NO_DISPLAY_ACTIVITY_SCENE  = 1;
    public static final int OVERRIDE_ORIENTATION_SCENE = 2;

    public void checkIsNeedLockPortrait(boolean isStartGesture, boolean isGestureEndToRecents) {
        mIFixedLandInterface.checkIsNeedLockPortrait(isStartGesture, isGestureEndToRecents);
    }

    public void checkIsNeedLockPortrait(boolean isStartGesture, boolean isGestureEndToRecents, boolean isOpenCloseScreen) {
        mIFixedLandInterface.checkIsNeedLockPortrait(isStartGesture, isGestureEndToRecents, isOpenCloseScreen);
    }

    /**
     * Read once at class load, like the disable property, so later changes need a process restart.
     */
    private static final boolean FEATURE_INDEPENDENT_ROTATION = FtFeature.isFeatureSupport("vivo.software.independentrotation");

    private final IFixedLandInterface mIFixedLandInterface;

    /**
     * The disable property takes priority over the feature flag: with both set, the no-op strategy
     * is used.
     */
    private FixedLandHelper(Context context) {
        if (FIXED_LAND_DISABLE) {
            mIFixedLandInterface = new DummyFixedLandHelper();
        } else {
            mIFixedLandInterface = FEATURE_INDEPENDENT_ROTATION ? new LauncherOrientationHelper(context) : new RecentsLandscapeHelper(context);
        }
    }

    private static volatile FixedLandHelper sInstance;

    /**
     * The context is used only by the call that creates the instance; later calls ignore their
     * argument.
     */
    public static FixedLandHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FixedLandHelper.class) {
                if (sInstance == null) {
                    sInstance = new FixedLandHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Probes by reflection whether the window manager service class declares
     * setLauncherOverrideOrientation(IBinder, int); getDeclaredMethod throws instead of returning
     * null, so a missing method or any other exception yields false.
     */
    private boolean supportWindowManagerFixed() {
        try {
            Method method = WindowManagerGlobal.getWindowManagerService().getClass().getDeclaredMethod(
                    "setLauncherOverrideOrientation", IBinder.class, int.class);
            return method != null;
        } catch (Exception e) {
            LogUtils.e(TAG, "supportWindowManagerFixed - exception: " + e);
        }
        return false;
    }

    /**
     * The checks are separate ifs, but the scene values are distinct, so at most one forwards; an
     * unknown scene does nothing. Example: scene 2 with RecentsLandscapeHelper chosen makes no
     * call.
     */
    public void fixedLandscape(int scene, int orientation) {
        if (ALL_SCENES == scene) {
            mIFixedLandInterface.fixedLandscape(orientation);
        } if (OVERRIDE_ORIENTATION_SCENE == scene) {
            if (mIFixedLandInterface instanceof LauncherOrientationHelper) {
                mIFixedLandInterface.fixedLandscape(orientation);
            }
        } if (NO_DISPLAY_ACTIVITY_SCENE == scene) {
            if (mIFixedLandInterface instanceof RecentsLandscapeHelper) {
                mIFixedLandInterface.fixedLandscape(orientation);
            }
        }
    }

    public boolean isHasFixedLandscape() {
        return mIFixedLandInterface.isHasFixedLandscape();
    }

    public void onAttachedToWindow(Activity activity, boolean isSystemLauncher) {
        mIFixedLandInterface.onAttachedToWindow(activity, isSystemLauncher);
    }

    public void onDetachedFromWindow(Activity activity, boolean isSystemLauncher) {
        mIFixedLandInterface.onDetachedFromWindow(activity, isSystemLauncher);
    }

    public void onFoldedStateChanged(int status) {
        mIFixedLandInterface.onFoldedStateChanged(status);
    }

    public void setLauncherRequestedOrientation(int oritation) {
        mIFixedLandInterface.setLauncherRequestedOrientation(oritation);
    }

    public void unFixedLandscape() {
        mIFixedLandInterface.unFixedLandscape();
    }

    public void unFixedLandscapeAsync() {
        mIFixedLandInterface.unFixedLandscapeAsync();
    }
}
