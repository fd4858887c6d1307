/*
 * Records a completion state for one key within a chat; a new instance starts at STATE_NONE.
 */
package com.welritor.erp.chain.db.entity;

public class ChatMessageStateEntity {

    public static final int STATE_NONE = 0;
    public static final int STATE_COMPLETED = 1;
    private String chatId;
    private String key;
    private int state = STATE_NONE;

    /**
     * Joins the two parts with "::", so createKey("c1", "read") gives "c1::read".
     */
    public static String createKey(String id, String key) {
        return String.format("%s::%s", id, key);
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
