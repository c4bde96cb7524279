/*
 * Holds one named integer attribute constant; the class cannot be instantiated.
 */
package com.torviria.widget.scrollbar;

public final class R$attr {
   public static final int vIsGridIndent = 2130903653;

   private R$attr() {
   }
}
