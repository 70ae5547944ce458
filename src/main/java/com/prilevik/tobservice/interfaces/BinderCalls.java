package com.prilevik.tobservice.interfaces;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call of a binder Proxy: the interface token and the arguments go out, the transaction runs
 * as a blocking two-way call, and the result, if any, is read back after the exception status.
 */
final class BinderCalls {

    interface Writer {
        void write(Parcel data);
    }

    interface Reader<T> {
        T read(Parcel reply);
    }

    private BinderCalls() {
    }

    /** reader is null for a void method, which then returns null. */
    static <T> T call(IBinder remote, String descriptor, int code, Writer writer, Reader<T> reader) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            writer.write(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reader == null ? null : reader.read(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
