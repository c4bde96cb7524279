package vboost;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for the scene-boost SDK: the grant of each event id is the system property
 * "vboost.permission.ID" (0 none, 2 full; none by default). A reported event of a fully granted id
 * is kept in memory (the newest 100) and logged; reportEvent returns 0 then, else -1.
 */
public class VboostManager {
    private static final VboostManager sInstance = new VboostManager();
    private final List<Bundle> mEvents = new ArrayList<>();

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

    public synchronized int reportEvent(int eventId, boolean start, Bundle data, Bundle extras) {
        if (queryPermission(eventId) < 2) {
            return -1;
        }
        Bundle event = new Bundle(data);
        event.putInt("eventId", eventId);
        event.putBoolean("start", start);
        if (extras != null) {
            event.putAll(extras);
        }
        if (mEvents.size() == 100) {
            mEvents.remove(0);
        }
        mEvents.add(event);
        Log.i("VboostManager", "event " + event);
        return 0;
    }
}
