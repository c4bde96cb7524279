package com.android.wm.shell.splitscreen;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;

import com.android.internal.logging.InstanceId;

/**
 * Stand-in for WM Shell's split-screen binder interface (AIDL, host side): starting two tasks side
 * by side, with a shell transition or with a legacy remote animation; putting a task into split
 * screen, and leaving split screen.
 */
public interface ISplitScreen extends IInterface {
    void startTasks(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition,
            float splitRatio, RemoteTransition remoteTransition, InstanceId instanceId) throws RemoteException;

    void startTasksWithLegacyTransition(int taskId1, Bundle options1, int taskId2, Bundle options2,
            int splitPosition, float splitRatio, RemoteAnimationAdapter adapter, InstanceId instanceId)
            throws RemoteException;

    void enterSplitScreen(int taskId) throws RemoteException;

    /** Leaves split screen; toTopTaskId is the task to keep on top, -1 for either. */
    void exitSplitScreen(int toTopTaskId) throws RemoteException;
}
