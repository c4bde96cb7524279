/*
 * Runs tasks on one shared background HandlerThread that starts when the class loads. All state is
 * static, so the lazily created singleton from getInstance is only an access point. Every instance
 * posts to, cancels on and reads the same handler and looper. Tasks can be posted at once,
 * delayed, or under a token, and removed by runnable, by token or all together.
 */
package com.vivo.recents.util.Thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class LightWorkerThread {

    private static final HandlerThread sTaskThread;
    private static final Handler sTask;

    private volatile static LightWorkerThread mLightWorkerThread;

    static {
        // Started here so the looper exists before any method can be called; getLooper blocks
        // until it does.
        sTaskThread = new HandlerThread("launcher-light-thread");
        sTaskThread.setPriority(10);
        sTaskThread.start();
        sTask = new Handler(sTaskThread.getLooper());
    }

    public boolean post(Runnable r) {
        return sTask.post(r);
    }

    public void removeTask(Object token) {
        sTask.removeCallbacksAndMessages(token);
    }

    /**
     * The token is what removeTask(Object) matches to cancel this task before it runs.
     */
    public boolean post(Runnable r, Object token, long delay) {
        return sTask.postDelayed(r, token, delay);
    }

    public void removeTask(Runnable r) {
        sTask.removeCallbacks(r);
    }

    public static LightWorkerThread getInstance() {
        if (mLightWorkerThread == null) {
            synchronized (LightWorkerThread.class) {
                if (mLightWorkerThread == null) {
                    mLightWorkerThread = new LightWorkerThread();
                }
            }
        }
        return mLightWorkerThread;
    }

    public static boolean isThreadAlive(){
        return sTaskThread.isAlive();
    }

    public void clearTask() {
        // A null token matches every pending callback and message on the handler.
        sTask.removeCallbacksAndMessages(null);
    }

    public Looper getLooper(){
        return sTaskThread.getLooper();
    }
    public boolean postDelayed(Runnable r, long delayMillis){
        return sTask.postDelayed(r,delayMillis);
    }

    public void runOnTaskThread(Runnable r) {
        if (r == null) {
            return;
        }
        // Runs inline when already on the worker thread; otherwise queues the runnable behind
        // pending tasks.
        if (sTaskThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            sTask.post(r);
        }
    }
    public void setPriority(int priority){
        sTaskThread.setPriority(priority);
    }
}
