package com.torviria.core.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.torviria.core.R;

public abstract class ViewTagUtils {
    /**
     * The colour with its alpha multiplied by alpha (0..1, clamped).
     */
    public static int applyAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        return (color & 0xFFFFFF) | (a << 24);
    }

    /**
     * A clickable image: it takes focus and shows the platform's borderless press ripple.
     */
    public static void setImageViewStyle(ImageView view) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
        view.setFocusable(true);
    }

    /**
     * Keys a hover effect on view under the tag id that the hover effect keys its decor with.
     */
    public static void bind(View view, Object effect) {
        ViewUtils.setTag(view, R.color.vigour_shadow_light_background, effect);
    }
}
