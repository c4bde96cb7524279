/*
 * Null-safe wrappers around single View, TextView, Drawable and Context calls, so callers can pass
 * a view that may be absent without checking it first. A few helpers go further: walking a context
 * chain to its Activity, enlarging a view to a minimum touch size, making a tinted drawable copy,
 * and picking the front child of a group.
 */
package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Null-safe view helpers: a null view or drawable is left alone (getters give null).
 */
public abstract class ViewUtils {
    public static Object getTag(View view, int key) {
        // View tags are keyed by an int resource id; this reads the same slot that setTag writes.
        return view == null ? null : view.getTag(key);
    }

    public static void setTag(View view, int key, Object value) {
        if (view != null) {
            view.setTag(key, value);
        }
    }

    /**
     * A view kept as a tag of another view (setTag); null when the tag is not a view.
     */
    public static View findViewByTag(View view, int key) {
        Object tag = getTag(view, key);
        // A tag of any other type, or a missing tag, gives null rather than a ClassCastException.
        return tag instanceof View ? (View) tag : null;
    }

    public static Activity findActivity(Context context) {
        // Walks base contexts inward until it meets an Activity. It returns null once it reaches a
        // context that is not a ContextWrapper, for example the innermost base context behind an
        // application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Each step moves one wrapper inward, so a chain of nested wrappers is unwound one
            // layer at a time.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setEnabled2(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void setSelected2(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static void setImportantForAccessibility(View view, int mode) {
        if (view != null) {
            view.setImportantForAccessibility(mode);
        }
    }

    /**
     * Accessibility passes through the view to its children.
     */
    public static void setAccessibilityTransparency(View view) {
        // NO hides only this view from accessibility services; its children are still reported.
        setImportantForAccessibility(view, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static void setMinSize(View view, int minWidth, int minHeight) {
        if (view != null) {
            view.setMinimumWidth(minWidth);
            view.setMinimumHeight(minHeight);
        }
    }

    /**
     * At least the 48dp touch target that accessibility asks for.
     */
    public static void setMinTouchSize(View view) {
        if (view == null) {
            return;
        }
        // The size is in pixels: 48dp is 96px at density 2 and 144px at density 3.
        int size = DensityUtils.dpToPx(48f);
        // Math.max keeps any larger minimum already set. At 96px, an existing minimum width of 120
        // stays 120 and a minimum height of 40 becomes 96.
        setMinSize(view, Math.max(view.getMinimumWidth(), size), Math.max(view.getMinimumHeight(), size));
    }

    public static void setMarginTop(View view, int top) {
        // Other layout params have no margin fields, so for them the call does nothing.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = top;
            // The margin is changed on the existing params object, so layout has to be requested
            // for it to take effect.
            view.requestLayout();
        }
    }

    /**
     * True when the padding differed and was set.
     */
    public static boolean setPaddingIfChanged(View view, int left, int top, int right, int bottom) {
        // All four edges must match for the padding to count as unchanged.
        if (view == null || (view.getPaddingLeft() == left && view.getPaddingTop() == top
                && view.getPaddingRight() == right && view.getPaddingBottom() == bottom)) {
            return false;
        }
        view.setPadding(left, top, right, bottom);
        return true;
    }

    public static void setBackgroundTintList(View view, ColorStateList tint) {
        if (view != null) {
            view.setBackgroundTintList(tint);
        }
    }

    public static void setViewModeBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    public static void setTextColorList(TextView view, ColorStateList colors) {
        if (view != null && colors != null) {
            view.setTextColor(colors);
        }
    }

    public static void setTextStyleRes(TextView view, int styleRes) {
        // Only ids that ResourceUtils accepts as valid are applied, so an unset style id of 0 is
        // not passed to the platform.
        if (view != null && ResourceUtils.isValidResId(styleRes)) {
            view.setTextAppearance(styleRes);
        }
    }

    public static ColorStateList createColorStateList(int color) {
        // The list gives the same colour for every state.
        return ColorStateList.valueOf(color);
    }

    /**
     * A tinted copy; the original drawable is not changed.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        // The constant state makes a separate drawable that shares the original's state, and
        // mutate() gives the copy its own state, so the tint does not reach other drawables made
        // from the same resource.
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        copy.setTintList(tint);
        copy.setTintMode(mode);
        return copy;
    }

    /**
     * The child of group that is in front: the one holding focus, else the topmost (last drawn)
     * visible child; null when none is visible.
     */
    public static View getFocusedChild(ViewGroup group) {
        // Focus takes precedence over visibility order.
        if (group.getFocusedChild() != null) {
            return group.getFocusedChild();
        }
        // Children are scanned from the last index down, because by default the last child is
        // drawn on top.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                return group.getChildAt(i);
            }
        }
        return null;
    }
}
