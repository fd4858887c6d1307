// Server replacement: crash reports posted to the terminal server (PostAppCrash.aspx), kept in
// table crash_report.
package com.welritor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

final class CrashOps {
    static void register(final StubServer s) {
        // Crash: JSON object of crash file name to its content. An empty reply means stored.
        s.add("PostAppCrash.aspx.PostAppCrash", c -> {
            Map<String, Object> user = c.session("terminal");
            for (Map.Entry<String, JsonElement> file : new JsonParser().parse(c.arg("Crash")).getAsJsonObject().entrySet()) {
                s.update("insert into crash_report (device_id, package, file_name, content, user_guid, received)"
                                + " values (?, ?, ?, ?, ?, current_timestamp)", c.arg("DeviceId"), c.arg("Package"), file.getKey(),
                        file.getValue().getAsString(), user.get("GUID"));
            }
            return "";
        });
    }
}
