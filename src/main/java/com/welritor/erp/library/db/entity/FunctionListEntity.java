/*
 * Plain mutable bean with an empty constructor and one getter and setter per field, so a mapper
 * can create it blank and fill each column.
 */
package com.welritor.erp.library.db.entity;

/**
 * Entity mapped to table "FunctionList": one ERP menu function; parentGuid links it into the menu
 * tree and updated is the server's change stamp.
 */
public class FunctionListEntity {

    private String guid;
    private String code;
    private String name;
    private String parentGuid;
    /**
     * A Long, not a long, so an unset stamp stays null.
     */
    private Long updated;

    public FunctionListEntity() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }
}
