package prefs;

import android.util.Log;

/** Before the process is killed, waits for SharedPreferences writes queued by apply(). */
public class PrefsManager {
    public static void onKillProcess() {
        try {
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.w("PrefsManager", "waitToFinish failed: " + e);
        }
    }
}
