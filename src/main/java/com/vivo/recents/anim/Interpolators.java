/*
 * Shared interpolator constants for recents animations; the playback controller uses the
 * touch-response curve when a release has no velocity.
 */
package com.vivo.recents.anim;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class Interpolators {
    public static final Interpolator DEACCEL_2_5 = new DecelerateInterpolator(2.5f);
    public static final Interpolator TOUCH_RESPONSE_INTERPOLATOR =
            new PathInterpolator(0.3f, 0f, 0.1f, 1f);
}
