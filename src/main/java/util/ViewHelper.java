package util;

import android.view.View;

/**
 * Which target views the hover passes over.
 */
public class ViewHelper {

    /** A view that is not shown, or fully transparent, is no target. */
    public static boolean shouldIgnore(View view) {
        return view == null || !view.isShown() || view.getAlpha() == 0f;
    }
}
