/*
 * Weights a color's red, green and blue channels into one brightness value from 0 to 255, ignoring
 * alpha.
 */
package com.torviria.core.utils;

import android.graphics.Color;

public abstract class ColorUtils {

    public static float getColorLuminance(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color));
    }
}
