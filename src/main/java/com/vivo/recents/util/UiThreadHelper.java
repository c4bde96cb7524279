/*
 * Runs keyboard hiding, orientation requests and arbitrary commands on one background
 * HandlerThread named "UiThreadHelper". Each helper wraps its arguments in a Message for a lazily
 * created Handler whose UiCallbacks dispatch on msg.what, so posted work runs in send order on
 * that thread. The static initializer starts the thread and wraps its looper in
 * BACKGROUND_EXECUTOR, so executor tasks and messages share the same thread.
 */
package com.vivo.recents.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.vivo.recents.shared.util.LooperExecutor;
import com.vivo.recents.shared.util.MainThreadExecutor;

/**
 * 说明: 用于管理ui线程属性变化
 */

public class UiThreadHelper {
    public static final String PERFORMANCE_TAG = "Performance";
    private static final int MSG_HIDE_KEYBOARD = 1;
    private static final int MSG_SET_ORIENTATION = 2;
    private static final int MSG_RUN_COMMAND = 3;
    public static final LooperExecutor BACKGROUND_EXECUTOR;
    public static final MainThreadExecutor MAIN_THREAD_EXECUTOR;
    private static HandlerThread sHandlerThread;
    private static Handler sHandler;

    static {
        MAIN_THREAD_EXECUTOR = new MainThreadExecutor();
        BACKGROUND_EXECUTOR = new LooperExecutor(getBackgroundLooper());
    }

    public static Looper getBackgroundLooper() {
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("UiThreadHelper", -2);
            sHandlerThread.start();
        }
        return sHandlerThread.getLooper();
    }

    /**
     * Built once; the first caller's application context, or the context itself when that is null,
     * supplies the InputMethodManager for all later messages.
     */
    private static Handler getHandler(Context c) {
        if (sHandler == null) {
            sHandler = new Handler(getBackgroundLooper(),
                    new UiCallbacks(c.getApplicationContext() != null
                            ? c.getApplicationContext() : c));
        }
        return sHandler;
    }

    /**
     * 异步隐藏输入法
     */
    public static void hideKeyboardAsync(Context c, IBinder windowToken) {
        Message.obtain(getHandler(c), MSG_HIDE_KEYBOARD, windowToken).sendToTarget();
    }

    /**
     * arg1 and arg2 travel in the message's int fields and reach command.execute on the background
     * thread, not the UI thread.
     */
    public static void runAsyncCommand(Context c, AsyncCommand command, int arg1, int arg2) {
        Message.obtain(
                getHandler(c),
                MSG_RUN_COMMAND,
                arg1,
                arg2,
                command).sendToTarget();
    }

    /**
     * The orientation goes in arg1 and the activity in obj, so setRequestedOrientation is called
     * from the background thread.
     */
    public static void setOrientationAsync(Activity activity, int orientation) {
        Message.obtain(
                getHandler(activity),
                MSG_SET_ORIENTATION,
                orientation,
                0,
                activity).sendToTarget();
    }

    public interface AsyncCommand {
        void execute(int arg1, int arg2);
    }

    public static class UiCallbacks implements Handler.Callback {
        private final InputMethodManager mIMM;

        public UiCallbacks(Context c) {
            mIMM = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        /**
         * Returns true for the three known codes; false lets Handler fall back to its own
         * handleMessage.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_KEYBOARD:
                    mIMM.hideSoftInputFromWindow((IBinder) msg.obj, 0);
                    return true;
                case MSG_SET_ORIENTATION:
                    ((Activity) msg.obj).setRequestedOrientation(msg.arg1);
                    return true;
                case MSG_RUN_COMMAND:
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    AsyncCommand command = ((AsyncCommand) msg.obj);
                    command.execute(arg1, arg2);
                    return true;
                default:
                    return false;
            }
        }
    }
}
