package com.android.wm.shell.splitscreen;

import android.app.ActivityTaskManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;

import com.android.internal.logging.InstanceId;

/**
 * Stand-in for WM Shell's split-screen service, the ISplitScreen that a host hands to the recents
 * plug-in: it starts the two tasks from recents, the side task first and then the main one, each
 * with its options. Side-by-side bounds and the transition are the shell's window work, not done here.
 */
public class SplitScreenController extends Binder implements ISplitScreen {
    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void startTasks(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition,
            float splitRatio, RemoteTransition remoteTransition, InstanceId instanceId) throws RemoteException {
        ActivityTaskManager.getService().startActivityFromRecents(taskId2, options2);
        ActivityTaskManager.getService().startActivityFromRecents(taskId1, options1);
    }

    @Override
    public void startTasksWithLegacyTransition(int taskId1, Bundle options1, int taskId2, Bundle options2,
            int splitPosition, float splitRatio, RemoteAnimationAdapter adapter, InstanceId instanceId)
            throws RemoteException {
        startTasks(taskId1, options1, taskId2, options2, splitPosition, splitRatio, null, instanceId);
    }
}
