/*
 * Captures the bill number, type, date, time, customer number and member fields of one row of an
 * RCPDataTable as strings. The constructor reads each column once by name through CellFormatter,
 * after which the setters change values only on this object and nothing flows back to the table.
 */
package com.welritor.erp.chain.db.entity;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;

public class PrintBillEntity {
    private String billNo;
    private String billType;
    private String billDate;
    private String billTime;
    private String customerNO;
    private String memberGuid;
    private String memberName;

    /**
     * All seven reads use the same row index, so the fields describe a single row; no reference to
     * the table is kept, so later changes to the table are not seen here.
     */
    public PrintBillEntity(RCPDataTable table, int row) {
        billNo = CellFormatter.getTypedValue(table, row, "BILLNO");
        billType = CellFormatter.getTypedValue(table, row, "BILLTYPE");
        billDate = CellFormatter.getTypedValue(table, row, "BILLDATE");
        billTime = CellFormatter.getTypedValue(table, row, "BILLTIME");
        customerNO = CellFormatter.getTypedValue(table, row, "CUSTOMERNO");
        memberGuid = CellFormatter.getTypedValue(table, row, "MEMBERGUID");
        memberName = CellFormatter.getTypedValue(table, row, "MEMBERNAME");
    }

    public String getBillDate() {
        return billDate;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillTime() {
        return billTime;
    }

    public String getCustomerNO() {
        return customerNO;
    }

    public String getMemberGuid() {
        return memberGuid;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public void setCustomerNO(String customerNO) {
        this.customerNO = customerNO;
    }

    public void setMemberGuid(String memberGuid) {
        this.memberGuid = memberGuid;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
