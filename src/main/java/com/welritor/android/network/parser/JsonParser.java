/*
 * Captures the full generic type from a TypeToken when constructed, because T itself is erased at
 * runtime. Each parse decodes the bytes as UTF-8 and reads them with a new Gson instance.
 */
package com.welritor.android.network.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * The body read by Gson into the given type.
 */
public class JsonParser<T> implements IParser<T> {
    private final Type type;

    public JsonParser(TypeToken<T> typeToken) {
        this.type = typeToken.getType();
    }

    @Override
    public T parse(byte[] body) {
        // For an empty body, Gson's fromJson returns null rather than throwing.
        return new Gson().fromJson(new String(body, Charset.forName("UTF-8")), type);
    }
}
