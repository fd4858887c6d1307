/*
 * Holds one customer code and a boxed Long time value under a string id. Each new instance gets a
 * fresh random UUID string as its id, and toString prints all three fields.
 */
package com.welritor.erp.chain.db.entity;

import java.util.UUID;

public class CustomerShopRecordEntity {
    private String id;
    private String customerCode;
    /**
     * Boxed Long, so it stays null until setCurrentTime is called.
     */
    private Long currentTime;

    public CustomerShopRecordEntity() {
        // The id is filled at construction, so a record has one even if setId is never called;
        // setId later replaces it.
        this.id= UUID.randomUUID().toString();
    }

    public Long getCurrentTime() {
        return currentTime;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getId() {
        return id;
    }

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "CustomerShopRecordEntity{" +
                "id='" + id + '\'' +
                ", customerCode='" + customerCode + '\'' +
                ", currentTime=" + currentTime +
                '}';
    }
}
