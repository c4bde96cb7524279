package vivo.app.epm;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone maker's exception-policy service client: each recorded event is kept in
 * memory (the newest 100) and logged; nothing leaves the process.
 */
public class ExceptionPolicyManager {
    private static final ExceptionPolicyManager sInstance = new ExceptionPolicyManager();
    private final List<ContentValues> mEvents = new ArrayList<>();

    public static ExceptionPolicyManager getInstance() {
        return sInstance;
    }

    public synchronized void recordEvent(int eventId, long time, ContentValues values) {
        ContentValues event = new ContentValues(values);
        event.put("event_id", eventId);
        event.put("time", time);
        if (mEvents.size() == 100) {
            mEvents.remove(0);
        }
        mEvents.add(event);
        Log.i("ExceptionPolicyManager", "recordEvent " + event);
    }
}
