// Server replacement (stand-in for the company's terminal, app, store, drug-data and ERP servers):
// one HTTP server on 127.0.0.1 that answers the app's JSON form calls and binary RCP calls
// (Request.axd) from an embedded H2 database, through a table of operations.
package com.welritor.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welritor.rcp.Deserialzer;
import com.welritor.rcp.Serialzer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer implements HttpHandler {
    /**
     * The ports of the addresses fixed in the app: 80 (im.*.example, store.example), 92 (the
     * terminal servers) and 8021 (the drug-data hosts).
     */
    public static final int[] PORTS = {80, 92, 8021};

    private static final AtomicInteger DATABASES = new AtomicInteger();

    /**
     * One operation. It returns the reply (a String is sent as is, bytes as a PNG image, anything
     * else as JSON or in the RCP format) or throws Fault to answer with a server error.
     */
    public interface Op {
        Object run(Call call) throws Exception;
    }

    /**
     * A server error; its message goes out in the reply's Content-Type ("UNLOGIN": session expired).
     */
    public static class Fault extends Exception {
        public Fault(String message) {
            super(message);
        }
    }

    /**
     * Operations by "handler.QueryType", e.g. "UnHandle.CheckOrgGuid" or "login.login".
     */
    private final Map<String, Op> ops = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Connection db;
    /**
     * Every call received, as "handler.QueryType", in order.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public StubServer() throws SQLException {
        // Registers H2 with this class loader: tests in another Robolectric sandbox load it anew.
        org.h2.Driver.load();
        db = DriverManager.getConnection("jdbc:h2:mem:stubserver" + DATABASES.incrementAndGet());
        update("RUNSCRIPT FROM 'classpath:/schema.sql'");
        update("RUNSCRIPT FROM 'classpath:/seed.sql'");
        SignInOps.register(this);
        PosOps.register(this);
        PosPickOps.register(this);
        AttendanceOps.register(this);
        BillOps.register(this);
        ReportOps.register(this);
        InventoryOps.register(this);
        CrashOps.register(this);
        GoodsOps.register(this);
        MemberOps.register(this);
        ShippingOps.register(this);
        MonitorCodeOps.register(this);
        HomeOps.register(this);
        CareOps.register(this);
        StartOps.register(this);
        ErpMenuOps.register(this);
        NewsOps.register(this);
        DataSelectOps.register(this);
    }

    public void add(String key, Op op) {
        ops.put(key, op);
    }

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) and returns the port.
     */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public void stop() throws SQLException {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        db.close();
    }

    public synchronized List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(sql, args); ResultSet rs = statement.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /**
     * The first row, or null.
     */
    public Map<String, Object> one(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        boolean rcp = path.endsWith("/Request.axd");
        Map<String, String> fields = rcp ? rcpHeader(exchange.getRequestHeaders().getFirst("Content-Type"))
                : form(new String(body, StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        if (!rcp && query != null) {
            fields.putAll(form(query));
        }
        String handler = rcp ? fields.get("handler") : path.substring(path.lastIndexOf('/') + 1);
        String key = handler + "." + fields.get("QueryType");
        calls.add(key);
        byte[] reply;
        String type;
        try {
            Op op = ops.get(key);
            if (op == null) {
                throw new Fault("unknown operation " + key);
            }
            // A call without Params (an address fetched by GET) has its fields as the arguments.
            Object args = rcp ? new Deserialzer(body).Deserialse() : fields.containsKey("Params") ? Call.json(fields.get("Params"))
                    : new Gson().toJsonTree(fields);
            Object result;
            synchronized (this) {
                result = op.run(new Call(this, rcp ? fields.get("userGuid") : fields.get("UserGuid"),
                        exchange.getRequestHeaders().getFirst("Host"), args));
            }
            if (result instanceof byte[]) {
                reply = (byte[]) result;
                type = "image/png";
            } else if (rcp) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                new Serialzer(out).Serialse(result);
                reply = out.toByteArray();
                type = "application/octet-stream";
            } else {
                String text = result == null ? "" : result instanceof String ? (String) result : new Gson().toJson(result);
                reply = text.getBytes(StandardCharsets.UTF_8);
                type = "text/plain;charset=utf-8";
            }
        } catch (Exception e) {
            if (!(e instanceof Fault)) {
                e.printStackTrace();
            }
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            reply = new byte[0];
            type = (rcp ? "application/octet-stream" : "text/plain") + ";error=1;ERRORINFO="
                    + Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)) + ";";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /**
     * The fields of the B= part of an RCP Content-Type: Base64 (with '@' for '=') of
     * "userGuid=..&handler=..&QueryType=..".
     */
    private static Map<String, String> rcpHeader(String contentType) {
        Map<String, String> fields = new HashMap<>();
        for (String part : contentType == null ? new String[0] : contentType.split(";")) {
            if (part.startsWith("B=")) {
                String text = new String(Base64.getDecoder().decode(part.substring(2).replace('@', '=')), StandardCharsets.UTF_8);
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return fields;
    }

    /**
     * Starts the server alone on the given ports (default PORTS) and runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        if (args.length == 0) {
            args = new String[PORTS.length];
            for (int i = 0; i < PORTS.length; i++) {
                args[i] = String.valueOf(PORTS[i]);
            }
        }
        for (String port : args) {
            System.out.println("Server replacement listening on http://127.0.0.1:" + server.start(Integer.parseInt(port)) + "/");
        }
        Thread.sleep(Long.MAX_VALUE);
    }
}
