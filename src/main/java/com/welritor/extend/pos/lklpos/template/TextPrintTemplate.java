/*
 * Collects printer text items and prints them all in one printText call. Every newLine overload
 * ends in the four-argument form, which turns null or empty text into a blank item. The TextLine
 * form also maps alignment and turns line-break lines into blank items. print returns a lazy
 * Observable that runs on the io scheduler and ends when the printer's listener reports.
 */
package com.welritor.extend.pos.lklpos.template;

import android.os.RemoteException;
import android.text.TextUtils;

import com.velrorio.cloudpos.aidl.printer.AidlPrinter;
import com.velrorio.cloudpos.aidl.printer.AidlPrinterListener;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;
import com.welritor.android.rx.RxObservable;
import com.welritor.extend.pos.line.TextLine;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TextPrintTemplate implements IPrintTemplate {
    public static final int FONT_SIZE_HEADER = 16;
    public static final int FONT_SIZE_TITLE = 8;
    public static final int FONT_SIZE_CONTENT = 4;

    /**
     * Rows in print order; each newLine call appends exactly one.
     */
    private final List<PrintItemObj> items;

    /**
     * Unknown codes fall back to left, e.g. 5 gives LEFT.
     */
    public static PrintItemObj.ALIGN lineAlignToPrintAlign(int textLineAlign) {
        if (textLineAlign == TextLine.ALIGN_LEFT) {
            return PrintItemObj.ALIGN.LEFT;
        } else if (textLineAlign == TextLine.ALIGN_CENTER) {
            return PrintItemObj.ALIGN.CENTER;
        } else if (textLineAlign == TextLine.ALIGN_RIGHT) {
            return PrintItemObj.ALIGN.RIGHT;
        }
        return PrintItemObj.ALIGN.LEFT;
    }

    public TextPrintTemplate() {
        items = new ArrayList<>();
    }

    public void addPrintItem(PrintItemObj i) {
        items.add(i);
    }

    @Override
    public int getPrintType() {
        return 0;
    }

    public TextPrintTemplate newLine() {
        addPrintItem(new PrintItemObj(""));
        return this;
    }

    public TextPrintTemplate newLine(String data) {
        // Plain text uses FONT_SIZE_TITLE (8), with bold off and left alignment.
        return newLine(data, FONT_SIZE_TITLE, false, PrintItemObj.ALIGN.LEFT);
    }

    public TextPrintTemplate newLine(TextLine line) {
        // Line breaks print as a blank item and ignore their value; other lines pass their font
        // size through unchanged, on TextLine's own scale.
        if (line.isBr()) {
            newLine();
        } else {
            newLine(line.value, line.getFontSize(), line.isBold(),lineAlignToPrintAlign(line.getAlign()));
        }
        return this;
    }

    public TextPrintTemplate newLine(String data, int fontSize) {
        return newLine(data, fontSize, false, PrintItemObj.ALIGN.LEFT);
    }

    public TextPrintTemplate newLine(String data, int fontSize, boolean bold, PrintItemObj.ALIGN align) {
        // Null or empty data becomes the same blank item that newLine() adds, dropping size, bold
        // and alignment.
        if (TextUtils.isEmpty(data)) {
            return newLine();
        }
        addPrintItem(new PrintItemObj(data, fontSize, bold, align));
        return this;
    }

    @Override
    public Observable print(AidlPrinter printer) {
        return RxObservable.create(new Observable.OnSubscribe<List<PrintItemObj>>() {
            @Override
            public void call(final Subscriber<? super List<PrintItemObj>> subscriber) {
                try {
                    // Sends the whole list as it stands at subscription; finish completes without
                    // emitting, and any error code becomes one generic error.
                    printer.printText(items, new AidlPrinterListener.Stub() {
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
