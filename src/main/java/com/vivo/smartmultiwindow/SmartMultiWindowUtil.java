/*
 * Declares the client side of a multi-window service reached over Binder: connecting, tagging a
 * window, and registering the blur and gesture callbacks defined alongside. asInterface returns a
 * local implementation when one is registered in-process, otherwise a proxy. Each proxy method
 * writes the descriptor token, then any argument, then calls transact with a fixed numeric code.
 * connect and setWindowTag block for a reply and read its exception header, while the two register
 * methods are one-way and return without waiting.
 */
package com.vivo.smartmultiwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartMultiWindowUtil extends IInterface {

    void connect();

    void setWindowTag(String tag) throws RemoteException;

    void registerBlurCallback(SmartMultiWindowBlurCallback callback) throws RemoteException;

    void registerGestureCallback(RecentsGestureMultiWindowCallback callback) throws RemoteException;

    /**
     * Holds the descriptor and the asInterface factory that turns a service binder into a
     * SmartMultiWindowUtil.
     */
    public static abstract class SmartMultiWindowUtilStub extends Binder implements SmartMultiWindowUtil {

        private static final String DESCRIPTOR = "com.vivo.smartmultiwindow.IVivoSmartMultiWindowUtil";

        public static SmartMultiWindowUtil asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local != null && local instanceof SmartMultiWindowUtil) {
                return (SmartMultiWindowUtil) local;
            }
            return new SmartMultiWindowUtilProxy(obj);
        }

        public static class SmartMultiWindowUtilProxy implements SmartMultiWindowUtil {

            public IBinder remote;

            public SmartMultiWindowUtilProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void connect() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // Codes 1, 4, 6 and 14 are literals and must equal the numbers the
                        // receiving service dispatches on, or the call reaches a different method.
                        remote.transact(1, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable e) {
                    // connect declares no checked exception, so a RemoteException from transact is
                    // rethrown unchecked; the other three methods declare RemoteException instead.
                    throw rethrowUnchecked(e);
                }
            }

            @Override
            public void setWindowTag(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null tag is written as a null string, which the receiver reads back as
                    // null.
                    data.writeString(tag);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerBlurCallback(SmartMultiWindowBlurCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the callback's binder from asBinder, or a null binder for a null
                    // callback, so the service can call back into this process through that
                    // object's stub.
                    data.writeStrongInterface(callback);
                    // FLAG_ONEWAY with a null reply parcel: the call returns immediately and no
                    // failure on the service side is reported back.
                    remote.transact(6, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerGestureCallback(RecentsGestureMultiWindowCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    remote.transact(14, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

}
