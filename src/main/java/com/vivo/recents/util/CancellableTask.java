/*
 * A Runnable that computes a result on the thread running it, then posts that result to the main
 * executor for handleResult. Cancelling at any point stops whichever step has not yet run.
 */
package com.vivo.recents.util;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

public abstract class CancellableTask<T> implements Runnable {
    private boolean mCancelled = false;

    public void cancel() {
        mCancelled = true;
    }

    @WorkerThread
    public abstract T getResultOnBg();

    @UiThread
    public abstract void handleResult(T result);

    @Override
    public final void run() {
        if (mCancelled) {
            return;
        }
        T result = getResultOnBg();
        if (mCancelled) {
            return;
        }
        // The flag is checked again on the main thread, so a cancel that arrives after posting
        // still suppresses handleResult.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (mCancelled) {
                return;
            }
            handleResult(result);
        });
    }
}
