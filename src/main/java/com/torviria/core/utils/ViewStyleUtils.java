package com.torviria.core.utils;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

/**
 * Text weight styles of views, numbered in hundreds of weight (5 medium, 6 semibold).
 */
public abstract class ViewStyleUtils {
    /**
     * The platform renders arbitrary weights from API 28.
     */
    public static boolean isStyleEnabled(Context context, int style) {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static void applyStyle(Context context, TextView view, int style) {
        TextStyleUtils.apply(view, style * 10);
    }
}
