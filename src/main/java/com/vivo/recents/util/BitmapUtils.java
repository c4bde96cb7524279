/*
 * Turns drawables into ARGB_8888 bitmaps, rescales bitmaps by drawing them through
 * AdaptionBitmapDrawable, and decodes byte arrays into bitmaps. Each canvas passes through
 * NightModeHelper before anything is drawn on it. createdScaledIcon computes target sizes and
 * hands them to createScaledBitmap, which uses the same draw-into-new-bounds pattern as
 * drawableToBitmap. Decoding is wrapped in a systrace section whose name starts with
 * DECODE_BITMAP, but only while the launcher callback reports an app open/close animation.
 */
package com.vivo.recents.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Trace;

import com.vivo.recents.nightmode.NightModeHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;

public class BitmapUtils {
    private static final String TAG = "Launcher.BitmapUtils";
    private static float sResize2kTo1080p = 0.75f;

    public static final String DECODE_BITMAP = "decode_";

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without a positive intrinsic size, such as a ColorDrawable reporting -1, yield
        // null, because Bitmap.createBitmap rejects non-positive dimensions.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            return drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        NightModeHelper.setNightMode(canvas);
        if (drawable != null) {
            // The bounds are saved and restored so that a drawable shared with a view keeps its
            // layout after being stretched to the bitmap size.
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(bounds);
        }
        return bitmap;
    }

    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        // Null or non-positive targets return the input unchanged instead of throwing.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // A same-size request skips the copy, so callers may receive the original object rather
        // than a new bitmap.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Drawable drawable = new AdaptionBitmapDrawable(bitmap);
        Canvas canvas = new Canvas();
        NightModeHelper.setNightMode(canvas);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(newBitmap);
        Rect bounds = drawable.getBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return newBitmap;
    }

    public static Bitmap createdScaledIcon(Bitmap icon, float scale) {
        if (scale == 1.0f) {
            return icon;
        }
        // Dimensions truncate toward zero: a 100x100 icon at scale 0.75 becomes 75x75, and a width
        // of 101 at 0.5 becomes 50. A null icon throws here unless the scale is exactly 1.
        return createScaledBitmap(icon, (int) (icon.getWidth() * scale), (int) (icon.getHeight() * scale));
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, String tag) {
        LauncherCallbackWrapper callback = LauncherCallbackWrapper.LAUNCHER_CALLBACK;
        // Trace the decode only while an app open/close animation runs
        boolean traced = callback.isAppOpenOrCloseAnimationRunning();
        if (traced) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, DECODE_BITMAP + tag);
        }
        // With null options, default decoding is used, and BitmapFactory returns null for bytes it
        // cannot decode.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, null);
        // The saved flag is reused so that traceEnd always pairs with traceBegin, even if the
        // animation state changes during decoding.
        if (traced) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
        return bitmap;
    }
}
