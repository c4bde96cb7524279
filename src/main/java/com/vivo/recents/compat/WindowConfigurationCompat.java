/*
 * Defines the windowing mode constant for multi-window as the integer 6.
 */
package com.vivo.recents.compat;

public class WindowConfigurationCompat {
    public static final int WINDOWING_MODE_MULTI_WINDOW = 6;
}
