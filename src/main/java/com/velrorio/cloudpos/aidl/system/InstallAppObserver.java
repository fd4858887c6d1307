/*
 * Defines a Binder callback for install results and the plumbing to deliver it across processes. A
 * caller holds an InstallAppObserver, usually a Proxy obtained from asInterface. Each proxy call
 * writes the interface token and any error code into a Parcel and sends transaction 1 (finished)
 * or 2 (error). In the receiving process Stub.onTransact checks the token, unpacks the argument
 * and calls the matching abstract method that the app implements. Both sides must agree on the
 * descriptor string and on these transaction codes.
 */
package com.velrorio.cloudpos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallAppObserver extends IInterface {
    void onInstallError(int errorCode) throws RemoteException;

    void onInstallFinished() throws RemoteException;

    public abstract static class Stub extends Binder implements InstallAppObserver {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the Stub
            // itself, so callers in the same process skip marshalling.
            this.attachInterface(this, "com.velrorio.cloudpos.aidl.system.InstallAppObserver");
        }

        public static InstallAppObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.velrorio.cloudpos.aidl.system.InstallAppObserver");
                // A non-null local interface of the right type means the binder lives in this
                // process and is used directly; otherwise calls go through a Proxy that marshals
                // them.
                return localInterface != null && localInterface instanceof InstallAppObserver ? (InstallAppObserver) localInterface : new InstallAppObserver.Stub.Proxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These codes must match those sent by Proxy: code 1 carries no arguments, and code 2
            // carries one int, read in the same order the proxy wrote it.
            switch(code) {
                case 1:
                    data.enforceInterface("com.velrorio.cloudpos.aidl.system.InstallAppObserver");
                    this.onInstallFinished();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.velrorio.cloudpos.aidl.system.InstallAppObserver");
                    this.onInstallError(data.readInt());
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.velrorio.cloudpos.aidl.system.InstallAppObserver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements InstallAppObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.velrorio.cloudpos.aidl.system.InstallAppObserver";
            }

            @Override
            public void onInstallError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.velrorio.cloudpos.aidl.system.InstallAppObserver");
                    data.writeInt(errorCode);
                    // Flags 0 makes this a blocking call that waits for the reply; readException
                    // then rethrows any exception the remote side reported.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onInstallFinished() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.velrorio.cloudpos.aidl.system.InstallAppObserver");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
