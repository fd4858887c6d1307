// Server replacement: the attendance operations of the app server (sign server): signing in and out at
// a location, the signer's records, cancelling a sign, and the store's approved sign place.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AttendanceOps {
    private static final String[] TYPE_NAMES = {"签到", "签退", "外勤签到", "外勤签退"};

    static void register(final StubServer s) {
        // Inside the store's sign radius the sign is normal (CODE 0); away from it, or with no
        // approved place, it is kept as abnormal (state 1) and answered with CODE 1001. A field sign
        // (TYPE 2 or 3) is made away from the store, so it is normal wherever it is made.
        s.add("handle.AddsignNew", c -> {
            Map<String, Object> user = c.appUser();
            double lat = Double.parseDouble(c.arg("LAT"));
            double lon = Double.parseDouble(c.arg("LONG"));
            Map<String, Object> place = s.one("select lat, lon, radius from sign_place where store_guid = ?", user.get("STORE_GUID"));
            boolean inside = "2".equals(c.arg("TYPE")) || "3".equals(c.arg("TYPE")) || place != null
                    && distance(lat, lon, (Double) place.get("LAT"), (Double) place.get("LON")) <= ((Number) place.get("RADIUS")).doubleValue();
            long now = System.currentTimeMillis();
            s.update("insert into sign_record values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", UUID.randomUUID().toString(),
                    user.get("GUID"), c.arg("TYPE"), inside ? "0" : "1", lat, lon, Double.parseDouble(c.arg("ACCURACY")),
                    c.arg("ADDRESS"), c.arg("REMARK"), c.arg("DEVICEID"), new java.sql.Timestamp(now), now);
            return map("CODE", inside ? 0 : 1001);
        });
        s.add("handle.syncSignHistory", c -> {
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> row : s.query("select * from sign_record where user_guid = ? and updated > ? order by updated",
                    c.appUser().get("GUID"), c.arg("LASTTIME") == null ? 0 : Long.parseLong(c.arg("LASTTIME")))) {
                Date created = (Date) row.get("CREATED");
                int type = Integer.parseInt((String) row.get("TYPE"));
                records.add(map("GUID", row.get("GUID"), "CREATEDATE", new SimpleDateFormat("yyyy-MM-dd").format(created),
                        "CREATETIME", new SimpleDateFormat("HH:mm:ss").format(created), "TYPE", row.get("TYPE"),
                        "typename", type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "", "STATE", row.get("STATE"),
                        "GPS", row.get("LON") + ":" + row.get("LAT"), "ADDRESS", row.get("ADDRESS"), "REMARK", row.get("REMARK"),
                        "UPDATED", row.get("UPDATED")));
            }
            return records;
        });
        // Only the signer's latest sign, within a minute, can be cancelled (state 2).
        s.add("handle.CancleSign", c -> {
            Map<String, Object> user = c.appUser();
            long now = System.currentTimeMillis();
            if (s.update("update sign_record set state = '2', updated = ? where guid = ? and user_guid = ? and state <> '2'"
                    + " and created > ? and created = (select max(created) from sign_record where user_guid = ?)",
                    now, c.arg("GUID"), user.get("GUID"), new java.sql.Timestamp(now - 60000), user.get("GUID")) == 0) {
                throw new StubServer.Fault("该记录不能撤销");
            }
            return "";
        });
        s.add("handle.GetDepartSignInfo", c -> {
            Map<String, Object> place = s.one("select address, lat, lon from sign_place where store_guid = ?",
                    c.appUser().get("STORE_GUID"));
            return place == null ? map() : map("ADDRESS", place.get("ADDRESS"), "LAT", place.get("LAT"), "LONG", place.get("LON"));
        });
        // A collected point waits for an administrator, who copies it into sign_place.
        s.add("handle.GpsUphold", c -> {
            s.update("insert into sign_place_request (user_guid, address, lat, lon, created) values (?, ?, ?, ?, current_timestamp)",
                    c.appUser().get("GUID"), c.arg("ADDRESSNAME"), Double.parseDouble(c.arg("LAT")), Double.parseDouble(c.arg("LONG")));
            return map();
        });
    }

    /**
     * Metres between two points (haversine).
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
