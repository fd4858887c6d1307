/*
 * Hands the body to the RCP Deserialzer and casts the result to T unchecked, so a wrong T shows up
 * only as a ClassCastException where the value is used.
 */
package com.welritor.android.network.parser;

import com.welritor.rcp.Deserialzer;

import java.io.IOException;

/**
 * Decodes an RCP reply: a String, HashMap, ArrayList, RCPDataTable, RCPDataSet, or null.
 */
public class FacadeParser<T> implements IParser<T> {
    @SuppressWarnings("unchecked")
    @Override
    public T parse(byte[] body) throws IOException {
        return (T) new Deserialzer(body).Deserialse();
    }
}
