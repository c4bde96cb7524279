/*
 * Keeps one shared registry of three BaseActivityManager instances: the launcher manager, the
 * recents manager and the virtual-launcher manager. isResumed reads launcher state and animation
 * state together, and runTaskAfterLauncherResumed defers work in mOnResumeCallbacks until
 * onLauncherResume(true) drains it.
 */
package com.vivo.recents;

import android.app.Activity;

import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.views.TaskStackView;

import java.util.ArrayList;
import java.util.Iterator;

public class AllActivityManger {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile AllActivityManger sInstance = null;
    private ArrayList<Runnable> mOnResumeCallbacks = new ArrayList();
    private BaseActivityManager mLauncherActivityManager = new BaseActivityManager(true, false);
    private BaseActivityManager mRecentsActivityManager = new BaseActivityManager(false, true);
    private BaseActivityManager mVirtualLauncherActivityManager = new BaseActivityManager(false, true);

    public static AllActivityManger getInstance() {
        if (sInstance == null) {
            synchronized (AllActivityManger.class) {
                if (sInstance == null) {
                    sInstance = new AllActivityManger();
                }
            }
        }
        return sInstance;
    }

    public Activity getLauncherActivity() {
        return mLauncherActivityManager.getActivity();
    }

    public BaseActivityManager getLauncherActivityManager() {
        return mLauncherActivityManager;
    }

    public Activity getRecentsActivity() {
        return mRecentsActivityManager.getActivity();
    }

    public BaseActivityManager getRecentsActivityManager() {
        return mRecentsActivityManager;
    }

    public BaseActivityManager getVirtualLauncherActivityManager() {
        return mVirtualLauncherActivityManager;
    }

    public boolean isResumed() {
        // True only if the launcher activity exists and has resumed, no task launch is running
        // under shell transitions, and no app-open animation is running unless it has broken. A
        // resumed launcher during a running, unbroken open animation gives false.
        return mLauncherActivityManager.mActivity != null
                && mLauncherActivityManager.hasBeenResumed()
                && !(VersionUtils.ENABLE_SHELL_TRANSITIONS && TaskStackView.isLaunchingTask())
                && (!LauncherCallbackWrapper.LAUNCHER_CALLBACK.isAppOpenWindowAnimationRunning()
                || LauncherCallbackWrapper.LAUNCHER_CALLBACK.isAppLaunchAnimHasBreak());
    }

    public void onLauncherResume(boolean isLauncher) {
        if (isLauncher) {
            mLauncherActivityManager.onActivityResumed(getLauncherActivity());
            Iterator it = this.mOnResumeCallbacks.iterator();
            while (it.hasNext()) {
                ((Runnable) it.next()).run();
            }
            // The flag is already true before the loop, so a callback that calls
            // runTaskAfterLauncherResumed runs at once instead of being added during iteration.
            this.mOnResumeCallbacks.clear();
            return;
        }
        mVirtualLauncherActivityManager.onActivityResumed(getLauncherActivity());
    }

    /**
     * Only a launcher activity that exists but has not resumed defers the task. No activity, or an
     * already resumed one, runs it now.
     */
    public void runTaskAfterLauncherResumed(Runnable runnable) {
        if (mLauncherActivityManager.getActivity() == null) {
            runnable.run();
        } else if (!mLauncherActivityManager.hasBeenResumed()) {
            mOnResumeCallbacks.add(runnable);
        } else {
            runnable.run();
        }
    }
}
