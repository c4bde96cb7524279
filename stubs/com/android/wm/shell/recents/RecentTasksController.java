package com.android.wm.shell.recents;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.android.wm.shell.util.SplitBounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for WM Shell's recent-tasks service, the IRecentTasks that a host hands to the recents
 * plug-in: it reports the platform's recent tasks of a user, one group per task or per split pair
 * that the shell's split screen has put side by side, and tells the registered listeners when the
 * host says that they changed.
 */
public class RecentTasksController extends Binder implements IRecentTasks {
    private final Context mContext;
    private final RemoteCallbackList<IRecentTasksListener> mListeners = new RemoteCallbackList<>();
    /** The split pairs by the id of each of their two tasks. */
    private final SparseArray<SplitBounds> mSplitPairs = new SparseArray<>();

    public RecentTasksController(Context context) {
        mContext = context;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) {
        List<RecentTaskInfo> tasks = mContext.getSystemService(ActivityManager.class).getRecentTasks(maxNum, flags)
                .stream().filter(task -> task.userId == userId).collect(Collectors.toList());
        List<GroupedRecentTaskInfo> groups = new ArrayList<>();
        Set<Integer> grouped = new HashSet<>();
        for (RecentTaskInfo task : tasks) {
            if (!grouped.add(task.taskId)) {
                continue; // the other half of a pair given before
            }
            SplitBounds pair = mSplitPairs.get(task.taskId);
            int otherId = pair == null ? -1 : pair.leftTopTaskId == task.taskId ? pair.rightBottomTaskId : pair.leftTopTaskId;
            RecentTaskInfo other = tasks.stream().filter(t -> t.taskId == otherId).findFirst().orElse(null);
            groups.add(other == null ? GroupedRecentTaskInfo.forSingleTask(task)
                    : GroupedRecentTaskInfo.forSplitTasks(task, other, pair));
            grouped.add(otherId);
        }
        return groups.toArray(new GroupedRecentTaskInfo[0]);
    }

    /** The shell's split screen has put the two tasks side by side: they are reported as one pair. */
    public void addSplitPair(SplitBounds bounds) {
        synchronized (this) {
            mSplitPairs.put(bounds.leftTopTaskId, bounds);
            mSplitPairs.put(bounds.rightBottomTaskId, bounds);
        }
        notifyRecentTasksChanged();
    }

    /** The pair of the task has left split screen: its two tasks are reported each on its own. */
    public void removeSplitPair(int taskId) {
        synchronized (this) {
            SplitBounds pair = mSplitPairs.get(taskId);
            if (pair == null) {
                return;
            }
            mSplitPairs.remove(pair.leftTopTaskId);
            mSplitPairs.remove(pair.rightBottomTaskId);
        }
        notifyRecentTasksChanged();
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
