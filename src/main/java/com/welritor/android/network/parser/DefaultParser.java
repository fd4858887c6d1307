/*
 * Decodes the whole body as UTF-8; malformed bytes become replacement characters rather than an
 * exception.
 */
package com.welritor.android.network.parser;

import java.nio.charset.Charset;

/**
 * The body as UTF-8 text.
 */
public class DefaultParser implements IParser<String> {
    @Override
    public String parse(byte[] body) {
        return new String(body, Charset.forName("UTF-8"));
    }
}
