/*
 * One ObjectMapper with default settings, shared by the app and created when the class loads.
 */
package com.welritor.android.io.json;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared Jackson mapper.
 */
public class JacksonMapper extends ObjectMapper {

    private static final JacksonMapper instance = new JacksonMapper();

    public static JacksonMapper getInstance() {
        return instance;
    }
}
