package vboost;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Stand-in for the scene-boost SDK: the grant of each event id is the system property
 * "vboost.permission.ID" (0 none, 2 full; none by default). A reported event of a fully granted id
 * is logged; reportEvent returns 0 then, else -1.
 */
public class VboostManager {
    private static final VboostManager sInstance = new VboostManager();

    public interface InitCallback {
        void onResult(int result, String message, Bundle args);
    }

    public static VboostManager getInstance() {
        return sInstance;
    }

    /** Runs the callback (result 0) on executor, or on the calling thread when it is null. */
    public void init(Application application, Executor executor, InitCallback callback) {
        Runnable done = () -> callback.onResult(0, application.getPackageName(), null);
        if (executor != null) {
            executor.execute(done);
        } else {
            done.run();
        }
    }

    public int queryPermission(int eventId) {
        return SystemProperties.getInt("vboost.permission." + eventId, 0);
    }

    public int reportEvent(int eventId, boolean start, Bundle data, Bundle extras) {
        if (queryPermission(eventId) < 2) {
            return -1;
        }
        Log.i("VboostManager", "event " + eventId + " start=" + start + " " + data + " " + extras);
        return 0;
    }
}
