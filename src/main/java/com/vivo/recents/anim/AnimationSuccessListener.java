/*
 * Turns an animator's start, cancel and end callbacks into one success callback, for runs that
 * finish without a cancel.
 */
package com.vivo.recents.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Calls onAnimationSuccess when the animation ends without being cancelled.
 */
public abstract class AnimationSuccessListener extends AnimatorListenerAdapter {
    protected boolean mCancelled = false;

    @Override
    public void onAnimationStart(Animator animation) {
        mCancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animator still gets onAnimationEnd, so the flag set on cancel keeps that end
        // from counting as success.
        if (!mCancelled) {
            onAnimationSuccess(animation);
        }
    }

    public abstract void onAnimationSuccess(Animator animator);
}
