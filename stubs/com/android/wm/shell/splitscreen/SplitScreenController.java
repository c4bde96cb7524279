package com.android.wm.shell.splitscreen;

import android.app.ActivityTaskManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;

import com.android.internal.logging.InstanceId;
import com.android.wm.shell.recents.RecentTasksController;
import com.android.wm.shell.util.SplitBounds;

/**
 * Stand-in for WM Shell's split-screen service, the ISplitScreen that a host hands to the recents
 * plug-in: it starts the two tasks from recents, the side task first and then the main one, each
 * with its options, and has the shell's recent tasks report them as a pair until split screen is
 * left. A task put into split screen alone waits there for its other half. The window work of the
 * two halves and the transition are the shell's, not done here.
 */
public class SplitScreenController extends Binder implements ISplitScreen {
    private final Context mContext;
    private final RecentTasksController mRecentTasks;
    /** A task in split screen, or -1 outside split screen. */
    private int mSplitTaskId = -1;

    public SplitScreenController(Context context, RecentTasksController recentTasks) {
        mContext = context;
        mRecentTasks = recentTasks;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void startTasks(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition,
            float splitRatio, RemoteTransition remoteTransition, InstanceId instanceId) throws RemoteException {
        ActivityTaskManager.getService().startActivityFromRecents(taskId2, options2);
        ActivityTaskManager.getService().startActivityFromRecents(taskId1, options1);
        exitSplitScreen(-1);
        // the display split at the ratio, one app above the other when the display is taller than wide;
        // splitPosition 0 puts the side task (taskId2) top or left
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        Rect leftTop = new Rect(0, 0, display.widthPixels, display.heightPixels);
        Rect rightBottom = new Rect(leftTop);
        if (display.heightPixels > display.widthPixels) {
            leftTop.bottom = rightBottom.top = Math.round(display.heightPixels * splitRatio);
        } else {
            leftTop.right = rightBottom.left = Math.round(display.widthPixels * splitRatio);
        }
        mRecentTasks.addSplitPair(new SplitBounds(leftTop, rightBottom, splitPosition == 0 ? taskId2 : taskId1,
                splitPosition == 0 ? taskId1 : taskId2));
        mSplitTaskId = taskId1;
    }

    @Override
    public void startTasksWithLegacyTransition(int taskId1, Bundle options1, int taskId2, Bundle options2,
            int splitPosition, float splitRatio, RemoteAnimationAdapter adapter, InstanceId instanceId)
            throws RemoteException {
        startTasks(taskId1, options1, taskId2, options2, splitPosition, splitRatio, null, instanceId);
    }

    /** The maker's variant of startTasks on Android 15 and later, reached by reflection. */
    public void startVivoTasks(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition,
            float splitRatio, RemoteTransition remoteTransition, InstanceId instanceId) throws RemoteException {
        startTasks(taskId1, options1, taskId2, options2, splitPosition, splitRatio, remoteTransition, instanceId);
    }

    @Override
    public void enterSplitScreen(int taskId) {
        exitSplitScreen(-1);
        mSplitTaskId = taskId;
    }

    @Override
    public void exitSplitScreen(int toTopTaskId) {
        if (mSplitTaskId != -1) {
            mRecentTasks.removeSplitPair(mSplitTaskId);
            mSplitTaskId = -1;
        }
    }
}
