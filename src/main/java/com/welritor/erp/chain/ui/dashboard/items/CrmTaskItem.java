/*
 * SpanConfig entry carrying one CRM task, which setTask fills in after construction.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import com.welritor.erp.chain.db.entity.CRMTaskEntity;
import com.welritor.erp.library.ui.grid.SpanConfig;

public class CrmTaskItem extends SpanConfig {

    public CRMTaskEntity task;

    public void setTask(CRMTaskEntity task) {
        this.task = task;
    }
}
