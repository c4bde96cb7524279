/*
 * Maps a raw overscroll distance to a damped one and back. A cubic ease-out curve is applied, the
 * ratio is capped at the maximum length, and the result is scaled by 0.22.
 */
package com.vivo.recents.views;

public class TaskStackViewOverScroll {

    public static final float OVERSCROLL_DAMP_FACTOR = 0.22f;

    public static int dampedScroll(float deltaY, int maxlength) {
        // Zero returns early, which also avoids dividing zero by its own magnitude when taking the
        // sign.
        if (Float.compare(deltaY, 0.0f) == 0) {
            return 0;
        }
        float f = maxlength;
        float f2 = deltaY / f;
        // Applies 1 + (r - 1)^3 to the magnitude and keeps the sign. For example, delta 50 with
        // max 100 gives r 0.5, curve 0.875, then 0.875 × 0.22 × 100 = 19.25, rounded to 19.
        float overscrollRatio =
                (f2 / Math.abs(f2)) * overScrollInfluenceCurve(Math.abs(f2));
        // Beyond the maximum length the curve passes 1. Clamping keeps the result within 0.22 ×
        // max.
        if (Math.abs(overscrollRatio) >= 1.0f) {
            overscrollRatio /= Math.abs(overscrollRatio);
        }
        float dampedScroll = overscrollRatio * OVERSCROLL_DAMP_FACTOR * f;
        return Math.round(dampedScroll);
    }

    private static float overScrollInfluenceCurve(float f) {
        float f2 = f - 1.0f;
        return (f2 * f2 * f2) + 1.0f;
    }

    private static float overScrollInfluenceCurveR(float f) {
        // The cube-root inverse of the curve. 0.875 gives 1 - cbrt(0.125) = 0.5.
        return 1.0f - ((float) Math.cbrt(Math.abs(1.0f - f)));
    }

    public static int reverseDampedScroll(float damped, int maxlength) {
        if (Float.compare(damped, 0.0f) == 0) {
            return 0;
        }
        float f = maxlength;
        float f2 = damped / (OVERSCROLL_DAMP_FACTOR * f);
        // Undoes the scaling and the curve. Damped 19.25 with max 100 gives 0.875 and then 50.
        // Rounding one way and truncating the other can make a round trip differ by a pixel.
        float deltaY = (f2 / Math.abs(f2)) * overScrollInfluenceCurveR(Math.abs(f2)) * f;
        return (int) deltaY;
    }
}
