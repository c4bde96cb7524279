/*
 * Holds the app and wallpaper targets of one animation: the app list as given, plus a filtered
 * copy holding only the targets whose mode equals targetMode. Null arrays become empty arrays, so
 * the fields and release can be iterated without null checks. release frees the leashes of every
 * unfiltered app and every wallpaper.
 */
package com.vivo.recents.vivo;

import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;

/**
 * The targets of one animation; apps holds those in the target mode.
 */
public class RemoteAnimationTargetSet {
    public final RemoteAnimationTargetCompat[] unfilteredApps;
    public final RemoteAnimationTargetCompat[] apps;
    public final RemoteAnimationTargetCompat[] wallpapers;
    public final int targetMode;
    private final boolean mRemoteAnimation;

    /** A set handed to a remote animation runner. */
    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, int targetMode) {
        // Sets the remote flag to true, which isRemoteAnimation returns.
        this(apps, wallpapers, targetMode, true);
    }

    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, int targetMode, boolean remoteAnimation) {
        ArrayList<RemoteAnimationTargetCompat> filtered = new ArrayList<>();
        if (apps != null) {
            for (RemoteAnimationTargetCompat target : apps) {
                // Keeps input order, e.g. modes {0, 1, 0} with targetMode 0 leave two apps.
                if (target.mode == targetMode) {
                    filtered.add(target);
                }
            }
        }
        // Stores the caller's array itself, not a copy.
        this.unfilteredApps = apps != null ? apps : new RemoteAnimationTargetCompat[0];
        this.apps = filtered.toArray(new RemoteAnimationTargetCompat[0]);
        this.wallpapers = wallpapers != null ? wallpapers : new RemoteAnimationTargetCompat[0];
        this.targetMode = targetMode;
        mRemoteAnimation = remoteAnimation;
    }

    public boolean isRemoteAnimation() {
        return mRemoteAnimation;
    }

    public void release() {
        // Iterates unfilteredApps, so leashes of apps outside the target mode are freed too.
        for (RemoteAnimationTargetCompat target : unfilteredApps) {
            target.leash.release();
        }
        for (RemoteAnimationTargetCompat target : wallpapers) {
            target.leash.release();
        }
    }
}
