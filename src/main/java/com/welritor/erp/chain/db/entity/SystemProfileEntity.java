/*
 * Holds one grouped key/value setting with its guid, description, state and update time. It can be
 * filled field by field through the setters after the empty constructor, or in one step from a
 * JSON node whose upper-case field names map one to one onto the members.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;

public class SystemProfileEntity {
    private String guid;
    private String group;
    private String key;
    private String value;
    private String desc;
    private long updated;
    private String state;

    public SystemProfileEntity() {
    }

    /**
     * Every name from GUID to STATE must be present, since JsonNode.get returns null for a missing
     * field and the chained call then throws NullPointerException. UPDATED is read with asInt and
     * widened to long.
     */
    public SystemProfileEntity(JsonNode jsonNode) {
        guid = jsonNode.get("GUID").asText();
        group = jsonNode.get("GROUP").asText();
        key = jsonNode.get("KEY").asText();
        value = jsonNode.get("VALUE").asText();
        desc = jsonNode.get("DESC").asText();
        updated = jsonNode.get("UPDATED").asInt();
        state = jsonNode.get("STATE").asText();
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

    public String getKey() {
        return key;
    }

    public String getState() {
        return state;
    }

    public long getUpdated() {
        return updated;
    }

    public String getValue() {
        return value;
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

    public void setKey(String key) {
        this.key = key;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
