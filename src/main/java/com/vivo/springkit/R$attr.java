/*
 * Holds integer resource ids for the custom attributes of the nested-scroll layouts. R$styleable
 * builds its attribute arrays from these constants, and the private constructor keeps the class
 * from being instantiated.
 */
package com.vivo.springkit;

public final class R$attr {

    public static final int disallowintercept_enable = 2130903278;
    public static final int nested_scrolling_enable = 2130903431;
    public static final int touch_enable = 2130903619;

    /**
     * The rl_ ids are consecutive and follow the same order as
     * R$styleable.NestedScrollRefreshLoadMoreLayout.
     */
    public static final int rl_disallow_intercept_enable = 2130903482;
    public static final int rl_load_more_enabled = 2130903483;
    public static final int rl_load_more_footer_index = 2130903484;
    public static final int rl_load_more_footer_max_offset = 2130903485;
    public static final int rl_nested_scrolling_enable = 2130903486;
    public static final int rl_refresh_enabled = 2130903487;
    public static final int rl_refresh_header_index = 2130903488;
    public static final int rl_refresh_header_max_offset = 2130903489;
    public static final int rl_swipe_target_index = 2130903490;
    public static final int rl_touch_enable = 2130903491;

    private R$attr() {
    }
}
