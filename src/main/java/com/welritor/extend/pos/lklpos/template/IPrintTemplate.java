/*
 * Printable unit: a type tag (0 text, 1 barcode) and a lazy print Observable.
 */
package com.welritor.extend.pos.lklpos.template;

import com.velrorio.cloudpos.aidl.printer.AidlPrinter;

import rx.Observable;

public interface IPrintTemplate {

    int getPrintType();

    Observable print(AidlPrinter printer);
}
