/*
 * Holds one label record built from a JSON node, marked Serializable so it can go through Java
 * serialization. jsonNodeToEntity reads six upper-case keys with asText and copies them in through
 * the setters; the getters and setters only read and write the fields.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class LabelEntity implements Serializable {

    private String state;
    private String createDate;
    private String update;
    private String label;
    private String guid;
    private String type;


    /**
     * All six keys must exist, since get returns null for a missing key and asText then throws
     * NullPointerException; the UPDATEDATE key is stored in the field named update, and a JSON
     * null arrives as the text "null".
     */
    public static LabelEntity jsonNodeToEntity(JsonNode jsonNode) {
        final String guid = jsonNode.get("GUID").asText();
        final String state = jsonNode.get("STATE").asText();
        final String createDate = jsonNode.get("CREATEDATE").asText();
        final String update = jsonNode.get("UPDATEDATE").asText();
        final String label = jsonNode.get("LABEL").asText();
        final String type = jsonNode.get("TYPE").asText();
        final LabelEntity entity = new LabelEntity();
        entity.setGuid(guid);
        entity.setState(state);
        entity.setCreateDate(createDate);
        entity.setUpdate(update);
        entity.setLabel(label);
        entity.setType(type);
        return entity;
    }

    /**
     * No-argument constructor that jsonNodeToEntity uses before filling each field.
     */
    public LabelEntity() {
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getGuid() {
        return guid;
    }

    public String getLabel() {
        return label;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getUpdate() {
        return update;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
