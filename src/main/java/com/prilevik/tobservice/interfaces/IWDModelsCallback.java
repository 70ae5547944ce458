/*
 * Defines a Binder callback that passes a list of PBS_WifiDisplayModel across processes and copies
 * the receiver's version of the list back to the caller. Stub.asInterface returns the in-process
 * object or a Proxy. The Proxy writes the list, sends transaction code 1, then reads the returned
 * entries into the same list it was given. Stub.onTransact builds a fresh list from the parcel,
 * calls callback with it, and writes that list back after the reply header. A default
 * implementation, set once through Stub, takes over when the remote side leaves the code
 * unhandled.
 */
package com.prilevik.tobservice.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.prilevik.tobservice.enums.PBS_WifiDisplayModel;

import java.util.ArrayList;
import java.util.List;

public interface IWDModelsCallback extends IInterface {
    void callback(List<PBS_WifiDisplayModel> list) throws RemoteException;


    abstract class Stub extends Binder implements IWDModelsCallback {
        private static final String DESCRIPTOR = "com.prilevik.tobservice.interfaces.IWDModelsCallback";
        /**
         * Both onTransact and Proxy.callback must agree on this code.
         */
        static final int TRANSACTION_callback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }


        public static IWDModelsCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IWDModelsCallback)) {
                return new Proxy(iBinder);
            }
            return (IWDModelsCallback) queryLocalInterface;
        }

        public static IWDModelsCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IWDModelsCallback iWDModelsCallback) {
            if (Proxy.sDefaultImpl != null || iWDModelsCallback == null) {
                return false;
            }
            Proxy.sDefaultImpl = iWDModelsCallback;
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
            data.enforceInterface(DESCRIPTOR);
            // Builds a new list from the parcel; whatever callback changes in it is what gets sent
            // back below.
            ArrayList<PBS_WifiDisplayModel> list = data.createTypedArrayList(PBS_WifiDisplayModel.CREATOR);
            callback(list);
            // The no-exception header must come before the list, because Proxy calls readException
            // first and only then reads the list.
            reply.writeNoException();
            reply.writeTypedList(list);
            return true;
        }


        private static class Proxy implements IWDModelsCallback {
            /**
             * Static, so one default serves every Proxy in the process; it is assigned only
             * through Stub.setDefaultImpl.
             */
            public static IWDModelsCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void callback(List<PBS_WifiDisplayModel> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(list);
                    // On an unhandled transaction with a default present, the default receives the
                    // caller's own list directly and nothing is read back.
                    if (!this.mRemote.transact(TRANSACTION_callback, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().callback(list);
                        return;
                    }
                    reply.readException();
                    // Overwrites the caller's list with the entries the receiver wrote back, so
                    // the callback works as an in-out argument.
                    reply.readTypedList(list, PBS_WifiDisplayModel.CREATOR);
                } finally {
                    // Recycling in finally returns both parcels to the pool even when
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }


    class Default implements IWDModelsCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void callback(List<PBS_WifiDisplayModel> list) throws RemoteException {
        }
    }
}
