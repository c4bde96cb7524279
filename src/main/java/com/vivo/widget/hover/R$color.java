/*
 * Color resource ids; the light one also serves as HoverEffect's tag key on the decor view.
 */
package com.vivo.widget.hover;

public final class R$color {

    private R$color() {
    }

    public static final int vigour_shadow_dark_background = 0x7f050177;
    public static final int vigour_shadow_light_background = 0x7f050178;
}
