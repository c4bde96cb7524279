/*
 * Groups named integer dimension constants for the fast scroller: minimum touch target, popup
 * margin, padding, minimum sizes and text size, and the activated thumb length. The private
 * constructor blocks instantiation.
 */
package com.torviria.widget.scrollbar;

public final class R$dimen {
   public static final int vfastscroll_min_touch_target_size = 2131100362;
   public static final int vfastscroll_popupview_margin_end = 2131100363;
   public static final int vfastscroll_popupview_minheight_size = 2131100364;
   public static final int vfastscroll_popupview_minwidth_size = 2131100365;
   public static final int vfastscroll_popupview_start_end_padding = 2131100366;
   public static final int vfastscroll_popupview_text_size = 2131100367;
   public static final int vfastscroll_thumbview_activated_length = 2131100368;

   private R$dimen() {
   }
}
