/*
 * Forwards each task-removal call to the connected remote service, wrapping the caller's uid, pid
 * and package in a caller record. The service is fetched from the connector on every call; when it
 * is absent, a warning is logged and the call returns false or null without retrying.
 */
package app.client;

import com.sp.sdk.SpCallerRecord;

import java.util.List;

import app.log.SpsLog;
import app.sps.SpCleanerApi;
import app.sps.SpServiceConnector;

/** Cleaner client that sends each call to the "sps_rms" service; without the service it fails. */
public class SpCleanerInner extends SpCleanerApi {
    /**
     * Fetched fresh on each call, so a connection made or lost between calls is seen.
     */
    private static SpRemoteService service() {
        SpRemoteService service = SpServiceConnector.getInstance().getService();
        if (service == null) {
            SpsLog.warn("sps_rms not available");
        }
        return service;
    }

    @Override
    public boolean removeTaskRemote(int uid, int pid, String callerPackage, int userId, String packageName, int taskId) {
        SpRemoteService service = service();
        // A missing service gives false, the same result as the service refusing, so callers
        // cannot tell the two apart.
        return service != null && service.removeTask(new SpCallerRecord(uid, pid, callerPackage), userId, packageName, taskId);
    }

    @Override
    public int[] removeTaskForAppRemote(int uid, int pid, String callerPackage, int userId, String packageName) {
        SpRemoteService service = service();
        return service == null ? null : service.removeTaskForApp(new SpCallerRecord(uid, pid, callerPackage), userId, packageName);
    }

    @Override
    public int[] removeTaskForAppsRemote(int uid, int pid, String callerPackage, List packageNames) {
        SpRemoteService service = service();
        return service == null ? null : service.removeTaskForApps(new SpCallerRecord(uid, pid, callerPackage), packageNames);
    }

    @Override
    public boolean removeTasksRemote(int uid, int pid, String callerPackage, int[] tasks) {
        SpRemoteService service = service();
        return service != null && service.removeTasks(new SpCallerRecord(uid, pid, callerPackage), tasks);
    }
}
