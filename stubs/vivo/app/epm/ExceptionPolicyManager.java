package vivo.app.epm;

import android.content.ContentValues;
import android.util.Log;

/**
 * Stand-in for the phone maker's exception-policy service client: each recorded event is logged;
 * nothing leaves the process.
 */
public class ExceptionPolicyManager {
    private static final ExceptionPolicyManager sInstance = new ExceptionPolicyManager();

    public static ExceptionPolicyManager getInstance() {
        return sInstance;
    }

    public void recordEvent(int eventId, long time, ContentValues values) {
        Log.i("ExceptionPolicyManager", "recordEvent " + eventId + " at " + time + ": " + values);
    }
}
