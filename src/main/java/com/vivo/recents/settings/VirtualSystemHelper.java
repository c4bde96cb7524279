/*
 * A process-wide singleton that answers restricted-mode (virtual system) questions for recents by
 * forwarding most calls to a delegate. On devices other than pads, the delegate is a
 * QuickstepVirtualSystem and the helper also receives fold-state changes, which it passes on. It
 * also supplies one lazily built remote animation runner. When an app launch animation starts, the
 * runner hands it to a one-shot callback set through setAnimationCallback.
 */
package com.vivo.recents.settings;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.settings.virtualsystem.QuickstepVirtualSystem;
import com.vivo.recents.settings.virtualsystem.VirtualSystem;
import com.vivo.recents.shared.LauncherAnimationRunner;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.system.RemoteAnimationRunnerCompat;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.util.ArrayList;

/**
 *  限制模式帮助类
 */
public class VirtualSystemHelper implements VirtualSystem, FoldedStateMonitor.FoldedStateCallback {
    public static final int RECENTS_START_VIRTUAL_CODE = 888;

    private static final String TAG = "VirtualSystemHelper";
    private static final Object S_LOCK = new Object();

    /**
     * Declared volatile so the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile VirtualSystemHelper sInstance = null;

    private LauncherAnimationRunner.RemoteAnimationFactory mRemoteAnimationFactory;
    private AppLaunchCallback mAnimationCallback;
    private LauncherAnimationRunner mAnimationRunner;
    /**
     * The default delegate is a lambda that returns false for its single abstract method; every
     * other VirtualSystem call falls back to the interface's default methods.
     */
    private VirtualSystem mVirtualSystem = activityName -> false;

    @Override
    public boolean isVirtualSystem() {
        // Forwards to the delegate. The overload taking an activity name is answered here by
        // matching one fixed launcher activity name.
        return mVirtualSystem.isVirtualSystem();
    }

    /**
     * 是否是限制模式下的Launcher
     */
    @Override
    public boolean isVirtualSystem(String activityName) {
        // Calling equals on the literal makes a null name return false instead of throwing.
        return "com.vivo.privacylauncher.VirtualSystemLauncher".equals(activityName);
    }



    private VirtualSystemHelper(Context context) {
        // Pads keep the default delegate and skip fold-state registration, so onFoldedStateChanged
        // is only invoked on other devices.
        if (!VersionUtils.isPad()) {
            mVirtualSystem = new QuickstepVirtualSystem(context);
            FoldedStateMonitor.getInstance(context).registerFoldedStateCallback(this);
        }
    }

    /**
     * The first null check avoids taking the lock once the instance exists. Only the context from
     * the first call is used; contexts passed on later calls are ignored.
     */
    public static VirtualSystemHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (S_LOCK) {
                if (sInstance == null) {
                    sInstance = new VirtualSystemHelper(context);
                }
            }
        }
        return sInstance;
    }


    @Override
    public Bitmap getBlur() {
        return mVirtualSystem.getBlur();
    }

    @Override
    public RemoteAnimationRunnerCompat getRemoteRunner() {
        if (mAnimationRunner == null) {
            // The factory is built only once, together with the runner, and it runs on the main
            // looper through the Handler.
            mRemoteAnimationFactory = (mode, apps, wallpapers, nonApps, result) -> {
                LogUtils.d(TAG, "onRemoteAnimStarted!!");
                if (mAnimationCallback != null) {
                    // The callback is cleared after one use, so each setAnimationCallback call
                    // serves a single launch. With no callback pending, the animation result is
                    // finished immediately.
                    mAnimationCallback.onAppLaunch(apps, wallpapers, result);
                    mAnimationCallback = null;
                } else if (result != null) {
                    result.finish();
                }
            };
            mAnimationRunner = new LauncherAnimationRunner(new Handler(Looper.getMainLooper()),
                    mRemoteAnimationFactory, false);
        } else {
            // Later calls install the same factory stored on the first call.
            mAnimationRunner.setFactory(mRemoteAnimationFactory);
        }
        return mAnimationRunner;
    }

    @Override
    public boolean isFromLauncherStart() {
        return mVirtualSystem.isFromLauncherStart();
    }

    @Override
    public boolean isPkgInVirtualMode(String pkg, int code) {
        return mVirtualSystem.isPkgInVirtualMode(pkg, code);
    }

    @Override
    public boolean isVirtualNotInLauncher(Task.TaskKey taskKey) {
        return mVirtualSystem.isVirtualNotInLauncher(taskKey);
    }

    @Override
    public boolean needStartVirtualSystem(boolean isMultiWindow, Task.TaskKey taskKey) {
        return mVirtualSystem.needStartVirtualSystem(isMultiWindow, taskKey);
    }

    @Override
    public void onDefaultHomeChanged(ComponentName defaultHome) {
        mVirtualSystem.onDefaultHomeChanged(defaultHome);
    }

    @Override
    public void onFoldedStateChanged(int state) {
        // Receives the fold state from FoldedStateMonitor, which this helper registered with in
        // its constructor.
        mVirtualSystem.onFoldStateChanged(state);
    }

    @Override
    public boolean removeVirtualTask(Task.TaskKey taskKey) {
        return mVirtualSystem.removeVirtualTask(taskKey);
    }

    @Override
    public void setAnimationCallback(AppLaunchCallback callback) {
        // Held until the next remote animation start consumes it; setting it again before then
        // replaces the earlier callback.
        mAnimationCallback = callback;
    }

    @Override
    public void setFromLauncherStart(boolean set) {
        mVirtualSystem.setFromLauncherStart(set);
    }

    @Override
    public ArrayList<Task> splitTaskWithNormal(ArrayList<Task> tasks) {
        return  mVirtualSystem.splitTaskWithNormal(tasks);
    }

    @Override
    public ArrayList<Task> splitTaskWithVirtual(ArrayList<Task> tasks) {
        return  mVirtualSystem.splitTaskWithVirtual(tasks);
    }

    @Override
    public void startVirtualInRecentsView(boolean ignoreNewIntent) {
        mVirtualSystem.startVirtualInRecentsView(ignoreNewIntent);
    }
}
