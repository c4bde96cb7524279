package com.vivo.vcodecommon;

import android.os.Trace;

/**
 * Stand-in for the usage tracker SDK's tracing: nested systrace sections named tag:name.
 */
public class TraceUtil {
    public static void begin(String tag, String name) {
        Trace.beginSection(tag + ":" + name);
    }

    public static void end(String tag, String name) {
        Trace.endSection();
    }
}
