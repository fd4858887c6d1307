/*
 * Mutable holder for a caption, a guid and a parent guid, with plain getters and setters and no
 * validation, defaults or derived values.
 */
package com.welritor.erp.chain.db.entity;

public class DrugGroupEntity {
    private String caption;
    private String guid;
    private String parentGuid;

    public String getCaption() {
        return caption;
    }

    public String getGuid() {
        return guid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }
}
