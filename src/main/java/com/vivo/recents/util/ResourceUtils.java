/*
 * Converts dp to whole pixels for the given metrics, rounding to nearest; 10 dp at density 2.5
 * gives 25.
 */
package com.vivo.recents.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    public static int pxFromDp(float dp, DisplayMetrics metrics) {
        return (int) Math
                .round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
