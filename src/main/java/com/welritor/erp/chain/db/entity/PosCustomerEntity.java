/*
 * Mutable bean for a customer record with a vip code, vip name, customer number and integer
 * status. Its three string getters turn a null field into an empty string, so they never return
 * null, while the setters store null as given and status defaults to 0.
 */
package com.welritor.erp.chain.db.entity;

public class PosCustomerEntity {
    private String vipCode;
    private String vipName;
    private String customerNo;
    private int status;

    public PosCustomerEntity() {
    }

    public String getCustomerNo() {
        return customerNo == null ? "" : customerNo;
    }

    public int getStatus() {
        return status;
    }

    public String getVipCode() {
        return vipCode == null ? "" : vipCode;
    }

    public String getVipName() {
        return vipName == null ? "" : vipName;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVipCode(String vipCode) {
        this.vipCode = vipCode;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }
}
