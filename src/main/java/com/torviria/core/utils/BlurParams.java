/*
 * Plain data holders with public fields that callers fill directly or through setCornerRadius and
 * read back through getters. Nothing is checked, clamped or copied, so values pass on exactly as
 * set. The int fields and the two float fields that start at -1 carry the unset mark. Booleans
 * start false, the custom fields and materialRegionRadius start at 0, and cornerRadius and
 * materialRegion stay null until assigned.
 */
package com.torviria.core.utils;

import android.graphics.RectF;

/**
 * Parameters of MaterialBlurUtils: the config, its corner radii and the result callback. -1
 * (or null) in a config field means "not set": MaterialBlurUtils then keeps its own default.
 */
public class BlurParams {
    public interface BlurCallback {
        void isBlurSuccess(boolean success);
    }

    public static class BlurCornerRadius {
        public float topLeft;
        public float topRight;
        public float bottomLeft;
        public float bottomRight;

        /**
         * One radius fills all four corners; the fields stay public, so single corners can be
         * changed afterwards.
         */
        public BlurCornerRadius(float radius) {
            topLeft = topRight = bottomLeft = bottomRight = radius;
        }
    }

    public static class BlurConfig {
        public boolean customized;
        public boolean grayClearEnabled;
        public boolean windowBlurAutoClip;
        public boolean hasWindowBlurAutoClip;
        public int clearType = -1;
        public int contentType = -1;
        public int materialType = -1;
        public int customMaterial = -1;
        public int forceUpdateBg = -1;
        public int groupId = -1;
        public int g2Style = -1;
        public int materialFps = -1;
        /**
         * For floats the unset mark is exactly -1.0f; the getters return it unchanged, so readers
         * must compare against -1 themselves.
         */
        public float materialAlpha = -1.0f;
        public float darkenPercent = -1.0f;
        public BlurCornerRadius cornerRadius;
        public RectF materialRegion;
        /**
         * Unlike the fields above, this starts at 0, not -1, so an unset region radius cannot be
         * told apart from a zero radius.
         */
        public float materialRegionRadius;
        // The parameters of a customized material (isCustomized).
        public float customBlurRadius;
        /**
         * These start at 0 rather than -1, so an unset colour, alpha or mode reads the same as an
         * explicit zero.
         */
        public float customSaturation;
        public int customLightColor;
        public float customLightAlpha;
        public int customLightMode;
        public int customDarkColor;
        public float customDarkAlpha;
        public int customDarkMode;
        public float customNoiseAlpha;
        public int customNoiseMode;

        /**
         * Stores the reference, not a copy, so later edits to radius show through getCornerRadius.
         */
        public void setCornerRadius(BlurCornerRadius radius) {
            cornerRadius = radius;
        }

        public boolean isCustomized() { return customized; }
        public boolean isGrayClearEnabled() { return grayClearEnabled; }
        public boolean isWindowBlurAutoClip() { return windowBlurAutoClip; }
        public boolean hasWindowBlurAutoClip() { return hasWindowBlurAutoClip; }
        /**
         * Each getter returns its field as is, -1 or null included; none substitutes a default.
         */
        public int getClearType() { return clearType; }
        public int getContentType() { return contentType; }
        public int getMaterialType() { return materialType; }
        public int getCustomMaterial() { return customMaterial; }
        public int getForceUpdateBg() { return forceUpdateBg; }
        public int getGroupId() { return groupId; }
        public int getG2Style() { return g2Style; }
        public int getMaterialFps() { return materialFps; }
        public float getMaterialAlpha() { return materialAlpha; }
        public float getDarkenPercent() { return darkenPercent; }
        public BlurCornerRadius getCornerRadius() { return cornerRadius; }
        public RectF getMaterialRegion() { return materialRegion; }
        public float getMaterialRegionRadius() { return materialRegionRadius; }
        public float getCustomBlurRadius() { return customBlurRadius; }
        public float getCustomSaturation() { return customSaturation; }
        public int getCustomLightColor() { return customLightColor; }
        public float getCustomLightAlpha() { return customLightAlpha; }
        public int getCustomLightMode() { return customLightMode; }
        public int getCustomDarkColor() { return customDarkColor; }
        public float getCustomDarkAlpha() { return customDarkAlpha; }
        public int getCustomDarkMode() { return customDarkMode; }
        public float getCustomNoiseAlpha() { return customNoiseAlpha; }
        public int getCustomNoiseMode() { return customNoiseMode; }
    }
}
