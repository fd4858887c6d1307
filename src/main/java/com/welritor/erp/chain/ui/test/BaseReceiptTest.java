/*
 * Empty abstract base class extended by the receipt print test.
 */
package com.welritor.erp.chain.ui.test;

public abstract class BaseReceiptTest {

    public BaseReceiptTest() {
    }
}
