/*
 * Drawable resource ids for arrow pointer images: nine dark and nine light, each set numbered 01
 * to 09.
 */
package com.vivo.widget.hover;

public final class R$drawable {

    private R$drawable() {
    }

    /**
     * Dark set; ids rise by one from frame 01 to frame 09.
     */
    public static final int vigour_arrow_dark_01 = 0x7f07019d;
    public static final int vigour_arrow_dark_02 = 0x7f07019e;
    public static final int vigour_arrow_dark_03 = 0x7f07019f;
    public static final int vigour_arrow_dark_04 = 0x7f0701a0;
    public static final int vigour_arrow_dark_05 = 0x7f0701a1;
    public static final int vigour_arrow_dark_06 = 0x7f0701a2;
    public static final int vigour_arrow_dark_07 = 0x7f0701a3;
    public static final int vigour_arrow_dark_08 = 0x7f0701a4;
    public static final int vigour_arrow_dark_09 = 0x7f0701a5;
    /**
     * Light set; its ids follow straight after the dark set's, also rising by one per frame.
     */
    public static final int vigour_arrow_light_01 = 0x7f0701a6;
    public static final int vigour_arrow_light_02 = 0x7f0701a7;
    public static final int vigour_arrow_light_03 = 0x7f0701a8;
    public static final int vigour_arrow_light_04 = 0x7f0701a9;
    public static final int vigour_arrow_light_05 = 0x7f0701aa;
    public static final int vigour_arrow_light_06 = 0x7f0701ab;
    public static final int vigour_arrow_light_07 = 0x7f0701ac;
    public static final int vigour_arrow_light_08 = 0x7f0701ad;
    public static final int vigour_arrow_light_09 = 0x7f0701ae;
}
