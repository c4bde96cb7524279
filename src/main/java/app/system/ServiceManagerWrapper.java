package app.system;

import android.os.IBinder;
import android.os.ServiceManager;

/** System services for the sps client. */
public class ServiceManagerWrapper {
    private static final ServiceManagerWrapper INSTANCE = new ServiceManagerWrapper();

    public static ServiceManagerWrapper getInstance() {
        return INSTANCE;
    }

    /** The binder of a system service, or null when it is not running. */
    public IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
