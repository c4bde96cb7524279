/*
 * Bridges a system remote animation onto a UI handler. Each start posts work that first finishes
 * any pending result. It then wraps the system's finished callback in a new AnimationResult and
 * asks the factory to build the animation. A cancel posts the same finishing step before telling
 * the factory. AnimationResult runs the system callback at most once, whether the animation ends,
 * is finished explicitly or is superseded.
 */
package com.vivo.recents.shared;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;

import com.vivo.recents.shared.system.RemoteAnimationRunnerCompat;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;

/**
 * Runs a remote animation on the UI handler: the factory builds the animation for the targets,
 * and the system is told once it has finished.
 */
public class LauncherAnimationRunner extends RemoteAnimationRunnerCompat {
    /**
     * Both entry points post their work here, so mAnimationResult is only read and written on this
     * handler's thread.
     */
    private final Handler mHandler;
    /**
     * When true, start work jumps ahead of messages that are already queued; cancels are always
     * posted normally.
     */
    private final boolean mStartAtFrontOfQueue;
    /**
     * Read when the posted work runs, not when the start arrives, so a setFactory call in between
     * decides which factory builds that animation.
     */
    private RemoteAnimationFactory mFactory;
    /**
     * The result of the latest start; null when no animation is pending.
     */
    private AnimationResult mAnimationResult;

    public LauncherAnimationRunner(Handler handler, RemoteAnimationFactory factory,
            boolean startAtFrontOfQueue) {
        mHandler = handler;
        mFactory = factory;
        mStartAtFrontOfQueue = startAtFrontOfQueue;
    }

    public void setFactory(RemoteAnimationFactory factory) {
        mFactory = factory;
    }

    @Override
    public void onAnimationStart(int transit, RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            Runnable finishedCallback) {
        Runnable r = () -> {
            // A previous animation that is still pending is finished first, so the system hears
            // about it before the new one starts.
            finishExistingAnimation();
            mAnimationResult = new AnimationResult(finishedCallback);
            // The factory must end the result through setAnimation or finish; until it does, the
            // system is told only when the next start or a cancel arrives.
            mFactory.onCreateAnimation(transit, apps, wallpapers, nonApps, mAnimationResult);
        };
        if (mStartAtFrontOfQueue) {
            mHandler.postAtFrontOfQueue(r);
        } else {
            mHandler.post(r);
        }
    }

    @Override
    public void onAnimationCancelled() {
        mHandler.post(() -> {
            finishExistingAnimation();
            // The pending result is finished before the factory hears of the cancel.
            mFactory.onAnimationCancelled();
        });
    }

    private void finishExistingAnimation() {
        if (mAnimationResult != null) {
            mAnimationResult.finish();
            mAnimationResult = null;
        }
    }

    public interface RemoteAnimationFactory {
        void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets,
                RemoteAnimationTargetCompat[] wallpaperTargets,
                RemoteAnimationTargetCompat[] nonAppTargets, AnimationResult result);

        default void onAnimationCancelled() {
        }
    }

    public static final class AnimationResult {
        private final Runnable mFinishRunnable;
        private AnimatorSet mAnimator;
        private boolean mFinished;

        AnimationResult(Runnable finishRunnable) {
            mFinishRunnable = finishRunnable;
        }

        /** Tells the system once; a running animation is ended first. */
        public void finish() {
            // Makes finish idempotent, since the end listener, an explicit call and
            // finishExistingAnimation can all reach it.
            if (mFinished) {
                return;
            }
            // Set before end() is called, because end fires onAnimationEnd, which calls finish
            // again and returns at once here.
            mFinished = true;
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.end();
            }
            mFinishRunnable.run();
        }

        /** Starts the animation; without one (null) the system is told at once. */
        public void setAnimation(AnimatorSet animation, Context context) {
            // Only a non-null animation counts as set, so a call after setAnimation(null) is not
            // rejected.
            if (mAnimator != null) {
                throw new IllegalStateException("Animation already set");
            }
            mAnimator = animation;
            if (mAnimator == null) {
                finish();
            } else if (mFinished) {
                mAnimator.start();
                mAnimator.end();
            } else {
                // The system is notified when the animation reaches its end.
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }
                });
                mAnimator.start();
            }
        }
    }
}
