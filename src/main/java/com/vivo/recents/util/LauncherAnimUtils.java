/*
 * Shared animation properties for views, plus a factor for slowing blocked flings. The properties
 * let animators drive a view's scale and translation through one object each.
 */
package com.vivo.recents.util;

import android.util.FloatProperty;
import android.view.View;

public class LauncherAnimUtils {
    /**
     * Reads back only scaleX but sets both axes, so a view whose X and Y scales differ reports its
     * X scale.
     */
    public static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float scale) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    };

    public static final FloatProperty<View> VIEW_TRANSLATE_X = new FloatProperty<View>("translateX") {
        @Override
        public Float get(View view) {
            return view.getTranslationX();
        }

        @Override
        public void setValue(View view, float x) {
            view.setTranslationX(x);
        }
    };

    public static final FloatProperty<View> VIEW_TRANSLATE_Y = new FloatProperty<View>("translateY") {
        @Override
        public Float get(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float y) {
            view.setTranslationY(y);
        }
    };

    /** A blocked fling is slowed by 2x to 6x, more for a faster fling (velocity in px/ms). */
    public static long blockedFlingDurationFactor(float velocity) {
        // Example: velocity 3 gives 1.5, raised to 2; velocity 8 gives 4; velocity 20 gives 10,
        // capped at 6; the cast drops fractions, so 5 gives 2.5, then 2.
        return (long) Math.max(2f, Math.min(Math.abs(velocity) / 2, 6f));
    }
}
