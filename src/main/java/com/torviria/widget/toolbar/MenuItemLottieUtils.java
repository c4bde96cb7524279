/*
 * Looks the icon up by name at run time, sets it on the menu item, then starts or stops the item's
 * icon animation.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.view.VMenuItemView;

/** Animated menu icons, named by drawable resource name; enable starts the animation. */
public class MenuItemLottieUtils {
    public static void setLottieIcon(VMenuItemView view, String id, boolean enable) {
        Context context = view.getContext();
        int resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        // An unknown name gives 0, and the call returns with the item's current icon and animation
        // left untouched.
        if (resId == 0) {
            return;
        }
        Drawable icon = context.getDrawable(resId);
        view.setIcon(icon);
        if (enable) {
            view.startMenuItemIconAnimation();
        } else {
            view.stopMenuItemIconAnimation();
        }
    }
}
