/*
 * Holds one task target's values plus the tarskId of the task it belongs to.
 */
package com.welritor.erp.chain.db.entity;

public class CRMTaskTargetEntity {
    public String targetId;
    public String targetName;
    public float targetVal;
    public float currentVal;
    public String targetUnit;
    public String targetDesc;
    public String tarskId;
}
