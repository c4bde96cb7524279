package app.client;

import com.sp.sdk.SpCallerRecord;

import java.util.List;

/** Calls the "sps_rms" service serves; each names its caller with a record. */
public interface SpRemoteService {
    boolean removeTask(SpCallerRecord record, int userId, String packageName, int taskId);

    int[] removeTaskForApp(SpCallerRecord record, int userId, String packageName);

    int[] removeTaskForApps(SpCallerRecord record, List infos);

    boolean removeTasks(SpCallerRecord record, int[] tasks);
}
