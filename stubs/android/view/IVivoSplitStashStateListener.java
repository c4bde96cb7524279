package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone maker's split-stash listener binder interface: the window manager calls
 * it when a split pair is stashed (minimized) or brought back.
 */
public interface IVivoSplitStashStateListener extends IInterface {
    void onSplitStashStateChanged(boolean isInSplitStashState) throws RemoteException;

    /** Local binder base that listeners extend. */
    abstract class Stub extends Binder implements IVivoSplitStashStateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
