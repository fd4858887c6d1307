/*
 * SpanConfig entry carrying one CRM task target, reachable both as a public field and through its
 * getter and setter.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.chain.db.entity.CRMTaskTargetEntity;
import com.welritor.erp.library.ui.grid.SpanConfig;

public class TaskTargetItem extends SpanConfig {

    public CRMTaskTargetEntity target;

    public CRMTaskTargetEntity getTarget() {
        return target;
    }

    public void setTarget(CRMTaskTargetEntity target) {
        this.target = target;
    }
}
