// Server replacement: customer care on the app and store servers (a counselor's exclusive members,
// their labels, medication reminders, prime goods, online orders, SMS/WeChat messages and callback
// calls), push token upload, the ERP facade version and the terminal's runtime log.
package com.welritor.stubserver;

import static com.welritor.stubserver.SignInOps.map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CareOps {
    private static final String PRIME = "select p.guid \"GUID\", g.guid \"GOODSGUID\", g.name \"NAME\", '' \"ICON\", g.price \"MARKETPRICE\","
            + " coalesce(g.vip_price, g.price) \"USERPRICE\", p.created \"CREATETIME\", '' \"PZWH\", '' \"GOODSURL\""
            + " from care_prime_goods p join goods g on g.guid = p.goods_guid";

    static void register(final StubServer s) {
        s.add("handle.userlist", c -> s.query("select v.guid \"guid\", v.name \"name\", m.avatar \"description\","
                + " v.phone \"MOBILEPHONE\", m.created \"createdate\" from care_member m join vip_member v on v.guid = m.member_guid"
                + " where m.counselor_guid = ? order by v.guid", c.appUser().get("GUID")));
        // INPUTINFO: a mobile number or member card number of a member of the user's company.
        s.add("handle.FindVIP", c -> map("data", s.query("select v.guid \"ID\", v.name \"NAME\", v.phone \"PHONENUMBER\","
                + " coalesce(v.id_card, '') \"FIDENTITYNO\", '' \"WXID\" from vip_member v join store t on t.guid = v.store_guid"
                + " where t.company_code = ? and (v.phone = ? or v.code = ?)", c.appUser().get("COMPANY_CODE"),
                c.arg("INPUTINFO"), c.arg("INPUTINFO"))));
        // The member becomes the calling user's exclusive member (taken over from another counselor).
        s.add("handle.counselor_bind_member", c -> {
            Map<String, Object> user = c.appUser();
            JsonObject member = new JsonParser().parse(c.arg("memberinfo")).getAsJsonObject();
            String guid = member.get("userguid").getAsString();
            if (s.one("select v.guid from vip_member v join store t on t.guid = v.store_guid where v.guid = ? and t.company_code = ?",
                    guid, user.get("COMPANY_CODE")) == null) {
                return map("flag", "0", "info", "会员不存在");
            }
            s.update("merge into care_member (member_guid, counselor_guid, avatar, wxid, created) key (member_guid)"
                    + " values (?, ?, '', ?, ?)", guid, user.get("GUID"), member.get("wxid").getAsString(),
                    new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            return map("flag", "1");
        });
        s.add("handle.userdetails", c -> {
            shopUser(c);
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> m : s.query("select v.guid, v.name, m.avatar, m.created from care_member m join vip_member v"
                    + " on v.guid = m.member_guid where v.guid = ?", c.arg("uid"))) {
                StringBuilder labels = new StringBuilder();
                for (Map<String, Object> label : s.query("select l.label from care_member_label m join care_label l on l.guid = m.label_guid"
                        + " where m.member_guid = ? order by l.guid", m.get("GUID"))) {
                    labels.append(labels.length() == 0 ? "" : ";").append(label.get("LABEL"));
                }
                rows.add(map("name", m.get("NAME"), "description", m.get("AVATAR"), "label", labels.toString(), "createdate", m.get("CREATED")));
            }
            return rows;
        });
        s.add("handle.GetUserLabels", c -> {
            c.appUser();
            return s.query("select guid \"GUID\", '1' \"STATE\", created \"CREATEDATE\", created \"UPDATEDATE\", label \"LABEL\","
                    + " type \"TYPE\" from care_label order by guid");
        });
        // label: the added labels' GUIDs, ";"-separated.
        s.add("handle.adduserlabel", c -> {
            c.appUser();
            for (String label : c.arg("label").split(";")) {
                if (s.one("select guid from care_label where guid = ?", label) != null) {
                    s.update("merge into care_member_label key (member_guid, label_guid) values (?, ?)", c.arg("uid"), label);
                }
            }
            return map("DATA", "1");
        });

        s.add("handle.getEventForReminderTimeList", c -> s.query("select r.guid \"GUID\", r.create_user \"CREATEUSER\", r.to_user \"TOUSER\","
                + " r.to_name \"TONAME\", r.text \"TEXT\", '0' \"STATE\", r.event_date \"EVENTDATE\","
                + " formatdatetime(r.created, 'yyyy-MM-dd HH:mm:ss') \"CREATEDATE\", r.updated \"UPDATED\" from care_remind r"
                + " where r.create_user = ? and r.updated > ? order by r.event_date", c.appUser().get("GUID"), lastTime(c)));
        // TOUSER: the member's mobile number; EVENTDATE "yyyy-MM-dd HH:mm".
        s.add("handle.addToDoEventForReminderTime", c -> {
            Map<String, Object> user = c.appUser();
            Map<String, Object> member = s.one("select v.name from vip_member v join care_member m on m.member_guid = v.guid"
                    + " where v.phone = ? and m.counselor_guid = ?", c.arg("TOUSER"), user.get("GUID"));
            if (member == null) {
                return map("ERROR", "不是您的专属会员");
            }
            s.update("insert into care_remind values (?, ?, ?, ?, ?, ?, current_timestamp, ?)", UUID.randomUUID().toString(),
                    user.get("GUID"), c.arg("TOUSER"), member.get("NAME"), c.arg("TEXT"), c.arg("EVENTDATE"), System.currentTimeMillis());
            return map("DATA", "1");
        });

        s.add("handle.selective", c -> s.query(PRIME + " where p.user_guid = ? and p.created > ? order by p.created",
                c.appUser().get("GUID"), lastTime(c, "time")));
        s.add("handle.goods_list", c -> s.query("select guid \"GUID\", '' \"ICON\", name \"NAME\", price \"MARKETPRICE\","
                + " coalesce(vip_price, price) \"USERPRICE\", '' \"PZWH\" from goods where company_code = ? and name like ? order by code",
                c.appUser().get("COMPANY_CODE"), "%" + c.arg("search") + "%"));
        // Replies 1 when added, 0 when the goods is unknown or already chosen.
        s.add("handle.add_selective", c -> {
            Map<String, Object> user = c.appUser();
            if (s.one("select guid from goods where guid = ? and company_code = ?", c.arg("goodsguid"), user.get("COMPANY_CODE")) == null
                    || s.one("select guid from care_prime_goods where user_guid = ? and goods_guid = ?", user.get("GUID"), c.arg("goodsguid")) != null) {
                return 0;
            }
            return s.update("insert into care_prime_goods values (?, ?, ?, ?)", UUID.randomUUID().toString(), user.get("GUID"),
                    c.arg("goodsguid"), System.currentTimeMillis());
        });
        // uid: the member's mobile number; num: how many orders.
        s.add("handle.userorder", c -> {
            c.appUser();
            return s.query("select o.guid \"orderguid\", g.guid \"goodsguid\", g.name \"goodsname\","
                    + " formatdatetime(o.created, 'yyyy-MM-dd HH:mm:ss') \"createtime\", o.code \"code\", '' \"TRANSPORTCOMPANYGUID\","
                    + " o.buy_count \"BUYCOUNT\", o.amount \"amount\", g.code \"GOODSCODE\", '' \"GENERALIMAGEINFO\", g.spec \"DESCRIPTION\","
                    + " o.state \"ORDERFLAG\", g.spec \"SPEC1\", g.unit \"SPEC2\", '' \"SPEC3\", coalesce(g.vip_price, g.price) \"DISCOUNTPRICE\""
                    + " from care_order o join goods g on g.guid = o.goods_guid where o.member_phone = ? order by o.created desc limit ?",
                    c.arg("uid"), Integer.parseInt(c.arg("num")));
        });

        s.add("handle.GetSMSTemplates", c -> templates(s, c, "SMS"));
        s.add("handle.GetWXTemplates", c -> templates(s, c, "WX"));
        s.add("handle.SendVipSMS", c -> sendMessage(s, c, "SMS"));
        s.add("handle.SendVipWX", c -> sendMessage(s, c, "WX"));
        s.add("handle.SyncVipMessage", c -> s.query("select id \"ID\", formatdatetime(sent, 'yyyy-MM-dd HH:mm:ss') \"SENDTIME\","
                + " from_guid \"FROMWHOGUID\", to_phone \"TOWHOGUID\", content \"MESSAGECONTENT\", updated \"UPDATE\" from care_message"
                + " where from_guid = ? and updated > ? order by id", c.appUser().get("GUID"), lastTime(c)));
        // A callback call: the company line rings the user, then connects TARGETPHONE.
        s.add("handle.PreparePSTNCall", c -> {
            // No call is placed here, although a callback call rings the user and then connects
            // TARGETPHONE. The call is only recorded in care_call with state '1', and its callId
            // doubles as the requestId. PreparePSTNCallCancel later finds the row by callId and
            // user.
            Map<String, Object> user = c.appUser();
            Map<String, Object> line = s.one("select display_num from care_call_line where company_code = ?", user.get("COMPANY_CODE"));
            if (line == null) {
                return map();
            }
            String callId = UUID.randomUUID().toString();
            s.update("insert into care_call values (?, ?, ?, '1', current_timestamp)", callId, user.get("GUID"), c.arg("TARGETPHONE"));
            return map("errorCode", "0", "callId", callId, "requestId", callId, "dstDisplayNum", line.get("DISPLAY_NUM"),
                    "srcDisplayNum", c.arg("TARGETPHONE"));
        });
        // cancelFlag "3": the call took place, "0": cancelled.
        s.add("handle.PreparePSTNCallCancel", c -> map("errorCode", s.update("update care_call set state = ? where call_id = ? and user_guid = ?",
                c.arg("cancelFlag"), c.arg("callId"), c.appUser().get("GUID")) == 1 ? "0" : "1"));

        s.add("handle.uploadDeviceToken", c -> {
            s.update("merge into push_device key (device_id, app_id) values (?, ?, ?, ?, ?, current_timestamp)", c.arg("DEVICEID"),
                    c.arg("APPID"), c.appUser().get("GUID"), c.arg("DEVICEINFO"), c.arg("PUSHTOKEN"));
            return map();
        });
        s.add("CloudVersion.GetFacadeVersion", c -> {
            Map<String, Object> version = s.one("select f.version from facade_version f join app_server a on a.guid = f.app_server_guid"
                    + " where a.company_code = ?", c.session("erp").get("COMPANY_CODE"));
            return version == null ? "" : String.valueOf(version.get("VERSION"));
        });
        // An empty reply means stored.
        s.add("PostAppCrash.aspx.WriteTerminalTrack", c -> {
            s.update("insert into terminal_track (device_id, package, version_code, public_log, private_log, org_guid, operator_guid,"
                    + " user_guid, received) values (?, ?, ?, ?, ?, ?, ?, ?, current_timestamp)", c.arg("DEVICEID"), c.arg("PACKAGE"),
                    c.arg("VERSIONCODE"), c.arg("PUBLICLOG"), c.arg("PRIVATELOG"), c.arg("ORGGUID"), c.arg("OPERATORGUID"),
                    c.session("terminal").get("GUID"));
            return "";
        });
    }

    private static List<Map<String, Object>> templates(StubServer s, Call c, String kind) throws Exception {
        return s.query("select name \"NAME\", content \"CONTENT\" from care_template where company_code = ? and kind = ? order by guid",
                c.appUser().get("COMPANY_CODE"), kind);
    }

    /**
     * Kept as a care message to the member (the visit record); nothing leaves the machine.
     */
    private static Map<String, Object> sendMessage(StubServer s, Call c, String channel) throws Exception {
        s.update("insert into care_message (from_guid, to_phone, channel, content, sent, updated) values (?, ?, ?, ?, current_timestamp, ?)",
                c.appUser().get("GUID"), c.arg("PHONE"), channel, c.arg("CONTENT"), System.currentTimeMillis());
        return Collections.<String, Object>singletonMap("DATA", "1");
    }

    /**
     * The user of the store server's token: Base64 of "shop org guid|@phone".
     */
    private static Map<String, Object> shopUser(Call c) throws Exception {
        String[] parts = {};
        try {
            parts = new String(Base64.getDecoder().decode(c.token == null ? "" : c.token), StandardCharsets.UTF_8).split("\\|@", -1);
        } catch (IllegalArgumentException ignored) {
        }
        Map<String, Object> user = parts.length < 2 ? null : c.server.one("select u.* from users u join company o on o.code = u.company_code"
                + " where o.shop_orgguid = ? and u.phone = ?", parts[0], parts[1]);
        if (user == null) {
            throw new StubServer.Fault("UNLOGIN");
        }
        return user;
    }

    private static long lastTime(Call c) {
        return lastTime(c, "LASTTIME");
    }

    private static long lastTime(Call c, String name) {
        String value = c.arg(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }
}
