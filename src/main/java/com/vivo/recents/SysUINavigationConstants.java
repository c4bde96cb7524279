/*
 * Holds the keys of two navigation settings and three integer values named for gesture modes; it
 * has no behavior of its own.
 */
package com.vivo.recents;

public class SysUINavigationConstants {

    public static final class Settings {
        public static final String NAVIGATION_SLIDING_SWITCH_APP = "navigation_sliding_switch_app";
        public static final String NAVIGATION_GESTURE_ON = "navigation_gesture_on";
    }

    public static final class Values {
        public static final int VALUE_GESTURE_ON_THREE_SLICES = 1;
        public static final int VALUE_GESTURE_ON_ONE_SLICE = 2;
        public static final int VALUE_GESTURE_OFF = 0;
    }

}
