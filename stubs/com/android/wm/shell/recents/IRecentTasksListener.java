package com.android.wm.shell.recents;

import android.app.ActivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for WM Shell's recent-tasks listener binder interface (AIDL, host side). The shell calls
 * it when the recent tasks change and when a running task appears or vanishes.
 */
public interface IRecentTasksListener extends IInterface {
    void onRecentTasksChanged() throws RemoteException;

    void onRunningTaskAppeared(ActivityManager.RunningTaskInfo taskInfo) throws RemoteException;

    void onRunningTaskVanished(ActivityManager.RunningTaskInfo taskInfo) throws RemoteException;

    /** Local binder base that listeners extend. */
    abstract class Stub extends Binder implements IRecentTasksListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
