/*
 * Two shared static executors: run hands work to a general pool, and runDelay schedules it on a
 * three-thread pool after a delay in milliseconds.
 */
package com.vivo.recents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LauncherThreadPool {

    /**
     * Because the queue is unbounded, extra tasks wait once all core threads are busy, so the pool
     * stays at core size, for example 8 threads on 8 CPUs.
     */
    private static final ExecutorService THREAD_POOL = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() * 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());

    private static final ScheduledExecutorService SCHEDULED_THREAD_POOL = Executors.newScheduledThreadPool(3);

    public static void run(Runnable runnable) {
        THREAD_POOL.execute(runnable);
    }

    public static void runDelay(Runnable runnable, int delayMillis) {
        SCHEDULED_THREAD_POOL.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
