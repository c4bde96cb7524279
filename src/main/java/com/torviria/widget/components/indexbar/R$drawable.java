/*
 * Holds integer drawable resource identifiers for the light and dark backgrounds of the toast
 * selector and toast thumb.
 */
package com.torviria.widget.components.indexbar;

public final class R$drawable {
    public static final int torviria_toastselctor_bground_rom13_5 = 0x7f0700f4;
    public static final int torviria_toastselector_bground_dark_rom13_5 = 0x7f0700f5;
    public static final int torviria_toastthumb_background_dark_rom13_5 = 0x7f0700f6;
    public static final int torviria_toastthumb_background_light_rom13_5 = 0x7f0700f7;

    private R$drawable() {
    }
}
