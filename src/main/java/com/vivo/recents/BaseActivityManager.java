/*
 * Holds one activity for recents along with the RecentsView and VirtualRecentsView it drives, and
 * keeps resume and window-mode flags that other code reads. Lifecycle callbacks attach, detach or
 * reset state only for the two known components, except pause, which clears the resume flag for
 * any activity. Back, keyguard, window-mode and configuration events go to whichever view is held.
 * The views come from the constructor or holdView and are dropped when the held activity is
 * destroyed.
 */
package com.vivo.recents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.landscape.BaseActivityManagerHelper;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.utils.ScreenMirroringUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.VirtualRecentsView;

public class BaseActivityManager extends BaseActivityManagerHelper implements IBaseActivityManager {

    public static final String LAUNCHER_PACKAGE_NAME = "com.bbk.launcher2";

    private static final String TAG = BaseActivityManager.class.getSimpleName();

    /**
     * Only activities whose component matches one of these two names are attached by
     * onActivityCreated or detached by onActivityDestroyed.
     */
    private final ComponentName LAUNCHER_ACTIVITY = new ComponentName(LAUNCHER_PACKAGE_NAME,
            LAUNCHER_PACKAGE_NAME + ".Launcher");

    private final ComponentName RECENT_ACTIVITY = new ComponentName(LAUNCHER_PACKAGE_NAME,
            "com.android.quickstep.RecentsActivity");

    Activity mActivity;

    RecentsView mRecentsView;

    VirtualRecentsView mVirtualRecentsView;

    boolean mIsLauncher;

    boolean mIsVirtualLauncher;

    /**
     * Set true by onActivityStarted and onActivityResumed, and false by onActivityPaused and by
     * create or destroy of a matching activity.
     */
    boolean mHasResumed;

    /**
     * Always recomputed as freeform or split-screen in onActivityConfigurationChanged,
     * onActivityMultiWindowModeChanged and setCurrentActivity.
     */
    private boolean mIsInMultiWindowMode;

    private boolean mIsInSmartWindowMode;

    /**
     * Taken from the flag passed to onActivityMultiWindowModeChanged, or from
     * Activity.isInMultiWindowMode in setCurrentActivity.
     */
    private boolean mIsInSplitScreenMode;

    public BaseActivityManager(Activity activity, RecentsView recentsView, VirtualRecentsView virtualRecentsView,
            boolean isLauncher, boolean isVirtualLauncher) {
        mActivity = activity;
        mRecentsView = recentsView;
        mVirtualRecentsView = virtualRecentsView;
        mIsLauncher = isLauncher;
        mIsVirtualLauncher = isVirtualLauncher;
    }

    public BaseActivityManager(boolean isLauncher, boolean isVirtualLauncher) {
        mIsLauncher = isLauncher;
        mIsVirtualLauncher = isVirtualLauncher;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    public boolean hasBeenResumed() {
        return mHasResumed;
    }

    public void holdView(RecentsView recentsView, VirtualRecentsView virtualRecentsView) {
        mRecentsView = recentsView;
        mVirtualRecentsView = virtualRecentsView;
    }

    public boolean isInMultiWindowMode() {
        return mIsInMultiWindowMode;
    }

    /**
     * Both checks return false without an activity, so this one and isRecentsActivity are never
     * both true, but both can be false.
     */
    public boolean isLauncherActivity() {
        if (mActivity == null) {
            LogUtils.e(TAG, "current activity is null");
            return false;
        }
        return mIsLauncher;
    }

    public boolean isRecentsActivity() {
        if (mActivity == null) {
            LogUtils.e(TAG, "current activity is null");
            return false;
        }
        return !mIsLauncher;
    }

    @Override
    public void onActivityBackPressed() {
        if (mRecentsView != null) {
            mRecentsView.onBackPress();
        }
        if (mVirtualRecentsView != null) {
            mVirtualRecentsView.onBackPress();
        }
    }

    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {
        boolean multiWindowMode = true;
        // Views are told of a mode change here only when freeform state flips. Going from freeform
        // to fullscreen passes false once, and a second fullscreen configuration passes nothing.
        boolean isSmartWindowMode = newConfig.windowConfiguration.getWindowingMode() == WindowManagerWrapper.WINDOWING_MODE_FREEFORM;
        if (isSmartWindowMode != mIsInSmartWindowMode) {
            mIsInSmartWindowMode = isSmartWindowMode;
            if (mRecentsView != null) {
                mRecentsView.onMultiWindowModeChanged(isSmartWindowMode);
            }

            if (mVirtualRecentsView != null) {
                mVirtualRecentsView.onMultiWindowModeChanged(mIsInSmartWindowMode);
            }
        }
        // Split-screen state is not read from the configuration. It keeps the last value set
        // elsewhere.
        if (mIsInSmartWindowMode || mIsInSplitScreenMode) {
            mIsInMultiWindowMode = multiWindowMode;
        } else {
            mIsInMultiWindowMode = false;
        }
        LogUtils.i(TAG,
                "onActivityConfigurationChanged: mIsInMultiWindowMode = " + mIsInMultiWindowMode
                        + ", mIsInSmartWindowMode = " + mIsInSmartWindowMode
                        + ", mIsInSplitScreenMode = " + mIsInSplitScreenMode);
        if (mRecentsView != null) {
            mRecentsView.onConfigurationChanged(newConfig);
        }
        if (mVirtualRecentsView != null) {
            mVirtualRecentsView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // Any other created activity leaves the held activity and the resume flag unchanged.
        if (LAUNCHER_ACTIVITY.equals(activity.getComponentName()) ||
                RECENT_ACTIVITY.equals(activity.getComponentName())) {
            LogUtils.d(TAG, "onActivityCreated - NO_DISPLAY");
            mHasResumed = false;
            mActivity = activity;
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activity != null) {
            ComponentName componentName = activity.getComponentName();
            if (componentName != null &&
                    (LAUNCHER_ACTIVITY.equals(componentName) || RECENT_ACTIVITY.equals(componentName))) {
                // Views get onActivityDestroy before all references are dropped, so later back or
                // keyguard events do nothing until holdView supplies new views.
                mHasResumed = false;
                if (mRecentsView != null) {
                    mRecentsView.onActivityDestroy();
                }
                if (mVirtualRecentsView != null) {
                    mVirtualRecentsView.onActivityDestroy();
                }
                mActivity = null;
                mRecentsView = null;
                mVirtualRecentsView = null;
                return;
            }
            LogUtils.d(TAG, "onActivityDestroyed - componentName is null or activity is not launcher");
            return;
        }
        LogUtils.d(TAG, "onActivityDestroyed - activity is null");
    }

    @Override
    public void onActivityMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Views receive the split flag alone, while the field also counts freeform. For example,
        // freeform with split false gives the views false but sets the field true.
        mIsInSplitScreenMode = isInMultiWindowMode;
        boolean multiWindowMode = mIsInSmartWindowMode || mIsInSplitScreenMode;
        mIsInMultiWindowMode = multiWindowMode;
        LogUtils.i(TAG,
                "onActivityConfigurationChanged: mIsInMultiWindowMode = " + multiWindowMode + ", mIsInSmartWindowMode = "
                        + mIsInSmartWindowMode + ", mIsInSplitScreenMode = " + mIsInSplitScreenMode);
        if (mRecentsView != null) {
            mRecentsView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (mVirtualRecentsView != null) {
            mVirtualRecentsView.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        mHasResumed = false;
    }

    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of -1 is Activity.RESULT_OK, so each helper gets true only on success. The
        // two request codes are checked independently.
        if (requestCode == 888) {
            VirtualSystemHelper.getInstance(RecentsApplication.getRightContext()).startVirtualInRecentsView(resultCode == -1);
        }
        if (requestCode == 1011) {
            ScreenMirroringUtils.launchTask(resultCode == -1);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mHasResumed = true;
    }

    /**
     * Starting already counts as resumed, so hasBeenResumed is true between onStart and onResume.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        mHasResumed = true;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onKeyguardStateChanged() {
        if (mRecentsView != null) {
            mRecentsView.onKeyguardStateChanged();
        }
        if (mVirtualRecentsView != null) {
            mVirtualRecentsView.onKeyguardStateChanged();
        }
    }

    /**
     * The activity must be non-null, since its resources and multi-window state are read at once.
     * Both mode flags come from the activity, not from earlier callbacks.
     */
    public void setCurrentActivity(Activity activity, boolean isLauncher) {
        mActivity = activity;
        mIsLauncher = isLauncher;
        mIsInSmartWindowMode = mActivity.getResources().getConfiguration().windowConfiguration.getWindowingMode() == WindowManagerWrapper.WINDOWING_MODE_FREEFORM;
        mIsInSplitScreenMode = mActivity.isInMultiWindowMode();
        mIsInMultiWindowMode = mIsInSmartWindowMode || mIsInSplitScreenMode;
    }
}
