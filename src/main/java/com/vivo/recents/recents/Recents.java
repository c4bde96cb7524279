/*
 * Two static debug-logging switches fixed at class load; general logging also turns on when the
 * "Recents" tag is loggable.
 */
package com.vivo.recents.recents;

import com.vivo.recents.util.LogUtils;

import vivo.util.VLog;

public class Recents {
    public static final boolean LOG_DEBUG = LogUtils.sDebug
            || VLog.isLoggable("Recents", 3);

    public static final boolean LOG_DEBUG_PAIR_TASK = LogUtils.sDebug;
}
