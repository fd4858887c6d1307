/*
 * Holds one goods sales row as seven strings. The table constructor fills all seven from one row
 * of an RCPDataTable through CellFormatter.getTypedValue. After the no-arg constructor, the
 * setters fill or change the fields one at a time.
 */
package com.welritor.erp.chain.db.entity;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.common.CellFormatter;

public class GoodsSalesEntity {
    private String goodsCode;// 货号
    private String goodsName;// 品名
    private String goodsSize;// 规格
    private String goodsArea;// 产地
    private String goodsUnit;// 单位
    private String amountNum;// 总数量
    private String amountMoney;// 总额

    /**
     * Left empty, so every field stays null until its setter is called.
     */
    public GoodsSalesEntity() {

    }

    /**
     * Each field is looked up by a fixed column header written as Unicode escapes. The totals stay
     * in the string form that getTypedValue returns and are not parsed into numbers here.
     */
    public GoodsSalesEntity(RCPDataTable table, int index) {
        goodsCode = CellFormatter.getTypedValue(table, index, "\u8d27\u53f7");
        goodsName = CellFormatter.getTypedValue(table, index, "\u54c1\u540d");
        goodsSize = CellFormatter.getTypedValue(table, index, "\u89c4\u683c");
        goodsArea = CellFormatter.getTypedValue(table, index, "\u4ea7\u5730");
        goodsUnit = CellFormatter.getTypedValue(table, index, "\u5355\u4f4d");
        amountNum = CellFormatter.getTypedValue(table, index, "\u603b\u6570\u91cf");
        amountMoney = CellFormatter.getTypedValue(table, index, "\u603b\u989d");
    }

    public String getAmountMoney() {
        return amountMoney;
    }

    public String getAmountNum() {
        return amountNum;
    }

    public String getGoodsArea() {
        return goodsArea;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsSize() {
        return goodsSize;
    }

    public String getGoodsUnit() {
        return goodsUnit;
    }

    public void setAmountMoney(String amountMoney) {
        this.amountMoney = amountMoney;
    }

    public void setAmountNum(String amountNum) {
        this.amountNum = amountNum;
    }

    public void setGoodsArea(String goodsArea) {
        this.goodsArea = goodsArea;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsSize(String goodsSize) {
        this.goodsSize = goodsSize;
    }

    public void setGoodsUnit(String goodsUnit) {
        this.goodsUnit = goodsUnit;
    }
}
