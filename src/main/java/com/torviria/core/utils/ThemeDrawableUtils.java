package com.torviria.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import java.util.Map;

/**
 * Drawables loaded in a style and coloured by part: "..._BACKGROUND" is the bottom layer of a
 * LayerDrawable and "..._FRAME" the top one; a drawable of one layer takes the frame colour, or
 * the background colour when no frame colour is given.
 */
public abstract class ThemeDrawableUtils {
    public static Drawable loadDrawable(Context context, int styleResId, int drawableResId) {
        if (!ResourceUtils.isValidResId(drawableResId)) {
            return null;
        }
        Context themed = ResourceUtils.isValidResId(styleResId) ? new ContextThemeWrapper(context, styleResId) : context;
        return ResourceUtils.getDrawable(themed, drawableResId);
    }

    /**
     * A copy with the given alpha (0..255); the original keeps its own.
     */
    public static Drawable setDrawableAlpha(Drawable drawable, int alpha) {
        if (drawable == null) {
            return null;
        }
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        copy.setAlpha(alpha);
        return copy;
    }

    public static void applyColors(Drawable drawable, Map<String, Integer> colors) {
        if (drawable == null || colors == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : colors.entrySet()) {
            Drawable part = findPart(drawable, entry.getKey(), colors.size());
            if (part != null && entry.getValue() != null) {
                part.mutate().setTint(entry.getValue());
            }
        }
    }

    /**
     * Each part takes the first colour of its pair.
     */
    public static void applyPairColors(Drawable drawable, Map<String, Pair<Integer, Integer>> colors) {
        if (colors == null) {
            return;
        }
        java.util.HashMap<String, Integer> first = new java.util.HashMap<>();
        for (Map.Entry<String, Pair<Integer, Integer>> entry : colors.entrySet()) {
            first.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().first);
        }
        applyColors(drawable, first);
    }

    public static Drawable findPart(Drawable drawable, String key, int keyCount) {
        boolean frame = key.endsWith("_FRAME");
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 1) {
            LayerDrawable layers = (LayerDrawable) drawable;
            return layers.getDrawable(frame ? layers.getNumberOfLayers() - 1 : 0);
        }
        return frame || keyCount == 1 ? drawable : null;
    }
}
