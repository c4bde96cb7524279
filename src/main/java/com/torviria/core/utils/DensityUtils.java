package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px, rounded to the nearest pixel; without a context the system display density is used.
 */
public abstract class DensityUtils {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
