/*
 * Carries one call, sendDeviceInfo with a DeviceDetail, from one process to another over Binder. A
 * caller wraps the remote IBinder with Stub.asInterface and gets back either the in-process object
 * itself or a Proxy. The Proxy writes the interface token, a presence flag and the DeviceDetail
 * fields into a Parcel, then sends transaction code 1. On the receiving side Stub.onTransact
 * checks the token, rebuilds the DeviceDetail and calls the implementer's sendDeviceInfo. Both
 * sides must agree on the descriptor, the code and the parcel layout.
 */
package com.selmero.fota_demo_iot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selmero.fota_demo_iot.data.bean.DeviceDetail;

/**
 * Binder contract through which another app receives the device and product identity.
 */
public interface IGetDeviceInfoAidl extends IInterface {
    void sendDeviceInfo(DeviceDetail deviceInfo) throws RemoteException;

    abstract class Stub extends Binder implements IGetDeviceInfoAidl {
        /**
         * Written as the interface token by the proxy, checked by onTransact and returned for
         * INTERFACE_TRANSACTION, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.selmero.fota_demo_iot.IGetDeviceInfoAidl";

        /**
         * Returns null for a null binder; when the binder lives in this process,
         * queryLocalInterface returns the implementation itself and no parcel is built.
         */
        public static IGetDeviceInfoAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGetDeviceInfoAidl))) {
                return ((IGetDeviceInfoAidl) iin);
            }
            return new IGetDeviceInfoAidl.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendDeviceInfo: {
                    // A parcel whose token is not DESCRIPTOR makes enforceInterface throw instead
                    // of being read as a DeviceDetail.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 stands for a null DeviceDetail.
                    DeviceDetail _arg0 = (0 != data.readInt()) ? DeviceDetail.CREATOR.createFromParcel(data) : null;
                    this.sendDeviceInfo(_arg0);
                    // Writes the no-exception header that the proxy's readException reads back.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGetDeviceInfoAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendDeviceInfo(DeviceDetail deviceInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        _data.writeInt(1);
                        deviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With flags 0 the call is synchronous: transact blocks until the remote
                    // onTransact returns, and readException then rethrows any exception reported
                    // there.
                    mRemote.transact(Stub.TRANSACTION_sendDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Proxy and onTransact share this constant, so the code sent always matches the code
         * handled.
         */
        private static final int TRANSACTION_sendDeviceInfo = 1;
    }
}
