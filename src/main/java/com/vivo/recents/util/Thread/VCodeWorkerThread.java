package com.vivo.recents.util.Thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/** One background thread, started on first use, that runs the usage-report (vcode) work in order. */
public class VCodeWorkerThread {
    private static Handler sHandler;

    public static synchronized boolean post(Runnable r) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("recents-vcode", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler.post(r);
    }
}
