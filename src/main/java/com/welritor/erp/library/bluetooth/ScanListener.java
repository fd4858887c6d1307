/*
 * Declares a marker interface with no methods, used as ScannerActivity's listener type.
 */
package com.welritor.erp.library.bluetooth;

public interface ScanListener {
}
