package util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Readies a title bar for the hover: its icon groups (children 1 and 2) and the bar itself stop
 * clipping, so a hovered icon may grow and lean past its bounds.
 */
public class BbkTitleUtils {

    public static void prepare(ViewGroup titleView) {
        titleView.setClipChildren(false);
        for (int i = 1; i <= 2 && i < titleView.getChildCount(); i++) {
            View child = titleView.getChildAt(i);
            if (child instanceof ViewGroup) {
                ((ViewGroup) child).setClipChildren(false);
                ((ViewGroup) child).setClipToPadding(false);
            }
        }
    }
}
