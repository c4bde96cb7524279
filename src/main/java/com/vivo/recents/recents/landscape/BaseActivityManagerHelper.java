/*
 * Routes Android activity lifecycle callbacks for two exact launcher components, the launcher
 * activity and the quickstep recents activity, to matching managers held by AllActivityManger.
 * Created, started, resumed, paused and stopped events go to the launcher manager or the recents
 * manager, and any other activity is ignored. Destroy events differ: every activity that is not
 * the launcher, recents included, goes to the virtual launcher manager. onAttachedToWindow replays
 * a resume for whichever held activity exists.
 */
package com.vivo.recents.recents.landscape;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.BaseActivityManager;

public class BaseActivityManagerHelper implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BaseActivityManagerHelper";
    private static final String LAUNCHER_PACKAGE_NAME = "com.bbk.launcher2";
    /**
     * ComponentName equality compares both package and class name, so only this exact class in the
     * launcher package matches, not other activities of that package.
     */
    private final ComponentName RECENT_ACTIVITY = new ComponentName(LAUNCHER_PACKAGE_NAME,
            "com.android.quickstep.RecentsActivity");
    private final ComponentName LAUNCHER_ACTIVITY = new ComponentName(LAUNCHER_PACKAGE_NAME,
            LAUNCHER_PACKAGE_NAME + ".Launcher");

    /**
     * volatile makes the write in getInstance visible to threads that skip the lock, so they never
     * see a partly built instance.
     */
    private static volatile BaseActivityManagerHelper sInstance;

    private boolean mIsLauncher;

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner check stops two racing threads from each creating one.
     */
    public static BaseActivityManagerHelper getInstance() {
        if (sInstance == null) {
            synchronized (BaseActivityManagerHelper.class) {
                if (sInstance == null) {
                    sInstance = new BaseActivityManagerHelper();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Launcher is tested first; an activity matching neither component gets no forwarded call
        // here or in the started, resumed, paused and stopped callbacks.
        if (activity.getComponentName().equals(LAUNCHER_ACTIVITY)) {
            AllActivityManger.getInstance().getLauncherActivityManager().onActivityCreated(activity, savedInstanceState);
        } else if (activity.getComponentName().equals(RECENT_ACTIVITY)) {
            AllActivityManger.getInstance().getRecentsActivityManager().onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (activity.getComponentName().equals(LAUNCHER_ACTIVITY)) {
            AllActivityManger.getInstance().getLauncherActivityManager().onActivityStarted(activity);
        } else if (activity.getComponentName().equals(RECENT_ACTIVITY)) {
            AllActivityManger.getInstance().getRecentsActivityManager().onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity.getComponentName().equals(LAUNCHER_ACTIVITY)) {
            AllActivityManger.getInstance().getLauncherActivityManager().onActivityResumed(activity);
        } else if (activity.getComponentName().equals(RECENT_ACTIVITY)) {
            AllActivityManger.getInstance().getRecentsActivityManager().onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (activity.getComponentName().equals(LAUNCHER_ACTIVITY)) {
            AllActivityManger.getInstance().getLauncherActivityManager().onActivityPaused(activity);
        } else if (activity.getComponentName().equals(RECENT_ACTIVITY)) {
            AllActivityManger.getInstance().getRecentsActivityManager().onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (activity.getComponentName().equals(LAUNCHER_ACTIVITY)) {
            AllActivityManger.getInstance().getLauncherActivityManager().onActivityStopped(activity);
        } else if (activity.getComponentName().equals(RECENT_ACTIVITY)) {
            AllActivityManger.getInstance().getRecentsActivityManager().onActivityStopped(activity);
        }
    }

    /**
     * Saved state is not forwarded to any manager.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activity.getComponentName().equals(LAUNCHER_ACTIVITY)) {
            AllActivityManger.getInstance().getLauncherActivityManager().onActivityDestroyed(activity);
        } else {
            // Unlike the other callbacks, this branch receives every non-launcher activity,
            // including ones that match neither component.
            AllActivityManger.getInstance().getVirtualLauncherActivityManager().onActivityDestroyed(activity);
        }

    }

    /**
     * Replays a resume for the held launcher activity or, when it is absent, the recents activity;
     * does nothing if neither is held.
     */
    public void onAttachedToWindow() {
        Activity activity;
        if (AllActivityManger.getInstance().getLauncherActivity() != null) {
            activity = AllActivityManger.getInstance().getLauncherActivity();
        } else if (AllActivityManger.getInstance().getRecentsActivity() != null) {
            activity = AllActivityManger.getInstance().getRecentsActivity();
        } else {
            return;
        }
        // Goes through the component check again, so a held activity matching neither constant
        // produces no manager call.
        onActivityResumed(activity);
    }
}
