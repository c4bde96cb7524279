package app.system;

import android.os.IBinder;

import app.log.SpsLog;

/** android.os.ServiceManager (hidden API) through reflection. */
public class ServiceManagerWrapper {
    private static final ServiceManagerWrapper INSTANCE = new ServiceManagerWrapper();

    public static ServiceManagerWrapper getInstance() {
        return INSTANCE;
    }

    /** The binder of a system service, or null when it is not running. */
    public IBinder getService(String name) {
        try {
            return (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                    .invoke(null, name);
        } catch (ReflectiveOperationException e) {
            SpsLog.warn("ServiceManager.getService " + name + " failed: " + e);
            return null;
        }
    }
}
