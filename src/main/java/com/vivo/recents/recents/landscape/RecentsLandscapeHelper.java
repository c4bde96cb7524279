/*
 * Starts the launcher's RecentsNoDisplayActivity component as a home-type activity and tracks each
 * live instance of it, then finishes those instances when asked through IFixedLandInterface. The
 * helper registers itself as lifecycle callbacks on the launcher activity's Application, and
 * onActivityCreated/onActivityDestroyed keep mNoDisplayActivities in step with the instances that
 * actually exist. mHasStarting is set before each start request, so an instance that appears while
 * no request is pending is finished at once. Finishing waits for a running recents animation on
 * Android 14+ when configured, and after a fold it also waits 150 ms and for the display to be on.
 */
package com.vivo.recents.recents.landscape;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.SafeRunnable;
import com.vivo.recents.util.Utilities;

import java.util.ArrayList;
import java.util.HashSet;

public class RecentsLandscapeHelper implements Application.ActivityLifecycleCallbacks,
        IFixedLandInterface {

    private static final String TAG = "RecentsLandscapeHelper";

    /**
     * Passed to ActivityOptions.setLaunchActivityType so the component is launched with activity
     * type 2, the home type.
     */
    private static final int ACTIVITY_TYPE_HOME = 2;

    private Context mAppContext;
    /**
     * Instances of NO_DISPLAY_ACTIVITY that have been created and not yet destroyed; a non-empty
     * set is what isHasFixedLandscape reports as fixed.
     */
    private HashSet<Activity> mNoDisplayActivities = new HashSet<>();
    private static final String LAUNCHER_PACKAGE_NAME = "com.bbk.launcher2";
    private final ComponentName NO_DISPLAY_ACTIVITY = new ComponentName(LAUNCHER_PACKAGE_NAME,
            "com.android.quickstep.recents.RecentsNoDisplayActivity");

    /**
     * True from a start request until the next finish or destroy; onActivityCreated uses it to
     * tell requested instances from unrequested ones.
     */
    private boolean mHasStarting;
    /**
     * Only ever true when set while an instance exists; when true, finishRunnable delays and waits
     * for the display before finishing.
     */
    private boolean mIsFoldingWithRecentsNoDisplayActivityShow = false;
    /**
     * Main-looper handler used only for the 150 ms delay on the fold path.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public RecentsLandscapeHelper(Context context) {
        // Prefers the application context so the stored context is not tied to one activity,
        // falling back to the given context when that is null.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onAttachedToWindow(Activity activity, boolean isAttachedToWindow) {
        // Registration happens only when the flag is true and an activity is given; the callbacks
        // then see every activity of that Application.
        if (isAttachedToWindow && activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Uses the launcher activity from AllActivityManger; if that is null nothing is registered.
     */
    public void onAttachedToWindow(boolean isAttachedToWindow) {
        onAttachedToWindow(AllActivityManger.getInstance().getLauncherActivity(), isAttachedToWindow);
    }

    @Override
    public void onDetachedFromWindow(Activity activity, boolean isAttachedToWindow) {
        // Unregisters under the same condition as registration: flag true and a non-null activity.
        if (isAttachedToWindow && activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    public void onDetachedFromWindow(boolean isAttachedToWindow) {
        onDetachedFromWindow(AllActivityManger.getInstance().getLauncherActivity(), isAttachedToWindow);
    }

    @Override
    public boolean isHasFixedLandscape() {
        return mNoDisplayActivities.size() > 0;
    }

    /**
     * mHasStarting is set before the start so the created instance is kept; any exception from
     * startActivity is only logged, leaving mHasStarting true until a destroy resets it.
     */
    public void fixedLandscape() {
        LogUtils.d(TAG, "showRecentsNoDisplayActivity");
        try {
            mHasStarting = true;
            Intent intent = new Intent();
            intent.setComponent(NO_DISPLAY_ACTIVITY);
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchActivityType(ACTIVITY_TYPE_HOME);
            // Starts the activity without bringing its task to the front, so the current
            // foreground stays in place.
            options.setAvoidMoveToFront();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NEW_TASK is needed because the start comes from the application context, not an
            // activity; NO_ANIMATION suppresses the transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(intent, options.toBundle());
        } catch (Exception e) {
            LogUtils.e(TAG, "showRecentsNoDisplayActivity: " + e);
        }
    }

    @Override
    public void fixedLandscape(int mRotation) {
        LogUtils.d(TAG, "showRecentsNoDisplayActivity - rotation: " + mRotation);
        mHasStarting = true;
        Intent intent = new Intent();
        intent.setComponent(NO_DISPLAY_ACTIVITY);
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchActivityType(ACTIVITY_TYPE_HOME);
        options.setAvoidMoveToFront();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppContext.startActivity(intent, options.toBundle());
    }

    /**
     * Finishes every tracked instance on UI_BOOST_EXECUTOR, also asks ActivityManagerWrapper to
     * finish the no-display activity, and clears mHasStarting; the set itself is emptied later by
     * onActivityDestroyed.
     */
    Runnable finishRunnable = () -> {
        LogUtils.d(TAG, "finishRecentsNoDisplayActivity - mActivities: " + mNoDisplayActivities.size()
                + ",IsFoldingWithRecentActivityShow():" + mIsFoldingWithRecentsNoDisplayActivityShow);
        if (mIsFoldingWithRecentsNoDisplayActivityShow) {
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // After the 150 ms delay, the finish is handed to VivoDisplayHelper to
                            // run once the display state is on.
                            VivoDisplayHelper.get(mAppContext).runOnDisplayStateOn(() -> {
                                        LogUtils.d(TAG, "real finishRecentsNoDisplayActivity");
                                        mNoDisplayActivities.forEach(
                                                activity -> Executors.UI_BOOST_EXECUTOR.execute(() -> activity.finish()));
                                        Executors.UI_BOOST_EXECUTOR.execute(() ->
                                                ActivityManagerWrapper.getInstance().finishNoDisplayActivity());
                                        mHasStarting = false;
                                        // Clearing the fold flag here makes the next finish take
                                        // the immediate branch.
                                        setIsFoldingWithRecentsNoDisplayActivityShow(false);
                                    }
                            );
                        }
                    }, 150);
        } else {
            mNoDisplayActivities.forEach(
                    activity -> Executors.UI_BOOST_EXECUTOR.execute(() -> activity.finish()));
            Executors.UI_BOOST_EXECUTOR.execute(() ->
                    ActivityManagerWrapper.getInstance().finishNoDisplayActivity());
            mHasStarting = false;
        }
    };


    public void setIsFoldingWithRecentsNoDisplayActivityShow(boolean isFolding) {
        // The flag sticks only if an instance exists now; for example a fold with an empty set
        // leaves it false, so a later finish is not delayed.
        mIsFoldingWithRecentsNoDisplayActivityShow = isFolding && isHasFixedLandscape();
    }

    @Override
    public void unFixedLandscape() {
        LogUtils.d(TAG, "finishRecentsNoDisplayActivity - mActivities: " + mNoDisplayActivities.size()
                + ",IsFoldingWithRecentActivityShow():" + mIsFoldingWithRecentsNoDisplayActivityShow);
        LauncherCallbackWrapper launcherCallBack  = LauncherCallbackWrapper.LAUNCHER_CALLBACK;
        // Debug.getCallers(3) adds the three calling methods to the log line to show who asked for
        // the finish.
        boolean isRecentsAnimationRunning = launcherCallBack.isRecentsAnimationRunning();
        LogUtils.d(TAG, "finishRecentsNoDisplayActivity maybe finish activity, isRecentsAnimationRunning="
                + isRecentsAnimationRunning + Debug.getCallers(3));
        // When all three hold, finishing is queued as a recents-animation finish callback instead
        // of running now; otherwise it runs synchronously on the calling thread.
        if (Utilities.AndroidVersion.isAtLeastU14() && RecentsConfigManager.getInstance().isSupportRegisterAnim() &&
                isRecentsAnimationRunning) {
            launcherCallBack.addRecentsAnimationFinishCallback(finishRunnable);
        } else {
            finishRunnable.run();
        }
    }

    @Override
    public void unFixedLandscapeAsync() {
        // Iterates a copy because finishing leads to onActivityDestroyed removing entries from the
        // live set. Unlike unFixedLandscape, this leaves mHasStarting and ActivityManagerWrapper
        // untouched and wraps each finish in SafeRunnable.
        ArrayList<Activity> activities = new ArrayList<>(mNoDisplayActivities);
        LogUtils.d(TAG, "finishAllActivity - size: " + activities.size());
        activities.forEach(activity ->
                Executors.UI_BOOST_EXECUTOR.execute(
                        new SafeRunnable(() -> activity.finish())));
    }

    @Override
    public void onActivityCreated(Activity a, Bundle b) {
        ComponentName componentName = a.getComponentName();
        // Only the exact NO_DISPLAY_ACTIVITY component is tracked; an instance created with no
        // pending request is finished right away through unFixedLandscape.
        if (NO_DISPLAY_ACTIVITY.equals(componentName)) {
            LogUtils.d(TAG, "onActivityCreated - NO_DISPLAY");
            mNoDisplayActivities.add(a);
            if (!mHasStarting) {
                unFixedLandscape();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        ComponentName componentName = a.getComponentName();
        if (NO_DISPLAY_ACTIVITY.equals(componentName)) {
            LogUtils.d(TAG, "onActivityDestroyed - NO_DISPLAY");
            mNoDisplayActivities.remove(a);
            // Any destroy clears the pending flag, so an instance created after this without a new
            // request is finished on creation.
            mHasStarting = false;
        }
    }

    @Override
    public void onActivityStarted(Activity a) {

    }

    @Override
    public void onActivityResumed(Activity a) {

    }

    @Override
    public void onActivityPaused(Activity a) {

    }

    @Override
    public void onActivityStopped(Activity a) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle b) {

    }

    @Override
    public void onFoldedStateChanged(int state) {
        // Marks the fold first (it only takes effect if an instance exists) and then requests
        // portrait; the state argument is not used.
        setIsFoldingWithRecentsNoDisplayActivityShow(true);
        setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
