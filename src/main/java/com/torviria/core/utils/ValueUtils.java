/*
 * Small value helpers: string comparisons with different blank rules, flag tests, a lazily
 * compiled digit pattern, and typed reads from Object that return a default unless the type
 * matches exactly.
 */
package com.torviria.core.utils;

import java.util.regex.Pattern;

public abstract class ValueUtils {
    public static Pattern sDigitPattern = null;

    // Two blank strings are not treated as equal.
    public static boolean isEqualIgnoringEmpty(String str, String str2) {
        if (isBlank(str) && isBlank(str2)) {
            return false;
        }
        // Otherwise this is plain equals, and a null first argument never matches, so (null, "a")
        // is false.
        return ((str != null && str.equals(str2)) ? 1 : 0) != 0;
    }

    public static boolean isEqualNullSafe(String str, String str2) {
        // Unlike isEqualIgnoringEmpty, two nulls compare equal here, and so do two empty strings.
        if (str == null && str2 == null) {
            return true;
        }
        return str != null && str.equals(str2);
    }

    public static String getSimpleClassName(Object obj) {
        if (obj == null) {
            return null;
        }
        return obj.getClass().getSimpleName();
    }

    public static boolean hasFlags(int i, int i2) {
        // True only if every bit of i2 is set in i. With i=0b0110, i2=0b0100 is true and i2=0b1001
        // is false. An i2 of 0 always passes.
        if ((i & i2) == i2) {
            return true;
        }
        return false;
    }

    public static boolean containsDigit(CharSequence charSequence) {
        if (sDigitPattern == null) {
            // The pattern is compiled on first use. find() succeeds on any single digit anywhere
            // in the text.
            sDigitPattern = Pattern.compile("\\d");
        }
        return sDigitPattern.matcher(charSequence).find();
    }

    // The literal text "null" also counts as blank.
    public static boolean isBlank(String str) {
        if (str == null || str.trim().isEmpty() || "null".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Null or unparsable text returns the default. "1e3" parses to 1000.
     */
    public static float parseFloatOr(String str, float f) {
        try {
            return Float.parseFloat(str);
        } catch (Exception unused) {
            return f;
        }
    }

    public static boolean toBooleanOr(Object obj, boolean z) {
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        return z;
    }

    public static float toFloatOr(Object obj, float f) {
        // The type must match exactly: an Integer or a Double gives the default, not a conversion.
        if (obj instanceof Float) {
            return ((Float) obj).floatValue();
        }
        return f;
    }

    public static int toIntOr(Object obj, int i) {
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return i;
    }
}
