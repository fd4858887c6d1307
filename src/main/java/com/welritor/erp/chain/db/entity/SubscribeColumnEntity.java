/*
 * Public-field record of a column's text, cover and import URLs, timestamps and an unread count
 * starting at zero.
 */
package com.welritor.erp.chain.db.entity;

public class SubscribeColumnEntity {
    public String guid;
    public String type;
    public String name;
    public String desc;
    public long created;
    public long updated;
    public String coverURL;
    public String importURL;
    public int unreadCount = 0;
}
