/*
 * Declares a Binder interface for starting an upgrade and for registering four kinds of callback
 * binders. Stub is the receiving side. It attaches itself under DESCRIPTOR, and onTransact()
 * checks the caller's interface token, turns an incoming binder into its callback interface and
 * calls the matching abstract method. Nothing but the no-exception marker is written back in any
 * reply.
 */
package com.selmero.fota_demo_iot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOtaInter extends IInterface {

    void startUpgrade();

    void registerProgressCallback(IGetDeviceInfoAidl iGetDeviceInfoAidl);

    void registerCallback(ICheckVersionAidl iCheckVersionAidl);

    void registerDownloadCallback(IDownloadAidl iDownloadAidl);

    void registerUpdateAidl(IUpdateAidlInter iUpdateAidlInter);

    abstract class Stub extends Binder implements IOtaInter {
        /**
         * Must equal the token the sender writes first. Otherwise enforceInterface() throws
         * SecurityException before any method runs.
         */
        private static final String DESCRIPTOR = "com.selmero.fota_demo_iot.IOtaInter";

        public Stub() {
            // Lets queryLocalInterface(DESCRIPTOR) return this object, so callers in the same
            // process can use it without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerProgressCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder read from the parcel is wrapped as a callback by that
                    // type's asInterface(). The other callback cases below do the same.
                    IGetDeviceInfoAidl mIGetDeviceInfoAidl = IGetDeviceInfoAidl.Stub.asInterface(data.readStrongBinder());
                    registerProgressCallback(mIGetDeviceInfoAidl);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ICheckVersionAidl mICheckVersionAidl = ICheckVersionAidl.Stub.asInterface(data.readStrongBinder());
                    registerCallback(mICheckVersionAidl);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerDownloadCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDownloadAidl mIDownloadAidl = IDownloadAidl.Stub.asInterface(data.readStrongBinder());
                    registerDownloadCallback(mIDownloadAidl);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUpgrade: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read for this code; only the token is checked.
                    startUpgrade();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerUpdateAidl: {
                    data.enforceInterface(DESCRIPTOR);
                    IUpdateAidlInter mIUpdateAidlInter = IUpdateAidlInter.Stub.asInterface(data.readStrongBinder());
                    registerUpdateAidl(mIUpdateAidlInter);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not listed, such as an unknown number, goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The sender must use these exact numbers. startUpgrade is code 4 even though it is
         * declared first in the interface.
         */
        private static final int TRANSACTION_registerProgressCallback = 1;
        private static final int TRANSACTION_registerCallback = 2;
        private static final int TRANSACTION_registerDownloadCallback = 3;
        private static final int TRANSACTION_startUpgrade = 4;
        private static final int TRANSACTION_registerUpdateAidl = 5;
    }
}
