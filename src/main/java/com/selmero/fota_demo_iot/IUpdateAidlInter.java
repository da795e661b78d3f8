/*
 * Defines a one-method Binder interface that passes an integer update mode across processes.
 * Stub.asInterface() picks the route: a local implementation is used directly, and anything else
 * is wrapped in Proxy. Proxy writes the token and the int, then calls transact. Stub.onTransact()
 * on the receiving end checks the token, reads the int in the same order and calls
 * setUpdateMode().
 */
package com.selmero.fota_demo_iot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateAidlInter extends IInterface {
    void setUpdateMode(int aidlType) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateAidlInter {
        private static final String DESCRIPTOR = "com.selmero.fota_demo_iot.IUpdateAidlInter";

        public static IUpdateAidlInter asInterface(IBinder obj) {
            // A null binder gives null, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process implementation is returned as it is, so calls skip parceling
            // entirely.
            if (((iin != null) && (iin instanceof IUpdateAidlInter))) {
                return ((IUpdateAidlInter) iin);
            }
            return new IUpdateAidlInter.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setUpdateMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Must read in the order Proxy writes: the token first, then the single int.
                    _arg0 = data.readInt();
                    this.setUpdateMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUpdateAidlInter {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setUpdateMode(int aidlType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(aidlType);
                    mRemote.transact(Stub.TRANSACTION_setUpdateMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Shared by Proxy and onTransact(). Both sides must agree on this number.
         */
        private static final int TRANSACTION_setUpdateMode = 1;
    }
}
