/*
 * Mutable holder of a config name, an int hidden flag and a boxed index. It is filled either field
 * by field through the setters or all at once through the four-argument constructor.
 */
package com.welritor.erp.chain.db.entity;

public class DashboardConfigEntity {
    private String id;
    private String configName;
    /**
     * Starts at 0 when the no-arg constructor is used; the four-argument constructor overwrites
     * it.
     */
    private int hidden = 0;
    private Integer index;

    public DashboardConfigEntity() {
    }

    public DashboardConfigEntity(String id, String configName, int hidden, Integer index) {
       this.id = id;
        this.configName = configName;
        this.hidden = hidden;
        this.index = index;
    }

    public String getConfigName() {
        return configName;
    }

    public int getHidden() {
        return hidden;
    }

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes a primitive int that is autoboxed into the Integer field, so this setter can never put
     * the index back to null.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
