/*
 * Groups the attribute ids from R$attr into one array per custom layout, the form Android's
 * obtainStyledAttributes takes. Each array is paired with index constants that say where each
 * attribute's value sits in the returned TypedArray. Each array lists its ids in ascending order,
 * and each index constant equals the position of its attribute in that array.
 */
package com.vivo.springkit;

public final class R$styleable {

    /**
     * {@link R$attr#disallowintercept_enable} <br>
     * {@link R$attr#nested_scrolling_enable} <br>
     * {@link R$attr#touch_enable} <br>
     */
    public static final int[] NestedScrollLayout = {
            R$attr.disallowintercept_enable,
            R$attr.nested_scrolling_enable,
            R$attr.touch_enable};
    /**
     * Index into the TypedArray built from NestedScrollLayout. For example,
     * NestedScrollLayout_touch_enable is 2, the third slot, which holds R$attr.touch_enable;
     * reordering the array without these constants would read the wrong attribute.
     */
    public static final int NestedScrollLayout_disallowintercept_enable = 0;
    public static final int NestedScrollLayout_nested_scrolling_enable = 1;
    public static final int NestedScrollLayout_touch_enable = 2;

    /**
     * {@link R$attr#rl_disallow_intercept_enable} <br>
     * {@link R$attr#rl_load_more_enabled} <br>
     * {@link R$attr#rl_load_more_footer_index} <br>
     * {@link R$attr#rl_load_more_footer_max_offset} <br>
     * {@link R$attr#rl_nested_scrolling_enable} <br>
     * {@link R$attr#rl_refresh_enabled} <br>
     * {@link R$attr#rl_refresh_header_index} <br>
     * {@link R$attr#rl_refresh_header_max_offset} <br>
     * {@link R$attr#rl_swipe_target_index} <br>
     * {@link R$attr#rl_touch_enable} <br>
     */
    public static final int[] NestedScrollRefreshLoadMoreLayout = {
            R$attr.rl_disallow_intercept_enable,
            R$attr.rl_load_more_enabled,
            R$attr.rl_load_more_footer_index,
            R$attr.rl_load_more_footer_max_offset,
            R$attr.rl_nested_scrolling_enable,
            R$attr.rl_refresh_enabled,
            R$attr.rl_refresh_header_index,
            R$attr.rl_refresh_header_max_offset,
            R$attr.rl_swipe_target_index,
            R$attr.rl_touch_enable};
    /**
     * Indices 0 through 9 follow the ten entries of NestedScrollRefreshLoadMoreLayout in order, so
     * rl_swipe_target_index is read at 8.
     */
    public static final int NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable = 0;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled = 1;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_index = 2;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset = 3;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable = 4;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled = 5;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_index = 6;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset = 7;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_swipe_target_index = 8;
    public static final int NestedScrollRefreshLoadMoreLayout_rl_touch_enable = 9;

    /**
     * Private so that the class only serves as a holder of constants.
     */
    private R$styleable() {
    }

}
