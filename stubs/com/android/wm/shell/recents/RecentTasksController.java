package com.android.wm.shell.recents;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.android.wm.shell.util.GroupedRecentTaskInfo;

/**
 * Stand-in for WM Shell's recent-tasks service, the IRecentTasks that a host hands to the recents
 * plug-in: it reports the platform's recent tasks of a user, one group per task, and tells the
 * registered listeners when the host says that they changed.
 */
public class RecentTasksController extends Binder implements IRecentTasks {
    private final Context mContext;
    private final RemoteCallbackList<IRecentTasksListener> mListeners = new RemoteCallbackList<>();

    public RecentTasksController(Context context) {
        mContext = context;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) {
        return mContext.getSystemService(ActivityManager.class).getRecentTasks(maxNum, flags).stream()
                .filter(task -> task.userId == userId)
                .map(GroupedRecentTaskInfo::forSingleTask).toArray(GroupedRecentTaskInfo[]::new);
    }

    @Override
    public void registerRecentTasksListener(IRecentTasksListener listener) {
        mListeners.register(listener);
    }

    public void notifyRecentTasksChanged() {
        for (int i = mListeners.beginBroadcast() - 1; i >= 0; i--) {
            try {
                mListeners.getBroadcastItem(i).onRecentTasksChanged();
            } catch (RemoteException e) {
                // the listener's process is gone; the list drops it
            }
        }
        mListeners.finishBroadcast();
    }
}
