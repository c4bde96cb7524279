/*
 * Generated resource IDs for the colours this package ships: general backgrounds, light and dark
 * card backgrounds, click and default card backgrounds, and item highlight backgrounds. Each
 * constant is an integer handle passed to resource lookups, not a colour value. The private
 * constructor prevents instances, so only the static fields are used.
 */
package com.torviria.widget.vclickdrawable;

public final class R$color {

    private R$color() {
    }

    public static final int torviria_vclickdrawable_background_rom13_5 = 2131034262;
    public static final int torviria_vclickdrawable_background_rom15_0 = 2131034263;
    public static final int torviria_vclickdrawable_card_bg_default_dark_rom15_0 = 2131034264;
    public static final int torviria_vclickdrawable_card_bg_default_light_rom15_0 = 2131034265;
    public static final int originui_vclickdrawable_card_bg_gray_140_190_dark_rom15_0 = 2131034266;
    public static final int originui_vclickdrawable_card_bg_gray_140_190_light_rom15_0 = 2131034267;
    public static final int originui_vclickdrawable_card_bg_gray_190_255_dark_rom15_0 = 2131034268;
    public static final int originui_vclickdrawable_card_bg_gray_190_255_light_rom15_0 = 2131034269;
    public static final int torviria_vclickdrawable_card_click_background = 2131034270;
    public static final int torviria_vclickdrawable_card_click_background_global_theme = 2131034271;
    public static final int torviria_vclickdrawable_card_default_background = 2131034272;
    public static final int torviria_vclickdrawable_item_high_light_background_rom13_5 = 2131034273;
    public static final int torviria_vclickdrawable_item_high_light_background_rom15_0 = 2131034274;
}
