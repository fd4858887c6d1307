/*
 * Describes one entry built from a server JSON object by create and stored through Kryo, whose
 * field annotations pin each field to a specific serializer. Callers read key to pick a fallback
 * drawable with getDefaultIconResId. They check isWebAction to see whether action equals the web
 * action, and pass a URL-style value through formatURLValue to fill in the server address and
 * current token. The KEY_, ACTION_ and GROUP_ constants are string values that key, action and
 * group are compared against.
 */
package com.welritor.erp.chain.db.entity;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.library.config.ServerAddress;

public class AppMoudleEntity {
    public static final String KEY_GLYY = "GLYY";
    public static final String KEY_SMSY = "SMSY";
    public static final String KEY_HYDT = "HYDT";
    public static final String KEY_JBZS = "JBZS";
    public static final String KEY_PXZS = "PXZS";
    public static final String KEY_YPZS = "YPZS";
    public static final String ACTION_WEB = "WEB";
    public static final String GROUP_SUPERVIP = "SUPERVIP";
    public static final String GROUP_ERPWORK = "ERPWORK";
    public static final String GROUP_USERWORK = "USERWORK";
    public static final String GROUP_DASHBOARD = "DASHBOARD";
    /**
     * Each annotation binds its field to a fixed serializer from Kryo's DefaultSerializers, so
     * FieldSerializer uses that serializer for the field.
     */
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String guid;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String key;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String state;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String icon;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String name;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String desc;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String action;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String value;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String group;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String needRight;
    /**
     * createDate and updateDate are boxed Longs and stay null on an instance not filled by create;
     * orderIndex is a primitive and starts at 0.
     */
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private Long createDate;
    @FieldSerializer.Bind(DefaultSerializers.LongSerializer.class)
    private Long updateDate;
    @FieldSerializer.Bind(DefaultSerializers.IntSerializer.class)
    private int orderIndex;

    /**
     * Reads fixed upper-case keys. JsonNode.get returns null for an absent key, so each of the
     * thirteen keys must be present, or the following asText, asLong or asInt call throws
     * NullPointerException.
     */
    public static AppMoudleEntity create(JsonNode jsonNode) {
        AppMoudleEntity moudleEntity = new AppMoudleEntity();
        moudleEntity.setGuid(jsonNode.get("GUID").asText());
        moudleEntity.setKey(jsonNode.get("KEY").asText());
        moudleEntity.setGroup(jsonNode.get("GROUP").asText());
        moudleEntity.setIcon(jsonNode.get("ICON").asText());
        moudleEntity.setName(jsonNode.get("NAME").asText());
        moudleEntity.setDesc(jsonNode.get("DESC").asText());
        moudleEntity.setAction(jsonNode.get("ACTION").asText());
        moudleEntity.setValue(jsonNode.get("VALUE").asText());
        moudleEntity.setState(jsonNode.get("STATE").asText());
        moudleEntity.setNeedRight(jsonNode.get("NEEDRIGHT").asText());
        // The numeric fields fall back to 0 when the value cannot be read as a number; for
        // example, a text value "abc" gives 0.
        moudleEntity.setCreateDate(jsonNode.get("CREATEDATE").asLong(0));
        moudleEntity.setUpdateDate(jsonNode.get("UPDATEDATE").asLong(0));
        moudleEntity.setOrderIndex(jsonNode.get("ORDERINDEX").asInt(0));
        return moudleEntity;
    }

    /**
     * Null or empty input is returned unchanged.
     */
    public static String formatURLValue(String urlValue) {
        if (!TextUtils.isEmpty(urlValue)) {
            // The host placeholder is replaced only when the value starts with it, and then every
            // occurrence is replaced. For example, "[HOST]/page?t=[TOKEN]" becomes the server URL
            // followed by "/page?t=" and the token, while "x[HOST]" keeps its placeholder.
            if (urlValue.startsWith("[HOST]")) {
                urlValue = urlValue.replace("[HOST]", ServerAddress.getServerUrl());
            }
            // The token placeholder is replaced wherever it appears. The token is fetched from
            // AppFacadeToken on each call rather than cached here.
            urlValue = urlValue.replace("[TOKEN]", AppFacadeToken.getInstance().getToken());
        }
        return urlValue;
    }

    public String getAction() {
        return action;
    }

    public Long getCreateDate() {
        return createDate;
    }

    /**
     * Maps key to a drawable by exact, case-sensitive comparison, and the first match wins. Every
     * branch assigns, so the initial value is always overwritten. Several keys share a drawable,
     * and KEY_PXZS, KEY_HYDT, any unlisted key and a null key all end at ic_home_default.
     */
    public int getDefaultIconResId() {
        int iconResId = R.drawable.ic_home_medicine;
        if (TextUtils.equals("POS", key)) {
            iconResId = R.drawable.ic_pos;
        } else if (TextUtils.equals("SHIPPING_ORDER", key)) {
            iconResId = R.drawable.ic_home_shipping;
        } else if (TextUtils.equals("VIP_MANAGER", key)) {
            iconResId = R.drawable.ic_home_vip;
        } else if (TextUtils.equals("SEARCH_GOODS", key)) {
            iconResId = R.drawable.ic_home_search_goods;
        } else if (TextUtils.equals("REPORT_CENTER", key)) {
            iconResId = R.drawable.ic_home_report;
        } else if (TextUtils.equals(KEY_YPZS, key)) {
            iconResId = R.drawable.ic_home_medicine;
        } else if (TextUtils.equals(KEY_SMSY, key)) {
            iconResId = R.drawable.ic_home_scanner;
        } else if (TextUtils.equals(KEY_JBZS, key)) {
            iconResId = R.drawable.ic_home_medicine;
        } else if (TextUtils.equals(KEY_GLYY, key)) {
            iconResId = R.drawable.ic_home_medicine_to;
        } else {
            if (TextUtils.equals(KEY_PXZS, key)) {
                iconResId = R.drawable.ic_home_default;
            } else {
                if (TextUtils.equals(KEY_HYDT, key)) {
                    iconResId = R.drawable.ic_home_default;
                } else {
                    iconResId = R.drawable.ic_home_default;
                }
            }
        }
        return iconResId;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroup() {
        return group;
    }

    public String getGuid() {
        return guid;
    }

    public String getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getNeedRight() {
        return needRight;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getState() {
        return state;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact comparison with ACTION_WEB, so a null action or a different case such as "web" gives
     * false.
     */
    public boolean isWebAction() {
        return TextUtils.equals(ACTION_WEB, action);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedRight(String needRight) {
        this.needRight = needRight;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
