package com.torviria.core.utils;

import android.widget.TextView;

/**
 * Font weights of component texts: body text regular, titles medium, headings semibold.
 */
public abstract class TextStyleUtils {
    public static void applyTextStyle(TextView view) {
        apply(view, 40);
    }

    public static void applyTitleStyle(TextView view) {
        apply(view, 50);
    }

    public static void applyHeadingTextStyle(TextView view) {
        apply(view, 60);
    }

    public static void apply(TextView view, int weight) {
        if (view != null) {
            view.setTypeface(TypefaceUtils.getTypeface(weight));
        }
    }
}
