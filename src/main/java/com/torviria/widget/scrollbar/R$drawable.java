/*
 * Names three integer drawable constants, for the vertical handle, the fast-scroll thumb and the
 * popup text background.
 */
package com.torviria.widget.scrollbar;

public final class R$drawable {
   public static final int torviria_scrollbar_handle_vertical_rom13_0 = 2131165425;
   public static final int torviria_scrollbar_vigour_fastscroll_text_bg_rom13_0 = 2131165426;
   public static final int torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0 = 2131165427;

   private R$drawable() {
   }
}
