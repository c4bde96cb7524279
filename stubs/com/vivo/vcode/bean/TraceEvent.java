package com.vivo.vcode.bean;

import java.util.Map;

/**
 * Stand-in for the usage tracker SDK's trace event: module, event id and parameters.
 */
public class TraceEvent {
    public final String moduleId;
    public final String eventId;
    public final Map<String, String> params;

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.params = params;
    }

    @Override
    public String toString() {
        return "TraceEvent{" + moduleId + "/" + eventId + " " + params + "}";
    }
}
