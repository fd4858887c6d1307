/*
 * Flattens a login result map into nine string fields for the organisation, operator, user, login
 * time and database type. Keys are matched without regard to case by upper-casing the keys of a
 * copy of the map. Each field is bound to Kryo's StringSerializer.
 */
package com.welritor.erp.library.db.entity;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.welritor.erp.library.common.TextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginInfo {

    /**
     * Upper-case lookup keys. A key in the result map must equal one of these after toUpperCase to
     * be picked up.
     */
    public static interface LoginParamKey {
        final static String ORGGUID = "ORGGUID";
        final static String ORGCODE = "ORGCODE";
        final static String ORGNAME = "ORGNAME";
        final static String OPERATORGUID = "OPERATORGUID";
        final static String OPERATORCODE = "OPERATORCODE";
        final static String OPERATORNAME = "OPERATORNAME";
        final static String USERGUID = "USERGUID";
        final static String LOGINTIME = "LOGINTIME";
        final static String DBTYPE = "DBTYPE";
    }

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String OrgGuid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String OrgCode;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String OrgName;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String OperatorGuid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String OperatorCode;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String OperatorName;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String UserGuid;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String LoginTime;

    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    public String DBType;

    public LoginInfo() {

    }

    /**
     * A null or empty map sets every field to null and returns early. Otherwise each field is read
     * from the upper-cased copy through TextHelper.toStringOrEmpty.
     */
    public LoginInfo(HashMap<String, Object> params) {

        if (params == null || params.size() <= 0) {
            OrgGuid = null;
            OrgCode = null;
            OrgName = null;

            OperatorGuid = null;
            OperatorCode = null;
            OperatorName = null;

            UserGuid = null;

            LoginTime = null;

            DBType = null;

            return;
        }

        HashMap<String, Object> paramsMap = formatLoginResultToUpper(params);

        OrgGuid = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.ORGGUID));
        OrgCode = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.ORGCODE));
        OrgName = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.ORGNAME));

        OperatorGuid = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.OPERATORGUID));
        OperatorCode = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.OPERATORCODE));
        OperatorName = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.OPERATORNAME));

        UserGuid = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.USERGUID));

        // A Date login time is formatted as yyyy-MM-dd HH:mm:ss in the default time zone, so 5
        // seconds past 2:03 PM gives a time part of 14:03:05. Any other type goes through
        // toStringOrEmpty.
        Object loginTime = paramsMap.get(LoginParamKey.LOGINTIME);
        if (loginTime instanceof Date) {
            Date lt = (Date) paramsMap.get(LoginParamKey.LOGINTIME);
            LoginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lt);
        } else {
            LoginTime = TextHelper.toStringOrEmpty(loginTime);
        }

        DBType = TextHelper.toStringOrEmpty(paramsMap.get(LoginParamKey.DBTYPE));
    }

    /**
     * Builds a new map and leaves the caller's map unchanged. Keys that differ only by case
     * collapse into one entry, and which value survives depends on HashMap iteration order. A null
     * key throws on toUpperCase.
     */
    private HashMap<String, Object> formatLoginResultToUpper(HashMap<String, Object> loginResultMap) {
        HashMap<String, Object> newSession = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : loginResultMap.entrySet()) {
            newSession.put(entry.getKey().toUpperCase(), entry.getValue());
        }
        return newSession;
    }
}
