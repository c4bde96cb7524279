package com.vivo.recents.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Keeps text from growing past a font scale, so labels still fit at the largest system sizes.
 */
public class FontSizeLimitUtils {
    public static final float MAX_FONT_SCALE = 1.25f;

    public static void resetFontsizeIfneeded(Context context, TextView textView) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        if (textView == null || fontScale <= MAX_FONT_SCALE) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getTextSize() / fontScale * MAX_FONT_SCALE);
    }

    public static void resetFontsizeIfneeded(Context context, TextView[] textViews) {
        for (TextView textView : textViews) {
            resetFontsizeIfneeded(context, textView);
        }
    }
}
