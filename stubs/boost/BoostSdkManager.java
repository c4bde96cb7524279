package boost;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import permission.BoostPermissions;

/**
 * Stand-in for the boost SDK. init reads the grant of each permission from the system property
 * "boost.permission.NAME" (0 none, 1 partial, 2 full; none by default). A priority request needs
 * the full grant; it raises the thread's priority by the level (up to urgent display) and puts it
 * back after the timeout. Request codes: 0 done, -1 not permitted, -2 no such thread.
 */
public class BoostSdkManager {
    private static final BoostSdkManager sInstance = new BoostSdkManager();
    private final Map<String, Integer> mGrants = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface InitCallback {
        void onInit(int permissionCode, String packageName, String[] permissions);
    }

    public static BoostSdkManager getInstance() {
        return sInstance;
    }

    /** Runs the callback on executor, or on the calling thread when it is null. */
    public void init(Application application, Executor executor, InitCallback callback) {
        String[] permissions = {BoostPermissions.PROCESS_PERMISSION, BoostPermissions.THREAD_PERMISSION};
        int code = 2;
        synchronized (this) {
            for (String permission : permissions) {
                mGrants.put(permission, SystemProperties.getInt("boost.permission." + permission, 0));
                code = Math.min(code, mGrants.get(permission));
            }
        }
        final int permissionCode = code;
        Runnable done = () -> callback.onInit(permissionCode, application.getPackageName(), permissions);
        if (executor != null) {
            executor.execute(done);
        } else {
            done.run();
        }
    }

    public synchronized int getPermissionCode(String permission) {
        return mGrants.getOrDefault(permission, 0);
    }

    public int requestProcessPriority(int timeoutMs, int level) {
        return boost(Process.myPid(), BoostPermissions.PROCESS_PERMISSION, timeoutMs, level);
    }

    public int requestThreadPriority(int tid, int timeoutMs, int level, int priority) {
        return boost(tid, BoostPermissions.THREAD_PERMISSION, timeoutMs, level);
    }

    private int boost(int tid, String permission, int timeoutMs, int level) {
        if (getPermissionCode(permission) < 2) {
            return -1;
        }
        try {
            int old = Process.getThreadPriority(tid);
            Process.setThreadPriority(tid, Math.max(Process.THREAD_PRIORITY_URGENT_DISPLAY, old - level));
            mHandler.postDelayed(() -> Process.setThreadPriority(tid, old), timeoutMs);
            return 0;
        } catch (IllegalArgumentException | SecurityException e) {
            return -2;
        }
    }
}
