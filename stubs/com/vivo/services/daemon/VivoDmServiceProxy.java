package com.vivo.services.daemon;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the client of the phone maker's privileged daemon service: sends a shell command
 * to the service's binder and returns the output that the service replies with.
 */
public class VivoDmServiceProxy {
    public static final String DESCRIPTOR = "com.vivo.services.daemon.VivoDmServiceProxy";
    private final IBinder mRemote;

    private VivoDmServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    public static VivoDmServiceProxy asInterface(IBinder binder) {
        return binder == null ? null : new VivoDmServiceProxy(binder);
    }

    public String runShell(String cmd) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(cmd);
            mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
