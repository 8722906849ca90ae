/*
 * Stand-in for the client proxy of the MDM AIDL interface (com.dalrovio.library.IMDMSupportService), which
 * IMDMSupportService$Stub.asInterface returns for a remote binder. Written from the Stub's onTransact: each call
 * writes the interface token, transacts codes 1-5 and reads the reply the Stub writes.
 */
package com.dalrovio.library;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class IMDMSupportServiceProxy implements IMDMSupportService
{
    private static final String DESCRIPTOR = "com.dalrovio.library.IMDMSupportService";
    private final IBinder remote;

    IMDMSupportServiceProxy(final IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel call(final int code, final Parcel reply) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        }
        finally {
            data.recycle();
        }
    }

    private boolean callBoolean(final int code) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            return call(code, reply).readInt() != 0;
        }
        finally {
            reply.recycle();
        }
    }

    @Override
    public boolean isEnabled() throws RemoteException {
        return callBoolean(1);
    }

    @Override
    public boolean isRegistered() throws RemoteException {
        return callBoolean(2);
    }

    @Override
    public boolean isCompliant() throws RemoteException {
        return callBoolean(3);
    }

    @Override
    public String getStatusMessage() throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            return call(4, reply).readString();
        }
        finally {
            reply.recycle();
        }
    }

    @Override
    public Map getPolicyMap() throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            return call(5, reply).readHashMap(getClass().getClassLoader());
        }
        finally {
            reply.recycle();
        }
    }
}
