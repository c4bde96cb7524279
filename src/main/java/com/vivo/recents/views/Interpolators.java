package com.vivo.recents.views;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.SpringForce;

import app.anim.SpringInterpolator;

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
     * A damped spring from `from` to `to` that times itself: callers run the animation for its
     * getDuration() (ms). type 0 gives stiffness and damping ratio (stiffness 0 takes the medium
     * stiffness of androidx's SpringForce), 1 a response time and damping ratio, 2 tension and
     * friction. initialVelocity starts the spring toward `to`; clamp keeps the value between from
     * and to. The last frame lands on `to` (endExact) in every case.
     */
    public static SpringInterpolator createSpringInterpolator(float initialVelocity, float from, float to,
            float dampingRatio, float stiffness, boolean endExact, boolean clamp, int type) {
        SpringInterpolator spring = new SpringInterpolator(from, to,
                stiffness > 0 ? stiffness : SpringForce.STIFFNESS_MEDIUM, dampingRatio, type);
        spring.setStartVelocity(initialVelocity, true);
        if (clamp) {
            spring.minValue = Math.min(from, to);
            spring.maxValue = Math.max(from, to);
        }
        return spring;
    }
}
