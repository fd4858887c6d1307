/*
 * Immutable news line. The constructor takes iconUrl before value, the reverse of the field order,
 * so arguments must follow the parameter list.
 */
package com.welritor.erp.chain.model;

public class NewsEntity {
    public final String id;
    public final String content;
    public final String value;
    public final String iconUrl;
    public final String time;

    public NewsEntity(String id, String content, String iconUrl, String value, String time) {
        this.id = id;
        this.content = content;
        this.iconUrl = iconUrl;
        this.value = value;
        this.time = time;
    }
}
