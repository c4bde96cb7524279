package com.torviria.widget.toolbar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.view.VToolbarNavigationView;

import com.torviria.core.utils.ResourceUtils;

public class ToolbarHelper {
    /**
     * Puts newChild in place of oldChild (if different) as the navigation view's only child, and
     * keeps it as the navigation view's tag under its id, where the view looks its children up.
     */
    public static void attachNavigationView(VToolbarNavigationView parent, View oldChild, View newChild,
            FrameLayout.LayoutParams params) {
        parent.setTag(newChild.getId(), newChild);
        if (oldChild == newChild) {
            return;
        }
        if (oldChild != null) {
            parent.removeView(oldChild);
        }
        parent.addView(newChild, params);
    }

    /** The style's tint, or the default menu icon colour when the style gives none. */
    public static int getNavigationTintResId(Context context, float romVersion, int styleTintResId) {
        return ResourceUtils.isValidResId(styleTintResId) ? styleTintResId : R.color.torviria_vtoolbar_menu_icon_color_rom13_5;
    }

    /** Re-applies the default tint and the land style of the toolbar's window width. */
    public static void updateNavigationView(Context context, VToolbar toolbar, VToolbarNavigationView view) {
        view.updateLandStyleNavigationView(context.getResources().getConfiguration().screenWidthDp >= 600);
        view.setViewDefaultColor();
    }
}
