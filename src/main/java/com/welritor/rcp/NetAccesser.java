/*
 * Performs one blocking RCP call over HTTP. CreateRequest builds a POST whose Content-Type carries
 * the version, a Base64 block naming the token, handler and method, and the zip marker, and whose
 * body is the Serialzer bytes of the arguments. DoPostBack sends it with the shared client and
 * then either decodes the reply with Deserialzer or records an error taken from the error marker,
 * the HTTP status or an exception. HasError and exception hold the outcome of the latest call
 * only, so read them right after it returns.
 */
package com.welritor.rcp;

import com.welritor.android.helper.Base64Helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * RCP calls: the request (header and Serialzer body), the error marker of the reply's
 * Content-Type, and a blocking call (DoPostBack) to a facade's Request.axd.
 */
public class NetAccesser {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Built on first use and shared by every instance; client() is synchronized so that concurrent
     * first calls get the same client.
     */
    private static OkHttpClient client;

    private final String url;
    public boolean HasError;
    public String exception;

    /**
     * @param url the facade's Request.axd address
     */
    public NetAccesser(String url) {
        this.url = url;
    }

    /**
     * The shared HTTP client, with 60 s connect, read and write timeouts.
     */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Calls handler.method with args and blocks for the reply. On failure it returns null, sets
     * HasError and puts the message into exception ("UNLOGIN" when the session has expired).
     */
    public Object DoPostBack(String handler, String token, String method, Object args) {
        // Reset first so that the failure of an earlier call does not carry over into this one.
        HasError = false;
        exception = null;
        // try-with-resources closes the response whichever branch is taken.
        try (Response response = client().newCall(CreateRequest(url, token, handler, method, args)).execute()) {
            String contentType = response.header("Content-Type");
            // The marker is checked before the status, so the server's message is reported even
            // when the status is not 2xx.
            int errorIndex = contentType == null ? -1 : contentType.indexOf("error=1;");
            if (errorIndex >= 0) {
                HasError = true;
                exception = ReadError(errorIndex, contentType);
            } else if (!response.isSuccessful()) {
                HasError = true;
                exception = "HTTP " + response.code() + " " + response.message();
            } else {
                // An empty body deserializes to null, which is also what a failure returns; only
                // HasError tells the two apart.
                return new Deserialzer(response.body().bytes()).Deserialse();
            }
        } catch (Exception e) {
            HasError = true;
            // Some exceptions have no message, so toString, which at least gives the class name,
            // is used instead.
            exception = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        return null;
    }

    /**
     * The POST of one call: the header names the handler, method and token; the body is args.
     */
    public static Request CreateRequest(String url, String token, String handler, String queryType, Object args) throws IOException {
        // RequestBody.create is given no media type, so the explicit Content-Type set here is the
        // one that is sent.
        return new Request.Builder().url(url)
                .header("Content-Type", ContentType(token, handler, queryType))
                .header("Connection", "Keep-Alive")
                .header("Charset", "UTF-8")
                .post(RequestBody.create(null, Serialize(args)))
                .build();
    }

    /**
     * "application/octet-stream;cver=..;B=..;zip=0;", where B is the Base64 of
     * "userGuid=token&handler=..&QueryType=.." with each '=' of the Base64 replaced by '@'.
     */
    private static String ContentType(String token, String handler, String queryType) throws IOException {
        // A null token becomes an empty userGuid; for token T, handler H and method M the text is
        // userGuid=T&handler=H&QueryType=M.
        String value = "userGuid=" + (token == null ? "" : token) + "&handler=" + handler + "&QueryType=" + queryType;
        String b = Base64.encodeBase64String(RCPBytesConverter.GetBytes(value)).replace('=', '@');
        return "application/octet-stream;cver=" + InfoDefine.mainVersion + ";B=" + b + ";zip=0;";
    }

    /**
     * Reads the server message of a Content-Type holding "error=1;" (found at index): the
     * UTF-8 text of its Base64 "ERRORINFO=" part, or "" when there is none.
     */
    public static String ReadError(int index, String contentType) throws Exception {
        // Parts are not trimmed, so ERRORINFO= is found only right after a ';' or at the start;
        // the first such part wins.
        for (String item : contentType.split(";")) {
            if (item.startsWith("ERRORINFO=")) {
                return new String(Base64Helper.decrypt(item.substring("ERRORINFO=".length())), UTF8);
            }
        }
        return "";
    }

    private static byte[] Serialize(Object value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole argument is serialized into memory before the request is sent.
        new Serialzer(out).Serialse(value);
        return out.toByteArray();
    }
}
