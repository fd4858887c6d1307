/*
 * Holds one flattened row made of a task and at most one of its targets, parsed from JSON. It also
 * regroups a list of such rows into CRMTaskEntity objects that each carry their targets. The id
 * field keys a row, so a task that appears with several targets gives several distinct rows.
 * createTaskEntity drives the regrouping: it calls createTask once per distinct taskId and
 * insertTarget for every row, relying on CRMTaskEntity.addTarget to drop repeated targetIds.
 */
package com.welritor.erp.chain.db.entity;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class CRMTaskDBEntity {
    /**
     * id is the row key set by the JSON constructor: either taskId alone, or taskId and targetId
     * joined.
     */
    public String id;
    public String type;

    public String taskId;
    public String taskNo;
    public String taskName;
    public String startTime;
    public String endTime;
    public String statusKey;
    public int adjustmentMemoNum;
    public String status;

    public String targetId;
    public String targetName;
    public float targetVal;
    public float currentVal;
    public String targetUnit;
    public String targetDesc;

    public CRMTaskDBEntity() {

    }

    /**
     * The task fields are read unconditionally, so each of those eight keys must be present, or
     * JsonNode.get returns null and the call throws. adjustmentMemoNum becomes 0 when its value is
     * not numeric.
     */
    public CRMTaskDBEntity(JsonNode node) {
        taskId = node.get("id").asText();
        taskNo = node.get("taskNo").asText();
        taskName = node.get("taskName").asText();
        startTime = node.get("startTime").asText();
        endTime = node.get("endTime").asText();
        statusKey = node.get("statusKey").asText();
        adjustmentMemoNum = node.get("adjustmentMemoNum").asInt();
        status = node.get("status").asText();

        // The presence of targetId alone decides whether the five other target keys are read, and
        // all of them must then be present. Without it, the target fields keep their defaults:
        // null strings and 0 floats.
        if (node.has("targetId")) {
            targetId = node.get("targetId").asText();
            // asDouble is narrowed to float, so values that need more precision are rounded.
            targetVal = (float) node.get("targetVal").asDouble();
            currentVal = (float) node.get("currentVal").asDouble();
            targetName = node.get("targetName").asText();
            targetUnit = node.get("targetUnit").asText();
            targetDesc = node.get("targetDesc").asText();

            // The id is taskId and targetId joined by "|", e.g. "T1" + "5" gives "T1|5", so "1" + "23"
            // and "12" + "3" stay two rows.
            id = String.format("%s|%s", taskId, targetId);
        } else {
            // A row without a target uses the plain taskId as its key.
            id = taskId;
        }
    }

    /**
     * Groups rows by taskId in first-seen order. idList and entityList grow together, so the index
     * of a taskId in idList is the index of its task in entityList. For example, rows keyed T1|5,
     * T2 and T1|6 give two tasks: T1 with targets 5 and 6, then T2. An empty list gives an empty
     * result.
     */
    public static List<CRMTaskEntity> createTaskEntity(List<CRMTaskDBEntity> dbEntityList) {
        List<CRMTaskEntity> entityList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        for (CRMTaskDBEntity dbEntity : dbEntityList) {
            CRMTaskEntity entity;
            if (!idList.contains(dbEntity.taskId)) {
                entity = dbEntity.createTask();
                idList.add(dbEntity.taskId);
                entityList.add(entity);
            } else {
                int pos = idList.indexOf(dbEntity.taskId);
                entity = entityList.get(pos);
            }
            // Rows without a target still call insertTarget, so their task gets one target whose
            // targetId and other target fields are null or 0. Later rows with the same targetId
            // are dropped by addTarget.
            dbEntity.insertTarget(entity);
        }
        return entityList;
    }

    /**
     * Copies only the task-level fields into a new CRMTaskEntity with no targets; targets are
     * added separately through insertTarget.
     */
    public CRMTaskEntity createTask() {
        CRMTaskEntity taskEntity = new CRMTaskEntity();
        taskEntity.tarskId = taskId;
        taskEntity.taskNo = taskNo;
        taskEntity.adjustmentMemoNum = adjustmentMemoNum;
        taskEntity.taskName = taskName;
        taskEntity.startTime = startTime;
        taskEntity.endTime = endTime;
        taskEntity.statusKey = statusKey;
        taskEntity.status = status;
        return taskEntity;
    }

    public int getAdjustmentMemoNum() {
        return adjustmentMemoNum;
    }

    public float getCurrentVal() {
        return currentVal;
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

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public String getType() {
        return type;
    }

    /**
     * Builds a target from this row's target fields and hands it to addTarget, which ignores it if
     * the task already holds that targetId.
     */
    public void insertTarget(CRMTaskEntity taskEntity) {
        CRMTaskTargetEntity taskTarget = new CRMTaskTargetEntity();
        taskTarget.tarskId = taskId;
        taskTarget.targetId = targetId;
        taskTarget.targetName = targetName;
        taskTarget.targetVal = targetVal;
        taskTarget.currentVal = currentVal;
        taskTarget.targetUnit = targetUnit;
        taskTarget.targetDesc = targetDesc;
        taskEntity.addTarget(taskTarget);
    }

    public void setAdjustmentMemoNum(int adjustmentMemoNum) {
        this.adjustmentMemoNum = adjustmentMemoNum;
    }

    public void setCurrentVal(float currentVal) {
        this.currentVal = currentVal;
    }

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

    public void setTargetVal(float targetVal) {
        this.targetVal = targetVal;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public void setType(String type) {
        this.type = type;
    }
}
