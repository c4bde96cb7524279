/*
 * Builds a platform RemoteAnimationAdapter from a RemoteAnimationRunnerCompat, which is itself an
 * IRemoteAnimationRunner binder stub, plus a duration and a status bar transition delay, and holds
 * it for getWrapped. getIRecentsAnimationRunner goes the other way, testing an adapter's runner
 * type.
 */
package com.vivo.recents.shared.system;

import android.view.IRecentsAnimationRunner;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;

/**
 * Wraps a RemoteAnimationAdapter around a RemoteAnimationRunnerCompat.
 */
public class RemoteAnimationAdapterCompat {
    private final RemoteAnimationAdapter mWrapped;

    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay) {
        mWrapped = makeRemoteAnimationAdapter(runner, duration, statusBarTransitionDelay);
    }

    public static RemoteAnimationAdapter makeRemoteAnimationAdapter(
            RemoteAnimationRunnerCompat runner, long duration, long statusBarTransitionDelay) {
        return new RemoteAnimationAdapter(runner, duration, statusBarTransitionDelay);
    }

    /** The adapter's runner when it is also a recents animation runner, else null. */
    public static IRecentsAnimationRunner getIRecentsAnimationRunner(RemoteAnimationAdapter adapter) {
        // Any other runner type, or a null runner, gives null.
        IRemoteAnimationRunner runner = adapter.getRunner();
        return runner instanceof IRecentsAnimationRunner ? (IRecentsAnimationRunner) runner : null;
    }

    public RemoteAnimationAdapter getWrapped() {
        return mWrapped;
    }
}
