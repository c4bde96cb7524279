/*
 * The ColorDrawable array lists the same ID as click_color, and ColorDrawable_click_color is its
 * index.
 */
package com.torviria.widget.vclickdrawable;

public final class R$styleable {

    private R$styleable() {
    }

    public static final int[] ColorDrawable = {2130903144};

    public static final int ColorDrawable_click_color = 0;
}
