/*
 * Holds one named integer style constant; instances cannot be created.
 */
package com.torviria.widget.scrollbar;

public final class R$style {
   public static final int Torviria_VScrollbar_Indent = 2131755184;

   private R$style() {
   }
}
