package vivo.app.vivofreeform;

import android.os.RemoteCallbackList;

/**
 * Stand-in for the phone maker's freeform (small window) manager: keeps the registered callbacks
 * (dropped when their process dies) for the freeform events.
 */
public class VivoFreeformManager {
    private static final VivoFreeformManager sInstance = new VivoFreeformManager();
    private final RemoteCallbackList<IVivoFreeformCallback> mCallbacks = new RemoteCallbackList<>();

    public static VivoFreeformManager getInstance() {
        return sInstance;
    }

    public void registerVivoFreeformCallback(IVivoFreeformCallback callback) {
        mCallbacks.register(callback);
    }
}
