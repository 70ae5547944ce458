/*
 * Carries one String, which may be null, from a caller to a receiver that may be in another
 * process. The receiver subclasses Stub. Callers obtain an IStringCallback through
 * Stub.asInterface and invoke callback, which the Proxy sends as one string under
 * FIRST_CALL_TRANSACTION. The Stub's onTransact reads it back and passes it on.
 */
package com.prilevik.tobservice.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that carries one String.
 */
public interface IStringCallback extends IInterface {
    void callback(String value) throws RemoteException;

    abstract class Stub extends Binder implements IStringCallback {
        private static final String DESCRIPTOR = "com.prilevik.tobservice.interfaces.IStringCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the local Stub. Otherwise it wraps the binder in a
         * Proxy that marshals calls. A null binder gives null.
         */
        public static IStringCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IStringCallback) {
                return (IStringCallback) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Answers the platform's descriptor query without running callback, so a peer can
                // learn which interface this binder serves.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            callback(data.readString());
            // Written only after callback has returned normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IStringCallback {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy on to another call sends the
                // same underlying binder.
                return this.mRemote;
            }

            @Override
            public void callback(String value) throws RemoteException {
                // The string is the only payload; a null value is written as null and comes back
                // as null from readString.
                BinderCalls.call(mRemote, DESCRIPTOR, FIRST_CALL_TRANSACTION, out -> out.writeString(value), null);
            }
        }
    }
}
