/*
 * Extends the key/value pair with a name and a type, both plain fields that stay null until set;
 * key and value come from KeyValueEntity.
 */
package com.welritor.erp.chain.db.entity;

/**
 * A key/value config row with a display name and a type (e.g. "USER").
 */
public class AppConfigEntity extends KeyValueEntity {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
