package com.torviria.core.utils;

import android.graphics.Path;

/**
 * Round rectangles with smooth ("G2") corners: each corner is one cubic curve that starts 1.28
 * radius before the corner on each edge, so the curvature grows gradually instead of jumping at
 * the start of a circular arc. The reach is capped at half of the shorter side.
 */
public abstract class CornerPathUtils {
    public static final float SMOOTH_REACH = 1.28f;
    // Control points at this part of the reach from the corner's end points.
    public static final float SMOOTH_CONTROL = 0.64f;

    public static Path roundRectPath(float left, float top, float right, float bottom, float radius) {
        return roundRectPath(new Path(), left, top, right, bottom, radius, true, true, true, true);
    }

    public static Path roundRectPath(Path path, float left, float top, float right, float bottom, float radius,
                                     boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        path.reset();
        float d = Math.max(0f, Math.min(radius * SMOOTH_REACH, Math.min(right - left, bottom - top) / 2f));
        float c = d * SMOOTH_CONTROL;
        float tl = topLeft ? d : 0f, tr = topRight ? d : 0f, br = bottomRight ? d : 0f, bl = bottomLeft ? d : 0f;
        path.moveTo(left + tl, top);
        path.lineTo(right - tr, top);
        if (tr > 0) path.cubicTo(right - tr + c, top, right, top + tr - c, right, top + tr);
        path.lineTo(right, bottom - br);
        if (br > 0) path.cubicTo(right, bottom - br + c, right - br + c, bottom, right - br, bottom);
        path.lineTo(left + bl, bottom);
        if (bl > 0) path.cubicTo(left + bl - c, bottom, left, bottom - bl + c, left, bottom - bl);
        path.lineTo(left, top + tl);
        if (tl > 0) path.cubicTo(left, top + tl - c, left + tl - c, top, left + tl, top);
        path.close();
        return path;
    }
}
