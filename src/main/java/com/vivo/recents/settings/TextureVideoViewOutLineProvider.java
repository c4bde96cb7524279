/*
 * Clips a view to a rounded rectangle that is inset from every edge, with sizes scaled by the
 * system display density. For example, at density 3 the left and right inset is ceil(2.31) = 3 px,
 * the top and bottom inset is ceil(9.6) = 10 px, and the corner radius is ceil(38.4) = 39 px.
 */
package com.vivo.recents.settings;

import android.content.res.Resources;
import android.graphics.Outline;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;

public class TextureVideoViewOutLineProvider extends ViewOutlineProvider {
    private static final String TAG = "TextureVideoViewOutLineProvider";

    @Override
    public void getOutline(View view, Outline outline) {
        // Density comes from the system resources rather than from the view's context.
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float ratio = metrics.density;
        int RECENTS_TASK_INFO_OUTLINE_LEFT_RIGHT = (int) Math.ceil(0.77f * ratio);
        int RECENTS_TASK_INFO_OUTLINE_TOP_BOTTOM = (int) Math.ceil(3.2f * ratio);
        int RECENTS_TASK_INFO_OUTLINE_RADIUS = (int) Math.ceil(12.8f * ratio);
        outline.setRoundRect(RECENTS_TASK_INFO_OUTLINE_LEFT_RIGHT,
                RECENTS_TASK_INFO_OUTLINE_TOP_BOTTOM,
                view.getWidth() - RECENTS_TASK_INFO_OUTLINE_LEFT_RIGHT,
                view.getHeight() - RECENTS_TASK_INFO_OUTLINE_TOP_BOTTOM,
                RECENTS_TASK_INFO_OUTLINE_RADIUS);
    }
}
