package com.vivo.recents.compat;

import android.content.Context;
import android.content.res.Resources;

import com.android.internal.policy.ScreenDecorationsUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.util.Utilities;

public class QuickStepContract {

    /**
     * Always false, so supportsRoundedCornersOnWindows always defers to ScreenDecorationsUtils.
     */
    public static boolean isRemoteAppTransitionDisabled() {
        return false;
    }

    /**
     * Bit 8, which is 256, in the system UI state flags.
     */
    public static final int SYSUI_STATE_HOME_DISABLED = 1
            << 8; // the Launcher home button is disabled
    public static final int ANIMATION_LEVEL_1 = 1;
    public static final int ANIMATION_LEVEL_2 = 2;
    public static final int ANIMATION_LEVEL_3 = 3;

    /**
     * Returns whether {@param bitmapResources} supports rounded corners on windows.
     */
    public static boolean supportsRoundedCornersOnWindows(Resources bitmapResources) {
        if (isRemoteAppTransitionDisabled()) {
            // If the remote animation is disabled, then don't round any corners
            return false;
        }
        return ScreenDecorationsUtils.supportsRoundedCornersOnWindows(bitmapResources);
    }

    /**
     * Get The corner radius of window.
     *
     * @param context The context of application resources.
     * @return the corner radius.
     */
    public static float getWindowCornerRadius(Context context) {
        return Utilities.getRoundRadius(context);
    }

    /**
     * @return {@code true} if animation level at most ANIMATION_LEVEL_1.
     *         {@code false} if animation level is greater than or equal to ANIMATION_LEVEL_2.
     */
    public static boolean isAtMostAnimationLevel1() {
        int animationLevel =
                LauncherCallbackWrapper.LAUNCHER_CALLBACK.getAnimationLevel();
        if (animationLevel <= QuickStepContract.ANIMATION_LEVEL_1) {
            return true;
        }
        return false;
    }
}
