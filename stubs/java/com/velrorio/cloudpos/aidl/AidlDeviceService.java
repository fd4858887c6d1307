// Stand-in for the POS terminal AIDL device service (not served): the terminal's device service; any binder that is not a local
// service stands for the terminal and hands out the recording printer (AidlPrinter.Recorder).
package com.velrorio.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.velrorio.cloudpos.aidl.printer.AidlPrinter;

public interface AidlDeviceService extends IInterface {
    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static AidlDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AidlDeviceService) {
                return (AidlDeviceService) local;
            }
            return new Stub() {
                @Override
                public IBinder getPrinter() {
                    return new AidlPrinter.Recorder();
                }
            };
        }
    }
}
