/*
 * Routes transition helper calls to whichever TransitionUtil package the running platform
 * provides, choosing by the same version check on every call. The static checks and newTarget pass
 * their arguments through untouched, so results are exactly those of the chosen library.
 * LeafTaskFilterCompat picks its delegate filter once, at construction, and forwards each test to
 * it.
 */
package com.vivo.recents.wm.shell.compat;

import android.util.ArrayMap;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

import com.android.wm.shell.shared.TransitionUtil;
import com.vivo.recents.util.Utilities;

import java.util.function.Predicate;

public class TransitionUtilCompat {
    public static boolean isNonApp(TransitionInfo.Change change) {
        if (Utilities.AndroidVersion.isAtLeastV15()) {
            return TransitionUtil.isNonApp(change);
        } else {
            return com.android.wm.shell.util.TransitionUtil.isNonApp(change);
        }
    }

    public static boolean isOrderOnly(TransitionInfo.Change change) {
        if (Utilities.AndroidVersion.isAtLeastV15()) {
            return TransitionUtil.isOrderOnly(change);
        } else {
            return com.android.wm.shell.util.TransitionUtil.isOrderOnly(change);
        }
    }

    public static boolean isWallpaper(TransitionInfo.Change change) {
        if (Utilities.AndroidVersion.isAtLeastV15()) {
            return TransitionUtil.isWallpaper(change);
        } else {
            return com.android.wm.shell.util.TransitionUtil.isWallpaper(change);
        }
    }

    /**
     * The transaction and leashMap go straight to the library, which builds the target from them;
     * nothing is added or changed here.
     */
    public static RemoteAnimationTarget newTarget(TransitionInfo.Change change, int order, TransitionInfo info, SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap) {
        if (Utilities.AndroidVersion.isAtLeastV15()) {
            return TransitionUtil.newTarget(change, order, info, t, leashMap);
        } else {
            return com.android.wm.shell.util.TransitionUtil.newTarget(change, order, info, t, leashMap);
        }
    }

    public static class LeafTaskFilterCompat implements Predicate<TransitionInfo.Change> {
        /**
         * A raw Predicate lets either library's filter type fit in one field; test passes each
         * change to it unchanged.
         */
        private Predicate mPredicate;

        public LeafTaskFilterCompat() {
            if (Utilities.AndroidVersion.isAtLeastV15()) {
                mPredicate = new TransitionUtil.LeafTaskFilter();
            } else {
                mPredicate = new com.android.wm.shell.util.TransitionUtil.LeafTaskFilter();
            }
        }

        @Override
        public boolean test(TransitionInfo.Change change) {
            return mPredicate.test(change);
        }
    }
}
