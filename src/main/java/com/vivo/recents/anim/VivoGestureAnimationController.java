/*
 * Runs the spring-driven alpha fades for the fake and real gesture bar and status bar, and can end
 * an app-to-recents animator. Each start method builds a new critically damped spring that moves
 * from the start alpha to the target alpha. It stores the spring in that bar's field, opens an
 * async trace section and calls the listener's onStart. Updates pass each value to the listener,
 * and the end listener closes the trace and calls onEnd. Each end method asks a running spring to
 * jump to its target. Only the real status bar also records its live alpha and clears its field
 * when it finishes.
 */
package com.vivo.recents.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.vivo.recents.shared.util.RectFSpringAnim;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TraceUtils;

public class VivoGestureAnimationController {

    private static final String TAG = "VivoGestureAnimationController";

    private Context mContext;

    private ValueAnimator mAppToRecentsAnim;
    private RectFSpringAnim mAppToAppAnim;
    private RectFSpringAnim mBreakAnim;

    private SpringAnimation mFakeGestureBarAlphaAnim;
    private SpringAnimation mFakeStatusBarAlphaAnim;
    private SpringAnimation mRealGestureBarAlphaAnim;
    private SpringAnimation mRealStatusBarAlphaAnim;

    /**
     * Sentinel that mCurrentRealStatusBarAlpha takes after the real status bar spring ends; alpha
     * values stay between 0 and 1, so -1 cannot be mistaken for a real alpha.
     */
    public static final float INVALID_REAL_STATUS_BAR_ALPHA = -1;
    /**
     * Written on each update of the real status bar spring and reset to the sentinel when it ends;
     * before any such spring has run it holds the field default 0, not the sentinel.
     */
    private float mCurrentRealStatusBarAlpha;

    public VivoGestureAnimationController(Context context) {
        mContext = context;
    }

    public void startFakeGestureBarAlphaAnim(float startAlpha, float targetAlpha,
            GestureSinglePropertyAnimationListener l) {
        LogUtils.i(TAG, "startFakeGestureBarAlphaAnim: "
                + "startAlpha=" + startAlpha + ", targetAlpha=" + targetAlpha);
        // A damping ratio of 1 with stiffness 300 is critically damped, so alpha moves straight to
        // the target without overshooting past it.
        final SpringForce springForce = new SpringForce(targetAlpha)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
                .setStiffness(300f);
        // The field is overwritten without cancelling a spring it already held, so an earlier fade
        // keeps running and still reports to its own listener.
        mFakeGestureBarAlphaAnim = new SpringAnimation(new FloatValueHolder(startAlpha));
        mFakeGestureBarAlphaAnim.setStartValue(startAlpha)
                .setMinimumVisibleChange(1f / 256f)
                .setSpring(springForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (l != null) {
                        l.onUpdate(value);
                    }
                })
                .addEndListener((animation, canceled, value, velocity) -> {
                    TraceUtils.asyncEnd(TraceUtils.TraceTag.FAKE_GESTUREBAR_ANIMATION);
                    if (l != null) {
                        l.onEnd();
                    }
                });
        mFakeGestureBarAlphaAnim.start();
        // The trace begins after start() has registered the spring, and onStart follows, so
        // callers hear onStart before any onUpdate frame.
        TraceUtils.asyncBegin(TraceUtils.TraceTag.FAKE_GESTUREBAR_ANIMATION);
        if (l != null) {
            l.onStart();
        }
    }

    public void endFakeGestureBarAlphaAnim() {
        // canSkipToEnd holds because the damping ratio is above zero; skipToEnd lands the spring
        // on its target on the next animation frame, which then fires the end listener.
        if (mFakeGestureBarAlphaAnim != null && mFakeGestureBarAlphaAnim.isRunning()
                && mFakeGestureBarAlphaAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endFakeGestureBarAlphaAnim");
            mFakeGestureBarAlphaAnim.skipToEnd();
        }
    }

    public void startRealGestureBarAlphaAnim(float startAlpha, float targetAlpha,
            GestureSinglePropertyAnimationListener l) {
        LogUtils.i(TAG, "startRealGestureBarAlphaAnim: "
                + "startAlpha=" + startAlpha + ", targetAlpha=" + targetAlpha);
        final SpringForce springForce = new SpringForce(targetAlpha)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
                .setStiffness(300f);
        mRealGestureBarAlphaAnim = new SpringAnimation(new FloatValueHolder(startAlpha));
        mRealGestureBarAlphaAnim.setStartValue(startAlpha)
                .setMinimumVisibleChange(1f / 256f)
                .setSpring(springForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (l != null) {
                        l.onUpdate(value);
                    }
                })
                .addEndListener((animation, canceled, value, velocity) -> {
                    TraceUtils.asyncEnd(TraceUtils.TraceTag.REAL_GESTUREBAR_ANIMATION);
                    if (l != null) {
                        l.onEnd();
                    }
                });
        mRealGestureBarAlphaAnim.start();
        TraceUtils.asyncBegin(TraceUtils.TraceTag.REAL_GESTUREBAR_ANIMATION);
        if (l != null) {
            l.onStart();
        }
    }

    public void endRealGestureBarAlphaAnim() {
        if (mRealGestureBarAlphaAnim != null && mRealGestureBarAlphaAnim.isRunning()
                && mRealGestureBarAlphaAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endRealGestureBarAlphaAnim");
            mRealGestureBarAlphaAnim.skipToEnd();
        }
    }

    public void startFakeStatusBarAlphaAnim(float startAlpha, float targetAlpha,
            GestureSinglePropertyAnimationListener l) {
        LogUtils.i(TAG, "startFakeStatusBarAlphaAnim: "
                + "startAlpha=" + startAlpha + ", targetAlpha=" + targetAlpha);
        final SpringForce springForce = new SpringForce(targetAlpha)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
                .setStiffness(300f);
        mFakeStatusBarAlphaAnim = new SpringAnimation(new FloatValueHolder(startAlpha));
        mFakeStatusBarAlphaAnim.setStartValue(startAlpha)
                .setMinimumVisibleChange(1f / 256f)
                .setSpring(springForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (l != null) {
                        l.onUpdate(value);
                    }
                })
                .addEndListener((animation, canceled, value, velocity) -> {
                    TraceUtils.asyncEnd(TraceUtils.TraceTag.FAKE_STATUSBAR_ANIMATION);
                    if (l != null) {
                        l.onEnd();
                    }
                });
        mFakeStatusBarAlphaAnim.start();
        TraceUtils.asyncBegin(TraceUtils.TraceTag.FAKE_STATUSBAR_ANIMATION);
        if (l != null) {
            l.onStart();
        }
    }

    public void endFakeStatusBarAlphaAnim() {
        if (mFakeStatusBarAlphaAnim != null && mFakeStatusBarAlphaAnim.isRunning()
                && mFakeStatusBarAlphaAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endFakeStatusBarAlphaAnim");
            mFakeStatusBarAlphaAnim.skipToEnd();
        }
    }

    public void startRealStatusBarAlphaAnim(float startAlpha, float targetAlpha,
            GestureSinglePropertyAnimationListener l) {
        LogUtils.i(TAG, "startRealStatusBarAlphaAnim: "
                + "startAlpha=" + startAlpha + ", targetAlpha=" + targetAlpha);
        final SpringForce springForce = new SpringForce(targetAlpha)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
                .setStiffness(300f);
        mRealStatusBarAlphaAnim = new SpringAnimation(new FloatValueHolder(startAlpha));
        mRealStatusBarAlphaAnim.setStartValue(startAlpha)
                .setMinimumVisibleChange(1f / 256f)
                .setSpring(springForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (l != null) {
                        l.onUpdate(value);
                    }
                    mCurrentRealStatusBarAlpha = value;
                })
                .addEndListener((animation, canceled, value, velocity) -> {
                    TraceUtils.asyncEnd(TraceUtils.TraceTag.REAL_GESTUREBAR_ANIMATION);
                    if (l != null) {
                        l.onEnd();
                    }
                    mCurrentRealStatusBarAlpha = INVALID_REAL_STATUS_BAR_ALPHA;
                    // Clears the field only if no newer spring has replaced it; if a second fade
                    // started first, the first one's end leaves the second spring in place.
                    if (mRealStatusBarAlphaAnim == animation) {
                        mRealStatusBarAlphaAnim = null;
                    }
                });
        mRealStatusBarAlphaAnim.start();
        TraceUtils.asyncBegin(TraceUtils.TraceTag.REAL_GESTUREBAR_ANIMATION);
        if (l != null) {
            l.onStart();
        }
    }

    public void endAppToRecentsAnim() {
        LogUtils.i(TAG, "endAppToRecentsAnim: mAppToRecentsAnim=" + mAppToRecentsAnim);
        // No-op when no app-to-recents animator has been set; otherwise end() jumps it to its
        // final value and fires its end callbacks.
        if (mAppToRecentsAnim == null) {
            return;
        }
        mAppToRecentsAnim.end();
    }

    public void endRealStatusBarAlphaAnim() {
        LogUtils.i(TAG, "endRealStatusBarAlphaAnim");
        // Logs on every call, but skips only when a spring is actually running; a finished spring
        // has already cleared this field to null.
        if (mRealStatusBarAlphaAnim != null && mRealStatusBarAlphaAnim.isRunning()
                && mRealStatusBarAlphaAnim.canSkipToEnd()) {
            mRealStatusBarAlphaAnim.skipToEnd();
        }
    }

    /**
     * The getters return the most recently started spring for each bar, or null if none was
     * started; only the real status bar field is reset to null after it ends.
     */
    public SpringAnimation getFakeGestureBarAlphaAnim() {
        return mFakeGestureBarAlphaAnim;
    }

    public SpringAnimation getFakeStatusBarAlphaAnim() {
        return mFakeStatusBarAlphaAnim;
    }

    public SpringAnimation getRealGestureBarAlphaAnim() {
        return mRealGestureBarAlphaAnim;
    }

    public SpringAnimation getRealStatusBarAlphaAnim() {
        return mRealStatusBarAlphaAnim;
    }

    /**
     * Every callback has an empty default, so implementers override only the ones they need; the
     * two onUpdate overloads differ by arity and argument order.
     */
    public interface GestureAnimationListener {
        default void onStart() {}
        default void onCancel() {}
        default void onSuccess() {}
        default void onUpdate(float currentScale, RectF targetRect, float tx, float ty) {}
        default void onUpdate(float cornerRadius, float alpha, RectF rect, float tx, float ty) {}
        default void onEnd() {}
    }

    /**
     * Callbacks arrive as onStart, then onUpdate for each frame with the current alpha, then one
     * onEnd.
     */
    public interface GestureSinglePropertyAnimationListener {
        default void onStart() {}
        default void onUpdate(float value) {}
        default void onEnd() {}
    }
}
