package com.vivo.recents.views;

import android.animation.Animator;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * Wraps the spring animator the launcher returns (an Animator or a DynamicAnimation) so callers
 * can ask whether it runs and jump it to its end.
 */
public class VivoSpringAnimatorWrapper {
    private final Object mAnimator;

    public VivoSpringAnimatorWrapper(Object animator) {
        mAnimator = animator;
    }

    public boolean isRunning() {
        if (mAnimator instanceof Animator) {
            return ((Animator) mAnimator).isRunning();
        }
        return mAnimator instanceof DynamicAnimation && ((DynamicAnimation<?>) mAnimator).isRunning();
    }

    public void skipToEnd() {
        if (mAnimator instanceof Animator) {
            ((Animator) mAnimator).end();
        } else if (mAnimator instanceof androidx.dynamicanimation.animation.SpringAnimation
                && ((DynamicAnimation<?>) mAnimator).isRunning()) {
            ((androidx.dynamicanimation.animation.SpringAnimation) mAnimator).skipToEnd();
        }
    }
}
