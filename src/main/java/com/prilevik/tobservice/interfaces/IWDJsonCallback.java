/*
 * Defines a one-method Binder callback that carries a JSON string between processes. A receiver
 * subclasses Stub and implements callback. A caller turns an IBinder into this interface with
 * Stub.asInterface, which gives back the local object in-process, or otherwise a Proxy that
 * parcels the string and sends transaction code 1. When the remote side does not handle that code,
 * Proxy hands the call to a process-wide default implementation if one was set.
 */
package com.prilevik.tobservice.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWDJsonCallback extends IInterface {
    void callback(String json) throws RemoteException;


    abstract class Stub extends Binder implements IWDJsonCallback {
        /**
         * Proxy writes this token and onTransact enforces it, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.prilevik.tobservice.interfaces.IWDJsonCallback";
        static final int TRANSACTION_callback = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object, so
            // in-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }


        public static IWDJsonCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A null lookup means the binder belongs to another process; the instanceof check also
            // keeps a local object of some other interface from being cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IWDJsonCallback)) {
                return new Proxy(iBinder);
            }
            return (IWDJsonCallback) queryLocalInterface;
        }

        public static IWDJsonCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IWDJsonCallback iWDJsonCallback) {
            // Settable once: a second call, or a null argument, returns false and leaves the
            // existing default in place.
            if (Proxy.sDefaultImpl != null || iWDJsonCallback == null) {
                return false;
            }
            Proxy.sDefaultImpl = iWDJsonCallback;
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_callback) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws SecurityException if the caller wrote a different interface token.
            data.enforceInterface(DESCRIPTOR);
            callback(data.readString());
            reply.writeNoException();
            return true;
        }


        private static class Proxy implements IWDJsonCallback {
            public static IWDJsonCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void callback(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    // transact returns false when the code was not handled; with a default set,
                    // the call goes there and the reply is never read.
                    if (!this.mRemote.transact(TRANSACTION_callback, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().callback(json);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }


    class Default implements IWDJsonCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void callback(String json) throws RemoteException {
        }
    }
}
