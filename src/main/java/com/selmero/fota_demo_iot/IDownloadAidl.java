/*
 * Binder interface with the usual Stub and Proxy pair. Two calls carry no argument and two carry
 * one int, so the Proxy funnels all four through one helper that writes the int only when given,
 * and onTransact reads an int only for the two calls that have one.
 */
package com.selmero.fota_demo_iot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which another app follows a download it asked for. OtaAidlService
 * calls setSpeedLimit with the progress in percent, stop on success, setRetryCount with the error
 * code of a failure and start when the download is cancelled.
 */
public interface IDownloadAidl extends IInterface {
    void start() throws RemoteException;

    void stop() throws RemoteException;

    void setRetryCount(int count) throws RemoteException;

    void setSpeedLimit(int limit) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadAidl {
        private static final String DESCRIPTOR = "com.selmero.fota_demo_iot.IDownloadAidl";

        public static IDownloadAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in this process is returned as is, so its methods run directly on the
            // caller's thread.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDownloadAidl))) {
                return ((IDownloadAidl) iin);
            }
            return new IDownloadAidl.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    // start and stop read nothing after the token, matching the Proxy writing
                    // nothing for them.
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRetryCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the one int the Proxy wrote after the token.
                    this.setRetryCount(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSpeedLimit: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setSpeedLimit(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than these four and the interface query go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void start() throws RemoteException {
                // Null means nothing follows the interface token.
                call(Stub.TRANSACTION_start, null);
            }

            @Override
            public void stop() throws RemoteException {
                call(Stub.TRANSACTION_stop, null);
            }

            @Override
            public void setRetryCount(int count) throws RemoteException {
                // Boxed to reach call; any value, negative ones included, is written as is.
                call(Stub.TRANSACTION_setRetryCount, count);
            }

            @Override
            public void setSpeedLimit(int limit) throws RemoteException {
                call(Stub.TRANSACTION_setSpeedLimit, limit);
            }

            /**
             * Writes the token and the int argument, if any, and waits for the reply.
             */
            private void call(int code, Integer arg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only a non-null argument is written, so the parcels of start and stop hold
                    // just the token.
                    if (arg != null) {
                        _data.writeInt(arg);
                    }
                    // Flags 0 makes a two-way call that blocks until the other side's onTransact
                    // returns.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // In finally, so a failed transact still returns both parcels to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stub and Proxy share these codes, so both apps must be built with the same numbers.
         */
        private static final int TRANSACTION_start = 1;
        private static final int TRANSACTION_stop = 2;
        private static final int TRANSACTION_setRetryCount = 3;
        private static final int TRANSACTION_setSpeedLimit = 4;
    }
}
