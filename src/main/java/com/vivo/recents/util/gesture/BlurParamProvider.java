/*
 * Holds blur-related values and a launcher scale, read once from system properties when the single
 * INSTANCE is created at class load. The static getters read a property and fall back on the given
 * default. The constructor feeds their results through the setters. Callers can later overwrite
 * any value through those setters, and nothing rereads the properties.
 */
package com.vivo.recents.util.gesture;

import android.graphics.Color;

import com.vivo.recents.util.SystemProperties;

public class BlurParamProvider {

    public static final BlurParamProvider INSTANCE;
    private float mBlurClarity;
    private float mLauncherScale;
    private int mBlurForegroundColor;
    private float mBlurForegroundColorAlpha;
    private int mStaticBlurForegroundColor;

    static {
        INSTANCE = new BlurParamProvider();
    }

    private BlurParamProvider() {
        setBlurClarity(getFloat("persist.recents.blurclarity", 0.5F));
        setLauncherScale(getFloat("persist.recents.launcherscale", 0.9F));
        // Color.parseColor takes #RRGGBB or #AARRGGBB. The static default #33000000 is black with
        // alpha 0x33. This color's default is opaque black, and its alpha is kept separately as a
        // float.
        setBlurForegroundColor(Color.parseColor(getString("persist.recents.blurfgcolor", "#000000")));
        setBlurForegroundColorAlpha(getFloat("persist.recents.blurfgcoloralpha", 0.2F));
        setStaticBlurForegroundColor(
                Color.parseColor(
                        getString("persist.recents.staticblurfgcolor", "#33000000")));
    }

    public static float getFloat(String key, float defaultValue) {
        // With an empty default, an unset property gives "", which Float.valueOf rejects, so
        // defaultValue is returned. For example, an unset blurclarity gives 0.5, and "0.7" gives
        // 0.7.
        String value = SystemProperties.get(key, "");
        try {
            return Float.valueOf(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        String value = SystemProperties.get(key, "");
        long parsed = defaultValue;
        try {
            // Only a decimal integer parses, so text such as "1.5" or "" returns defaultValue.
            parsed = Long.valueOf(value);
        } catch (Exception e) {
            return defaultValue;
        }
        return parsed;
    }

    public static String getString(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public float getBlurClarity() {
        return this.mBlurClarity;
    }

    public int getBlurForegroundColor() {
        return this.mBlurForegroundColor;
    }

    public float getBlurForegroundColorAlpha() {
        return this.mBlurForegroundColorAlpha;
    }

    public float getLauncherScale() {
        return this.mLauncherScale;
    }

    public int getStaticBlurForegroundColor() {
        return this.mStaticBlurForegroundColor;
    }

    public void setBlurClarity(float blurClarity) {
        this.mBlurClarity = blurClarity;
    }

    public void setBlurForegroundColor(int blurForegroundColor) {
        this.mBlurForegroundColor = blurForegroundColor;
    }

    public void setBlurForegroundColorAlpha(float blurForegroundColorAlpha) {
        this.mBlurForegroundColorAlpha = blurForegroundColorAlpha;
    }

    public void setLauncherScale(float launcherScale) {
        this.mLauncherScale = launcherScale;
    }

    public void setStaticBlurForegroundColor(int staticBlurForegroundColor) {
        this.mStaticBlurForegroundColor = staticBlurForegroundColor;
    }
}
