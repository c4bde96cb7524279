/*
 * Holds integer style resource identifiers in a hierarchy where underscores separate levels, with
 * light and dark variants of the thumb selector and toast thumb.
 */
package com.torviria.widget.components.indexbar;

public final class R$style {
    public static final int Style = 0x7f100100;
    public static final int Style_Vigour = 0x7f100101;
    public static final int Style_Vigour_VToastThumb = 0x7f100102;
    public static final int Vigour = 0x7f1001b5;
    public static final int Vigour_Widget = 0x7f1001c6;
    public static final int Vigour_Widget_VThumbSelector = 0x7f1001c8;
    public static final int Vigour_Widget_VThumbSelector_Dark = 0x7f1001c9;
    public static final int Vigour_Widget_VThumbSelector_Light = 0x7f1001ca;
    public static final int Vigour_Widget_VToastThumb = 0x7f1001cb;
    public static final int Vigour_Widget_VToastThumb_Dark = 0x7f1001cc;
    public static final int Vigour_Widget_VToastThumb_Light = 0x7f1001cd;
    /**
     * VToastThumb sets this as the popup window's animation style, used when the popup shows and
     * hides.
     */
    public static final int Vigour_Widget_VToastThumb_PopupAnimation = 0x7f1001ce;

    private R$style() {
    }
}
