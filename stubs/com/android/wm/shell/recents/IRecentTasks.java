package com.android.wm.shell.recents;

import android.os.IInterface;
import android.os.RemoteException;

import com.android.wm.shell.util.GroupedRecentTaskInfo;

/**
 * Stand-in for WM Shell's recent-tasks binder interface (AIDL, host side): the recent tasks as
 * grouped entries, and a listener for their changes.
 */
public interface IRecentTasks extends IInterface {
    GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) throws RemoteException;

    void registerRecentTasksListener(IRecentTasksListener listener) throws RemoteException;
}
