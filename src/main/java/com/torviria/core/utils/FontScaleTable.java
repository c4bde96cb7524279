package com.torviria.core.utils;

/**
 * The largest font scale allowed at each level (level 1 first).
 */
public abstract class FontScaleTable {
    public static final float[] SCALES = {0.88f, 1.0f, 1.13f, 1.25f, 1.45f, 1.6f, 1.7f};

    public static float[] getScales() {
        return SCALES;
    }
}
