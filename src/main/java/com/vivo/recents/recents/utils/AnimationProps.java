package com.vivo.recents.recents.utils;

import android.animation.Animator;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.vivo.recents.recents.mics.ReferenceCountedTrigger;

/**
 * How to animate a task view's properties: duration, interpolator and spring per property (index ALL = the
 * default for the rest), plus a listener and trigger for the whole animation. Setters chain.
 */
public class AnimationProps {
    public static final int ALL = 0;
    public static final int TRANSLATION_X = 1;
    public static final int TRANSLATION_Y = 2;
    public static final int TRANSLATION_Z = 3;
    public static final int ALPHA = 4;
    public static final int SCALE = 5;
    public static final int BOUNDS = 6;
    /** No animation: properties are set at once. */
    public static final AnimationProps IMMEDIATE = new AnimationProps().setDuration(ALL, 0)
            .setInterpolator(ALL, new LinearInterpolator());

    private final SparseLongArray mPropDuration = new SparseLongArray();
    private final SparseArray<Interpolator> mPropInterpolators = new SparseArray<>();
    private final SparseArray<float[]> mPropSpringParameters = new SparseArray<>();
    private final SparseIntArray mPropSpringTypes = new SparseIntArray();
    private final SparseBooleanArray mPropSpring = new SparseBooleanArray();
    private Animator.AnimatorListener mListener;
    private ReferenceCountedTrigger mCountedTrigger;
    private boolean mEnteringRecents;

    public AnimationProps setDuration(int prop, int duration) {
        mPropDuration.put(prop, duration);
        return this;
    }

    public AnimationProps setInterpolator(int prop, Interpolator interpolator) {
        mPropInterpolators.put(prop, interpolator);
        return this;
    }

    public AnimationProps setListener(Animator.AnimatorListener listener) {
        mListener = listener;
        return this;
    }

    /** The trigger that the animation's end decrements; the animating side increments it when it starts. */
    public AnimationProps setCountedTrigger(ReferenceCountedTrigger trigger) {
        mCountedTrigger = trigger;
        return this;
    }

    public AnimationProps setEnteringRecents() {
        mEnteringRecents = true;
        return this;
    }

    /** Spring values of prop: {stiffness, damping, start velocity}. */
    public AnimationProps setPropSpringParameter(int prop, float[] parameter) {
        mPropSpringParameters.put(prop, parameter);
        return this;
    }

    public AnimationProps setPropSpringType(int prop, int type) {
        mPropSpringTypes.put(prop, type);
        return this;
    }

    /** Whether prop moves by its spring instead of its duration and interpolator. */
    public AnimationProps setSpring(int prop, boolean spring) {
        mPropSpring.put(prop, spring);
        return this;
    }

    public long getDuration(int prop) {
        return mPropDuration.get(prop, mPropDuration.get(ALL, 0));
    }

    public Interpolator getInterpolator(int prop) {
        Interpolator i = mPropInterpolators.get(prop);
        return i != null ? i : mPropInterpolators.get(ALL);
    }

    public Animator.AnimatorListener getListener() {
        return mListener;
    }

    public ReferenceCountedTrigger getCountedTrigger() {
        return mCountedTrigger;
    }

    /** True when nothing animates (the duration of every property is 0). */
    public boolean isImmediate() {
        for (int i = 0; i < mPropDuration.size(); i++) {
            if (mPropDuration.valueAt(i) > 0) {
                return false;
            }
        }
        return true;
    }
}
