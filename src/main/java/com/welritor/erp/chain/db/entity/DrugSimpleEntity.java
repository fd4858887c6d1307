/*
 * Holds five text fields of a listed drug; every setter routes its argument through
 * DBHelper.string, and every getter returns the stored field unchanged.
 */
package com.welritor.erp.chain.db.entity;

import com.welritor.android.helper.DBHelper;

/**
 * A drug as listed under a group or disease (parentGuid). The setters store null as "".
 */
public class DrugSimpleEntity {
    /**
     * A fresh instance has all fields null; only values that went through a setter are normalized,
     * so code reading an unset field must still handle null.
     */
    private String guid;
    private String parentGuid;
    private String title;
    private String subTitle;
    private String property1;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = DBHelper.string(guid);
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = DBHelper.string(parentGuid);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = DBHelper.string(title);
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = DBHelper.string(subTitle);
    }

    public String getProperty1() {
        return property1;
    }

    public void setProperty1(String property1) {
        this.property1 = DBHelper.string(property1);
    }
}
