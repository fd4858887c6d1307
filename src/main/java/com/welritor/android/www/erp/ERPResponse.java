/*
 * Holder for one ERP reply: ERPCallback fills either data or error.
 */
package com.welritor.android.www.erp;

/**
 * A decoded ERP reply, or the error the server reported in the reply's Content-Type.
 */
public class ERPResponse<T> {
    public T data;
    public ERPException error;
}
