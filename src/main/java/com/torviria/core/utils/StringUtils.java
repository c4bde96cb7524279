package com.torviria.core.utils;

public abstract class StringUtils {
    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * An opaque colour that the text always maps to (from its hash), so equal texts share one.
     */
    public static int parseColor(String text) {
        return 0xFF000000 | (formatText(text).hashCode() & 0xFFFFFF);
    }
}
