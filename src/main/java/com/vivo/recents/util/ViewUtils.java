/*
 * Sets a view's outline provider. If that same provider instance is already installed, it
 * invalidates the outline instead so the outline is recomputed. A null view is ignored.
 */
package com.vivo.recents.util;

import android.view.View;
import android.view.ViewOutlineProvider;

public class ViewUtils {

    public static void setOutlineProvider(View view, ViewOutlineProvider outlineProvider) {
        if (view == null) return;
        if (outlineProvider == view.getOutlineProvider()) {
            view.invalidateOutline();
        } else {
            view.setOutlineProvider(outlineProvider);
        }
    }
}
