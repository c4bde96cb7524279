/*
 * Reads the menu item's size and padding from dimension resources, picks its text style and
 * default text colour, and gives an item view centred text shown as written with no background.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;

import androidx.appcompat.widget.view.VMenuItemView;

import com.torviria.core.utils.ResourceUtils;

public class ToolbarUtils {
    public static int[] getMenuItemSize(float romVersion, Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.torviria_vtoolbar_menu_item_size_rom13_5);
        // Width and height come from the one dimension, so every item is square.
        return new int[]{size, size};
    }

    public static Rect getMenuItemPadding(float romVersion, Context context) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.torviria_vtoolbar_menu_item_padding_rom13_5);
        // Padding is applied on the left and right only; top and bottom stay 0.
        return new Rect(padding, 0, padding, 0);
    }

    public static int getMenuItemTextStyle(float romVersion) {
        return R.style.TorviriaVToolbarMenuItemText;
    }

    public static void applyMenuItemStyle(VMenuItemView view, float romVersion) {
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(false);
        view.setBackground(null);
    }

    /** The style's text colour, or the default menu text colour when the style gives none. */
    public static int getMenuTextColorRes(int colorRes) {
        return ResourceUtils.isValidResId(colorRes) ? colorRes : R.color.torviria_vtoolbar_menu_text_color_rom13_5;
    }
}
