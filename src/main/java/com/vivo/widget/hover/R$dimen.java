/*
 * Dimension resource ids for the edit pointer's height and width and for the pointer radius.
 */
package com.vivo.widget.hover;

public final class R$dimen {

    private R$dimen() {
    }

    public static final int vigour_edit_pointer_height = 0x7f0602d1;
    public static final int vigour_edit_pointer_width = 0x7f0602d2;
    public static final int vigour_pointer_radius = 0x7f0602d3;
}
