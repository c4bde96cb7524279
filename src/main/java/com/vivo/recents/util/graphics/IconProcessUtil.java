/*
 * Produces the system-redrawn bitmap for an app icon and checks that the result is usable. Both
 * public entry points first get a bitmap from a platform renderer: ImageUtil directly, or
 * IconRedrawReflection with ImageUtil as the fallback. They then pass it through the launcher
 * callback's getOriginalInternalThemeIcon and run isBitmapValid, which only logs when the check
 * fails; the bitmap is returned either way.
 */
package com.vivo.recents.util.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.vivo.content.ImageUtil;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.reflection.IconRedrawReflection;

import java.lang.reflect.Method;

public class IconProcessUtil {
    private static final String TAG = "IconProcessUtil";

    /**
     * Tries the two-argument createRedrawIconBitmap through reflection and, on any exception,
     * falls back to the one-argument overload, which drops forceNoCacheBack. The Throwable handed
     * to the error log records the caller's stack.
     */
    @Deprecated
    public static Bitmap reDrawIconBySystem(Context context, Drawable drawable,
            boolean forceNoCacheBack) {
        LogUtils.e(TAG, "reDrawIconBySystem");
        ImageUtil imageUtil = ImageUtil.getInstance(context);
        Bitmap bitmap = null;
        try {
            Class<?> imageUtilClazz = Class
                    .forName("com.vivo.content.ImageUtil");
            Method method = imageUtilClazz.getMethod("createRedrawIconBitmap", Drawable.class, boolean.class);
            Bitmap bitmapTemp = (Bitmap) method.invoke(imageUtil, drawable, forceNoCacheBack);
            bitmap = bitmapTemp;
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            bitmap = imageUtil.createRedrawIconBitmap(drawable);
        }

        bitmap = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getOriginalInternalThemeIcon(bitmap);
        if (!isBitmapValid(bitmap)) {
            LogUtils.e(TAG, "reDrawIconBySystem, error!!! return bitmap is invalid.",
                    new Throwable());
        }
        return bitmap;
    }

    public static Bitmap reDrawIconBySystem(Context context, String packageName, String className,
            Drawable drawable) {
        return reDrawIconBySystem(context, packageName, className, drawable, false);
    }

    /**
     * IconRedrawReflection returns null on any reflective failure, and a null result triggers the
     * ImageUtil fallback; if that throws too, null goes on into the theme-icon step.
     * forbidNotIncludeIconPack is forwarded as the boolean argument of createIconBitmap.
     */
    public static Bitmap reDrawIconBySystem(Context context, String packageName, String className,
                  Drawable drawable, boolean forbidNotIncludeIconPack) {
        Bitmap bitmap = IconRedrawReflection.createIconBitmap(context, packageName, className,
                    drawable, forbidNotIncludeIconPack);
        LogUtils.dDebugVersion(TAG,
                "pkgName: " + packageName + ", " + className + ", processedBitmap: " + bitmap);
        if (null == bitmap) {
            ImageUtil imageUtil = ImageUtil.getInstance(context);
            try {
                bitmap = imageUtil.createRedrawIconBitmap(drawable);
            } catch (Exception e) {
                LogUtils.e(TAG, "createRedrawIconBitmap e : ", e);
            }
        }

        bitmap = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getOriginalInternalThemeIcon(bitmap);
        if (!isBitmapValid(bitmap)) {
            LogUtils.e(TAG, "reDrawIconBySystem, "
                    + "error!!! return bitmap is invalid. pkgName:"
                            + packageName + ", activityName:" + className);
        }
        return bitmap;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }

        int totalCount = width * height;
        // Rejecting ten pixels or fewer also keeps skipCount above zero below, so the sampling
        // loop always advances.
        if (totalCount <= 10) {
            return false;
        }
        // Samples about ten evenly spaced pixels in row-major order. A 10x10 bitmap gives
        // skipCount 10 and checks indices 0, 10, ..., 90; a 4x4 bitmap gives skipCount 1 and
        // checks all 16.
        int skipCount = totalCount / 10;
        int noneAlphaCount = 0;
        int[] pixels = new int[totalCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < totalCount; i += skipCount) {
            // Only a pixel whose whole ARGB value is zero counts as transparent; the bitmap passes
            // with at least six non-transparent samples.
            if (pixels[i] != Color.TRANSPARENT) {
                noneAlphaCount++;
            }
        }
        return noneAlphaCount > 5;
    }
}
