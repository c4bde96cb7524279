/*
 * Groups named integer color constants for the scrollbar thumb, the fast-scroll thumb and the
 * popup text, with variants told apart by name suffix. The private constructor keeps the class
 * from being instantiated.
 */
package com.torviria.widget.scrollbar;

public final class R$color {
   public static final int torviria_vscrollbar_fastThumbDrawable_color_rom15_0 = 2131034343;
   public static final int torviria_vscrollbar_fastThumbDrawable_color_rom13_5 = 2131034342;
   public static final int torviria_vscrollbar_popupView_text_color_rom15_0 = 2131034345;
   public static final int torviria_vscrollbar_popupView_text_color_rom13_5 = 2131034344;
   public static final int torviria_vscrollbar_popupView_text_color_special_rom14_0 = 2131034346;
   public static final int torviria_vscrollbar_thumbDrawable_color_rom15_0 = 2131034348;
   public static final int torviria_vscrollbar_thumbDrawable_color_rom13_5 = 2131034347;

   private R$color() {
   }
}
