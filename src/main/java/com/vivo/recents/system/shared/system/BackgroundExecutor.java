/*
 * Wraps one process-wide pool of two worker threads, reached through get(). The three submit
 * overloads pass each task straight to that pool and return its Future, so at most two submitted
 * tasks run at the same time.
 */
package com.vivo.recents.system.shared.system;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundExecutor {
    private final ExecutorService mExecutorService =
            Executors.newFixedThreadPool(2);

    private static final BackgroundExecutor sInstance = new BackgroundExecutor();

    public Future<?> submit(Runnable task) {
        return mExecutorService.submit(task);
    }

    public <T> Future<T> submit(Runnable task, T result) {
        return mExecutorService.submit(task, result);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return mExecutorService.submit(task);
    }

    public static BackgroundExecutor get() {
        return sInstance;
    }
}
