// Stand-in for the POS terminal AIDL device service (not served): the terminal's printer; Recorder keeps what was printed in PRINTED.
package com.velrorio.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface AidlPrinter extends IInterface {
    void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

    void printBarCode(int align, int width, int height, int size, String value, AidlPrinterListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static AidlPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPrinter ? (AidlPrinter) local : null;
        }
    }

    /** Prints into PRINTED: each text item, and a barcode as an item "[barcode] VALUE"; then reports the print finished. */
    class Recorder extends Stub {
        public static final List<PrintItemObj> PRINTED = Collections.synchronizedList(new ArrayList<PrintItemObj>());

        @Override
        public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
            PRINTED.addAll(items);
            listener.onPrintFinish();
        }

        @Override
        public void printBarCode(int align, int width, int height, int size, String value, AidlPrinterListener listener) throws RemoteException {
            PRINTED.add(new PrintItemObj("[barcode] " + value));
            listener.onPrintFinish();
        }
    }
}
