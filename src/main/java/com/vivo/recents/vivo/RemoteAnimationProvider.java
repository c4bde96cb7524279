package com.vivo.recents.vivo;

import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;

/**
 * Surface layers for animation targets.
 */
public class RemoteAnimationProvider {
    static final int Z_BOOST_BASE = 800570000;

    /** Targets in the boosted mode are raised above all others, keeping their order. */
    public static int getLayer(RemoteAnimationTargetCompat target, int boostModeTarget) {
        return target.mode == boostModeTarget
                ? Z_BOOST_BASE + target.prefixOrderIndex
                : target.prefixOrderIndex;
    }
}
