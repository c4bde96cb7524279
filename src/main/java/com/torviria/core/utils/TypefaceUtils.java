package com.torviria.core.utils;

import android.graphics.Typeface;

/**
 * Typefaces by weight in tens: 40 regular, 50 medium, 60 semibold, 70 bold.
 */
public abstract class TypefaceUtils {
    public static Typeface getTypeface(int weight) {
        return Typeface.create(Typeface.DEFAULT, Math.max(1, Math.min(1000, weight * 10)), false);
    }

    /**
     * Fonts with an optical size axis are not offered by the platform, so sized typefaces are not
     * supported and getSizedTypeface gives the plain weight.
     */
    public static boolean supportsSizedTypeface() {
        return false;
    }

    public static Typeface getSizedTypeface(int weight, int sizeDp) {
        return getTypeface(weight);
    }
}
