/*
 * Gives one shared instance that turns an icon bitmap into a square. It finds the box around all
 * non-transparent pixels and scales that box to fill a new square as wide as the source's larger
 * side.
 */
package com.vivo.recents.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Icon shapes for the "mellow" icon style: icons are drawn as full squares.
 */
public class IconStyleImageUtil {
    private static IconStyleImageUtil sInstance;

    public static synchronized IconStyleImageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new IconStyleImageUtil();
        }
        return sInstance;
    }

    /** The icon's visible content stretched to fill a square of the bitmap's size. */
    public Bitmap getRectangleBitmap(Bitmap src) {
        Rect content = opaqueBounds(src);
        // A fully transparent bitmap leaves the box empty, and the source is returned as is.
        if (content.isEmpty()) {
            return src;
        }
        // Example: a 100x80 icon whose content spans x 10..90 and y 5..75 is drawn into 100x100,
        // so the content is stretched unevenly.
        int size = Math.max(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, content, new Rect(0, 0, size, size),
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    private static Rect opaqueBounds(Bitmap b) {
        // Starts inverted, so it stays empty until the first opaque pixel, whose union then sets
        // it to that pixel.
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Alpha is the top byte of the ARGB pixel; any nonzero alpha counts as content.
                if ((b.getPixel(x, y) >>> 24) != 0) {
                    r.union(x, y, x + 1, y + 1);
                }
            }
        }
        return r;
    }
}
