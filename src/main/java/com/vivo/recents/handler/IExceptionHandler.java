package com.vivo.recents.handler;

/**
 * Custom application exception handling interface.
 */
public interface IExceptionHandler {

    /**
     * Callback of unexpected exception.
     *
     * @param thread      The thread that has an uncaught exception.
     * @param ex          The exception that was thrown.
     * @param isOOMSignal Whether the crash is an OOM signal.
     */
    void onCaughtException(Thread thread, Throwable ex, boolean isOOMSignal);

    /**
     * Callback of entering safe mode.
     */
    void onEnterSafeMode();

    /**
     * Callback of possible black screen.
     *
     * @param throwable The exception that was thrown at drawing.
     */
    void onMayBeBlackScreen(Throwable throwable);
}
