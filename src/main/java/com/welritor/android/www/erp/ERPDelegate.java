/*
 * Callback contract for an ERP call, given the decoded value or the exception.
 */
package com.welritor.android.www.erp;

/**
 * Result of an ERP call: the decoded reply, or the error (one of them is null).
 */
public interface ERPDelegate<T> {
    void run(T result, Exception error);
}
