/*
 * Defines a Binder callback with two argument-free commands to show and dismiss a blur view, plus
 * its stub and proxy. asInterface hands back the local stub or a proxy. The proxy routes both
 * methods through one helper that writes the descriptor token, makes a blocking transact and reads
 * the reply's exception header. On the receiving side, onTransact verifies the token, runs the
 * matching method and then writes an empty no-exception reply for either code.
 */
package com.vivo.smartmultiwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartMultiWindowBlurCallback extends IInterface {

    void showBlurView();

    void dismissBlurView();

    public static abstract class SmartMultiWindowBlurCallbackStub extends Binder implements SmartMultiWindowBlurCallback {

        private static final String DESCRIPTOR = "com.vivo.smartmultiwindow.IVivoSmartMultiWindowBlurCallback";

        static final int TRANSACTION_showBlurView = 1;
        static final int TRANSACTION_dismissBlurView = 2;


        public SmartMultiWindowBlurCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SmartMultiWindowBlurCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local != null && local instanceof SmartMultiWindowBlurCallback) {
                return (SmartMultiWindowBlurCallback) local;
            }
            return new SmartMultiWindowBlurCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are answered without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Both cases break out to the shared writeNoException below, which the proxy's
            // readException expects even though no value follows.
            switch (code) {
                case TRANSACTION_showBlurView:
                    showBlurView();
                    break;
                case TRANSACTION_dismissBlurView:
                    dismissBlurView();
                    break;
                default:
                    // Unknown codes go to Binder's default handling and never reach the reply
                    // write.
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        public static class SmartMultiWindowBlurCallbackProxy implements SmartMultiWindowBlurCallback {

            public IBinder remote;

            public SmartMultiWindowBlurCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void showBlurView() {
                call(TRANSACTION_showBlurView);
            }

            @Override
            public void dismissBlurView() {
                call(TRANSACTION_dismissBlurView);
            }

            /**
             * Shared by both methods, with the code argument selecting which remote method runs.
             * Flag 0 makes the call wait for the stub's reply, and the finally block returns both
             * parcels to the pool even if transact throws.
             */
            private void call(int code) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(code, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrowUnchecked(e);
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
