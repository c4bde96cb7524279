package com.torviria.core.utils;

import android.view.View;

public abstract class ViewEffectUtils {
    /**
     * Lifts the view by 4dp so it casts the platform shadow.
     */
    public static void applyEffect(View view) {
        view.setElevation(DensityUtils.dpToPx(view.getContext(), 4f));
    }
}
