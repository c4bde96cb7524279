package vivo.app.vivofreeform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's freeform (small window) callback binder interface: the calls the
 * freeform manager makes when a freeform window is added or removed.
 */
public interface IVivoFreeformCallback extends IInterface {
    void onVivoFreeformAdded(boolean back, int freeFormNumError) throws RemoteException;

    void onVivoFreeformRemoved(boolean back, int freeFormNumError) throws RemoteException;

    /** Local binder base that callbacks extend. */
    abstract class Stub extends Binder implements IVivoFreeformCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
