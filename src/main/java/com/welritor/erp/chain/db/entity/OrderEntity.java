/*
 * Holds one order line read from a JSON node: order and goods identifiers, goods name, code, buy
 * count, amount, discount price, three spec values, image info, description and flag, all kept as
 * strings. jsonToEntity reads each key with asText, cuts createtime to its first 10 characters and
 * copies everything in through the setters; the getters and setters do no conversion.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;

public class OrderEntity {

    /**
     * Field names follow the JSON keys, including their mixed casing; numeric values such as
     * BUYCOUNT, amount and DISCOUNTPRICE are kept as the text asText produced, so a JSON number
     * 12.5 is stored as "12.5".
     */
    private String orderguid;
    private String goodsguid;
    private String goodsname;
    private String createtime;
    private String code;
    private String TRANSPORTCOMPANYGUID;
    private String BUYCOUNT;
    private String amount;
    private String GOODSCODE;
    private String GENERALIMAGEINFO;
    private String DESCRIPTION;
    private String ORDERFLAG;
    private String SPEC1;
    private String SPEC2;
    private String SPEC3;
    private String DISCOUNTPRICE;

    /**
     * All sixteen keys must exist, as get returns null for a missing key and asText then throws
     * NullPointerException; a JSON null value comes through as the text "null".
     */
    public static OrderEntity jsonToEntity(JsonNode jsonNode) {
        final String orderguid = jsonNode.get("orderguid").asText();
        final String goodsguid = jsonNode.get("goodsguid").asText();
        final String goodsname = jsonNode.get("goodsname").asText();
        // Keeps characters 0 to 9 of createtime, so a 19-character timestamp keeps only its first
        // 10; a value shorter than 10 characters throws StringIndexOutOfBoundsException.
        final String createtime = jsonNode.get("createtime").asText().substring(0, 10);
        final String code = jsonNode.get("code").asText();
        final String TRANSPORTCOMPANYGUID = jsonNode.get("TRANSPORTCOMPANYGUID").asText();
        final String BUYCOUNT = jsonNode.get("BUYCOUNT").asText();
        final String amount = jsonNode.get("amount").asText();
        final String GOODSCODE = jsonNode.get("GOODSCODE").asText();
        final String GENERALIMAGEINFO = jsonNode.get("GENERALIMAGEINFO").asText();
        final String DESCRIPTION = jsonNode.get("DESCRIPTION").asText();
        final String ORDERFLAG = jsonNode.get("ORDERFLAG").asText();
        final String SPEC1 = jsonNode.get("SPEC1").asText();
        final String SPEC2 = jsonNode.get("SPEC2").asText();
        final String SPEC3 = jsonNode.get("SPEC3").asText();
        final String DISCOUNTPRICE = jsonNode.get("DISCOUNTPRICE").asText();
        OrderEntity entity = new OrderEntity();
        entity.setOrderguid(orderguid);
        entity.setGoodsguid(goodsguid);
        entity.setGoodsname(goodsname);
        entity.setCreatetime(createtime);
        entity.setCode(code);
        entity.setTRANSPORTCOMPANYGUID(TRANSPORTCOMPANYGUID);
        entity.setBUYCOUNT(BUYCOUNT);
        entity.setAmount(amount);
        entity.setGOODSCODE(GOODSCODE);
        entity.setGENERALIMAGEINFO(GENERALIMAGEINFO);
        entity.setDESCRIPTION(DESCRIPTION);
        entity.setORDERFLAG(ORDERFLAG);
        entity.setSPEC1(SPEC1);
        entity.setSPEC2(SPEC2);
        entity.setSPEC3(SPEC3);
        entity.setDISCOUNTPRICE(DISCOUNTPRICE);
        return entity;
    }


    /**
     * No-argument constructor used by jsonToEntity before each field is set.
     */
    public OrderEntity() {
    }

    public String getAmount() {
        return amount;
    }

    /**
     * A count held as text, not a number; whatever string the JSON gave is passed through
     * unchanged.
     */
    public String getBUYCOUNT() {
        return BUYCOUNT;
    }

    public String getCode() {
        return code;
    }

    /**
     * Holds the 10-character prefix when the entity came from jsonToEntity; setCreatetime stores
     * whatever it is given without cutting.
     */
    public String getCreatetime() {
        return createtime;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    /**
     * Returned as the raw text from the JSON, so callers must parse it before doing arithmetic.
     */
    public String getDISCOUNTPRICE() {
        return DISCOUNTPRICE;
    }

    public String getGENERALIMAGEINFO() {
        return GENERALIMAGEINFO;
    }

    public String getGOODSCODE() {
        return GOODSCODE;
    }

    public String getGoodsguid() {
        return goodsguid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public String getORDERFLAG() {
        return ORDERFLAG;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public String getSPEC1() {
        return SPEC1;
    }

    public String getSPEC2() {
        return SPEC2;
    }

    public String getSPEC3() {
        return SPEC3;
    }

    public String getTRANSPORTCOMPANYGUID() {
        return TRANSPORTCOMPANYGUID;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBUYCOUNT(String BUYCOUNT) {
        this.BUYCOUNT = BUYCOUNT;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * No trimming here, unlike the substring in jsonToEntity.
     */
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public void setDISCOUNTPRICE(String DISCOUNTPRICE) {
        this.DISCOUNTPRICE = DISCOUNTPRICE;
    }

    public void setGENERALIMAGEINFO(String GENERALIMAGEINFO) {
        this.GENERALIMAGEINFO = GENERALIMAGEINFO;
    }

    public void setGOODSCODE(String GOODSCODE) {
        this.GOODSCODE = GOODSCODE;
    }

    public void setGoodsguid(String goodsguid) {
        this.goodsguid = goodsguid;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public void setORDERFLAG(String ORDERFLAG) {
        this.ORDERFLAG = ORDERFLAG;
    }

    public void setOrderguid(String orderguid) {
        this.orderguid = orderguid;
    }

    public void setSPEC1(String SPEC1) {
        this.SPEC1 = SPEC1;
    }

    public void setSPEC2(String SPEC2) {
        this.SPEC2 = SPEC2;
    }

    public void setSPEC3(String SPEC3) {
        this.SPEC3 = SPEC3;
    }

    public void setTRANSPORTCOMPANYGUID(String TRANSPORTCOMPANYGUID) {
        this.TRANSPORTCOMPANYGUID = TRANSPORTCOMPANYGUID;
    }
}
