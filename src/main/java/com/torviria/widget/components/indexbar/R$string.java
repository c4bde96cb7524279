/*
 * Holds integer string resource identifiers for the index bar's role description and
 * selected-state texts.
 */
package com.torviria.widget.components.indexbar;

public final class R$string {
    public static final int torviria_vindex_role_description_rom13_5 = 0x7f0f002d;
    public static final int torviria_vindex_selected = 0x7f0f002e;
    public static final int torviria_vindex_selected_special_symbols = 0x7f0f002f;

    private R$string() {
    }
}
