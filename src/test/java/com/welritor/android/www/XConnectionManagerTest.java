/*
 * Each test queues canned replies on a local MockWebServer, sends a call through the shared
 * XConnectionManager, waits on the main looper for the callback, then inspects the result and the
 * recorded request. The form call is checked field by field, and the RCP call by its Content-Type
 * parameters and serialized body. Errors are checked through the message carried in the reply's
 * Content-Type, and the UNLOGIN case through the order and tokens of three requests. Callbacks
 * store either their result or their exception in a one-element array that await polls.
 */
package com.welritor.android.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.AuthTokenHandler;
import com.welritor.android.network.RetryAuthTokenDelegate;
import com.welritor.rcp.InfoDefine;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.rcp.Serialzer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The two wire formats through the app's own client (XConnectionManager with XProtocol and
 * ERPProtocol) against a local server, and the server-error path in the reply's Content-Type.
 */
@RunWith(RobolectricTestRunner.class)
public class XConnectionManagerTest {
    private MockWebServer server;
    /**
     * A shared singleton across tests; setUp calls initDefault again before each test.
     */
    private final XConnectionManager manager = XConnectionManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The manager is set up with the Robolectric application before any send.
        manager.initDefault(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the callback has delivered its result. */
    private static <T> T await(Object[] box) throws InterruptedException {
        // A 10 second cap; when it passes, the assertion below fails with "no callback".
        long deadline = System.currentTimeMillis() + 10000;
        // A null box means not yet delivered, so a callback that hands back a null result without
        // an error looks the same as no callback and fails after the timeout.
        while (box[0] == null && System.currentTimeMillis() < deadline) {
            // Under Robolectric the main looper advances only when idled, so the loop keeps idling
            // it until the reply has been delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no callback", box[0] != null);
        // The cast is unchecked: asking for the wrong T fails with ClassCastException at the
        // caller's assignment, not here.
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    private static byte[] rcp(Object value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same Serialzer that FacadeRequest uses for bodies, so expected bytes are built
        // exactly the way requests are.
        new Serialzer(out).Serialse(value);
        return out.toByteArray();
    }

    private static MockResponse rcpReply(Object value) throws Exception {
        // No error=1 marker, so the client takes the success path and decodes the body.
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(rcp(value)));
    }

    private static MockResponse errorReply(String message) {
        // The message is Base64-encoded from its UTF-8 bytes so that non-ASCII text fits in a
        // header.
        String info = Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
        // The result reads "application/octet-stream;error=1;ERRORINFO=<base64>;", which contains
        // the "error=1;" marker that FacadeRequest searches for.
        return new MockResponse().setHeader("Content-Type", "application/octet-stream;error=1;ERRORINFO=" + info + ";");
    }

    private static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        // readUtf8 consumes the recorded body, so form can be called only once per request.
        for (String pair : request.getBody().readUtf8().split("&")) {
            // Limit 2 keeps any '=' inside a value. A pair without '=' throws on kv[1].
            String[] kv = pair.split("=", 2);
            // Both names and values are URL-decoded, so Params is compared as plain JSON text.
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    /** The text inside B= of an RCP Content-Type header. */
    private static String bParameter(String contentType) {
        // Parts are matched without trimming, so "B=" must follow ';' with no space, as it does in
        // the RCP header.
        for (String part : contentType.split(";")) {
            if (part.startsWith("B=")) {
                // '@' is turned back into '=' before decoding, because the header carries '@' in
                // place of the Base64 padding.
                return new String(Base64.getDecoder().decode(part.substring(2).replace('@', '=')), StandardCharsets.UTF_8);
            }
        }
        // Returns null when there is no B= part, so the equality checks fail instead of throwing.
        return null;
    }

    private void sendErp(final String[] token, ERPProtocol protocol, final Object[] box) {
        // The delegate reads token[0] each time a token is needed, so changing the array between
        // sends changes the header of the next send, which the UNLOGIN test relies on.
        protocol.withToken(new ERPProtocol.TokenDelegate() {
            @Override
            public String createToken() {
                return token[0];
            }
        });
        manager.sendRequest(protocol, "test", new ERPDelegate<Object>() {
            @Override
            public void run(Object result, Exception error) {
                // An error takes precedence over a result.
                box[0] = error != null ? error : result;
            }
        });
    }

    @Test
    public void jsonFormCallPostsUserGuidQueryTypeParamsAndDeliversTheJson() throws Exception {
        // The reply is labelled text/plain, and its body is still parsed as JSON.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody("{\"DATA\":[{\"NAME\":\"阿莫西林\"}]}"));
        Map<String, Object> args = new HashMap<>();
        args.put("SHOPCODE", "S01");
        // The handler name is appended to the base URL: "/app/" plus "handle" gives the path
        // "/app/handle".
        XProtocol protocol = new XProtocol(server.url("/app/").toString(), "handle", "GetGoods", args).withToken("@@token");
        final Object[] box = new Object[1];
        manager.sendXRequest(protocol, new XDelegate() {
            @Override
            public void run(JsonNode result, Exception e) {
                box[0] = e != null ? e : result;
            }
        });
        JsonNode reply = await(box);

        assertEquals("阿莫西林", reply.get("DATA").get(0).get("NAME").asText());
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/app/handle", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        Map<String, String> fields = form(request);
        assertEquals("@@token", fields.get("UserGuid"));
        assertEquals("GetGoods", fields.get("QueryType"));
        // A single-key map, so the JSON text does not depend on HashMap order.
        assertEquals("{\"SHOPCODE\":\"S01\"}", fields.get("Params"));
        // Exactly three fields are posted, and nothing else.
        assertEquals(3, fields.size());
    }

    @Test
    public void rcpCallPostsHeaderAndSerializedArgsAndDecodesTheReply() throws Exception {
        HashMap<String, Object> reply = new HashMap<>();
        reply.put("ORGCODE", "0001");
        reply.put("USERGUID", "g-2");
        server.enqueue(rcpReply(reply));
        HashMap<String, Object> args = new HashMap<>();
        args.put("dbNumber", "01");
        args.put("userCode", "admin");
        final Object[] box = new Object[1];
        // The handler name and the query type go into the B= parameter together with the token
        // tok-1.
        sendErp(new String[]{"tok-1"}, new ERPProtocol(server.url("/erp/Request.axd").toString(), "CloudBaseFacade", "GetUser", args), box);
        Object result = await(box);

        assertEquals(reply, result);
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/erp/Request.axd", request.getPath());
        String contentType = request.getHeader("Content-Type");
        // Parameters are joined by ';' with no spaces. cver comes from InfoDefine.mainVersion.
        assertTrue(contentType, contentType.startsWith("application/octet-stream;cver=" + InfoDefine.mainVersion + ";B="));
        assertTrue(contentType, contentType.endsWith(";zip=0;"));
        assertEquals("userGuid=tok-1&handler=CloudBaseFacade&QueryType=GetUser", bParameter(contentType));
        assertEquals("Keep-Alive", request.getHeader("Connection"));
        assertEquals("UTF-8", request.getHeader("Charset"));
        // rcp runs on the same map instance, so it iterates in the same order and produces the
        // same bytes. okio Buffer equality compares content.
        assertEquals(new Buffer().write(rcp(args)), request.getBody());
    }

    @Test
    public void errorInContentTypeReachesTheCallerAsItsMessage() throws Exception {
        // A non-ASCII message exercises the UTF-8 path through Base64.
        server.enqueue(errorReply("单据已审核，不能修改"));
        final Object[] box = new Object[1];
        // The args may be a plain string rather than a map.
        sendErp(new String[]{"tok"}, new ERPProtocol(server.url("/erp/Request.axd").toString(), "CloudPosFacade", "PosSubmitOrder", "x"), box);
        Exception error = await(box);
        assertEquals("单据已审核，不能修改", error.getMessage());

        server.enqueue(errorReply("机构不存在"));
        final Object[] jsonBox = new Object[1];
        // An XProtocol call with no token; the JSON path also reads errors from the Content-Type.
        manager.sendXRequest(new XProtocol(server.url("/app/").toString(), "UnHandle", "CheckOrgGuid", new HashMap<String, Object>()), new XDelegate() {
            @Override
            public void run(JsonNode result, Exception e) {
                jsonBox[0] = e != null ? e : result;
            }
        });
        Exception jsonError = await(jsonBox);
        assertEquals("机构不存在", jsonError.getMessage());
    }

    @Test
    public void unloginLogsInAgainAndResendsOnceWithTheNewToken() throws Exception {
        final String url = server.url("/erp/Request.axd").toString();
        HashMap<String, Object> login = new HashMap<>();
        login.put("USERGUID", "fresh");
        // MockWebServer answers in queue order: the first call gets UNLOGIN, the login gets the
        // fresh guid, and the resend gets "done".
        server.enqueue(errorReply("UNLOGIN"));
        server.enqueue(rcpReply(login));
        server.enqueue(rcpReply("done"));

        final String[] token = {"stale"};
        final int[] logins = {0};
        final Object[] box = new Object[1];
        ERPProtocol protocol = new ERPProtocol(url, "CloudPosFacade", "QueryPOSSelloutBill", "x");
        // The manager calls this handler when the reply is UNLOGIN, as the single login counted
        // below shows.
        protocol.withAuthTokenHandler(new AuthTokenHandler() {
            @Override
            public void auth(final RetryAuthTokenDelegate delegate) {
                logins[0]++;
                // The login call sets no token delegate, so its B= parameter carries an empty
                // userGuid, as the second recorded request shows.
                manager.sendRequest(new ERPProtocol(url, "login", "login", new HashMap<String, Object>()), "login", new ERPDelegate<HashMap<String, Object>>() {
                    @Override
                    public void run(HashMap<String, Object> result, Exception error) {
                        if (error != null) {
                            delegate.authFail(error.getMessage());
                        } else {
                            // The token is updated before restoreRequest, so the resend reads
                            // "fresh" through sendErp's delegate.
                            token[0] = (String) result.get("USERGUID");
                            delegate.restoreRequest();
                        }
                    }
                });
            }
        });
        sendErp(token, protocol, box);

        assertEquals("done", await(box));
        // Exactly one login for a single UNLOGIN reply.
        assertEquals(1, logins[0]);
        assertEquals(3, server.getRequestCount());
        assertEquals("userGuid=stale&handler=CloudPosFacade&QueryType=QueryPOSSelloutBill", bParameter(server.takeRequest().getHeader("Content-Type")));
        assertEquals("userGuid=&handler=login&QueryType=login", bParameter(server.takeRequest().getHeader("Content-Type")));
        assertEquals("userGuid=fresh&handler=CloudPosFacade&QueryType=QueryPOSSelloutBill", bParameter(server.takeRequest().getHeader("Content-Type")));
        // No fourth request arrives within 200 ms, so the resend happens only once.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }
}
