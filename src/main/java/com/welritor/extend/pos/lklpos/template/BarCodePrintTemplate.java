/*
 * Print template for one barcode value. print returns a lazy Observable that, when subscribed on
 * the io scheduler, sends the value to the printer and ends when the printer's listener reports.
 * Its type 1 tells LKLTemplateFactory to start a new text template after it.
 */
package com.welritor.extend.pos.lklpos.template;

import android.os.RemoteException;

import com.velrorio.cloudpos.aidl.printer.AidlPrinter;
import com.velrorio.cloudpos.aidl.printer.AidlPrinterListener;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;
import com.welritor.android.rx.RxObservable;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BarCodePrintTemplate implements IPrintTemplate {

    private final String barCodeValue;

    public BarCodePrintTemplate(String barCodeValue) {
        this.barCodeValue = barCodeValue;
    }

    @Override
    public int getPrintType() {
        return 1;
    }

    @Override
    public Observable print(AidlPrinter printer) {
        return RxObservable.create(new Observable.OnSubscribe<List<PrintItemObj>>() {
            @Override
            public void call(final Subscriber<? super List<PrintItemObj>> subscriber) {
                try {
                    // Finish completes the Observable without emitting an item; any error code
                    // becomes the same generic error, and the code itself is dropped.
                    printer.printBarCode(-1,162,18,72,barCodeValue,new AidlPrinterListener.Stub() {
                        @Override
                        public void onPrintFinish() throws RemoteException {
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(int arg0) throws RemoteException {
                            subscriber.onError(new Throwable("print error"));
                        }
                    });
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
