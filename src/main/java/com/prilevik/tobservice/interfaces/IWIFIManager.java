/*
 * Defines a Binder interface with one argument-free notification, androidWifiAutoConnected, in the
 * standard stub-and-proxy layout. Stub.asInterface yields the local Stub when the binder is
 * in-process and a Proxy otherwise. The Proxy sends only the interface token under transaction
 * code 1, and Stub.onTransact checks that token before calling the method. Default does nothing
 * and returns a null binder.
 */
package com.prilevik.tobservice.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWIFIManager extends IInterface {
    void androidWifiAutoConnected() throws RemoteException;


    abstract class Stub extends Binder implements IWIFIManager {
        private static final String DESCRIPTOR = "com.prilevik.tobservice.interfaces.IWIFIManager";
        /**
         * The only custom code; any other code except INTERFACE_TRANSACTION falls to
         * Binder.onTransact.
         */
        static final int TRANSACTION_androidWifiAutoConnected = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWIFIManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IWIFIManager)) {
                return new Proxy(iBinder);
            }
            return (IWIFIManager) queryLocalInterface;
        }

        public static IWIFIManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns false if a default already exists or the argument is null, so the first non-null
         * default stays, and no method here clears it.
         */
        public static boolean setDefaultImpl(IWIFIManager iWIFIManager) {
            if (Proxy.sDefaultImpl != null || iWIFIManager == null) {
                return false;
            }
            Proxy.sDefaultImpl = iWIFIManager;
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_androidWifiAutoConnected) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Answers the framework's descriptor query with DESCRIPTOR, without touching the
                // data parcel.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            androidWifiAutoConnected();
            // Writes the success header that Proxy's readException expects, even though there is
            // no return value.
            reply.writeNoException();
            return true;
        }


        private static class Proxy implements IWIFIManager {
            public static IWIFIManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public void androidWifiAutoConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A false return means the code went unhandled; the default, if any, runs
                    // locally instead and the empty reply is skipped.
                    if (!this.mRemote.transact(TRANSACTION_androidWifiAutoConnected, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().androidWifiAutoConnected();
                        return;
                    }
                    // Rethrows any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, whereas Stub.asBinder returns the Stub
                // itself.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }


    class Default implements IWIFIManager {
        @Override
        public void androidWifiAutoConnected() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
