/*
 * Holds a chat contact read from a server JSON object and presents it to the chat UI through
 * IChatUser. The user id, name and avatar come from hxId, nickname and avatarUrl.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.chatuidemo.db.entity.IChatUser;

public class ContactEntity implements IChatUser {
    private String hxId;
    private String nickname;
    private String avatarUrl;
    private String status;
    private Long updated;
    private boolean isRobot = false;

    public ContactEntity() {

    }

    /**
     * All five keys must be present, since JsonNode.get returns null for a missing one, and a
     * non-numeric UPDATED becomes 0. isRobot is not read from the JSON and stays false until
     * setRobot is called.
     */
    public ContactEntity(JsonNode jsonNode) {
        hxId = jsonNode.get("ID").asText();
        nickname = jsonNode.get("NAME").asText();
        avatarUrl = jsonNode.get("ICON").asText();
        status = jsonNode.get("STATE").asText();
        updated = jsonNode.get("UPDATED").asLong();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getHxId() {
        return hxId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
    }

    public Long getUpdated() {
        return updated;
    }

    public boolean isRobot() {
        return isRobot;
    }

    public void setRobot(boolean robot) {
        isRobot = robot;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    @Override
    public String getUserId() {
        return hxId;
    }

    @Override
    public CharSequence getUserName() {
        return nickname;
    }

    @Override
    public String getUserAvatar() {
        return avatarUrl;
    }

    @Override
    public boolean enableAutoMakeReaded() {
        // Auto-marking as read is on for every contact except robots.
        return !isRobot;
    }

    @Override
    public boolean enableChat() {
        // Returns false for every contact, whatever isRobot holds.
        return false;
    }
}
