/*
 * Receives remote animation starts as a binder stub and hands them to subclasses in wrapped form.
 * Each target array becomes RemoteAnimationTargetCompat, with a null array turned into an empty
 * one, and the finished callback becomes a Runnable. The binder overload is final, so subclasses
 * implement only the wrapped one and end the animation by running the Runnable.
 */
package com.vivo.recents.shared.system;

import android.os.RemoteException;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationTarget;

import com.vivo.recents.util.LogUtils;

/**
 * A remote animation runner that receives its targets wrapped as RemoteAnimationTargetCompat.
 */
public abstract class RemoteAnimationRunnerCompat extends IRemoteAnimationRunner.Stub {
    private static final String TAG = "RemoteAnimationRunnerCompat";

    public abstract void onAnimationStart(int transit, RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            Runnable finishedCallback);

    @Override
    public final void onAnimationStart(int transit, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, RemoteAnimationTarget[] nonApps,
            IRemoteAnimationFinishedCallback finishedCallback) {
        onAnimationStart(transit, RemoteAnimationTargetCompat.wrap(apps),
                RemoteAnimationTargetCompat.wrap(wallpapers),
                RemoteAnimationTargetCompat.wrap(nonApps), () -> {
                    // A RemoteException from the finish call is logged and swallowed, so running
                    // the Runnable never throws it.
                    try {
                        finishedCallback.onAnimationFinished();
                    } catch (RemoteException e) {
                        LogUtils.e(TAG, "Failed to call app controlled animation finished callback", e);
                    }
                });
    }
}
