package com.vivo.common;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.sp.sdk.SpCallerRecord;
import com.sp.sdk.speedup.SpPkgUserId;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the speed-up service's task cleaner, the binder that the system registers as
 * "sps_rms" (interface "com.vivo.common.SpServer", calls 6003 to 6006 as app.sps.SpServerProxy
 * writes them). It removes recent tasks through the platform; cleaning an app also stops its
 * background processes, and removing one task does so once none of the app's tasks is left. It
 * answers with the ids it removed.
 */
public class SpRmsService extends Binder {
    public static final String DESCRIPTOR = "com.vivo.common.SpServer";
    private static final String TAG = "SpRmsService";
    private final Context mContext;

    public SpRmsService(Context context) {
        mContext = context;
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 6003 || code > 6006) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
        Log.i(TAG, "call " + code + " from " + (caller == null ? null : caller.packageName));
        reply.writeNoException();
        if (code == 6003) {
            int userId = data.readInt();
            String packageName = data.readString();
            int taskId = data.readInt();
            boolean removed = remove(taskId);
            stopIfNoTaskLeft(userId, packageName);
            reply.writeInt(removed ? 1 : 0);
        } else if (code == 6004) {
            int userId = data.readInt();
            reply.writeIntArray(removeApp(userId, data.readString()));
        } else if (code == 6005) {
            boolean all = true;
            for (int taskId : data.createIntArray()) {
                all &= remove(taskId);
            }
            reply.writeInt(all ? 1 : 0);
        } else {
            List<Integer> removed = new ArrayList<>();
            for (SpPkgUserId app : data.createTypedArrayList(SpPkgUserId.CREATOR)) {
                for (int id : removeApp(app.userId, app.packageName)) {
                    removed.add(id);
                }
            }
            reply.writeIntArray(removed.stream().mapToInt(Integer::intValue).toArray());
        }
        return true;
    }

    private List<ActivityManager.RecentTaskInfo> tasksOf(int userId, String packageName) {
        return mContext.getSystemService(ActivityManager.class).getRecentTasks(Integer.MAX_VALUE, 0).stream()
                .filter(t -> t.userId == userId && t.baseIntent.getComponent() != null
                        && packageName.equals(t.baseIntent.getComponent().getPackageName()))
                .collect(Collectors.toList());
    }

    private int[] removeApp(int userId, String packageName) {
        int[] removed = tasksOf(userId, packageName).stream().mapToInt(t -> t.taskId).filter(this::remove).toArray();
        mContext.getSystemService(ActivityManager.class).killBackgroundProcesses(packageName);
        return removed;
    }

    private boolean remove(int taskId) {
        try {
            return ActivityTaskManager.getService().removeTask(taskId);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "removeTask " + taskId + " failed: " + e);
            return false;
        }
    }

    private void stopIfNoTaskLeft(int userId, String packageName) {
        if (packageName != null && tasksOf(userId, packageName).isEmpty()) {
            mContext.getSystemService(ActivityManager.class).killBackgroundProcesses(packageName);
        }
    }
}
