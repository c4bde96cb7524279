/*
 * Lazily creates one shared helper that asks the system UI proxy to enter or leave split screen.
 * Entering looks up the current running task and passes its id. When no task is found, it does
 * nothing. Leaving always calls exitSplitScreen with -1.
 */
package com.vivo.recents.vivo;

import android.app.ActivityManager;
import android.content.Context;

import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.util.LogUtils;

/**
 * Enters and leaves split screen through the shell's split screen: entering puts the top task
 * into split screen, leaving ends split screen.
 */
public class ScreenSplitHelper {
    private static final String TAG = "ScreenSplitHelper";
    private static ScreenSplitHelper sInstance;
    private final Context mContext;

    private ScreenSplitHelper(Context context) {
        // Holds the application context when there is one, so the singleton does not keep a
        // shorter-lived context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized, so racing first calls build one instance; later calls ignore their context
     * argument.
     */
    public static synchronized ScreenSplitHelper get(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenSplitHelper(context);
        }
        return sInstance;
    }

    public void enterSplitScreen(String reason) {
        LogUtils.d(TAG, "enterSplitScreen - reason: " + reason);
        ActivityManager.RunningTaskInfo task = ActivityManagerWrapper.getInstance().getRunningTask();
        // Without a running task there is no id to pass, so the request is dropped after logging.
        if (task != null) {
            SystemUiProxy.INSTANCE.get(mContext).enterSplitScreen(task.taskId);
        }
    }

    public void exitSplitScreen() {
        LogUtils.d(TAG, "exitSplitScreen");
        SystemUiProxy.INSTANCE.get(mContext).exitSplitScreen(-1);
    }
}
