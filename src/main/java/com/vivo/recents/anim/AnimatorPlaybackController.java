/*
 * Scrubs an AnimatorSet by fraction instead of running it: the set is flattened into leaf value
 * animators with their total start delays, and setPlayFraction seeks each one. A private player
 * animates the fraction toward 1 or 0 and feeds it back through onAnimationUpdate, so touch code
 * can set the fraction while dragging and then call start, reverse or startWithVelocity. The
 * controller never starts the wrapped set, so its listeners hear only what dispatch sends them.
 */
package com.vivo.recents.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.function.BiConsumer;

/**
 * Plays an AnimatorSet by fraction: the touch code sets the fraction while dragging, then the
 * animation player runs it to the end or back to the start.
 */
public class AnimatorPlaybackController implements ValueAnimator.AnimatorUpdateListener {
    /**
     * A running player past this fraction counts as done for forceFinishIfCloseToEnd.
     */
    private static final float ANIMATION_COMPLETE_THRESHOLD = 0.95f;

    public static AnimatorPlaybackController wrap(AnimatorSet anim, long duration) {
        return new AnimatorPlaybackController(anim, duration);
    }

    private final AnimatorSet mAnim;
    private final long mDuration;
    private final ValueAnimator mAnimationPlayer;
    /**
     * Parallel to mStartDelays: index i holds a leaf animator and the sum of its own and all
     * enclosing sets' start delays.
     */
    private final ArrayList<ValueAnimator> mChildAnimations = new ArrayList<>();
    private final ArrayList<Long> mStartDelays = new ArrayList<>();
    private float mCurrentFraction;
    private Runnable mEndAction;
    private Runnable mOnCancelRunnable;
    /**
     * Set once the wrapped set reports a cancel, including one sent by
     * dispatchOnCancelWithoutCancelRunnable; from then on setPlayFraction only records the
     * fraction.
     */
    private boolean mTargetCancelled;

    private AnimatorPlaybackController(AnimatorSet anim, long duration) {
        mAnim = anim;
        mDuration = duration;
        collectChildren(anim, 0);
        mAnimationPlayer = ValueAnimator.ofFloat(0, 1);
        mAnimationPlayer.setInterpolator(new LinearInterpolator());
        mAnimationPlayer.setDuration(duration);
        mAnimationPlayer.addUpdateListener(this);
        // Only an uncancelled player run reaches the wrapped set's end listeners and then the end
        // action, so pause leaves both silent.
        mAnimationPlayer.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animation) {
                dispatch(mAnim, (l, a) -> l.onAnimationEnd(a));
                if (mEndAction != null) {
                    mEndAction.run();
                }
            }
        });
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mTargetCancelled = true;
                // The runnable is cleared after running, so it runs at most once.
                if (mOnCancelRunnable != null) {
                    mOnCancelRunnable.run();
                    mOnCancelRunnable = null;
                }
            }
        });
    }

    private void collectChildren(Animator anim, long delay) {
        if (anim instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) anim).getChildAnimations()) {
                // Example: a set with delay 100 holding an animator with delay 50 stores 150;
                // animators that are neither sets nor value animators are skipped.
                collectChildren(child, delay + anim.getStartDelay());
            }
        } else if (anim instanceof ValueAnimator) {
            mChildAnimations.add((ValueAnimator) anim);
            mStartDelays.add(delay + anim.getStartDelay());
        }
    }

    public AnimatorSet getTarget() {
        return mAnim;
    }

    public long getDuration() {
        return mDuration;
    }

    public ValueAnimator getAnimationPlayer() {
        return mAnimationPlayer;
    }

    public float getProgressFraction() {
        return mCurrentFraction;
    }

    public float getInterpolatedProgress() {
        return mAnimationPlayer.getInterpolator().getInterpolation(mCurrentFraction);
    }

    public void setPlayFraction(float fraction) {
        mCurrentFraction = fraction;
        if (mTargetCancelled) {
            return;
        }
        // Example: fraction 0.5 of 400 ms gives 200; a child with delay 150 and duration 100 seeks
        // to 50, one with delay 300 stays at 0. The stored fraction may lie outside 0..1; only the
        // seek is clamped.
        long playPos = (long) (Math.max(0, Math.min(1, fraction)) * mDuration);
        for (int i = 0; i < mChildAnimations.size(); i++) {
            ValueAnimator anim = mChildAnimations.get(i);
            long pos = Math.max(0, playPos - mStartDelays.get(i));
            anim.setCurrentPlayTime(Math.min(pos, anim.getDuration()));
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setPlayFraction((float) animation.getAnimatedValue());
    }

    public void start() {
        // Begins from the last fraction, so playback continues where a drag left it.
        mAnimationPlayer.setFloatValues(mCurrentFraction, 1);
        mAnimationPlayer.start();
    }

    public void reverse() {
        mAnimationPlayer.setFloatValues(mCurrentFraction, 0);
        mAnimationPlayer.start();
    }

    public void pause() {
        mAnimationPlayer.cancel();
    }

    /** Jumps to the end: the children take their end values and the end listeners run. */
    public void end() {
        // An idle player is first aimed from the current fraction to 1 and started, so ending it
        // seeks to 1 and fires the end listeners; a running player ends at its own target.
        if (!mAnimationPlayer.isStarted()) {
            mAnimationPlayer.setFloatValues(mCurrentFraction, 1);
            mAnimationPlayer.start();
        }
        mAnimationPlayer.end();
    }

    /** Ends a running playback that is nearly done, or that has at most minRemainingMs left. */
    public void forceFinishIfCloseToEnd(int minRemainingMs) {
        // Example: a 300 ms player at 260 ms with minRemainingMs 50 has 40 left and is ended.
        if (mAnimationPlayer.isRunning()
                && (mAnimationPlayer.getAnimatedFraction() > ANIMATION_COMPLETE_THRESHOLD
                || mAnimationPlayer.getDuration() - mAnimationPlayer.getCurrentPlayTime()
                <= minRemainingMs)) {
            mAnimationPlayer.end();
        }
    }

    public void setEndAction(Runnable runnable) {
        mEndAction = runnable;
    }

    public AnimatorPlaybackController setOnCancelRunnable(Runnable runnable) {
        mOnCancelRunnable = runnable;
        return this;
    }

    public void dispatchOnStart() {
        dispatch(mAnim, (l, a) -> l.onAnimationStart(a));
    }

    public void dispatchOnCancelWithoutCancelRunnable(Runnable callback) {
        // The runnable is held aside because the dispatched cancel also reaches the controller's
        // own listener on the wrapped set, which would run and clear it; cancelling the player
        // first keeps a running playback from reaching the end action.
        Runnable cancel = mOnCancelRunnable;
        mOnCancelRunnable = null;
        mAnimationPlayer.cancel();
        dispatch(mAnim, (l, a) -> l.onAnimationCancel(a));
        mOnCancelRunnable = cancel;
        if (callback != null) {
            callback.run();
        }
    }

    /** Plays from the current fraction to the end (or back) over the given duration. */
    public void startWithVelocity(Context context, boolean goingToEnd, int velocity,
            float endDisplacement, long duration) {
        mAnimationPlayer.setFloatValues(mCurrentFraction, goingToEnd ? 1 : 0);
        mAnimationPlayer.setDuration(Math.max(0, duration));
        // A velocity of 0 uses the touch-response curve, any other a decelerating one; a negative
        // duration becomes 0.
        mAnimationPlayer.setInterpolator(velocity == 0 ? Interpolators.TOUCH_RESPONSE_INTERPOLATOR
                : new DecelerateInterpolator());
        mAnimationPlayer.start();
    }

    /** As above; a damping ratio below 1 lets the spring overshoot its target. */
    public void startWithVelocity(Context context, boolean goingToEnd, int velocity,
            float endDisplacement, long duration, float damping, float stiffness) {
        startWithVelocity(context, goingToEnd, velocity, endDisplacement, duration);
        // Only a damping strictly between 0 and 1 replaces the curve; the player restarts over the
        // same values with the spring interpolator.
        if (damping > 0 && damping < 1) {
            mAnimationPlayer.cancel();
            mAnimationPlayer.setInterpolator(com.vivo.recents.views.Interpolators
                    .createSpringInterpolator(0f, 0f, 1f, damping, stiffness, true, false, 0));
            mAnimationPlayer.start();
        }
    }

    /**
     * Spring-timed playback: toEnd above 0.5 plays to the end; the two response times (seconds)
     * add up to the duration.
     */
    public void startWithVelocity(Context context, float velocity, float endDisplacement,
            float toEnd, float response1, float damping1, float response2, float damping2,
            int type) {
        // Example: responses 0.3 and 0.2 give 500 ms; toEnd 0.6 plays to the end, and a velocity
        // of 0.8 truncates to 0, choosing the touch-response curve.
        long duration = (long) ((response1 + response2) * 1000);
        startWithVelocity(context, toEnd > 0.5f, (int) velocity, endDisplacement, duration);
    }

    private static void dispatch(Animator anim,
            BiConsumer<Animator.AnimatorListener, Animator> action) {
        ArrayList<Animator.AnimatorListener> listeners = anim.getListeners();
        if (listeners != null) {
            // The list is copied so listeners that remove themselves during the call do not
            // disturb iteration; child sets are visited recursively so their listeners hear the
            // same call.
            for (Animator.AnimatorListener l : new ArrayList<>(listeners)) {
                action.accept(l, anim);
            }
        }
        if (anim instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) anim).getChildAnimations()) {
                dispatch(child, action);
            }
        }
    }
}
