/*
 * Parses the bytes with the shared Jackson mapper into a JsonNode tree; malformed JSON makes
 * readTree throw an IOException.
 */
package com.welritor.android.network.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.io.json.JacksonMapper;

import java.io.IOException;

/**
 * The body as a Jackson tree.
 */
public class JSONNodeParser implements IParser<JsonNode> {
    @Override
    public JsonNode parse(byte[] body) throws IOException {
        return JacksonMapper.getInstance().readTree(body);
    }
}
