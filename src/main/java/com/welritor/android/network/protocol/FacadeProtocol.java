/*
 * Builds the form fields of a handler call. getParams assembles three String fields: the token,
 * the query type, and the arguments serialised to JSON by a shared Gson. getUrl appends the
 * handler name to the base url. On a reply, the error marker is searched for in the Content-Type
 * header, and NetAccesser decodes the error text. The token can be set after construction through
 * withToken, which returns this for chaining. That token is read every time getParams runs.
 */
package com.welritor.android.network.protocol;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welritor.rcp.NetAccesser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON form call: POST of UserGuid, QueryType and Params (the JSON of the arguments) to the
 * base url followed by the handler name.
 */
public class FacadeProtocol implements IProtocol {
    /**
     * Gson, writing a Jackson node among the arguments as the JSON it holds.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(JsonNode.class, new JsonSerializer<JsonNode>() {
        @Override
        public JsonElement serialize(JsonNode src, Type typeOfSrc, JsonSerializationContext context) {
            // Prints the Jackson node as text and reparses it with Gson, so the node's content is
            // written instead of its Java fields. The hierarchy adapter also covers subclasses
            // such as ObjectNode and ArrayNode.
            return new JsonParser().parse(src.toString());
        }
    }).create();
    protected final String mUrl;
    protected final String mHandlerName;
    protected final String mQueryType;
    protected final Object mArgs;
    /**
     * The only mutable field; withToken sets it after construction.
     */
    protected String mToken;

    public FacadeProtocol(String url, String handlerName, String queryType, Object args) {
        this.mUrl = url;
        this.mHandlerName = handlerName;
        this.mQueryType = queryType;
        this.mArgs = args;
    }

    public FacadeProtocol withToken(String token) {
        this.mToken = token;
        return this;
    }

    @Override
    public Map<String, String> getParams() {
        // A fresh map on each call, so a token set later shows up in the next call's fields.
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty token is sent as an empty string, so the UserGuid field is always
        // present.
        params.put("UserGuid", TextUtils.isEmpty(mToken) ? "" : mToken);
        params.put("QueryType", mQueryType);
        // As a Map: Gson writes an instance of an anonymous class (a double-brace map) as null.
        params.put("Params", mArgs instanceof Map ? GSON.toJson(mArgs, Map.class) : GSON.toJson(mArgs));
        return params;
    }

    @Override
    public String getUrl() {
        // Plain concatenation with no separator added: base "a/" and handler "b" give "a/b".
        return mUrl + mHandlerName;
    }

    @Override
    public int hasResponseError(String contentType) {
        // Index of "error=1;", or -1 for a null or empty header. For "text/plain; error=1;" the
        // result is 12. Index 0 also counts as an error, since callers treat only negative values
        // as none.
        return TextUtils.isEmpty(contentType) ? -1 : contentType.indexOf("error=1;");
    }

    @Override
    public String parserResponseError(int status, String contentType) {
        try {
            // Any exception thrown while decoding becomes its message, so callers always get a
            // String (possibly null) and never an exception.
            return NetAccesser.ReadError(status, contentType);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public String toString() {
        // Url, handler and type "u/", "h", "q" give "u/h#q".
        return getUrl() + "#" + mQueryType;
    }
}
