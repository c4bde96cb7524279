/*
 * Defines a two-method Binder callback for multi-window gesture events and the local/remote pair
 * that carries it across processes. A caller wraps an IBinder with asInterface and gets either the
 * in-process stub or a proxy that marshals each call into a Parcel tagged with the descriptor. The
 * stub's onTransact checks that tag, dispatches on the transaction code and writes any result.
 * notifyFreeformShowed is one-way with no reply, while isSupportTransitionAnim blocks for a reply
 * carrying a boolean encoded as an int.
 */
package com.vivo.smartmultiwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RecentsGestureMultiWindowCallback extends IInterface {

    void notifyFreeformShowed();

    boolean isSupportTransitionAnim();

    public static abstract class RecentsGestureCallbackStub extends Binder implements RecentsGestureMultiWindowCallback {

        /**
         * Interface token that the proxy writes and the stub checks; both sides must use the
         * identical string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.vivo.smartmultiwindow.IVivoRecentsGestureMultiWindowCallback";

        /**
         * Transaction codes shared by proxy and stub; they start at 1, which equals
         * IBinder.FIRST_CALL_TRANSACTION, so the range check in onTransact covers both.
         */
        static final int TRANSACTION_notifyFreeformShowed = 1;
        static final int TRANSACTION_isSupportTransitionAnim = 2;

        public RecentsGestureCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RecentsGestureMultiWindowCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields the stub itself, so calls skip parceling; otherwise a
            // proxy is built around the remote binder.
            if (local != null && local instanceof RecentsGestureMultiWindowCallback) {
                return (RecentsGestureMultiWindowCallback) local;
            }
            return new RecentsGestureCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // One-way call: the caller passes no reply parcel, so nothing is written back.
                case TRANSACTION_notifyFreeformShowed:
                    notifyFreeformShowed();
                    return true;
                case TRANSACTION_isSupportTransitionAnim:
                    // The boolean travels as an int, 1 for true and 0 for false; the proxy reads
                    // any non-zero value as true, and writeNoException must come first because the
                    // proxy calls readException before readInt.
                    int supportTransitionAnim = isSupportTransitionAnim() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(supportTransitionAnim);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class RecentsGestureCallbackProxy implements RecentsGestureMultiWindowCallback {

            public IBinder remote;

            public RecentsGestureCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyFreeformShowed() {
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_notifyFreeformShowed, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable e) {
                    throw rethrowUnchecked(e);
                }
            }

            @Override
            public boolean isSupportTransitionAnim() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_isSupportTransitionAnim, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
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
