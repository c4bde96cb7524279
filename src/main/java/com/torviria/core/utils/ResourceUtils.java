/*
 * Null-tolerant wrappers around Android resource lookups. Most getters check the context and the
 * id, then return a neutral default (0, false, null or empty text) instead of throwing.
 * isValidResId gates most reads by rejecting 0 and -1, the same -1 that getIdentifier2 returns on
 * failure. The class also holds unit conversions between dp, px and sp, a locale check, and a
 * helper that replaces the alpha byte of a packed ARGB color.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public abstract class ResourceUtils {
    /**
     * Both dp helpers delegate to DensityUtils. toPx passes its int through as a float.
     */
    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(dp);
    }

    public static int toPx(int i) {
        return DensityUtils.dpToPx(i);
    }

    /**
     * There is no null check on context here. A null context throws inside the try and yields
     * false.
     */
    public static boolean getBoolean2(Context context, int i) {
        try {
            if (!isValidResId(i)) {
                return false;
            }
            return context.getResources().getBoolean(i);
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * A null context, an invalid id or a missing resource all give 0. The call uses the theme-less
     * getColor.
     */
    public static int getColor2(Context context, int i) {
        if (context == null) {
            return 0;
        }
        try {
            if (!isValidResId(i)) {
                return 0;
            }
            return context.getResources().getColor(i);
        } catch (Exception unused) {
            return 0;
        }
    }

    public static ColorStateList getColorStateList2(Context context, int i) {
        if (context == null || !isValidResId(i)) {
            return null;
        }
        try {
            return context.getResources().getColorStateList(i);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * A null value gives 0, the same value as TypedValue.COMPLEX_UNIT_PX.
     */
    public static int getComplexUnit(TypedValue typedValue) {
        if (typedValue == null) {
            return 0;
        }
        return typedValue.getComplexUnit();
    }

    public static int getDimensionPixelSize2(Context context, int i) {
        if (context == null) {
            return 0;
        }
        try {
            if (!isValidResId(i)) {
                return 0;
            }
            return context.getResources().getDimensionPixelSize(i);
        } catch (Exception unused) {
            return 0;
        }
    }

    public static Drawable getDrawable(Context context, int i) {
        return getDrawableWithFlag(context, i, false);
    }

    /**
     * A null context or invalid id gives null. Loading goes through Context.getDrawable, so the
     * context's theme applies.
     */
    public static Drawable getDrawableWithFlag(Context context, int i, boolean z) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(i)) {
                return null;
            }
            return context.getDrawable(i);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * A null context gives null, but an invalid id or a formatting failure gives empty text.
     * Callers must handle both results.
     */
    public static String getFormattedString(Context context, int i, Object... objArr) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(i)) {
                return "";
            }
            return context.getString(i, objArr);
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * An exception gives -1, which isValidResId rejects. A name that is not found gives 0 from the
     * framework, which is rejected as well.
     */
    public static int getIdentifier2(Context context, String str, String str2, String str3) {
        try {
            return context.getResources().getIdentifier(str, str2, str3);
        } catch (Exception unused) {
            return -1;
        }
    }

    public static int getInteger2(Context context, int i) {
        try {
            if (!isValidResId(i)) {
                return 0;
            }
            return context.getResources().getInteger(i);
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * On failure the id is returned as decimal text, for example id 2131165184 gives "2131165184".
     */
    public static String getResourceEntryName2(Context context, int i) {
        String str = "" + i;
        try {
            return context.getResources().getResourceEntryName(i);
        } catch (Exception unused) {
            return str;
        }
    }

    /**
     * A successful lookup gives the full package:type/entry name. On failure the result falls back
     * to the decimal id.
     */
    public static String getResourceName2(Context context, int i) {
        String str = "" + i;
        try {
            return context.getResources().getResourceName(i);
        } catch (Exception unused) {
            return str;
        }
    }

    public static String getString(Context context, int i) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(i)) {
                return "";
            }
            return context.getString(i);
        } catch (Exception unused) {
            return "";
        }
    }

    public static TypedValue getTypedValue(Context context, int i) {
        return getValue2(context, i);
    }

    // Reads a dimension (type 5) or float (type 4) value.
    public static float getTypedFloat(TypedValue typedValue) {
        if (typedValue == null) {
            return 0.0f;
        }
        int i = typedValue.type;
        if (i == 5) {
            // complexToFloat drops the unit and returns only the number, so 16dp gives 16.0, not
            // pixels.
            return TypedValue.complexToFloat(typedValue.data);
        }
        // Any other type, such as an integer or a string, gives 0.
        return i == 4 ? Float.intBitsToFloat(typedValue.data) : 0.0f;
    }

    public static TypedValue getValue2(Context context, int i) {
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(i)) {
                return null;
            }
            TypedValue typedValue = new TypedValue();
            // Passing true follows resource references to their final value.
            context.getResources().getValue(i, typedValue, true);
            return typedValue;
        } catch (Exception unused) {
            return null;
        }
    }

    public static String getViewResourceName(View view) {
        if (view == null) {
            return null;
        }
        // A view without an id has id -1 (View.NO_ID). That lookup fails and falls back to the
        // text "-1".
        return getResourceName2(view.getContext(), view.getId());
    }

    public static boolean isValidResId(int i) {
        // 0 is the framework's no-resource id. -1 matches View.NO_ID and the getIdentifier2
        // failure value.
        return (i == 0 || i == -1) ? false : true;
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // This builds language-country text, for example "zh-CN", or "zh-" when the country is
        // empty. "zh-TW" does not match.
        String str = locale.getLanguage() + "-" + locale.getCountry();
        if (str.endsWith("zh-") || str.endsWith("zh-CN") || str.endsWith("zh-rCN")) {
            return true;
        }
        return false;
    }

    public static int pxToDp(int i) {
        // This uses the system display density, not a context's, and rounds to the nearest
        // integer. For example, 45px at density 3.0 gives 15.
        return Math.round(i / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToSp(Context context, int i) {
        // scaledDensity includes the user's font scale. For example, 42px at a scaled density of
        // 3.0 gives 14.
        return Math.round(i / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int withAlpha(int i, int i2) {
        if (i2 < 0 || i2 > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // 16777215 is 0x00FFFFFF, which clears the old alpha byte before the new one is placed on
        // top. For example, 0xFF336699 with alpha 128 becomes 0x80336699.
        return (i & 16777215) | (i2 << 24);
    }
}
