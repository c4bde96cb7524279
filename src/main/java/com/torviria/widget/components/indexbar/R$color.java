/*
 * Holds integer colour resource identifiers for the index bar and its toast popup; the toast code
 * passes them to ResourceUtils.getColor2 to get actual colour values.
 */
package com.torviria.widget.components.indexbar;

public final class R$color {
    public static final int torviria_vindexbar_active_color_pad_rom15_0 = 0x7f0500c0;
    public static final int torviria_vindexbar_active_color_rom14_0 = 0x7f0500c1;
    public static final int torviria_vindexbar_active_color_rom15_0 = 0x7f0500c2;
    public static final int torviria_vindexbar_hover_color_rom14_0 = 0x7f0500c3;
    public static final int torviria_vindexbar_text_color = 0x7f0500c4;
    public static final int torviria_vindexbar_text_color_rom15_0 = 0x7f0500c5;
    public static final int torviria_vindexbar_tmbtoast_bground_color = 0x7f0500c6;
    /**
     * updateTextColor compares the toast background against this colour, after adaptColor, to
     * choose light text on low ROM versions.
     */
    public static final int torviria_vindexbar_tmbtoast_bground_color_compare = 0x7f0500c7;
    public static final int torviria_vindexbar_tmbtoast_bground_color_compare_rom_15_0 = 0x7f0500c8;
    /**
     * Default day-mode toast background on newer ROM versions when neither a custom nor a theme
     * colour applies.
     */
    public static final int torviria_vindexbar_tmbtoast_bground_color_rom_15_0 = 0x7f0500c9;
    public static final int torviria_vindexbar_tmbtoast_text_color = 0x7f0500ca;
    public static final int vigour_tmbsel_bgcolor_normal = 0x7f050179;
    public static final int vigour_tmbtoast_text_color_dark = 0x7f05017a;
    public static final int vigour_tmbtoast_text_color_light = 0x7f05017b;

    private R$color() {
    }
}
