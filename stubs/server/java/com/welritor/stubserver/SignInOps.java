// Server replacement: the sign-in and setup operations (terminal server AuthHandler.aspx and its RCP
// facade MobileTerminalsManager, the app server's UnHandle/DeviceAuth/handle calls up to the home
// screen, and the ERP login).
package com.welritor.stubserver;

import com.welritor.stubserver.StubServer.Fault;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SignInOps {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final StubServer s) {
        // terminal server
        s.add("AuthHandler.aspx.login", c -> login(c, operator(s, c.arg("UserCode"), c.arg("PassWord")), "terminal", c.arg("DeviceId")));
        s.add("AuthHandler.aspx.CheckTerminalAuth", c -> deviceState(s, c.arg("DEVICEID"), c.arg("PACKAGE"), c.session("terminal")));
        // the same on the terminal facade (RCP), for the setup wizard and the login wizard
        s.add("MobileTerminalsManager.CheckTerminalAuth", c -> deviceState(s, c.arg("DEVICEID"), c.arg("PACKAGE"), c.session("terminal")));
        s.add("AuthHandler.aspx.ApplyAuthTerminal", c -> apply(s, c.arg("DEVICEID"), c.arg("APPPACKAGE"), c.session("terminal"),
                c.arg("DEVICENAME"), c.arg("DEVICEINFO"), null));
        s.add("AuthHandler.aspx.GetTerminalAppServer", c -> {
            Map<String, Object> server = s.one("select a.path from device d join app_server a on a.guid = d.app_server_guid"
                    + " where d.device_id = ? and d.package = ? and d.company_code = ? and d.state = '1'",
                    c.arg("DEVICEID"), c.arg("APPPACKAGE"), c.session("terminal").get("COMPANY_CODE"));
            return server == null ? map() : map("FACADEURL", c.url((String) server.get("PATH")));
        });
        s.add("AuthHandler.aspx.GetTerminalFacadeConfig", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : s.query("select guid, name, path from app_server where company_code = ? and package = ? order by guid",
                    c.session("terminal").get("COMPANY_CODE"), c.arg("APPPACKAGE"))) {
                list.add(map("GUID", row.get("GUID"), "FACADENAME", row.get("NAME"), "FACADEURL", c.url((String) row.get("PATH"))));
            }
            return list;
        });
        // An empty reply means done, any other text is the error.
        s.add("AuthHandler.aspx.SetTerminalAppServer", c -> {
            Map<String, Object> user = c.session("terminal");
            if (!"1".equals(deviceState(s, c.arg("DEVICEID"), c.arg("APPPACKAGE"), user))) {
                return "设备未授权";
            }
            if (s.one("select guid from app_server where guid = ? and company_code = ? and package = ?",
                    c.arg("APPSERVERGUID"), user.get("COMPANY_CODE"), c.arg("APPPACKAGE")) == null) {
                return "应用服务器不存在";
            }
            s.update("update device set app_server_guid = ? where device_id = ? and package = ?",
                    c.arg("APPSERVERGUID"), c.arg("DEVICEID"), c.arg("APPPACKAGE"));
            return "";
        });

        // ERP application server (RCP)
        s.add("login.login", c -> {
            Map<String, Object> server = s.one("select company_code from app_server where db_number = ?", c.arg("dbNumber"));
            if (server == null) {
                throw new Fault("账套" + c.arg("dbNumber") + "不存在");
            }
            Map<String, Object> user = operator(s, c.arg("userCode"), c.arg("pwd"));
            if (!server.get("COMPANY_CODE").equals(user.get("COMPANY_CODE"))) {
                throw new Fault("用户名或密码错误");
            }
            return login(c, user, "erp", null);
        });

        // app server, anonymous
        s.add("UnHandle.CheckOrgGuid", c -> {
            Map<String, Object> company = s.one("select * from company where code = ?", c.arg("ORGGUID"));
            String check = company == null ? "0" : "1";
            // AuthActivity reads the bare "1"/"0"; LoginActivity (sending REQUESTID) an object.
            return c.arg("REQUESTID") == null ? check : map("CHECK", check, "ORGINFO",
                    company == null ? null : map("SHOPORGGUID", company.get("SHOP_ORGGUID"), "HXAPPKEY", company.get("HX_APP_KEY")));
        });
        s.add("UnHandle.CheckPhoneNumber", c -> {
            if (s.one("select code from company where code = ?", c.arg("ORGGUID")) == null) {
                throw new Fault("企业号不存在");
            }
            Map<String, Object> user = s.one("select * from users where phone = ? and company_code = ?", c.arg("PHONENUMBER"), c.arg("ORGGUID"));
            if (user == null) {
                throw new Fault("该手机号码未在企业登记");
            }
            if (user.get("APP_PASSWORD") != null) {
                return map("CODE", "0");
            }
            sendSms(s, c.arg("PHONENUMBER"), "login");
            return map("CODE", "1", "SMS", "1");
        });
        StubServer.Op phoneLogin = c -> {
            Map<String, Object> user = s.one("select * from users where phone = ?", c.arg("PHONENUMBER"));
            String org = c.arg("ORGGUID");
            if (user == null || org != null && !org.equals(user.get("COMPANY_CODE"))) {
                return map("ERROR", "该手机号码未在企业登记");
            }
            Object password = user.get("APP_PASSWORD");
            if (password == null) {
                password = smsCode(s, c.arg("PHONENUMBER"), "login");
            }
            if (password == null || !password.equals(c.arg("PASSWORD"))) {
                return map("ERROR", "密码错误");
            }
            s.update("update users set app_password = ? where guid = ?", password, user.get("GUID"));
            return map("USERGUID", user.get("GUID"), "TOKEN", c.newSession("app", user, null),
                    "PHONENUMBER", user.get("PHONE"), "NAME", user.get("NAME"));
        };
        s.add("UnHandle.UserLogin", phoneLogin);
        s.add("UnHandle.getInfoFromLogin", phoneLogin);
        s.add("UnHandle.ForgetPwd", c -> {
            if (s.one("select guid from users where phone = ?", c.arg("PHONENUMBER")) == null) {
                return map("ERROR", "该手机号码未注册");
            }
            sendSms(s, c.arg("PHONENUMBER"), "reset");
            return map();
        });
        s.add("UnHandle.ChangePwdByCode", c -> {
            String code = smsCode(s, c.arg("PHONENUMBER"), "reset");
            if (code == null || !code.equals(c.arg("CODE"))) {
                throw new Fault("验证码错误");
            }
            s.update("update users set app_password = ? where phone = ?", c.arg("NEWPWD"), c.arg("PHONENUMBER"));
            return "";
        });

        // app server, with the "@@" header
        s.add("DeviceAuth.SyncAuthTimestamp", c -> {
            Map<String, Object> user = c.appUser();
            Map<String, Object> device = s.one("select d.state_time, a.path, a.db_number, a.db_name from device d join app_server a"
                    + " on a.guid = coalesce(d.app_server_guid, (select min(guid) from app_server where company_code = d.company_code and package = d.package))"
                    + " where d.device_id = ? and d.package = ? and d.company_code = ? and d.state = '1'",
                    c.arg("DEVICEID"), c.arg("APPID"), user.get("COMPANY_CODE"));
            if (device == null) {
                return map("TIMESTAMP", "");
            }
            return map("TIMESTAMP", String.valueOf(device.get("STATE_TIME")), "ERPCONFIG", map(
                    "FACADE", c.url((String) device.get("PATH")) + ";" + device.get("DB_NUMBER") + ";" + device.get("DB_NAME"),
                    "ERPTOKEN", user.get("CODE")));
        });
        s.add("handle.checkDeviceAuth", c -> map("RESULT", deviceState(s, c.arg("DEVICEID"), c.arg("APPID"), c.appUser())));
        s.add("handle.SubmitDeviceAuth", c -> map("RESULT", apply(s, c.arg("DEVICEID"), c.arg("APPID"), c.appUser(),
                c.arg("DEVICEINFO"), c.arg("DEVICEOS") + " " + c.arg("DEVICEOSVERSION"), c.arg("COMMENT"))));
        // Company code (企业号) binding: "1" bound, "0" not; a user binds only the company he is registered in.
        s.add("handle.checkUserOrgguid", c -> s.one("select user_guid from company_binding where user_guid = ?",
                c.appUser().get("GUID")) == null ? "0" : "1");
        s.add("handle.UserSaveOrgguid", c -> {
            Map<String, Object> user = c.appUser();
            if (s.one("select code from company where code = ?", c.arg("ORGGUID")) == null) {
                return map("ERROR", "企业号不存在");
            }
            if (!user.get("COMPANY_CODE").equals(c.arg("ORGGUID"))) {
                return map("ERROR", "该手机号码未在企业登记");
            }
            s.update("merge into company_binding key (user_guid) values (?, ?, current_timestamp)", user.get("GUID"), c.arg("ORGGUID"));
            return map();
        });
        s.add("handle.CheckToken", c -> {
            c.appUser();
            return map("DATA", "1");
        });
        s.add("handle.SyncChainConfig", c -> {
            Map<String, Object> company = s.one("select * from company where code = ?", c.appUser().get("COMPANY_CODE"));
            return map("HXAPPKEY", company.get("HX_APP_KEY"), "SHOPORGGUID", company.get("SHOP_ORGGUID"));
        });
        s.add("handle.syncSysConfig", c -> s.query("select guid, cfg_group as \"GROUP\", cfg_key as \"KEY\", cfg_value as \"VALUE\","
                + " descr as \"DESC\", updated, state from sys_config where company_code = ? and updated > ? order by updated",
                c.appUser().get("COMPANY_CODE"), c.arg("LASTTIME") == null ? 0 : Long.parseLong(c.arg("LASTTIME"))));
    }

    /**
     * A user by login code and password (ERP and terminal logins).
     */
    private static Map<String, Object> operator(StubServer s, String code, String password) throws SQLException, Fault {
        Map<String, Object> user = s.one("select u.*, t.code store_code, t.name store_name from users u join store t"
                + " on t.guid = u.store_guid where u.code = ?", code);
        if (user == null || !user.get("PASSWORD").equals(password)) {
            throw new Fault("用户名或密码错误");
        }
        return user;
    }

    /**
     * The login reply (LoginInfo's fields) with a new session token as USERGUID; LOGINTIME is a
     * Date in the RCP format and text in JSON.
     */
    private static HashMap<String, Object> login(Call c, Map<String, Object> user, String kind, String deviceId) throws SQLException {
        Date now = new Date();
        return map("ORGGUID", user.get("STORE_GUID"), "ORGCODE", user.get("STORE_CODE"), "ORGNAME", user.get("STORE_NAME"),
                "OPERATORGUID", user.get("GUID"), "OPERATORCODE", user.get("CODE"), "OPERATORNAME", user.get("NAME"),
                "USERGUID", c.newSession(kind, user, deviceId),
                "LOGINTIME", "erp".equals(kind) ? now : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
    }

    /**
     * The device's authorization state: "-1" (never applied), "0", "1" or "2".
     */
    private static String deviceState(StubServer s, String deviceId, String app, Map<String, Object> user) throws SQLException {
        Map<String, Object> device = s.one("select state from device where device_id = ? and package = ? and company_code = ?",
                deviceId, app, user.get("COMPANY_CODE"));
        return device == null ? "-1" : (String) device.get("STATE");
    }

    /**
     * Files an application for the device (again, if it was rejected) and returns its state.
     */
    private static String apply(StubServer s, String deviceId, String app, Map<String, Object> user,
                                String name, String info, String comment) throws SQLException {
        String state = deviceState(s, deviceId, app, user);
        if ("-1".equals(state)) {
            s.update("insert into device (device_id, package, company_code, name, info, comment, state, state_time)"
                    + " values (?, ?, ?, ?, ?, ?, '0', ?)", deviceId, app, user.get("COMPANY_CODE"), name, info, comment, System.currentTimeMillis());
        } else if ("2".equals(state)) {
            s.update("update device set state = '0', state_time = ?, comment = ? where device_id = ? and package = ?",
                    System.currentTimeMillis(), comment, deviceId, app);
        } else {
            return state;
        }
        return "0";
    }

    /**
     * "Sends" a new 6-digit code: it is stored in the sms table and printed, nothing leaves the
     * machine.
     */
    private static void sendSms(StubServer s, String phone, String purpose) throws SQLException {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.update("insert into sms (phone, code, purpose, sent) values (?, ?, ?, current_timestamp)", phone, code, purpose);
        System.out.println("SMS (" + purpose + ") to " + phone + ": " + code);
    }

    /**
     * The last code sent to the phone for the purpose, or null.
     */
    private static String smsCode(StubServer s, String phone, String purpose) throws SQLException {
        Map<String, Object> sms = s.one("select code from sms where phone = ? and purpose = ? order by id desc", phone, purpose);
        return sms == null ? null : (String) sms.get("CODE");
    }

    static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
