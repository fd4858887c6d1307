/*
 * Wraps Gson to read JSON into a type held by a TypeToken, which keeps generic parameters such as
 * List<Foo>, and to write any object as JSON; each call builds a new Gson.
 */
package com.welritor.rcp.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtil {

    public static <T> T fromJson(String jsonStr, TypeToken<T> token) {
        if (token == null) {
            throw new NullPointerException("json type is null");
        } else {
            Gson gson = new Gson();
            if (TextUtils.isEmpty(jsonStr)) {
                // Null becomes empty text, for which Gson returns null instead of failing.
                jsonStr = "";
            }
            return gson.fromJson(jsonStr, token.getType());
        }
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
