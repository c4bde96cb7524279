package vivo.app.vivofreeform;

/**
 * Stand-in for the phone maker's freeform (small window) manager. There are no freeform windows
 * here, so a registered callback is never called and is not kept.
 */
public class VivoFreeformManager {
    private static final VivoFreeformManager sInstance = new VivoFreeformManager();

    public static VivoFreeformManager getInstance() {
        return sInstance;
    }

    public void registerVivoFreeformCallback(IVivoFreeformCallback callback) {
    }
}
