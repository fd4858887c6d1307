// Server replacement: one received call (token, the Host it reached, arguments) and the checks of
// the tokens the app sends, shared by the operations.
package com.welritor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public class Call {
    public final StubServer server;
    /**
     * UserGuid of a form call, userGuid of an RCP call; may be null or "".
     */
    public final String token;
    /**
     * The Host header, e.g. "127.0.0.1:8080", so replies can name this server's own address.
     */
    public final String host;
    /**
     * The decoded arguments: a JsonElement for form calls, the RCP value (HashMap, String, ...)
     * for RCP calls.
     */
    public final Object args;

    Call(StubServer server, String token, String host, Object args) {
        this.server = server;
        this.token = token;
        this.host = host;
        this.args = args;
    }

    static JsonElement json(String params) {
        return params == null || params.isEmpty() ? null : new JsonParser().parse(params);
    }

    /**
     * The named argument as text, or null.
     */
    public String arg(String name) {
        Object value = null;
        if (args instanceof JsonObject) {
            JsonElement element = ((JsonObject) args).get(name);
            value = element == null || element.isJsonNull() ? null
                    : element.isJsonPrimitive() ? element.getAsString() : element.toString();
        } else if (args instanceof Map) {
            value = ((Map<?, ?>) args).get(name);
        }
        return value == null ? null : value.toString();
    }

    /**
     * "http://<host><path>": an address on this server, as reached by this call.
     */
    public String url(String path) {
        return "http://" + host + path;
    }

    /**
     * The user of a session of this kind ("terminal", "erp", "app") whose token this call carries.
     */
    public Map<String, Object> session(String kind) throws SQLException, StubServer.Fault {
        Map<String, Object> user = server.one("select u.* from app_session s join users u on u.guid = s.user_guid"
                + " where s.token = ? and s.kind = ?", token, kind);
        if (user == null) {
            throw new StubServer.Fault("UNLOGIN");
        }
        return user;
    }

    /**
     * The user of the app server's header "@@" + Base64("company|@phone|@token|@version|@sign").
     * The token part is an app session token, or the user's password (what a password login keeps).
     */
    public Map<String, Object> appUser() throws SQLException, StubServer.Fault {
        String[] parts = {};
        if (token != null && token.startsWith("@@")) {
            try {
                parts = new String(Base64.getDecoder().decode(token.substring(2)), StandardCharsets.UTF_8).split("\\|@", -1);
            } catch (IllegalArgumentException ignored) {
            }
        }
        Map<String, Object> user = parts.length < 3 ? null : server.one("select u.* from users u where u.company_code = ?"
                + " and u.phone = ? and (u.app_password = ? or exists (select 1 from app_session s"
                + " where s.token = ? and s.kind = 'app' and s.user_guid = u.guid))", parts[0], parts[1], parts[2], parts[2]);
        if (user == null) {
            throw new StubServer.Fault("UNLOGIN");
        }
        return user;
    }

    /**
     * Opens a session of this kind for the user and returns its new token.
     */
    public String newSession(String kind, Map<String, Object> user, String deviceId) throws SQLException {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        server.update("insert into app_session (token, kind, user_guid, device_id, created) values (?, ?, ?, ?, current_timestamp)",
                token, kind, user.get("GUID"), deviceId);
        return token;
    }
}
