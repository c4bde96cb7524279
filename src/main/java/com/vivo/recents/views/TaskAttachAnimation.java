/*
 * Runs spring animations on a rectangle. Attach moves it toward a target, and detach slides it off
 * to one screen edge. Each frame's rectangle and this instance's side flag go to a single
 * listener. At most one attach and one detach animation are held; starting either one strips the
 * listeners from the previous one of that kind and cancels it. Detach starts from wherever an
 * attach left off and reports its end through a reference-counted trigger.
 */
package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

import com.vivo.recents.recents.mics.ReferenceCountedTrigger;
import com.vivo.recents.shared.util.RectFSpringAnim;

public class TaskAttachAnimation {

    private static final String TAG = "TaskAttachAnimation";

    /**
     * Fixed at construction. It chooses the edge detach moves toward and is passed to every update
     * callback.
     */
    private boolean mLeftTasks;

    private AttachAnimationUpdateListener mUpdateListener;
    private RecentsView mRecentsView;
    private RectFSpringAnim mAttachAnim;
    private RectFSpringAnim mDetachAnim;

    public TaskAttachAnimation(RecentsView recentsView, boolean leftTasks) {
        this.mRecentsView = recentsView;
        this.mLeftTasks = leftTasks;
    }

    public interface AttachAnimationUpdateListener {
        void onUpdate(RectF rectF, boolean leftTasks);
    }

    public void setUpdateListener(AttachAnimationUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * slowSpring picks softer springs (stiffness 3000, or 6000 for the height clip). Otherwise
     * stiff 20000 springs with coarser minimum visible changes make the rectangle nearly snap to
     * the target.
     */
    public void startAttach(boolean slowSpring, RectF originalRectF, RectF targetRectF) {
        if (mAttachAnim != null) {
            // Update listeners are removed before cancelling, so the replaced animation stops
            // reporting rectangles to the listener.
            mAttachAnim.removeAllOnUpdateListeners();
            mAttachAnim.cancel();
        }
        mAttachAnim = new RectFSpringAnim(originalRectF, targetRectF);
        if (!slowSpring) {
            mAttachAnim.setSpringParams(mAttachAnim.RECT_CENTER_X, 1.0f, 20000.0f);
            mAttachAnim.setSpringParams(mAttachAnim.RECT_CENTER_Y, 1.0f, 20000.0f);
            mAttachAnim.setSpringParams(mAttachAnim.RECT_WIDTH, 1.0f, 20000.0f);
            mAttachAnim.setSpringParams(mAttachAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 20000.0f);
            mAttachAnim.setSpringMinimumVisibleChange(10f, 10f, 10f, 0.08f, 1f, 0.05f);
        } else {
            mAttachAnim.setSpringParams(mAttachAnim.RECT_CENTER_X, 1.0f, 3000.0f);
            mAttachAnim.setSpringParams(mAttachAnim.RECT_CENTER_Y, 1.0f, 3000.0f);
            mAttachAnim.setSpringParams(mAttachAnim.RECT_WIDTH, 1.0f, 3000.0f);
            mAttachAnim.setSpringParams(mAttachAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 6000.0f);
        }
        mAttachAnim.addOnUpdateListener((progress, rect, scaleProgress, opacity) -> {
            if(mUpdateListener != null) {
                mUpdateListener.onUpdate(rect, mLeftTasks);
            }
        });
        mAttachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field on end makes isAttaching return false and makes
                // updateTargetRect do nothing afterwards.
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
        // True from startAttach until the animation ends or is cancelled. Unlike isDetaching, it
        // doesn't also check isRunning.
        return mAttachAnim != null;
    }

    public boolean isDetaching() {
        return mDetachAnim != null && mDetachAnim.isRunning();
    }

    /**
     * Redirects a running attach toward a new destination. Without an active attach the call is
     * ignored.
     */
    public void updateTargetRect(RectF rectF) {
        if (mAttachAnim != null) {
            mAttachAnim.updateTargetRect(rectF);
        }
    }

    public void startDetach(ReferenceCountedTrigger postAnimTrigger) {
        RectF originalRect = new RectF();
        RectF targetRect;
        // An interrupted attach hands its current rectangle to detach, so the motion continues
        // from where it was. Otherwise detach starts from the recents view's current task bounds.
        if (mAttachAnim != null) {
            mAttachAnim.removeAllOnUpdateListeners();
            mAttachAnim.cancel();
            originalRect.set(mAttachAnim.getCurrentRect());
        } else {
            RectF rectF = mRecentsView.getCurrentTaskBounds();
            originalRect.set(rectF);
        }
        targetRect = new RectF(originalRect);
        // The rectangle moves only horizontally. The left side moves it until its left edge
        // reaches 0, and the right side until its right edge reaches the window width. For
        // example, with left 100, right 500 and window 1080, the offset is -100 or 580.
        float xOffset = 0.0f;
        if (mLeftTasks) {
            xOffset = -originalRect.left;
        } else {
            xOffset = mRecentsView.getWindowWidth() - originalRect.right;
        }
        targetRect.offset(xOffset, 0);
        if (mDetachAnim != null) {
            mDetachAnim.removeAllOnUpdateListeners();
            mDetachAnim.cancel();
        }
        mDetachAnim = new RectFSpringAnim(originalRect, targetRect);
        // Captured so the end callback can tell whether this animation is still the current
        // detach.
        final RectFSpringAnim detachAnim = mDetachAnim;
        mDetachAnim.setSpringParams(mDetachAnim.RECT_CENTER_X, 1.0f, 3000.0f);
        mDetachAnim.setSpringParams(mDetachAnim.RECT_CENTER_Y, 1.0f, 3000.0f);
        mDetachAnim.setSpringParams(mDetachAnim.RECT_WIDTH, 1.0f, 3000.0f);
        mDetachAnim.setSpringParams(mDetachAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 6000.0f);
        mDetachAnim.addOnUpdateListener((progress, rect, scaleProgress, opacity) -> {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdate(rect, mLeftTasks);
            }
        });
        mDetachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared only if no newer detach has replaced it. The trigger is
                // decremented in each end callback regardless.
                if (mDetachAnim == detachAnim) {
                    mDetachAnim = null;
                }
                postAnimTrigger.decrement();
            }
        });
        mDetachAnim.start();
    }
}
