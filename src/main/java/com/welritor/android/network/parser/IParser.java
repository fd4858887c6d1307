/*
 * One implementation per reply format; an exception thrown by parse rejects the body (code -1, per
 * Message).
 */
package com.welritor.android.network.parser;

/**
 * Turns the body of a successful reply into the response object.
 */
public interface IParser<T> {
    T parse(byte[] body) throws Exception;
}
