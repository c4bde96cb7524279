package com.vivo.recents.shared.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs work on one looper: at once when already on its thread, else posted in order. */
public class LooperExecutor implements Executor {
    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        if (mHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }
}
