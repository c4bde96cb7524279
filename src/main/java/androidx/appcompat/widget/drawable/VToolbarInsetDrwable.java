package androidx.appcompat.widget.drawable;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Background of a menu item in a view mode (stroke or solid pill). The item's padding is its original
 * padding widened by the inset; the pill is drawn around the content, widened by the inset again, so
 * it keeps to the original padding.
 */
public class VToolbarInsetDrwable extends DrawableWrapper {
    private final Rect mInset = new Rect();
    private final Rect mOriginPadding = new Rect();
    private final Rect mTemp = new Rect();

    public VToolbarInsetDrwable(Drawable drawable) {
        super(drawable);
    }

    public static void tintViewModeBg(VToolbarInsetDrwable drawable, ColorStateList color) {
        if (drawable != null) {
            drawable.setTintList(color);
        }
    }

    /** Inset of the pill: start and top negative, end and bottom positive. */
    public void setInsetPadding(Rect inset) {
        mInset.set(inset);
    }

    /** The content padding: the original padding widened by the inset. */
    @Override
    public boolean getPadding(Rect padding) {
        padding.set(mOriginPadding.left - mInset.left, mOriginPadding.top - mInset.top,
                mOriginPadding.right + mInset.right, mOriginPadding.bottom + mInset.bottom);
        return true;
    }

    public void setViewGropOriginPadding(Rect padding) {
        mOriginPadding.set(padding);
        onBoundsChange(getBounds());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The content lies inside the padding (origin - inset); growing it by the inset leaves the
        // bounds less the original padding.
        mTemp.set(bounds.left + mOriginPadding.left, bounds.top + mOriginPadding.top,
                bounds.right - mOriginPadding.right, bounds.bottom - mOriginPadding.bottom);
        if (getDrawable() != null) {
            getDrawable().setBounds(mTemp);
        }
    }
}
