/*
 * Creates the shared executors once, at class load: one on the main looper and four on
 * HandlerThreads that are started at once and not stopped here. Each worker runs its tasks one at
 * a time in post order. A task submitted from an executor's own thread runs inline.
 */
package com.vivo.recents.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.vivo.recents.shared.util.LooperExecutor;

/** The app's executors: the main thread and one serial worker thread for each kind of background work. */
public class Executors {
    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());
    public static final LooperExecutor RECENT_TASKS_EXECUTOR = worker("recents-tasks", Process.THREAD_PRIORITY_FOREGROUND);
    public static final LooperExecutor TASK_ICON_EXECUTOR = worker("recents-task-icon", Process.THREAD_PRIORITY_FOREGROUND);
    public static final LooperExecutor KILL_APP_EXECUTOR = worker("recents-kill-app", Process.THREAD_PRIORITY_BACKGROUND);
    public static final LooperExecutor UI_BOOST_EXECUTOR = worker("recents-ui-boost", Process.THREAD_PRIORITY_DISPLAY);

    private static LooperExecutor worker(String name, int priority) {
        // The priority is a Process thread priority: background for killing apps, display for the
        // UI boost, foreground for task loading and icons.
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        // getLooper waits until the started thread has made its looper, which is why start must
        // come first.
        return new LooperExecutor(thread.getLooper());
    }
}
