/*
 * Runs posted work in order on one lazily started background HandlerThread, and wraps each task in
 * begin and end trace markers for BLUR_THREAD.
 */
package com.vivo.recents;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.recents.util.TraceUtils;

public class BlurThreadHelper {

    private static volatile Handler sHandler;

    private static HandlerThread sHandlerThread;

    public static void execute(Runnable runnable) {
        getHandler().post(new RunnableWrapper(runnable));
    }

    private static Handler getHandler() {
        // Double-checked locking on the volatile handler creates the thread and handler once.
        // Nothing here ever stops the thread.
        if (sHandler == null) {
            synchronized (BlurThreadHelper.class) {
                if (sHandler == null) {
                    sHandlerThread = new HandlerThread("BlurThreadHelper", -2);
                    sHandlerThread.start();
                    sHandler = new Handler(sHandlerThread.getLooper());
                }
            }
        }
        return sHandler;
    }

    public static class RunnableWrapper implements Runnable {

        final Runnable mRunnable;

        private RunnableWrapper(Runnable runnable) {
            this.mRunnable = runnable;
        }

        @Override
        public void run() {
            TraceUtils.TraceTag tag = TraceUtils.TraceTag.BLUR_THREAD;
            TraceUtils.begin(tag);
            // A null task is skipped, but the trace section still opens and closes.
            Runnable runnable = this.mRunnable;
            if (runnable != null) {
                runnable.run();
            }
            TraceUtils.end(tag);
        }
    }
}
