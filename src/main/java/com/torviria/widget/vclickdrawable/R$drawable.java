/*
 * Generated resource IDs for the four rounded_corners drawable variants, used through resource
 * lookups only; no instances can be made.
 */
package com.torviria.widget.vclickdrawable;

public final class R$drawable {

    private R$drawable() {
    }

    public static final int rounded_corners = 2131165588;
    public static final int rounded_corners_bottom = 2131165589;
    public static final int rounded_corners_no = 2131165590;
    public static final int rounded_corners_top = 2131165591;
}
