/*
 * Converter that reads the whole reply as text and parses it into a Jackson tree; callers check
 * isMissingNode instead of null for an empty reply.
 */
package com.welritor.android.www.x;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.welritor.android.www.okgo.convert.Converter;

import okhttp3.Response;

/**
 * Parses the reply body as JSON with Jackson. An empty body gives a MissingNode.
 */
public class JsonNodeConvert implements Converter<JsonNode> {
    /**
     * One mapper shared by all conversions; it is only used to read trees.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public JsonNode convertSuccess(Response response) throws Exception {
        // string() reads the entire body into memory and closes it.
        String body = response.body().string();
        return TextUtils.isEmpty(body) ? MissingNode.getInstance() : MAPPER.readTree(body);
    }
}
