/*
 * Public entry points for task removal. Each method first asks SuperSdk whether the cleaner is
 * supported and, if not, returns false or null without calling out. Otherwise it forwards to its
 * abstract remote counterpart. It adds the caller's uid and pid from Process and the package name
 * SuperSdk recorded when its starter ran; that name is null before init.
 */
package app.sps;

import android.os.Process;

import java.util.List;

public abstract class SpCleanerApi {
    public boolean removeTask(int userId, String packageName, int taskId) {
        if (!SuperSdk.getInstance().isCleanerSupported()) {
            return false;
        }
        return removeTaskRemote(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getPackageName2(), userId, packageName, taskId);
    }

    public int[] removeTaskForApp(int userId, String packageName) {
        if (!SuperSdk.getInstance().isCleanerSupported()) {
            // Unsupported devices yield null rather than an empty array, so callers of the
            // array-returning methods must test for null.
            return null;
        }
        return removeTaskForAppRemote(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getPackageName2(), userId, packageName);
    }

    public int[] removeTaskForApps(List packageNames) {
        if (!SuperSdk.getInstance().isCleanerSupported()) {
            return null;
        }
        return removeTaskForAppsRemote(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getPackageName2(), packageNames);
    }

    public boolean removeTasks(int[] tasks) {
        if (!SuperSdk.getInstance().isCleanerSupported()) {
            return false;
        }
        return removeTasksRemote(Process.myUid(), Process.myPid(), SuperSdk.getInstance().getPackageName2(), tasks);
    }

    public abstract boolean removeTaskRemote(int uid, int pid, String callerPackage, int userId, String packageName, int taskId);

    public abstract int[] removeTaskForAppRemote(int uid, int pid, String callerPackage, int userId, String packageName);

    public abstract int[] removeTaskForAppsRemote(int uid, int pid, String callerPackage, List packageNames);

    public abstract boolean removeTasksRemote(int uid, int pid, String callerPackage, int[] tasks);
}
