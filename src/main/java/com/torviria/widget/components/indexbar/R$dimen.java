/*
 * Holds integer dimension resource identifiers for thumb selector sizing, padding and text size,
 * and for the toast popup's size, corner and text size.
 */
package com.torviria.widget.components.indexbar;

public final class R$dimen {
    public static final int vigour_tmbsel_autoswitch_height = 0x7f0602e6;
    public static final int vigour_tmbsel_min_width = 0x7f0602e7;
    public static final int vigour_tmbsel_text_size = 0x7f0602e8;
    public static final int vigour_tmbsel_top_and_bottom_padding = 0x7f0602e9;
    public static final int vigour_tmbtoast_corner_size = 0x7f0602ea;
    public static final int vigour_tmbtoast_height = 0x7f0602eb;
    public static final int vigour_tmbtoast_text_size = 0x7f0602ec;
    public static final int vigour_tmbtoast_width = 0x7f0602ed;

    private R$dimen() {
    }
}
