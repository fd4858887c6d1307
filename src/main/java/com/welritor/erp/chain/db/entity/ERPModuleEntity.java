/*
 * Describes one ERP module record. create copies twelve fields from a Jackson node, using the
 * upper-case keys named in the trailing field comments, and Kryo writes those fields through the
 * serializer bound on each. getCookieKey maps a module key to one of two cookie names.
 * getERPConfig extracts the ERP entry from the bracketed CONFIG text with TableLayoutParser, and
 * needERPAuth turns the ERPAUTH text into a boolean.
 */
package com.welritor.erp.chain.db.entity;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.erp.library.common.TableLayoutParser;

import java.util.List;

public class ERPModuleEntity {
    /**
     * These are the keys getCookieKey checks. KEY_INVENTORY, KEY_MONITOR_CODE and KEY_POS have no
     * branch there, so they get its default result.
     */
    public static final String KEY_VIP_MANAGER = "VIP_MANAGER";
    public static final String KEY_INVENTORY = "INVENTORY";
    public static final String KEY_SHIPPING_ORDER = "SHIPPING_ORDER";
    public static final String KEY_GOODS_ANALYSIS = "MATERIAL_REPORT";
    public static final String KEY_SEARCH_GOODS = "SEARCH_GOODS";
    public static final String KEY_REPORT_CENTER = "REPORT_CENTER";
    public static final String KEY_MONITOR_CODE = "MONITOR_CODE";
    public static final String KEY_POS = "POS";
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//GUID
            private String guid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//MODULEGUID
            private String moduleGuid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//MODULE
            private String moduleKey;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//NAME
            private String moduleName;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//DESC
            private String moduleDesc;
    @FieldSerializer.Bind(DefaultSerializers.IntSerializer.class)//MODULEINDEX
            private int moduleIndex = 0;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//STATE
            private String moduleState;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//VERSION
            private String moduleVersion;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//CONFIG
            private String moduleConfig;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//ERPAUTH
            private String needERPAuth;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)//VALUE
            private String moduleValue;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private Long updated;

    /**
     * Each field is taken with root.get on a fixed upper-case key, so the node must carry all
     * twelve keys. The text fields keep Jackson's asText output verbatim, while the index and
     * updated values fall back to 0 when they are not numeric.
     */
    public static ERPModuleEntity create(JsonNode root) {
        ERPModuleEntity module = new ERPModuleEntity();
        module.guid = root.get("GUID").asText();
        module.moduleGuid = root.get("MODULEGUID").asText();
        module.moduleKey = root.get("MODULE").asText();
        module.moduleName = root.get("NAME").asText();
        module.moduleDesc = root.get("DESC").asText();
        module.moduleIndex = root.get("MODULEINDEX").asInt(0);
        module.moduleState = root.get("STATE").asText();
        module.moduleVersion = root.get("VERSION").asText();
        module.moduleConfig = root.get("CONFIG").asText();
        module.needERPAuth = root.get("ERPAUTH").asText();
        module.moduleValue = root.get("VALUE").asText();
        module.updated = root.get("UPDATED").asLong(0);
        return module;
    }


    /**
     * Example: "SHIPPING_ORDER", "REPORT_CENTER" and "SEARCH_GOODS" give "facade_erp_main".
     * "VIP_MANAGER", "MATERIAL_REPORT", any other key and null all give "facade_app", since
     * TextUtils.equals accepts null.
     */
    public static final String getCookieKey(String key) {
        if (TextUtils.equals(KEY_VIP_MANAGER, key) || TextUtils.equals(KEY_GOODS_ANALYSIS, key)) {
            return "facade_app";
        } else if (TextUtils.equals(KEY_SHIPPING_ORDER, key)) {
            return "facade_erp_main";
        } else if (TextUtils.equals(KEY_REPORT_CENTER, key)) {
            return "facade_erp_main";
        }else if(TextUtils.equals(KEY_SEARCH_GOODS, key)){
            return "facade_erp_main";
        }
        return "facade_app";
    }

    /**
     * Scans the groups that TableLayoutParser.parseBracketGroups yields from moduleConfig and
     * returns the first one that starts with "ERP|:", with those five characters cut off. For
     * example, a group "ERP|:abc" gives "abc". With no such group the result is null.
     */
    public String getERPConfig() {
        String result = null;
        List<String> list = TableLayoutParser.parseBracketGroups(moduleConfig);
        for (String str : list) {
            if (str.startsWith("ERP|:")) {
                result = str.substring(5, str.length());
                break;
            }
        }
        return result;
    }

    public String getGuid() {
        return guid;
    }

    public String getModuleDesc() {
        return moduleDesc;
    }

    public int getModuleIndex() {
        return moduleIndex;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleState() {
        return moduleState;
    }

    public String getModuleValue() {
        return moduleValue;
    }

    public Long getUpdated() {
        return updated;
    }

    /**
     * True only when the ERPAUTH text is exactly "1"; null, "0" or any other text gives false.
     */
    public boolean needERPAuth() {
        return TextUtils.equals("1", needERPAuth);
    }
}
