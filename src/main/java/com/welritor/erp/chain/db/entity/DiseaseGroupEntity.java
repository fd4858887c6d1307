/*
 * Plain holder for a group's guid, name and parentGuid, each passed through DBHelper.string on the
 * way in.
 */
package com.welritor.erp.chain.db.entity;

import com.welritor.android.helper.DBHelper;

/**
 * A disease group; stored whole (Kryo) by DiseaseGroupDao, which needs the no-arg constructor.
 * The setters store null as "" because the DAO binds guid and parentGuid as strings.
 */
public class DiseaseGroupEntity {
    /**
     * Fields are null on a new instance until their setter runs, since that normalization happens
     * only in the setters.
     */
    private String guid;
    private String name;
    private String parentGuid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = DBHelper.string(guid);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = DBHelper.string(name);
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = DBHelper.string(parentGuid);
    }
}
