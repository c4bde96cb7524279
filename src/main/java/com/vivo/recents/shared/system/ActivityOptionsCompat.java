/*
 * Two thin entry points to ActivityOptions.makeRemoteAnimation: one unwraps a
 * RemoteAnimationAdapterCompat to its platform adapter, and the other passes a platform adapter
 * and a RemoteTransition straight through.
 */
package com.vivo.recents.shared.system;

import android.app.ActivityOptions;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;

/**
 * Builds ActivityOptions that run a remote animation.
 */
public class ActivityOptionsCompat {
    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapterCompat adapter) {
        return ActivityOptions.makeRemoteAnimation(adapter.getWrapped());
    }

    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapter adapter,
            RemoteTransition transition) {
        return ActivityOptions.makeRemoteAnimation(adapter, transition);
    }
}
