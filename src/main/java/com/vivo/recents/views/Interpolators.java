package com.vivo.recents.views;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * The curves of the recents animations.
 */
public class Interpolators {
    public static final Interpolator LINEAR = new LinearInterpolator();
    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    public static final Interpolator REMOVE_TASK = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    public static final Interpolator EXIT_RECENTS = new PathInterpolator(0.25f, 0f, 0.25f, 1f);
    public static final Interpolator SWITCH_LAYOUT_MODE = new PathInterpolator(0.3f, 0f, 0.2f, 1f);
    public static final Interpolator ACTION_BTN_TOGGLE = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final Interpolator NO_ANIM_TO_RECENTS = new PathInterpolator(0f, 0f, 0f, 1f);
    public static final Interpolator ATTACH_ANIMATION_LOW_GRID = new PathInterpolator(0.2f, 0f, 0.1f, 1f);
    public static final Interpolator ATTACH_ANIMATION_LOW_PAGE = new PathInterpolator(0.17f, 0f, 0.1f, 1f);

    /**
     * A damped spring from `from` to `to` that settles by the end of the animation. type 0 is the
     * underdamped spring (it overshoots when dampingRatio is below 1), any other type the
     * critically damped one. stiffness above 0 speeds the spring up (1 = default).
     * endExact makes the last frame land exactly on `to`; clamp keeps the value between from and
     * to. initialVelocity is in units of (to - from) per animation length.
     */
    public static Interpolator createSpringInterpolator(float initialVelocity, float from, float to,
            float dampingRatio, float stiffness, boolean endExact, boolean clamp, int type) {
        final float zeta = type == 0 ? Math.max(0.01f, Math.min(dampingRatio, 0.99f)) : 1f;
        final float omega = (float) (Math.log(1000) / zeta) * (stiffness > 0 ? stiffness : 1f);
        return t -> {
            if (endExact && t >= 1f) {
                return to;
            }
            double x;
            double decay = Math.exp(-zeta * omega * t);
            if (zeta < 1f) {
                double wd = omega * Math.sqrt(1 - zeta * zeta);
                double b = (zeta * omega - initialVelocity) / wd;
                x = 1 - decay * (Math.cos(wd * t) + b * Math.sin(wd * t));
            } else {
                x = 1 - decay * (1 + (omega - initialVelocity) * t);
            }
            float value = (float) (from + (to - from) * x);
            if (clamp) {
                value = Math.max(Math.min(from, to), Math.min(Math.max(from, to), value));
            }
            return value;
        };
    }
}
