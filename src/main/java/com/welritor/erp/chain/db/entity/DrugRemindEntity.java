/*
 * Maps one Jackson JSON object into a mutable record of a reminder's guid, users, text, state,
 * dates and update value. jsonToEntity is the only factory. It reads nine upper-case keys and
 * feeds each one into the matching setter, and the getters then return the stored values
 * unchanged.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;

public class DrugRemindEntity {
    private String guid;
    private String createUser;
    private String toUser;
    private String toName;
    private String text;
    private String state;
    private String eventDate;
    private String createDate;
    private Long updated;

    /**
     * Every field is read with jsonNode.get on a fixed upper-case key, so the JSON must use
     * exactly these names. The dates stay as text and are not parsed here.
     */
    public static final DrugRemindEntity jsonToEntity(JsonNode jsonNode) {
        DrugRemindEntity remindEntity = new DrugRemindEntity();

        remindEntity.setGuid(jsonNode.get("GUID").asText());

        // Only this field passes a default. With Jackson, asText("") gives "" for a JSON null,
        // whereas the plain asText() calls below give the text "null" for one.
        remindEntity.setCreateUser(jsonNode.get("CREATEUSER").asText(""));
        remindEntity.setToUser(jsonNode.get("TOUSER").asText());
        remindEntity.setToName(jsonNode.get("TONAME").asText());
        remindEntity.setText(jsonNode.get("TEXT").asText());
        remindEntity.setState(jsonNode.get("STATE").asText());
        remindEntity.setEventDate(jsonNode.get("EVENTDATE").asText());
        remindEntity.setCreateDate(jsonNode.get("CREATEDATE").asText());
        // asLong() yields 0 when the value cannot be read as a number, so this factory never
        // leaves updated null, although the setter still accepts null.
        remindEntity.setUpdated(jsonNode.get("UPDATED").asLong());

        return remindEntity;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getGuid() {
        return guid;
    }

    public String getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public String getToName() {
        return toName;
    }

    public String getToUser() {
        return toUser;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }
}
