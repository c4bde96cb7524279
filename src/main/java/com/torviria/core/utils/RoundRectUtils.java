package com.torviria.core.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Round rectangles on a canvas, an outline or a view: plain circular corners from radii
 * (getRadii), smooth corners from a single radius (CornerPathUtils).
 */
public abstract class RoundRectUtils {
    /**
     * The 8 radii of Path.addRoundRect, clockwise from the top-left corner; 0 for a square corner.
     */
    public static float[] getRadii(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        float tl = topLeft ? radius : 0f, tr = topRight ? radius : 0f, br = bottomRight ? radius : 0f, bl = bottomLeft ? radius : 0f;
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }

    public static void drawRoundRect(Canvas canvas, int left, int top, int right, int bottom, float[] radii, Paint paint, boolean antiAlias) {
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, right, bottom), radii, Path.Direction.CW);
        paint.setAntiAlias(antiAlias);
        canvas.drawPath(path, paint);
    }

    public static void drawNativeRoundRect(Context context, Canvas canvas, int left, int top, int right, int bottom, float[] radii, Paint paint, boolean antiAlias) {
        drawRoundRect(canvas, left, top, right, bottom, radii, paint, antiAlias);
    }

    /**
     * A smooth-cornered rectangle; the smaller of the two radii is used.
     */
    public static void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
        canvas.drawPath(CornerPathUtils.roundRectPath(left, top, right, bottom, Math.min(rx, ry)), paint);
    }

    public static void setOutline(Outline outline, int left, int top, int right, int bottom, float radius) {
        outline.setPath(CornerPathUtils.roundRectPath(left, top, right, bottom, radius));
    }

    /**
     * Clips the view to its bounds with the chosen corners rounded (smooth corners).
     */
    public static void setViewCorners(View view, float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setPath(CornerPathUtils.roundRectPath(new Path(), 0, 0, v.getWidth(), v.getHeight(), radius, topLeft, topRight, bottomRight, bottomLeft));
            }
        });
        view.setClipToOutline(true);
    }
}
