/*
 * Static helpers that change a Rect or RectF in place. They can shrink it about its center, move
 * its top edge, remap it between display rotations, or rotate it with a Matrix. Each operation has
 * an int Rect overload and a float RectF overload that use the same arithmetic. changeCoordinate
 * calls exchange90 for rotation 1 and exchange270 for rotation 3, and leaves the rectangle
 * unchanged for any other value.
 */
package com.vivo.recents.recents.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {
    /**
     * Insets each side by half of the lost size, truncated to int. For example, a 100x200 rect
     * with scale 0.8 loses 20 and 40, so it is inset by 10 and 20 and becomes 80x160 around the
     * same center. A scale above 1 gives a negative inset, which grows the rect.
     */
    public static void centerScale(Rect r, float scale) {
        float addX = r.width() * (1.0f - scale) * 0.5f;
        float addY = r.height() * (1.0f - scale) * 0.5f;
        r.inset((int) addX, (int) addY);
    }

    public static void changeCoordinate(Rect displayBounds, Rect from, int rotation) {
        if (rotation == 1) {
            // ROTATION_90 中心位置不变，宽高互换
            exchange90(displayBounds, from);
        } else if (rotation == 3) {
            exchange270(displayBounds, from);
        }
    }

    /**
     * Uses the display height as the new horizontal extent: new left = height - bottom, and new
     * top = old left. With height 2000, the rect (100,200,300,600) becomes (1400,100,1800,300).
     * Left and right are cached first because they are overwritten before top and bottom need
     * them.
     */
    public static void exchange270(Rect displayBounds, Rect from) {
        int left = from.left;
        int right = from.right;
        from.left = displayBounds.height() - from.bottom;
        from.right = displayBounds.height() - from.top;
        from.top = left;
        from.bottom = right;
    }

    /**
     * Uses the display width: new top = width - right, and new bottom = width - old left. Left is
     * cached because it is overwritten first. With width 1000, the rect (100,200,300,600) becomes
     * (200,700,600,900).
     */
    public static void exchange90(Rect displayBounds, Rect from) {
        int left = from.left;
        from.left = from.top;
        from.top = displayBounds.width() - from.right;
        from.right = from.bottom;
        from.bottom = displayBounds.width() - left;
    }

    public static void insetTop(Rect rect, int top) {
        rect.top += top;
    }

    /**
     * Rotates by rotation degrees around (px, py) and replaces the rect with the bounding box of
     * the result. Each edge is truncated toward zero to a whole number, even though the target is
     * a RectF.
     */
    public static void rotateRect(int rotation, float px, float py, RectF rect) {
        RectF outRect = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, px, py);
        matrix.mapRect(outRect);
        rect.set((int) outRect.left, (int) outRect.top, (int) outRect.right, (int) outRect.bottom);
    }

    public static void centerScale(RectF r, float scale) {
        float addX = r.width() * (1.0f - scale) * 0.5f;
        float addY = r.height() * (1.0f - scale) * 0.5f;
        // The insets are cast to int even here, so a fractional half-difference is dropped.
        r.inset((int) addX, (int) addY);
    }

    public static void changeCoordinate(Rect displayBounds, RectF from, int rotation) {
        if (rotation == 1) {
            // ROTATION_90 中心位置不变，宽高互换
            exchange90(displayBounds, from);
        } else if (rotation == 3) {
            exchange270(displayBounds, from);
        }
    }

    public static void exchange270(Rect displayBounds, RectF from) {
        float left = from.left;
        float right = from.right;
        from.left = displayBounds.height() - from.bottom;
        from.right = displayBounds.height() - from.top;
        from.top = left;
        from.bottom = right;
    }

    public static void exchange90(Rect displayBounds, RectF from) {
        float left = from.left;
        from.left = from.top;
        from.top = displayBounds.width() - from.right;
        from.right = from.bottom;
        from.bottom = displayBounds.width() - left;
    }

    public static void insetTop(RectF rect, int top) {
        rect.top += top;
    }

    public static void rotateRect(int rotation, int px, int py, Rect rect) {
        RectF outRect = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, px, py);
        matrix.mapRect(outRect);
        rect.set((int) outRect.left, (int) outRect.top, (int) outRect.right, (int) outRect.bottom);
    }
}
