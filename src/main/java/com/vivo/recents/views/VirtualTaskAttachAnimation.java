/*
 * Springs one side's task rect (left or right) toward a target to attach it, or off to that side's
 * screen edge to detach it, and forwards each frame's rect and side to the update listener. At
 * most one attach and one detach animation are held at a time; starting either cancels the
 * previous one of its kind. A detach that begins mid-attach takes over from the attach's current
 * rect, so the card never jumps.
 */
package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

import com.vivo.recents.recents.mics.ReferenceCountedTrigger;
import com.vivo.recents.shared.util.RectFSpringAnim;

import java.util.function.BiConsumer;

/**
 * TaskAttachAnimation for the virtual system's recents: springs one side's task rect (left or
 * right) in or out, and reports every frame's rect and side to the listener.
 */
public class VirtualTaskAttachAnimation {
    private final VirtualRecentsView mRecentsView;
    private final boolean mLeftTasks;
    private BiConsumer<RectF, Boolean> mUpdateListener;
    private RectFSpringAnim mAttachAnim;
    private RectFSpringAnim mDetachAnim;

    public VirtualTaskAttachAnimation(VirtualRecentsView recentsView, boolean leftTasks) {
        mRecentsView = recentsView;
        mLeftTasks = leftTasks;
    }

    public void setUpdateListener(BiConsumer<RectF, Boolean> listener) {
        mUpdateListener = listener;
    }

    /**
     * Centre and width share one stiffness, while the height clip progress uses double that, so it
     * settles sooner. The listener is read on every frame, so setting it after start still takes
     * effect, and a null listener just drops frames.
     */
    private RectFSpringAnim spring(RectF from, RectF to, float stiffness) {
        RectFSpringAnim anim = new RectFSpringAnim(from, to);
        anim.setSpringParams(anim.RECT_CENTER_X, 1.0f, stiffness);
        anim.setSpringParams(anim.RECT_CENTER_Y, 1.0f, stiffness);
        anim.setSpringParams(anim.RECT_WIDTH, 1.0f, stiffness);
        anim.setSpringParams(anim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, stiffness * 2);
        anim.addOnUpdateListener((progress, rect, scaleProgress, opacity) -> {
            if (mUpdateListener != null) {
                mUpdateListener.accept(rect, mLeftTasks);
            }
        });
        return anim;
    }

    /** The fast spring (stiffness 20000) unless slowSpring (3000). */
    public void startAttach(boolean slowSpring, RectF originalRectF, RectF targetRectF) {
        // Update listeners are removed before cancelling, so a replaced animation stops reporting
        // frames at once.
        cancelAttachAnimation();
        mAttachAnim = spring(originalRectF, targetRectF, slowSpring ? 3000f : 20000f);
        mAttachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field here makes isAttaching false once the spring settles.
                mAttachAnim = null;
            }
        });
        mAttachAnim.start();
    }

    public void cancelAttachAnimation() {
        if (mAttachAnim != null) {
            mAttachAnim.removeAllOnUpdateListeners();
            mAttachAnim.cancel();
            mAttachAnim = null;
        }
    }

    public void cancelDetachAnimation() {
        if (mDetachAnim != null) {
            mDetachAnim.removeAllOnUpdateListeners();
            mDetachAnim.cancel();
            mDetachAnim = null;
        }
    }

    public boolean isAttaching() {
        return mAttachAnim != null;
    }

    public boolean isDetaching() {
        // Unlike isAttaching, this also checks isRunning, so a detach that is held but not yet
        // running or already ended reads as false.
        return mDetachAnim != null && mDetachAnim.isRunning();
    }

    public void updateTargetRect(RectF rectF) {
        // There is no effect when no attach is in progress.
        if (mAttachAnim != null) {
            mAttachAnim.updateTargetRect(rectF);
        }
    }

    /** Slides the side's rect off to its screen edge; the trigger is decremented at the end. */
    public void startDetach(ReferenceCountedTrigger postAnimTrigger) {
        cancelDetachAnimation();
        RectF originalRect = new RectF();
        if (mAttachAnim != null) {
            mAttachAnim.removeAllOnUpdateListeners();
            mAttachAnim.cancel();
            originalRect.set(mAttachAnim.getCurrentRect());
            mAttachAnim = null;
        } else {
            originalRect.set(mRecentsView.getCurrentTaskBounds());
        }
        RectF targetRect = new RectF(originalRect);
        // The left side moves its left edge to 0, and the right side moves its right edge to the
        // window width. With left 100, right 500 and width 1080, a left card ends at 0 to 400, and
        // a right card is offset by 580 and ends at 680 to 1080.
        targetRect.offset(mLeftTasks ? -originalRect.left
                : mRecentsView.getWindowWidth() - originalRect.right, 0);
        mDetachAnim = spring(originalRect, targetRect, 3000f);
        final RectFSpringAnim detachAnim = mDetachAnim;
        mDetachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A later startDetach may already have replaced this animation, and this check
                // keeps that newer one from being cleared.
                if (mDetachAnim == detachAnim) {
                    mDetachAnim = null;
                }
                postAnimTrigger.decrement();
            }
        });
        mDetachAnim.start();
    }
}
