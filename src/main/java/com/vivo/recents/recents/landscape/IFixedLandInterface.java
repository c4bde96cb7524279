/*
 * Contract for launcher orientation strategies, plus default logic that decides which orientation
 * to request from the launcher activity. checkIsNeedLockPortrait weighs fold state, pad devices,
 * the gesture flags, the current display rotation and whether a fixed landscape is active. It then
 * applies its choice through setLauncherRequestedOrientation, which acts only while
 * AllActivityManger holds a launcher activity. Implementations supply the fix and unfix
 * operations, the state query and the window attach and detach hooks.
 */
package com.vivo.recents.recents.landscape;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Surface;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.fold.FoldStateManager;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

public interface IFixedLandInterface {

    /**
     * Interface fields are implicitly static and final; the default methods below log with this
     * tag even when an implementation declares its own TAG.
     */
    public String TAG = "IFixedLandInterface";

    /**
     * 固定横屏
     */
    void fixedLandscape(int oritation);

    /**
     * 取消固定横屏
     */
    void unFixedLandscape();

    /**
     * 取消固定横屏
     */
    void unFixedLandscapeAsync();

    /**
     * 当前是否已经为专属横屏
     */
    boolean isHasFixedLandscape();

    /**
     * 检查是否横屏
     */
    default void checkIsNeedLockPortrait(boolean isStartGesture, boolean isGestureEndToRecents) {
        // Behaves as the three-argument form with the open/close-screen override off.
        checkIsNeedLockPortrait(isStartGesture, isGestureEndToRecents, false);
    }

    /**
     * 检查是否横屏或强制固定竖屏
     * @param isOpenCloseScreen 是否需要免疫横屏
     */
    default void checkIsNeedLockPortrait(boolean isStartGesture, boolean isGestureEndToRecents, boolean isOpenCloseScreen) {
        // Without a launcher activity nothing can be requested, so every branch below is skipped.
        if (AllActivityManger.getInstance().getLauncherActivity() == null) {
            return;
        }
        // On a fold device whose folded monitor state is not 2, portrait is forced only when no
        // fixed landscape is active and no gesture is starting; either way the method returns
        // here.
        if (VersionUtils.isFold() && FoldStateManager.getInstance().getFoldedMonitorState() != 2) {
            // 非大折叠时进行以下逻辑
            if (!isHasFixedLandscape() && !isStartGesture) {
                LogUtils.d(TAG,  "recheck screen default orientation");
                setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return;
        }
        // On a pad, an open/close-screen request wins over the gesture flags and hands rotation
        // back to the user setting.
        if (VersionUtils.isPad() && isOpenCloseScreen) {
            LogUtils.d(TAG, "force change to default rotation launcher");
            setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            return;
        }
        if (isGestureEndToRecents) {
            // 后台场景已经固定专属横屏，无需锁定竖屏
            if (isHasFixedLandscape()) {
                LogUtils.d(TAG, "RecentsNoDisplayShowing, no need lock orientation");
                return;
            }
            LogUtils.d(TAG, "isGestureEndToRecents, lock orientation");
            // Reached only when no fixed landscape is active, so the launcher keeps its current
            // orientation until the gesture ends.
            setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            VivoDisplayHelper vivoDisplayHelper = VivoDisplayHelper.get(RecentsApplication.getRightContext());
            int displayRotation = vivoDisplayHelper.getDisplayRotaion();
            // Only 90 and 270 degree rotations count as landscape.
            boolean displayLandscape = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
            LogUtils.d(TAG, "checkIsLockLandScape,isGestureStart:" + isStartGesture + ",displayLandscape:" + displayLandscape);
            // Example: a gesture starting at ROTATION_90 requests LANDSCAPE and at ROTATION_270
            // REVERSE_LANDSCAPE; at ROTATION_180 it requests REVERSE_PORTRAIT; at ROTATION_0 it
            // falls through to PORTRAIT at the end.
            if (isStartGesture) {
                if (displayLandscape) {
                    if (displayRotation == Surface.ROTATION_90) {
                        setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    return;
                } else {
                    LogUtils.d(TAG, "change to portrait rotation launcher");
                    if (displayRotation != Surface.ROTATION_0) {
                        setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        return;
                    }
                }
            } else {
                // For a pad with no gesture starting, FULL_USER is requested only below API 34; at
                // 34 or above nothing is requested. Non-pad devices fall through to PORTRAIT.
                if (VersionUtils.isPad()) {
                    if (Build.VERSION.SDK_INT < 34) {
                        LogUtils.d(TAG, "change to default rotation launcher");
                        setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    }
                    return;
                }
            }
        }
        // Reached when a gesture ends in recents without a fixed landscape, when a gesture starts
        // at ROTATION_0, or when no gesture starts on a non-pad device.
        setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /*
    * 折叠屏状态监听
    */
    void onFoldedStateChanged(int status);

    /**
    * 统一转给launcher的方向改变方法，launcher不存在时不做处理
    */
    default void setLauncherRequestedOrientation(int oritation){
        // A launcher that is not held makes this a silent no-op rather than an error.
        Activity launcherActivity = AllActivityManger.getInstance().getLauncherActivity();
        if(launcherActivity != null){
            launcherActivity.setRequestedOrientation(oritation);
        }
    }

    void onAttachedToWindow(Activity activity, boolean isSystemLauncher);

    void onDetachedFromWindow(Activity activity, boolean isSystemLauncher);
}
