/*
 * Binder interface in the usual Stub and Proxy pair: a Proxy packs each call into a Parcel under
 * its transaction code, and the Stub's onTransact unpacks it and calls the implementation.
 * asInterface chooses between them.
 */
package com.selmero.fota_demo_iot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selmero.fota_demo_iot.data.model.VersionDetail;

/**
 * Binder contract through which another app gets the result of a version check: the new version,
 * or the error code of a failed check.
 */
public interface ICheckVersionAidl extends IInterface {
    void reportStatus(int code) throws RemoteException;

    void reportVersion(VersionDetail versionDetail) throws RemoteException;

    abstract class Stub extends Binder implements ICheckVersionAidl {
        private static final String DESCRIPTOR = "com.selmero.fota_demo_iot.ICheckVersionAidl";

        public static ICheckVersionAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Found only when the binder lives in this process, so local callers skip the Parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICheckVersionAidl))) {
                return ((ICheckVersionAidl) iin);
            }
            return new ICheckVersionAidl.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a client asking which interface the binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_reportStatus: {
                    // Rejects a parcel whose token is not DESCRIPTOR, so both sides must use the
                    // same string.
                    data.enforceInterface(DESCRIPTOR);
                    this.reportStatus(data.readInt());
                    // Writes the header that the Proxy's readException expects before any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 stands for a null VersionDetail.
                    VersionDetail _arg0 = (0 != data.readInt()) ? VersionDetail.CREATOR.createFromParcel(data) : null;
                    this.reportVersion(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICheckVersionAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void reportStatus(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // Flags 0 makes a two-way call, so reportStatus waits for the remote side to
                    // return.
                    mRemote.transact(Stub.TRANSACTION_reportStatus, _data, _reply, 0);
                    // Rethrows here an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportVersion(VersionDetail versionDetail) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (versionDetail != null) {
                        // The 1 or 0 marker lets onTransact tell a VersionDetail from null;
                        // writeToParcel must write exactly what CREATOR reads.
                        _data.writeInt(1);
                        versionDetail.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_reportVersion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both sides must agree on these codes; they start at 1, the first one Binder leaves to
         * apps.
         */
        private static final int TRANSACTION_reportStatus = 1;
        private static final int TRANSACTION_reportVersion = 2;
    }
}
