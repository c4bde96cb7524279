package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.torviria.core.R;

/**
 * Records which material style (e.g. "G2" smooth corners) and which component version a view
 * uses, as view tags that tools and the hover effect can read.
 */
public abstract class MaterialStyleUtils {
    public static void setVersionTag(View view, String version) {
        ViewUtils.setTag(view, R.id.tag_component_version, version);
    }

    public static void recordMaterialStyle(View view, boolean enabled, String style) {
        ViewUtils.setTag(view, R.id.tag_material_style, enabled ? style : null);
    }

    /**
     * Outlines the area drawn in a material style, only while debug logging is on.
     */
    public static void drawMaterialStyle(Canvas canvas, int left, int top, int right, int bottom, float radius, String style) {
        if (!LogUtils2.isDebug) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.MAGENTA);
        canvas.drawPath(CornerPathUtils.roundRectPath(left, top, right, bottom, radius), paint);
    }

    /**
     * A colour lighter than percent % of white (by ColorUtils.getColorLuminance).
     */
    public static boolean isLightColor(int color, int percent) {
        return ColorUtils.getColorLuminance(color) >= 255f * percent / 100f;
    }

    /**
     * Whether a material style is recorded on view (recordMaterialStyle).
     */
    public static boolean hasMaterialStyle(View view) {
        return ViewUtils.getTag(view, R.id.tag_material_style) != null;
    }
}
