/*
 * Holds one personal task with a numeric target and current progress, built from a JSON node or
 * through setters. Start and end dates are kept as yyyy-MM-dd strings and are parsed again on
 * every getDotColor call. That call turns today's position relative to the task period into an
 * ARGB colour.
 */
package com.welritor.erp.chain.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.time.FastDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class PersonTaskEntity {
    private String taskNO;
    private String taskName;
    private String startTime;
    private String endTime;
    private String statusKey;
    private String id;
    private int adjustmentMemoNum;

    private String status;
    private String targetId;
    private float targetVal;
    private float currentVal;
    private String targetName;
    private String targetUnit;
    private String targetDesc;

    public PersonTaskEntity() {

    }

    public PersonTaskEntity(JsonNode node) {
        // Every key is read with get, which returns null for a missing field, so any absent key
        // throws NullPointerException; a JSON null becomes the text "null" through asText.
        taskNO = node.get("taskNo").asText();
        taskName = node.get("taskName").asText();
        startTime = node.get("startTime").asText();
        endTime = node.get("endTime").asText();
        statusKey = node.get("statusKey").asText();
        id = node.get("id").asText();
        // asInt yields 0 when the value cannot be converted to an int.
        adjustmentMemoNum = node.get("adjustmentMemoNum").asInt();
        status = node.get("status").asText();
        targetId = node.get("targetId").asText();
        // Both values are read as doubles before narrowing to float, so fractions are kept: 12.5
        // stays 12.5.
        targetVal = (float) node.get("targetVal").asDouble();
        currentVal = (float) node.get("currentVal").asDouble();
        targetName = node.get("targetName").asText();
        targetUnit = node.get("targetUnit").asText();
        targetDesc = node.get("targetDesc").asText();
    }

    public int getAdjustmentMemoNum() {
        return adjustmentMemoNum;
    }

    public float getCurrentVal() {
        return currentVal;
    }

    // Colour by whether today is before, after or within the task period.
    public int getDotColor() {
        // This is also the result when either date fails to parse, so a bad date looks the same as
        // a finished task.
        int color = 0xffbdbdbd;
        try {
            Calendar calendar = Calendar.getInstance();
            // Hours, minutes, seconds and milliseconds are zeroed before comparing with the yyyy-MM-dd
            // start and end dates.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // The six-argument set leaves MILLISECOND untouched. It must be cleared separately, or
            // today's midnight would compare later than a start date of today.
            calendar.set(Calendar.MILLISECOND, 0);
            Date now = calendar.getTime();
            Date startTime = FastDateFormat.getInstance("yyyy-MM-dd").parse(this.startTime);
            Date endTime = FastDateFormat.getInstance("yyyy-MM-dd").parse(this.endTime);
            // Strict comparisons make both ends inclusive. With start and end both today, now is
            // neither below start nor above end, giving 0xff2baf2b. The day after the end gives
            // 0xffbdbdbd, and the day before the start gives 0xffffa726.
            if (now.compareTo(startTime) < 0) {
                color = 0xffffa726;
            } else if (now.compareTo(endTime) > 0) {
                color = 0xffbdbdbd;
            } else {
                color = 0xff2baf2b;
            }
        } catch (ParseException ignored) {
        }
        return color;
    }


    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusKey() {
        return statusKey;
    }

    public String getTargetDesc() {
        return targetDesc;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetUnit() {
        return targetUnit;
    }

    public float getTargetVal() {
        return targetVal;
    }

    public String getTaskNO() {
        return taskNO;
    }

    public String getTaskName() {
        return taskName;
    }


    public void setAdjustmentMemoNum(int adjustmentMemoNum) {
        this.adjustmentMemoNum = adjustmentMemoNum;
    }

    public void setCurrentVal(float currentVal) {
        this.currentVal = currentVal;
    }

    /**
     * Takes effect on the next getDotColor call, which expects the yyyy-MM-dd format; setStartTime
     * works the same way.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusKey(String statusKey) {
        this.statusKey = statusKey;
    }

    public void setTargetDesc(String targetDesc) {
        this.targetDesc = targetDesc;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetUnit(String targetUnit) {
        this.targetUnit = targetUnit;
    }

    /**
     * Nothing ties targetVal to currentVal, so either may exceed the other.
     */
    public void setTargetVal(float targetVal) {
        this.targetVal = targetVal;
    }

    public void setTaskNO(String taskNO) {
        this.taskNO = taskNO;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }


}
