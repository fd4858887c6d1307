/*
 * Holds one KPI report record read from a JSON node whose keys are upper case. jsonToEntity reads
 * each key with get and copies the value in through the setters, then adds the organisation code
 * and name only when ORGCODE is present. The getters for desc, name, x and y pass the stored value
 * through NullSafeStrings helpers, and the organisation getters turn null into an empty string, so
 * callers still get a string for those fields after a partial JSON.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.erp.library.utils.NullSafeStrings;

public class KPIReportEntity {
    private String guid;
    private String name;
    private String createDate;
    private String type;
    private String data;
    private String desc;
    private String depart;
    private String x;
    private String y;
    /**
     * Read from UPDATED with asLong, which gives 0 when the value can't be read as a number.
     */
    private long updated;
    private String reportId;
    private String orgCode;
    private String orgName;

    /**
     * Every key read here except the ORGCODE pair must exist: JsonNode.get returns null for a
     * missing key, so asText on it throws NullPointerException. A key holding JSON null yields the
     * text "null" rather than null.
     */
    public static KPIReportEntity jsonToEntity(JsonNode jsonNode) {
        final KPIReportEntity entity = new KPIReportEntity();
        final String guid = jsonNode.get("GUID").asText();
        final String name = jsonNode.get("NAME").asText();
        final String reportId = jsonNode.get("REPORTID").asText();
        final String x = jsonNode.get("X").asText();
        final String y = jsonNode.get("Y").asText();
        final String type = jsonNode.get("TYPE").asText();
        final String createDate = jsonNode.get("CREATEDATE").asText();
        final String depart = jsonNode.get("DEPART").asText();
        final long updated = jsonNode.get("UPDATED").asLong();
        final String desc = jsonNode.get("DESC").asText();
        // The LINEDATA key feeds the data field; no DATA key is read.
        final String data = jsonNode.get("LINEDATA").asText();
        entity.setGuid(guid);
        entity.setName(name);
        entity.setReportId(reportId);
        entity.setX(x);
        entity.setY(y);
        entity.setType(type);
        entity.setCreateDate(createDate);
        entity.setDepart(depart);
        entity.setUpdated(updated);
        entity.setDesc(desc);
        entity.setData(data);

        // Only ORGCODE is tested, so a node with ORGCODE but no ORGNAME still throws on the next
        // line; without ORGCODE both fields stay null.
        if (jsonNode.has("ORGCODE")) {
            final String orgCode = jsonNode.get("ORGCODE").asText();
            final String orgName = jsonNode.get("ORGNAME").asText();
            entity.setOrgCode(orgCode);
            entity.setOrgName(orgName);
        }
        return entity;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getData() {
        return data;
    }

    public String getDepart() {
        return depart;
    }

    public String getDesc() {
        return NullSafeStrings.blankNullToEmpty(desc);
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return NullSafeStrings.nullToEmpty(name);
    }

    public String getOrgCode() {
        // Null becomes "", which is what callers see for reports whose JSON lacked ORGCODE.
        return orgCode == null ? "" : orgCode;
    }

    public String getOrgName() {
        return orgName == null ? "" : orgName;
    }

    public String getReportId() {
        return reportId;
    }

    public String getType() {
        return type;
    }

    public long getUpdated() {
        return updated;
    }

    public String getX() {
        return NullSafeStrings.nullToEmpty(x);
    }

    public String getY() {
        return NullSafeStrings.blankNullToEmpty(y);
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }
}
