/*
 * Stateless helpers for toolbar menu items: colour lookups that fall back to built-in resources
 * when the caller's resource is not usable, a rounded pill background for the view modes, and size
 * readers for drawables without an intrinsic size.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.drawable.VToolbarInsetDrwable;
import androidx.appcompat.widget.view.VMenuItemView;

import com.torviria.core.utils.ResourceUtils;

/** Colours and backgrounds of toolbar menu items. Text colours are returned as colour values. */
public class ToolbarMenuHelper {
    /** System (follow) colours reach menu items from ROM 14 on. */
    public static boolean isSystemColorSupported(float romVersion, int responsiveState) {
        // Only the ROM version decides; e.g. 13.5 gives false and 14.0 gives true.
        return romVersion >= 14.0f;
    }

    public static int getMenuIconColorRes(Context context, float romVersion, int defaultColorRes) {
        // Returns a resource id, not a colour, so the caller resolves it; the fallback applies
        // when ResourceUtils.isValidResId rejects the given id.
        return ResourceUtils.isValidResId(defaultColorRes) ? defaultColorRes : R.color.torviria_vtoolbar_menu_icon_color_rom13_5;
    }

    public static int getNoBgTextColor(Context context, float romVersion, boolean globalTheme, int responsiveState,
            int defaultColorRes) {
        // Uses the same text-colour fallback as ToolbarUtils.getMenuTextColorRes, then resolves
        // the id to a colour.
        return context.getColor(ToolbarUtils.getMenuTextColorRes(defaultColorRes));
    }

    public static int getSolidTextColor(Context context, float romVersion, boolean globalTheme, int responsiveState,
            int defaultColorRes) {
        // Only an id of exactly 0 takes the white solid-style fallback; no ResourceUtils check is
        // made here.
        return context.getColor(defaultColorRes != 0 ? defaultColorRes
                : R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
    }

    /** A stroke item's text takes the stroke's colour. */
    public static int getStrokeTextColor(Context context, float romVersion, boolean globalTheme, int responsiveState) {
        return getViewModeBgColor(context, globalTheme);
    }

    public static int getViewModeBgColor(Context context, boolean globalTheme) {
        return context.getColor(R.color.torviria_vtoolbar_menu_viewmode_bg_color_rom14_0);
    }

    /** Mode 2: a stroked pill, mode 3: a filled pill; tinted with the given colour. */
    public static VToolbarInsetDrwable createViewModeBackground(Context context, float romVersion, boolean globalTheme,
            int responsiveState, int viewMode, ColorStateList color, Rect inset) {
        GradientDrawable pill = new GradientDrawable();
        pill.setCornerRadius(context.getResources().getDimension(R.dimen.torviria_vtoolbar_menu_uimode_bg_radius_rom14_0));
        // Any mode other than 2 gets a filled pill, not just mode 3. Stroke or fill is drawn
        // black, and the colour passed in is applied afterwards through tintViewModeBg.
        if (viewMode == 2) {
            // Stroke width is the density truncated to whole pixels, at least 1; e.g. density 2.75
            // gives 2.
            pill.setStroke(Math.max(1, (int) context.getResources().getDisplayMetrics().density), 0xFF000000);
        } else {
            pill.setColor(0xFF000000);
        }
        VToolbarInsetDrwable drawable = new VToolbarInsetDrwable(pill);
        drawable.setInsetPadding(inset);
        VToolbarInsetDrwable.tintViewModeBg(drawable, color);
        return drawable;
    }

    public static int getDrawableWidth(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic width report -1, so this falls back to the current
        // bounds, which are 0 wide before any setBounds.
        return width > 0 ? width : drawable.getBounds().width();
    }

    public static int getDrawableHeight(Drawable drawable) {
        int height = drawable.getIntrinsicHeight();
        return height > 0 ? height : drawable.getBounds().height();
    }

    /** Applies the item's default icon tint and text colour, or the system colour where supported. */
    public static void refreshMenuItemColor(Context context, VToolbar toolbar, VMenuItemView view) {
        view.setViewDefaultColor();
    }
}
