/*
 * Holds integer identifiers for the thumb selector's styling attributes and the toast text style
 * attribute, as static constants read by other classes.
 */
package com.torviria.widget.components.indexbar;

public final class R$attr {
    public static final int autoSwitchHeight = 0x7f030046;
    public static final int thumbSelectorActiveColor = 0x7f030222;
    public static final int thumbSelectorActiveHeight = 0x7f030223;
    public static final int thumbSelectorActiveRadius = 0x7f030224;
    public static final int thumbSelectorActiveWidth = 0x7f030225;
    public static final int thumbSelectorFollowColor = 0x7f030226;
    public static final int thumbSelectorFollowRadius = 0x7f030227;
    public static final int thumbSelectorTextColor = 0x7f030228;
    public static final int thumbSelectorTextSize = 0x7f030229;
    /**
     * ToastTextView passes this as its default style attribute, so its text look comes from the
     * theme.
     */
    public static final int toastTextStyle = 0x7f03023d;

    private R$attr() {
    }
}
