/*
 * Holds one toolbar menu item's data. The title, content description, icon resource, drawable and
 * land-style flag are fixed at construction. The icon tint list, tint mode and text tint list have
 * only getters here, so they read null until something sets them.
 */
package androidx.appcompat.widget.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/** Data of one toolbar menu item: title, icon and their tints. */
public class VMenuItemImpl {
    private final CharSequence mTitle;
    private final CharSequence mContentDescription;
    private final int mIconResId;
    private final Drawable mIcon;
    private final boolean mCanUseLandStyle;
    private ColorStateList mIconTintList;
    private PorterDuff.Mode mIconTintMode;
    private ColorStateList mTextTintList;

    /**
     * Stores each value as given, null included, with no checks or copies, so a caller that later
     * changes the passed drawable also changes this item's icon.
     */
    public VMenuItemImpl(CharSequence title, CharSequence contentDescription, int iconResId, Drawable icon,
            boolean canUseLandStyle) {
        mTitle = title;
        mContentDescription = contentDescription;
        mIconResId = iconResId;
        mIcon = icon;
        mCanUseLandStyle = canUseLandStyle;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getContentDescriptionCompat() {
        return mContentDescription;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /** Whether the icon takes the land-style (wide window) size. */
    public boolean isCanUseLandStyle() {
        return mCanUseLandStyle;
    }

    public ColorStateList getIconTintList() {
        return mIconTintList;
    }

    public PorterDuff.Mode getIconTintMode() {
        return mIconTintMode;
    }

    public ColorStateList getTextTintListCompat() {
        return mTextTintList;
    }
}
