/*
 * Reads the platform status bar height dimension by name and returns 0 when the resource is
 * missing.
 */
package com.torviria.core.utils;

import android.content.Context;

public abstract class StatusBarUtils {
    public static int getStatusBarHeight(Context context) {
        return ResourceUtils.getDimensionPixelSize2(context, ResourceUtils.getIdentifier2(context, "status_bar_height", "dimen", "android"));
    }
}
