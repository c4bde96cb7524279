/*
 * Holds the generated resource ID of this package's corner radius dimension.
 */
package com.torviria.widget.vclickdrawable;

public final class R$dimen {

    private R$dimen() {
    }

    public static final int torviria_vclickdrawable_radius = 2131100167;
}
