package com.vivo.vcode;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Stand-in for the usage tracker SDK's reporting entry: events are kept in memory and logged,
 * nothing is sent.
 */
public class Tracker {
    public static boolean onSingleEvent(SingleEvent event) {
        return TrackerConfigImpl.getInstance().record(event.moduleId, event);
    }

    public static boolean onTraceEvent(TraceEvent event) {
        return TrackerConfigImpl.getInstance().record(event.moduleId, event);
    }
}
