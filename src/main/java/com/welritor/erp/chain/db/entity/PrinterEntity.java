/*
 * Plain mutable bean for a printer's id, name, type, address, updated and lastUsed values, and
 * status; it has no logic of its own.
 */
package com.welritor.erp.chain.db.entity;

/**
 * A receipt printer. A null id means not saved yet; PrinterDao fills it in on insert.
 */
public class PrinterEntity {
    /**
     * A boxed Long so it can be null, while the primitive fields below start at 0 until set.
     */
    private Long id;
    private String name;
    private String type;
    private String address;
    private long updated;
    private long lastUsed;
    private int status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
