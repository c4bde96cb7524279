/*
 * Calls Paint's setFilterPaint(boolean) through reflection. The Method is looked up once in the
 * static initializer. If the lookup fails, the failure is logged, the field stays null and
 * setFilterPaint does nothing. Errors during the call are logged and not thrown.
 */
package com.vivo.recents.util;

import android.graphics.Paint;

import java.lang.reflect.Method;

public class PaintUtils {
    private static final String TAG = "PaintUtils";
    private static Method sSetFilterPaintMethod;

    static {
        try {
            sSetFilterPaintMethod = Paint.class.getDeclaredMethod("setFilterPaint", new Class[]{Boolean.TYPE});
        } catch (Exception e) {
            LogUtils.e(TAG, "init method exception:" + e);
        }
    }

    private PaintUtils() {
    }

    public static void setFilterPaint(Paint paint, boolean filterPaint) {
        if (sSetFilterPaintMethod != null) {
            sSetFilterPaintMethod.setAccessible(true);
            try {
                sSetFilterPaintMethod.invoke(paint, new Object[]{Boolean.valueOf(filterPaint)});
            } catch (Exception e) {
                LogUtils.e(TAG, "setFilterPaint exception:" + e);
            }
        }
    }
}
