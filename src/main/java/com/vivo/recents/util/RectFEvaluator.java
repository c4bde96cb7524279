/*
 * Interpolates each edge of a RectF linearly by the animation fraction.
 */
package com.vivo.recents.util;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

/**
 * A type evaluator for {@link android.graphics.RectF}.
 */
public class RectFEvaluator implements TypeEvaluator<RectF> {

    /**
     * evaluate returns this same instance on every call, so a caller that keeps a result must copy
     * it first.
     */
    private final RectF mRect = new RectF();

    @Override
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        // For example, fraction 0.5 with left going from 0 to 100 gives 50.
        float l = startValue.left + (fraction * (endValue.left - startValue.left));
        float t = startValue.top + (fraction * (endValue.top - startValue.top));
        float r = startValue.right + (fraction * (endValue.right - startValue.right));
        float b = startValue.bottom + (fraction * (endValue.bottom - startValue.bottom));
        mRect.set(l, t, r, b);
        return mRect;
    }
}
