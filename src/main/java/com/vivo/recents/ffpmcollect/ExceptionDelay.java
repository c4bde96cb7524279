/*
 * Groups four fixed integer delay thresholds named after recents scheduling, layout,
 * activity-start and framework-callback steps.
 */
package com.vivo.recents.ffpmcollect;

public class ExceptionDelay {
    public static final int FRAMEWORK_CALLBACK_DELAY = 360;
    public static final int RECENTS_LAYOUT_DELAY = 500;
    public static final int RECENTS_START_ACTIVITY_DELAY = 500;
    public static final int SCHEDULE_DELAY = 50;
}
