// Stand-in for the Hyphenate IM SDK (not served): error of an SDK call.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
