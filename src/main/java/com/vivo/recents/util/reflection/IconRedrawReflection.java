/*
 * Renders app icons through the platform class com.vivo.content.IconRedrawManger, reached only by
 * reflection. Both methods fetch its instance through the static getInstance(Context), look up a
 * six-argument public method and invoke it. The launcher callback's isIconStyleMellow chooses the
 * final int argument: WITHOUT_MASK (0) followed by IconStyleImageUtil.getRectangleBitmap on a
 * non-null result, or WITH_MASK (1) with no further processing. Every failure is logged at debug
 * level and returns null, which IconProcessUtil treats as the cue for its ImageUtil fallback.
 */
package com.vivo.recents.util.reflection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.util.IconStyleImageUtil;
import com.vivo.recents.util.LogUtils;

import java.lang.reflect.Method;

public class IconRedrawReflection {
    public static final String TAG = "IconRedrawReflection";
    /**
     * Passed as the last int argument of the reflected calls and boxed to Integer by
     * Method.invoke.
     */
    private static int WITHOUT_MASK = 0;
    private static int WITH_MASK = 1;

    public static final Bitmap createDoubleAppBitmap(Context context, Drawable drawable,
            String packageName, String className, boolean encrypted) {
        Bitmap originalBitmap = null;
        try {
            Class<?> clazz = Class.forName("com.vivo.content.IconRedrawManger");
            // getDeclaredMethod finds getInstance only if IconRedrawManger declares it itself;
            // invoke gets a null receiver because the method is static.
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance", Context.class);
            Object icRedrawManagerObject = getInstanceMethod.invoke(null, context);
            Method method = clazz.getMethod("createDoubleAppBitmap",
                    new Class[] { Context.class, Drawable.class, String.class, String.class,
                            boolean.class, int.class });
            if (LauncherCallbackWrapper.LAUNCHER_CALLBACK.isIconStyleMellow()) {
                originalBitmap = (Bitmap) method.invoke(icRedrawManagerObject, context, drawable,
                packageName, className, encrypted, WITHOUT_MASK);
                if (originalBitmap != null) {
                    IconStyleImageUtil iconStyleImageUtil = IconStyleImageUtil.getInstance();
                    originalBitmap = iconStyleImageUtil.getRectangleBitmap(originalBitmap);
                }
            } else {
                originalBitmap = (Bitmap) method.invoke(icRedrawManagerObject, context, drawable,
                        packageName, className, encrypted, WITH_MASK);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "createIconBitmap", e);
        }

        return originalBitmap;
    }

    /**
     * The parameters arrive as package, class, drawable but are passed on in the reflected order
     * drawable, package, class; the lookup and the call must keep the same order.
     */
    public static final Bitmap createIconBitmap(Context context, String packageName,
            String className, Drawable drawable, boolean encrypted) {
        Bitmap originalBitmap = null;
        try {
            Class<?> clazz = Class.forName("com.vivo.content.IconRedrawManger");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance", Context.class);
            Object icRedrawManagerObject = getInstanceMethod.invoke(null, context);
            Method method = clazz.getMethod("createIconBitmap",
                    new Class[] { Context.class, Drawable.class, String.class, String.class,
                             boolean.class, int.class });
            if (LauncherCallbackWrapper.LAUNCHER_CALLBACK.isIconStyleMellow()) {
                originalBitmap = (Bitmap) method.invoke(icRedrawManagerObject, context, drawable,
                packageName, className, encrypted, WITHOUT_MASK);
                if (originalBitmap != null) {
                    IconStyleImageUtil iconStyleImageUtil = IconStyleImageUtil.getInstance();
                    originalBitmap = iconStyleImageUtil.getRectangleBitmap(originalBitmap);
                }
            } else {
                originalBitmap = (Bitmap) method.invoke(icRedrawManagerObject, context, drawable,
                        packageName, className, encrypted, WITH_MASK);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "createIconBitmap", e);
        }

        return originalBitmap;
    }
}
