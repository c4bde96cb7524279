/*
 * Drives a RectF from start bounds to target bounds, together with a corner radius and an alpha,
 * using six separate spring animations: horizontal center, an anchored vertical point, width, a
 * height-to-width ratio, corner radius and alpha. Each spring writes through one of the property
 * objects below. The property object stores the value, marks that property as updated and asks
 * onUpdate to rebuild the current rect. The rebuild reaches the OnUpdateListeners only after every
 * running spring has delivered a value since the last rebuild, so listeners see one coherent
 * frame. Each spring's end listener calls maybeOnEnd, which notifies the
 * Animator.AnimatorListeners once the required springs have settled. Tuning setters affect only
 * springs created afterwards, so they belong before start() or before a target update.
 */
package com.vivo.recents.shared.util;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance can be started more than once: start() reseeds the current values from the start
 * rect and creates fresh springs, while listeners added earlier stay registered.
 */
public class RectFSpringAnim {

    private static final String TAG = "RectFSpringAnim";
    /**
     * Corner radius and alpha endpoints used by start(); updateTargetCornerRadius and
     * updateTargetAlpha retarget the springs without changing these stored targets.
     */
    private float mStartCornerRadius;
    private float mTargetCornerRadius;
    private float mStartAlpha;
    private float mTargetAlpha;

    /**
     * Receives each rebuilt frame: progress is the width progress clamped to [0, 1], and rectF is
     * the shared internal mCurrentRect, which is overwritten on the next frame, so copy it to keep
     * it.
     */
    public static interface OnUpdateListener {
        void onUpdate(float progress, RectF rectF, float cornerRadius, float mAlpha);
    }

    /**
     * The property objects are per instance, not static, so each animation keeps its own velocity
     * history; setValue calls super first so the tracker records value and time, then stores the
     * value on the owner and triggers a conditional rebuild.
     */
    public VivoFloatPropertyCompat<RectFSpringAnim> RECT_CENTER_X = new VivoFloatPropertyCompat<RectFSpringAnim>("rectCenterXSpring") {
        @Override
        public float getValue(RectFSpringAnim object) {
            return object.mCurrentCenterX;
        }

        @Override
        public void setValue(RectFSpringAnim object, float value) {
            super.setValue(object, value);
            object.mRectCenterXUpdate = true;
            object.mCurrentCenterX = value;
            object.onUpdate(false);
        }
    };

    public VivoFloatPropertyCompat<RectFSpringAnim> RECT_CENTER_Y = new VivoFloatPropertyCompat<RectFSpringAnim>("rectCenterYSpring") {
        @Override
        public float getValue(RectFSpringAnim object) {
            return object.mCurrentCenterY;
        }

        @Override
        public void setValue(RectFSpringAnim object, float value) {
            super.setValue(object, value);
            object.mRectCenterYUpdate = true;
            object.mCurrentCenterY = value;
            object.onUpdate(false);
        }
    };

    public VivoFloatPropertyCompat<RectFSpringAnim> RECT_WIDTH = new VivoFloatPropertyCompat<RectFSpringAnim>("rectWidth") {
        @Override
        public float getValue(RectFSpringAnim object) {
            return object.mCurrentWidth;
        }

        @Override
        public void setValue(RectFSpringAnim object, float value) {
            super.setValue(object, value);
            object.mRectWidthUpdate = true;
            // The tracker already received the raw spring value through super.setValue, but the
            // stored width becomes 1 when the spring reaches zero or below, e.g. an overshoot to
            // -3 draws a rect 1 pixel wide.
            value = value <= 0 ? 1 : value;
            object.mCurrentWidth = value;
            object.onUpdate(false);
        }
    };

    /**
     * Height is animated as a multiple of the width rather than in pixels: onUpdate computes
     * height = width * this value, so a 200x400 start rect begins at 2.0.
     */
    public VivoFloatPropertyCompat<RectFSpringAnim> RECT_HEIGHT_CLIP_PROGRESS = new VivoFloatPropertyCompat<RectFSpringAnim>("rectHeightClipProgress") {
        @Override
        public float getValue(RectFSpringAnim object) {
            return object.mCurrentHeightClipProgress;
        }

        @Override
        public void setValue(RectFSpringAnim object, float value) {
            super.setValue(object, value);
            object.mRectHeightClipProgressUpdate = true;
            object.mCurrentHeightClipProgress = value;
            object.onUpdate(false);
        }
    };

    public VivoFloatPropertyCompat<RectFSpringAnim> RECT_CORNER_RADIUS = new VivoFloatPropertyCompat<RectFSpringAnim>("rectCornerRadius") {
        @Override
        public float getValue(RectFSpringAnim object) {
            return object.mCurrentCornerRadius;
        }

        @Override
        public void setValue(RectFSpringAnim object, float value) {
            super.setValue(object, value);
            object.mRectCornerRadiusUpdate = true;
            object.mCurrentCornerRadius = value;
            object.onUpdate(false);
        }
    };

    public VivoFloatPropertyCompat<RectFSpringAnim> RECT_ALPHA = new VivoFloatPropertyCompat<RectFSpringAnim>("rectAlpha") {
        @Override
        public float getValue(RectFSpringAnim object) {
            return object.mCurrentAlpha;
        }

        @Override
        public void setValue(RectFSpringAnim object, float value) {
            // Alpha is clamped to [0, 1] before it reaches the tracker and the stored value, so a
            // bouncy alpha spring overshooting to 1.08 records 1.0, and the tracked velocity
            // reflects the clamped steps.
            float newValue = Utilities.boundToRange(value, 0, 1);
            super.setValue(object, newValue);
            object.mRectAlphaUpdate = true;
            object.mCurrentAlpha = newValue;
            object.onUpdate(false);
        }
    };

    /**
     * True from start() until maybeOnEnd ends the run; it gates frame delivery in onUpdate, the
     * end check, end(), the notifications in cancel() and the delayed spring runnables.
     */
    private boolean mAnimationsStarted;
    /**
     * Set by cancel(); while true, onUpdate delivers only forced frames from offset(), until the
     * next start() clears it.
     */
    private boolean mAnimationsCancelled;
    /**
     * Per-property flags meaning the property wrote a value since the last rebuild;
     * resetUpdateFlag clears all of them each time onUpdate rebuilds.
     */
    private boolean mRectCenterXUpdate;
    private boolean mRectCenterYUpdate;
    private boolean mRectWidthUpdate;
    private boolean mRectHeightClipProgressUpdate;
    private boolean mRectCornerRadiusUpdate;
    private boolean mRectAlphaUpdate;

    /**
     * Both lists are iterated with for-each while callbacks run, so listeners must not be added to
     * or removed from a list from inside one of that list's callbacks.
     */
    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    private final List<Animator.AnimatorListener> mAnimatorListeners = new ArrayList<>();

    /**
     * Also read by onUpdate as the progress baseline, so updateStartRect during a run shifts the
     * reported progress.
     */
    private final RectF mStartRect = new RectF();

    private final RectF mTargetRect = new RectF();

    /**
     * The frame handed to update listeners; it is reused, never reallocated, and getCurrentRect
     * returns a copy of it.
     */
    private final RectF mCurrentRect = new RectF();

    /**
     * Written only by the property setters and start(); they are also the start values of any
     * spring created later, so a retarget continues from where the rect is now.
     */
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    private float mCurrentWidth;
    private float mCurrentHeightClipProgress;
    private float mCurrentCornerRadius;
    private float mCurrentAlpha;

    /**
     * Last progress given to an update listener; it only changes while at least one update
     * listener is registered.
     */
    private float mProgress = 0f;
    /**
     * Translation set by offset() and added after the rect is built from the spring values.
     */
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Fraction of the height lying below the vertical anchor tracked by the center Y spring: top
     * is anchor - height * (1 - ratio) and bottom is anchor + height * ratio. With 0.5 the anchor
     * is the true center, with 0 the bottom edge, with 1 the top edge.
     */
    private float mScreenTopCenterRatio = 0.5f;

    /**
     * Spring tuning read when each spring is created; by default the height ratio and alpha use
     * no-bounce damping and twice the stiffness of the geometry springs.
     */
    private float mRectCenterXDampingRatio = 0.8f;
    private float mRectCenterYDampingRatio = 0.8f;
    private float mRectWidthDampingRatio = 0.8f;
    private float mRectHeightClipProgressDampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY;
    private float mRectCornerRadiusDampingRatio = 0.8f;
    private float mRectAlphaDampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY;


    private float mRectCenterXStiffness = 200f;
    private float mRectCenterYStiffness = 200f;
    private float mRectWidthStiffness = 200f;
    private float mRectHeightClipProgressStiffness = 400f;
    private float mRectCornerRadiusStiffness = 200f;
    private float mRectAlphaStiffness = 400f;

    /**
     * Settling thresholds; pixel-scale properties use the library's pixel default, while the
     * unitless height ratio and alpha use finer values of 0.01 and 0.005.
     */
    private float mRectCenterXMinVisibleChange = SpringAnimation.MIN_VISIBLE_CHANGE_PIXELS;
    private float mRectCenterYMinVisibleChange = SpringAnimation.MIN_VISIBLE_CHANGE_PIXELS;
    private float mRectWidthMinVisibleChange = SpringAnimation.MIN_VISIBLE_CHANGE_PIXELS;
    private float mRectHeightClipProgressMinVisibleChange = 0.01f;
    private float mRectCornerRadiusMinVisibleChange = SpringAnimation.MIN_VISIBLE_CHANGE_PIXELS;
    private float mRectAlphaMinVisibleChange = 0.005f;

    /**
     * Initial velocities in units per second, set by setSpringStartVelocity or copied by
     * setVelocity; every spring creation reuses them, including retargets of finished springs.
     */
    private float mRectCenterXStartVelocity;
    private float mRectCenterYStartVelocity;
    private float mRectWidthStartVelocity;
    private float mRectHeightClipProgressStartVelocity;
    private float mRectCornerRadiusStartVelocity;
    private float mRectAlphaStartVelocity;

    /**
     * True whenever the spring is not running, including before its first creation, so
     * isAllPropertiesUpdated and maybeOnEnd ignore a delayed alpha or height spring that does not
     * exist yet.
     */
    private boolean mRectCenterXAnimEnded = true;
    private boolean mRectCenterYAnimEnded = true;
    private boolean mRectWidthAnimEnded = true;
    private boolean mRectHeightClipProgressAnimEnded = true;
    private boolean mRectCornerRadiusAnimEnded = true;
    private boolean mRectAlphaAnimEnded = true;

    /**
     * Latest spring per property; null until first created, and replaced by a new instance when a
     * finished spring is retargeted.
     */
    private SpringAnimation mRectCenterXAnim;
    private SpringAnimation mRectCenterYAnim;
    private SpringAnimation mRectWidthAnim;
    private SpringAnimation mRectHeightClipProgressAnim;
    private SpringAnimation mRectCornerRadiusAnim;
    private SpringAnimation mRectAlphaAnim;

    /**
     * Makes onUpdate snap the rect to the target near the end of a growing animation, and makes
     * getNextFrameRect use its interpolated left edge.
     */
    private boolean mIsOpenApp = false;

    private float mAlphaStartProgress;
    /**
     * Delay in milliseconds before the alpha spring is created; until then alpha stays at the
     * start alpha.
     */
    private long mAlphaStartDelayTime;

    /**
     * Delay in milliseconds before the height ratio spring is created; until then the ratio stays
     * at its start value.
     */
    private long mHeightClipProgressStartDelayTime;

    /**
     * When true, the run may end as soon as the four geometry springs settle, and any corner
     * radius or alpha spring still running is then cancelled.
     */
    private boolean mUseDefaultTargetRectF;

    /**
     * Raises the open-app snap threshold from 0.9982 to 0.999 of the target width.
     */
    private boolean mIsFolderScreenOpenState = false;

    /**
     * Defaults to a zero corner radius and a constant full alpha.
     */
    public RectFSpringAnim(RectF startRect, RectF targetRect) {
        this(startRect, targetRect,  0 , 0, 1, 1);
    }

    /**
     * The given rects pass through ensureRectNotEmpty, which may modify the caller's objects, and
     * their values are then copied into this object's own rects.
     */
    public RectFSpringAnim(RectF startRect, RectF targetRect, float startCornerRadius, float targetCornerRadius, float startAlpha, float targetAlpha) {
      mStartRect.set(ensureRectNotEmpty(startRect));
      mTargetRect.set(ensureRectNotEmpty(targetRect));
      mStartCornerRadius = startCornerRadius;
      mTargetCornerRadius = targetCornerRadius;
      mStartAlpha = startAlpha;
      mTargetAlpha = targetAlpha;
    }

    /**
     * Each create method clears its ended flag so the end check waits for it. It then builds a
     * fresh spring from the current value toward the given target, using the stored damping,
     * stiffness, start velocity and threshold, and starts it at once.
     */
    private void createAlphaAnim(float targetAlpha) {
        mRectAlphaAnimEnded = false;
        // The end listener runs both on normal finish and on cancel, so a cancelled spring also
        // counts as ended and re-runs the end check.
        DynamicAnimation.OnAnimationEndListener onAlphaEndListener =
                (animation, canceled, value, velocity) -> {
                    mRectAlphaAnimEnded = true;
                    maybeOnEnd();
                };
        SpringForce spring = new SpringForce(targetAlpha)
                .setDampingRatio(mRectAlphaDampingRatio)
                .setStiffness(mRectAlphaStiffness);
        mRectAlphaAnim =  new SpringAnimation(this, RECT_ALPHA)
                .setSpring(spring).setStartValue(mCurrentAlpha).setStartVelocity(mRectAlphaStartVelocity)
                .setMinimumVisibleChange(mRectAlphaMinVisibleChange)
                .addEndListener(onAlphaEndListener);
        mRectAlphaAnim.start();
    }

    /**
     * Horizontal center spring; start() and updateTargetRect pass the target rect's centerX.
     */
    private void createCenterXAnim(float targetCenterX) {
        mRectCenterXAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener onCenterXEndListener =
                (animation, canceled, value, velocity) -> {
                    mRectCenterXAnimEnded = true;
                    maybeOnEnd();
                };
        SpringForce spring = new SpringForce(targetCenterX)
                .setDampingRatio(mRectCenterXDampingRatio)
                .setStiffness(mRectCenterXStiffness);
        mRectCenterXAnim = new SpringAnimation(this, RECT_CENTER_X)
                .setSpring(spring).setStartValue(mCurrentCenterX).setStartVelocity(mRectCenterXStartVelocity)
                .setMinimumVisibleChange(mRectCenterXMinVisibleChange)
                .addEndListener(onCenterXEndListener);
        mRectCenterXAnim.start();
    }

    /**
     * The animated value is the anchored vertical point defined by mScreenTopCenterRatio, which is
     * the rect's center only when that ratio is 0.5.
     */
    private void createCenterYAnim(float targetCenterY) {
        mRectCenterYAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener onCenterYEndListener =
                (animation, canceled, value, velocity) -> {
                    mRectCenterYAnimEnded = true;
                    maybeOnEnd();
                };
        SpringForce spring = new SpringForce(targetCenterY)
                .setDampingRatio(mRectCenterYDampingRatio)
                .setStiffness(mRectCenterYStiffness);
        mRectCenterYAnim = new SpringAnimation(this, RECT_CENTER_Y)
                .setSpring(spring).setStartValue(mCurrentCenterY).setStartVelocity(mRectCenterYStartVelocity)
                .setMinimumVisibleChange(mRectCenterYMinVisibleChange)
                .addEndListener(onCenterYEndListener);
        mRectCenterYAnim.start();
    }

    /**
     * Only start() and updateTargetCornerRadius create this spring; updateTargetRect leaves it
     * alone.
     */
    private void createCornerRadiusAnim(float targetCornerRadius) {
        mRectCornerRadiusAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener onCornerRadiusEndListener =
                (animation, canceled, value, velocity) -> {
                    mRectCornerRadiusAnimEnded = true;
                    maybeOnEnd();
                };
        SpringForce spring = new SpringForce(targetCornerRadius)
                .setDampingRatio(mRectCornerRadiusDampingRatio)
                .setStiffness(mRectCornerRadiusStiffness);
        mRectCornerRadiusAnim = new SpringAnimation(this, RECT_CORNER_RADIUS)
                .setSpring(spring).setStartValue(mCurrentCornerRadius).setStartVelocity(mRectCornerRadiusStartVelocity)
                .setMinimumVisibleChange(mRectCornerRadiusMinVisibleChange)
                .addEndListener(onCornerRadiusEndListener);
        mRectCornerRadiusAnim.start();
    }

    /**
     * The target is target height / target width, e.g. 0.5 for a 1080x540 target.
     */
    private void createHeightClipProgressAnim(float targetHeightClipProgress) {
        mRectHeightClipProgressAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener onHeightClipProgressEndListener =
                (animation, canceled, value, velocity) -> {
                    mRectHeightClipProgressAnimEnded = true;
                    maybeOnEnd();
                };
        SpringForce spring = new SpringForce(targetHeightClipProgress)
                .setDampingRatio(mRectHeightClipProgressDampingRatio)
                .setStiffness(mRectHeightClipProgressStiffness);
        mRectHeightClipProgressAnim = new SpringAnimation(this, RECT_HEIGHT_CLIP_PROGRESS)
                .setSpring(spring).setStartValue(mCurrentHeightClipProgress).setStartVelocity(mRectHeightClipProgressStartVelocity)
                .setMinimumVisibleChange(mRectHeightClipProgressMinVisibleChange)
                .addEndListener(onHeightClipProgressEndListener);
        mRectHeightClipProgressAnim.start();
    }

    /**
     * Width also drives the reported progress and, through the height ratio, the height.
     */
    private void createWidthAnim(float targetWidth) {
        mRectWidthAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener onWidthEndListener =
                (animation, canceled, value, velocity) -> {
                    mRectWidthAnimEnded = true;
                    maybeOnEnd();
                };
        SpringForce spring = new SpringForce(targetWidth)
                .setDampingRatio(mRectWidthDampingRatio)
                .setStiffness(mRectWidthStiffness);
        mRectWidthAnim = new SpringAnimation(this, RECT_WIDTH)
                .setSpring(spring).setStartValue(mCurrentWidth).setStartVelocity(mRectWidthStartVelocity)
                .setMinimumVisibleChange(mRectWidthMinVisibleChange)
                .addEndListener(onWidthEndListener);
        mRectWidthAnim.start();
    }

    /**
     * A rect of zero or negative size becomes a 2x2 rect centered on its left/top corner, e.g.
     * (10, 20, 10, 50) becomes (9, 19, 11, 21), so the height / width ratios in start() and
     * updateTargetRect get a nonzero divisor. The caller's rect is changed in place.
     */
    private RectF ensureRectNotEmpty(RectF rect) {
        if (rect.isEmpty()) {
            rect.set(rect.left - 1, rect.top - 1, rect.left + 1, rect.top + 1);
        }
        // isEmpty can be false for a rect with NaN edges because comparisons with NaN are false,
        // and the empty fix keeps NaN edges, so this separate check follows it.
        if (Float.isNaN(rect.bottom) || Float.isNaN(rect.top) || Float.isNaN(rect.left) || Float.isNaN(rect.right)) {
            LogUtils.d(TAG, "ensureRectNotEmpty: targetRect is NaN");
            rect.set(0,0,1,1);
        }
        return rect;
    }

    /**
     * A property is ready when its spring is not running or it wrote since the last rebuild; if X,
     * Y and width have ticked this frame but the running height spring has not, no frame is built
     * until it does.
     */
    private boolean isAllPropertiesUpdated() {
        return (mRectCenterXAnimEnded || mRectCenterXUpdate) &&
                (mRectCenterYAnimEnded || mRectCenterYUpdate) &&
                (mRectWidthAnimEnded || mRectWidthUpdate) &&
                (mRectHeightClipProgressAnimEnded || mRectHeightClipProgressUpdate) &&
                (mRectCornerRadiusAnimEnded || mRectCornerRadiusUpdate) &&
                (mRectAlphaAnimEnded || mRectAlphaUpdate);
    }

    /**
     * Called from every spring end listener; the early return outside a run also keeps the cancels
     * below from sending end notifications twice.
     */
    private void maybeOnEnd() {
        if (!mAnimationsStarted) {
            return;
        }
        if (mRectCenterYAnimEnded && mRectCenterXAnimEnded && mRectWidthAnimEnded && mRectHeightClipProgressAnimEnded) {
            if (mUseDefaultTargetRectF || mRectCornerRadiusAnimEnded) {
                if (mUseDefaultTargetRectF || mRectAlphaAnimEnded) {
                    LogUtils.i(TAG, "mayOnEnd");
                    // Cleared before the cancels below, because each cancel invokes its end
                    // listener and re-enters this method, which then returns at the first check.
                    mAnimationsStarted = false;
                    if (mUseDefaultTargetRectF && !mRectAlphaAnimEnded) {
                        mRectAlphaAnim.cancel();
                    }
                    if (mUseDefaultTargetRectF && !mRectCornerRadiusAnimEnded) {
                        mRectCornerRadiusAnim.cancel();
                    }
                    // Listeners get a null Animator, since no Animator instance backs this
                    // animation.
                    for (Animator.AnimatorListener listener : mAnimatorListeners) {
                        listener.onAnimationEnd(null);
                    }
                }
            }
        }
    }

    /**
     * Unless forced, a rebuild needs listeners, an active uncancelled run and a value from every
     * running spring; force, used by offset(), skips all of these checks.
     */
    private void onUpdate(boolean force) {
        if ((!mOnUpdateListeners.isEmpty() && mAnimationsStarted && !mAnimationsCancelled && isAllPropertiesUpdated()) || force) {
            // Flags are cleared before building, so the next frame again waits for every running
            // spring.
            resetUpdateFlag();
            mCurrentRect.left = mCurrentCenterX - mCurrentWidth / 2;
            mCurrentRect.right = mCurrentCenterX + mCurrentWidth / 2;
            // Height is width times the ratio, split around the anchor; center Y 1000, width 400,
            // ratio 2.0 and screen ratio 0.5 give top 600 and bottom 1400.
            mCurrentRect.top = mCurrentCenterY - (mCurrentWidth * mCurrentHeightClipProgress) * (1 - mScreenTopCenterRatio);
            mCurrentRect.bottom = mCurrentCenterY + (mCurrentWidth * mCurrentHeightClipProgress) * mScreenTopCenterRatio;
            float widthDelta = mTargetRect.width() - mStartRect.width();
            // Progress follows width alone: start width 200, target 1080 and current 640 give 440
            // / 880 = 0.5, and equal start and target widths give 1.
            float progress = Math.min(1, Math.max(0, widthDelta != 0 ? (mCurrentWidth - mStartRect.width()) / widthDelta : 1));
            // The offset is applied before the snap check, so a snapped rect drops the offset.
            mCurrentRect.offset(mOffsetX, mOffsetY);
            float currentRatio = 0.9982f;
            if(mIsFolderScreenOpenState) {
                currentRatio = 0.999f;
            }
            // When opening and growing, a rect close to the target width is replaced by the exact
            // target; for a 1080 target any width above about 1078.06 snaps, or above 1078.92 in
            // folder-open state.
            if(mIsOpenApp && mTargetRect.width() > mStartRect.width() && mCurrentRect.width() > mTargetRect.width() * currentRatio) {
                mCurrentRect.left = mTargetRect.left;
                mCurrentRect.right = mTargetRect.right;
                mCurrentRect.top = mTargetRect.top;
                mCurrentRect.bottom = mTargetRect.bottom;
            }
            // Outside the open-app case, progress above 0.999 is reported as exactly 1.
            if(!mIsOpenApp && progress > 0.999f){
                progress = 1f;
            }
            for (OnUpdateListener updateListener : mOnUpdateListeners) {
                updateListener.onUpdate(progress, mCurrentRect, mCurrentCornerRadius, mCurrentAlpha);
                mProgress = progress;
            }
        }
    }

    private void resetUpdateFlag() {
        mRectCenterXUpdate = false;
        mRectCenterYUpdate = false;
        mRectWidthUpdate = false;
        mRectHeightClipProgressUpdate = false;
        mRectCornerRadiusUpdate = false;
        mRectAlphaUpdate = false;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListeners.add(listener);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        mOnUpdateListeners.add(listener);
    }

    /**
     * Notifies end listeners directly without touching the springs or mAnimationsStarted; if the
     * springs settle later in the same run, maybeOnEnd notifies them again.
     */
    public void callOnAnimationEnd() {
        LogUtils.i(TAG, "callOnAnimationEnd");
        mAnimatorListeners.forEach(listener -> listener.onAnimationEnd(null));
    }

    /**
     * Cancel listeners fire only during a run; end() then skips the springs, whose end listeners
     * drive maybeOnEnd, so a cancelled run still reports onAnimationEnd once the springs have
     * ended, while mAnimationsCancelled keeps onUpdate from delivering those last frames.
     */
    public void cancel() {
        if (mAnimationsStarted) {
            mAnimationsCancelled = true;
            for (Animator.AnimatorListener listener : mAnimatorListeners) {
                listener.onAnimationCancel(null);
            }
        }
        end();
    }

    /**
     * Each existing spring jumps to its final value; canSkipToEnd is false for springs with zero
     * damping, which keep running. Like starting, skipToEnd must run on the main thread.
     */
    public void end() {
        if (mAnimationsStarted) {
            if (mRectCenterXAnim != null && mRectCenterXAnim.canSkipToEnd()) {
                mRectCenterXAnim.skipToEnd();
            }
            if (mRectCenterYAnim != null && mRectCenterYAnim.canSkipToEnd()) {
                mRectCenterYAnim.skipToEnd();
            }
            if (mRectWidthAnim != null && mRectWidthAnim.canSkipToEnd()) {
                mRectWidthAnim.skipToEnd();
            }
            if (mRectHeightClipProgressAnim != null && mRectHeightClipProgressAnim.canSkipToEnd()) {
                mRectHeightClipProgressAnim.skipToEnd();
            }
            if (mRectCornerRadiusAnim != null && mRectCornerRadiusAnim.canSkipToEnd()) {
                mRectCornerRadiusAnim.skipToEnd();
            }
            if (mRectAlphaAnim != null && mRectAlphaAnim.canSkipToEnd()) {
                mRectAlphaAnim.skipToEnd();
            }
        }
    }

    public long getAlphaStartDelayTime() {
        return mAlphaStartDelayTime;
    }

    public float getCurrentAlpha() {
        return mCurrentAlpha;
    }

    public float getCurrentCornerRadius() {
        return mCurrentCornerRadius;
    }

    /**
     * Returns a copy, so callers may keep or modify it without affecting the animation.
     */
    public RectF getCurrentRect() {
        return new RectF(mCurrentRect);
    }

    /**
     * Linear extrapolation from the per-second tracked velocity, scaled by an interval in
     * milliseconds: alpha 0.5 moving at 0.6 per second gives 0.5096 after 16 ms. The result is not
     * clamped.
     */
    public float getNextFrameAlpha(long interval) {
        return mCurrentAlpha + getVelocity(RECT_ALPHA) / 1000F * interval;
    }

    public float getNextFrameCornerRadius(long interval) {
        return mCurrentCornerRadius + getVelocity(RECT_CORNER_RADIUS) / 1000F * interval;
    }

    /**
     * Every geometry value is extrapolated by the same rule and the rect is rebuilt as in
     * onUpdate, but without the offset or the end snap.
     */
    public RectF getNextFrameRect(long interval) {
        RectF nextFrameRectF = getCurrentRect();
        float newCenterX = mCurrentCenterX + getVelocity(RECT_CENTER_X) / 1000F * interval;
        float newCenterY = mCurrentCenterY + getVelocity(RECT_CENTER_Y) / 1000F * interval;
        float newWidth = mCurrentWidth + getVelocity(RECT_WIDTH) / 1000F * interval;
        float newHeightClipProgress = mCurrentHeightClipProgress + getVelocity(RECT_HEIGHT_CLIP_PROGRESS) / 1000F * interval;
        float newHeight = newWidth * newHeightClipProgress;
        float newLeft = newCenterX - newWidth / 2;
        float newRight = newCenterX + newWidth / 2;
        float newTop = newCenterY - newHeight * (1 - mScreenTopCenterRatio);
        float newBottom = newCenterY + newHeight * mScreenTopCenterRatio;
        // In the open-app case the left edge follows a straight line from the start left to the
        // target left by the current width progress. The right edge is the current left plus the
        // current width; both come from this frame rather than from the extrapolation.
        if(mIsOpenApp) {
            float widthDelta = mTargetRect.width() - mStartRect.width();
            float progress = Math.min(1, Math.max(0, widthDelta != 0 ? (mCurrentWidth - mStartRect.width()) / widthDelta : 1));
            newLeft = mStartRect.left + (mTargetRect.left - mStartRect.left) * progress;
            newRight =  mCurrentRect.left +  mCurrentWidth;
            LogUtils.d(TAG, "getNextFrameRect isOpenApp left:" + newLeft + ", right:" + newRight);
        }
        nextFrameRectF.set(newLeft, newTop, newRight, newBottom);
        return nextFrameRectF;
    }

    /**
     * Returns the live list, not a copy, so changes to it alter which listeners receive frames.
     */
    public List<OnUpdateListener> getOnUpdateListeners() {
        return mOnUpdateListeners;
    }

    public float getProgress() {
        return mProgress;
    }

    public SpringAnimation getRectAlphaAnim() {
        return mRectAlphaAnim;
    }

    public float getStartAlpha() {
        return mStartAlpha;
    }

    public float getStartCornerRadius() {
        return mStartCornerRadius;
    }

    /**
     * Returns the internal rect, so mutating it changes the start bounds used by start() and the
     * progress baseline.
     */
    public RectF getStartRect() {
        return mStartRect;
    }

    public float getTargetAlpha() {
        return mTargetAlpha;
    }

    public float getTargetCornerRadius() {
        return mTargetCornerRadius;
    }

    /**
     * Returns the internal rect, so mutating it changes the target used by the snap check and the
     * progress.
     */
    public RectF getTargetRect() {
        return mTargetRect;
    }

    /**
     * Reads the property's own tracker, which also works with another instance's properties, as
     * setVelocity does.
     */
    public float getVelocity(VivoFloatPropertyCompat property) {
       return property.getVelocity();
    }

    public boolean isAnimationsCancelled() {
        return mAnimationsCancelled;
    }

    public boolean isRunning() {
        return mAnimationsStarted;
    }

    /**
     * Replaces the previous offset rather than adding to it, and forces an immediate rebuild so
     * listeners see the shifted rect even between spring frames or after the run.
     */
    public void offset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
        onUpdate(true);
    }

    /**
     * Only animator listeners are cleared; update listeners stay until removeAllOnUpdateListeners.
     */
    public void release() {
        if (mAnimatorListeners != null) {
            mAnimatorListeners.clear();
        }
    }

    public void removeAllOnUpdateListeners() {
        mOnUpdateListeners.clear();
    }

    /**
     * Read by startAlphaAnim, so it must be set before start() to take effect.
     */
    public void setAlphaStartDelayTime(long alphaStartDelayTime) {
        mAlphaStartDelayTime = alphaStartDelayTime;
    }

    @Deprecated
    public void setAlphaStartProgress(float progress) {
        mAlphaStartProgress = progress;
    }

    /**
     * Read by start(), so it must be set before start() to take effect.
     */
    public void setHeightClipProgressStartDelayTime(long heightClipProgressStartDelayTime) {
        mHeightClipProgressStartDelayTime = heightClipProgressStartDelayTime;
    }

    public void setIsFolderScreenOpenState(boolean isFolderScreenOpenState) {
        mIsFolderScreenOpenState = isFolderScreenOpenState;
    }

    public void setIsOpenApp(boolean mIsOpenApp) {
        this.mIsOpenApp = mIsOpenApp;
    }

    /**
     * Read by start() and updateTargetRect when turning a rect into the anchored vertical point,
     * and on every rebuild, so changing it mid-run moves the rect vertically without the spring.
     */
    public void setScreenTopCenterRatio(float screenTopCenterRatio) {
        mScreenTopCenterRatio = screenTopCenterRatio;
    }

    /**
     * Applies to springs created afterwards; running springs keep their thresholds.
     */
    public void setSpringMinimumVisibleChange(float rectCenterXMinimumVisibleChange, float rectCenterYMinimumVisibleChange, float rectWidthMinimumVisibleChange, float heightClipProgressMinimumVisibleChange, float rectCornerRadiusMinimumVisibleChange, float rectAlphaMinimumVisibleChange) {
        mRectCenterXMinVisibleChange = rectCenterXMinimumVisibleChange;
        mRectCenterYMinVisibleChange = rectCenterYMinimumVisibleChange;
        mRectWidthMinVisibleChange = rectWidthMinimumVisibleChange;
        mRectHeightClipProgressMinVisibleChange = heightClipProgressMinimumVisibleChange;
        mRectCornerRadiusMinVisibleChange = rectCornerRadiusMinimumVisibleChange;
        mRectAlphaMinVisibleChange = rectAlphaMinimumVisibleChange;
    }

    /**
     * Properties are matched by identity against this instance's own objects, so another
     * instance's property matches nothing. Only the center X branch rejects a negative damping
     * ratio or non-positive stiffness, logging the caller stack; the others store values as given.
     * New values apply to springs created afterwards.
     */
    public void setSpringParams(FloatPropertyCompat property, float dampingRatio, float stiffness) {
        if (property == RECT_CENTER_X) {
            if (dampingRatio >= 0) {
                mRectCenterXDampingRatio = dampingRatio;
            } else {
                LogUtils.e(TAG, "dampingRatio less than 0, " + Debug.getCallers(5));
            }
            if (stiffness > 0) {
                mRectCenterXStiffness = stiffness;
            } else {
                LogUtils.e(TAG, "stiffness  less than 0, " + Debug.getCallers(5));
            }
        } else if (property == RECT_CENTER_Y) {
            mRectCenterYDampingRatio = dampingRatio;
            mRectCenterYStiffness = stiffness;
        } else if (property == RECT_WIDTH) {
            mRectWidthDampingRatio = dampingRatio;
            mRectWidthStiffness = stiffness;
        } else if (property == RECT_HEIGHT_CLIP_PROGRESS) {
            mRectHeightClipProgressDampingRatio = dampingRatio;
            mRectHeightClipProgressStiffness = stiffness;
        } else if (property == RECT_CORNER_RADIUS) {
            mRectCornerRadiusDampingRatio = dampingRatio;
            mRectCornerRadiusStiffness = stiffness;
        } else if (property == RECT_ALPHA) {
            mRectAlphaDampingRatio = dampingRatio;
            mRectAlphaStiffness = stiffness;
        }

    }

    /**
     * Applies to every spring created afterwards, including those recreated by retargets after a
     * spring ended.
     */
    public void setSpringStartVelocity(float rectCenterXStartVelocity, float rectCenterYStartVelocity, float rectWidthStartVelocity, float heightClipProgressStartVelocity, float rectCornerRadiusStartVelocity, float rectAlphaStartVelocity) {
        mRectCenterXStartVelocity = rectCenterXStartVelocity;
        mRectCenterYStartVelocity = rectCenterYStartVelocity;
        mRectWidthStartVelocity = rectWidthStartVelocity;
        mRectHeightClipProgressStartVelocity = heightClipProgressStartVelocity;
        mRectCornerRadiusStartVelocity = rectCornerRadiusStartVelocity;
        mRectAlphaStartVelocity = rectAlphaStartVelocity;
    }

    public void setStartCornerRadius(float startCornerRadius) {
        mStartCornerRadius = startCornerRadius;
    }

    public void setTargetAlpha(float targetAlpha) {
        mTargetAlpha = targetAlpha;
    }

    public void setTargetCornerRadius(float targetCornerRadius) {
        mTargetCornerRadius = targetCornerRadius;
    }

    public void setUseDefaultTargetRectF(boolean useDefaultTargetRectF) {
        mUseDefaultTargetRectF = useDefaultTargetRectF;
    }

    /**
     * Copies the latest per-second velocities of another instance's six properties as this
     * instance's start velocities, so a new animation can continue the motion of one it replaces;
     * null leaves them unchanged, and a tracker with fewer than two samples yields 0.
     */
    public void setVelocity(RectFSpringAnim velocityProvider) {
        if (velocityProvider != null) {
            mRectCenterXStartVelocity = velocityProvider.getVelocity(velocityProvider.RECT_CENTER_X);
            mRectCenterYStartVelocity = velocityProvider.getVelocity(velocityProvider.RECT_CENTER_Y);
            mRectWidthStartVelocity = velocityProvider.getVelocity(velocityProvider.RECT_WIDTH);
            mRectHeightClipProgressStartVelocity = velocityProvider.getVelocity(velocityProvider.RECT_HEIGHT_CLIP_PROGRESS);
            mRectCornerRadiusStartVelocity = velocityProvider.getVelocity(velocityProvider.RECT_CORNER_RADIUS);
            mRectAlphaStartVelocity = velocityProvider.getVelocity(velocityProvider.RECT_ALPHA);
        }
    }

    /**
     * Each current value is assigned just before its spring is created, because the create methods
     * use it as the spring's start value; start listeners are notified last.
     */
    public void start() {
        resetUpdateFlag();
        // Set before any spring exists so that end listeners and frame callbacks from this run are
        // acted on.
        mAnimationsStarted = true;
        mAnimationsCancelled = false;
        mCurrentRect.set(mStartRect);
        mCurrentCenterX = mStartRect.centerX();
        createCenterXAnim(mTargetRect.centerX());
        mCurrentCenterY = mStartRect.top + mStartRect.height() * (1 - mScreenTopCenterRatio);
        createCenterYAnim(mTargetRect.top + mTargetRect.height() * (1 - mScreenTopCenterRatio));
        mCurrentWidth = mStartRect.width();
        createWidthAnim(mTargetRect.width());
        mCurrentCornerRadius = mStartCornerRadius;
        createCornerRadiusAnim(mTargetCornerRadius);
        mCurrentAlpha = mStartAlpha;
        startAlphaAnim();
        // The starting height ratio, e.g. 2.0 for a 200x400 start rect.
        mCurrentHeightClipProgress = mStartRect.height() / mStartRect.width();
        // While the delayed height spring waits, its ended flag keeps its previous value, so it
        // neither blocks frames nor, if true, the end check; if the run ends first, the runnable
        // skips creating it.
        if (mHeightClipProgressStartDelayTime > 0) {
            // Posting to the main looper keeps the delayed creation on the thread SpringAnimation
            // requires for start().
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mAnimationsStarted) {
                        LogUtils.i(TAG, "Has ended before heightClipProgress animation start.");
                        return;
                    }
                    createHeightClipProgressAnim(mTargetRect.height() / mTargetRect.width());
                }
            }, mHeightClipProgressStartDelayTime);
        } else {
            createHeightClipProgressAnim(mTargetRect.height() / mTargetRect.width());
        }
        for (Animator.AnimatorListener listener : mAnimatorListeners) {
            listener.onAnimationStart(null);
        }
    }

    /**
     * Also callable on its own. With a positive delay it creates nothing if no run is active when
     * the delay expires; with no delay it creates the spring at once, whatever the run state.
     */
    public void startAlphaAnim() {
        if (mAlphaStartDelayTime > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mAnimationsStarted) {
                        LogUtils.i(TAG, "Has ended before alpha animation start.");
                        return;
                    }
                    createAlphaAnim(mTargetAlpha);
                }
            }, mAlphaStartDelayTime);
        } else {
            createAlphaAnim(mTargetAlpha);
        }
    }

    /**
     * Takes effect at the next start(); a running alpha spring is unaffected.
     */
    public void updateStartAlpha(float alpha) {
        mStartAlpha = alpha;
    }

    /**
     * Copied without the empty and NaN checks of the constructor; used at the next start() and
     * immediately as the progress baseline in onUpdate.
     */
    public void updateStartRect(RectF rectF) {
        mStartRect.set(rectF);
    }

    /**
     * A running spring is retargeted and keeps its velocity; otherwise a new spring starts from
     * the current alpha with the stored start velocity. The stored target alpha is left unchanged.
     */
    public void updateTargetAlpha(float targetAlpha) {
        if (mRectAlphaAnim != null && mRectAlphaAnim.isRunning()) {
            mRectAlphaAnim.animateToFinalPosition(targetAlpha);
        } else {
            createAlphaAnim(targetAlpha);
        }
    }

    /**
     * Same pattern as updateTargetAlpha, applied to the corner radius spring.
     */
    public void updateTargetCornerRadius(float targetCornerRadius) {
        if (mRectCornerRadiusAnim != null && mRectCornerRadiusAnim.isRunning()) {
            mRectCornerRadiusAnim.animateToFinalPosition(targetCornerRadius);
        } else {
            createCornerRadiusAnim(targetCornerRadius);
        }
    }

    /**
     * Retargets the four geometry springs, converting the rect to center X, anchored Y, width and
     * height ratio as start() does. Corner radius and alpha keep their targets. Running springs
     * keep their momentum through animateToFinalPosition, while finished ones are recreated from
     * the current values.
     */
    public void updateTargetRect(RectF rectF) {
        // ensureRectNotEmpty may adjust the caller's rect in place before it is copied.
        mTargetRect.set(ensureRectNotEmpty(rectF));
        float targetCenterX = mTargetRect.centerX();
        float targetCenterY = mTargetRect.top + mTargetRect.height() * (1 - mScreenTopCenterRatio);
        float targetWidth = mTargetRect.width();
        float targetHeightClipProgress = mTargetRect.height() / mTargetRect.width();
        if (mRectCenterXAnim != null && mRectCenterXAnim.isRunning()) {
            mRectCenterXAnim.animateToFinalPosition(targetCenterX);
        } else {
            createCenterXAnim(targetCenterX);
        }
        if (mRectCenterYAnim != null && mRectCenterYAnim.isRunning()) {
            mRectCenterYAnim.animateToFinalPosition(targetCenterY);
        } else {
            createCenterYAnim(targetCenterY);
        }
        if (mRectWidthAnim != null && mRectWidthAnim.isRunning()) {
            mRectWidthAnim.animateToFinalPosition(targetWidth);
        } else {
            createWidthAnim(targetWidth);
        }
        if (mRectHeightClipProgressAnim != null && mRectHeightClipProgressAnim.isRunning()) {
            mRectHeightClipProgressAnim.animateToFinalPosition(targetHeightClipProgress);
        } else {
            createHeightClipProgressAnim(targetHeightClipProgress);
        }
    }

    /**
     * Property wrapper that remembers the last two values it was given with wall-clock times, so a
     * velocity can be read without access to the spring itself.
     */
    public static class VivoFloatPropertyCompat<T> extends FloatPropertyCompat<T> {
        private float mCurrentValue = -1;
        private float mLastValue = -1;
        /**
         * A time of -1 means no sample has been recorded yet.
         */
        private long mLastTime = -1;
        private long mCurrentTime = -1;

        public VivoFloatPropertyCompat(String name) {
            super(name);
        }

        /**
         * Returns the last value given to setValue; the property objects in RectFSpringAnim
         * override this to read the owner's fields instead.
         */
        @Override
        public float getValue(T object) {
            return mCurrentValue;
        }

        @Override
        public void setValue(T object, float value) {
            // The previous sample becomes the last one only once a first sample exists, so the
            // first call leaves the last sample unset.
            if (mCurrentTime != -1) {
                mLastValue = mCurrentValue;
                mLastTime = mCurrentTime;
            }
            mCurrentValue = value;
            mCurrentTime = System.currentTimeMillis();
        }

        /**
         * Finite difference of the two latest samples in units per second: 100 then 110 recorded
         * 16 ms apart give 10 / 16 * 1000 = 625. Returns 0 before two samples exist or when both
         * fall in the same millisecond.
         */
        public float getVelocity() {
            if (mLastTime != -1 && mCurrentTime > mLastTime) {
                return (mCurrentValue - mLastValue) / (mCurrentTime - mLastTime) * 1000F;
            } else {
                return 0;
            }
        }
    }
}
