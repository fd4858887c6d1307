/*
 * SpanConfig entry pairing a Context, set at construction, with a today-action entity that
 * setAction fills in afterwards.
 */
package com.welritor.erp.chain.ui.dashboard.items;

import android.content.Context;

import com.welritor.erp.chain.db.entity.TodayActionEntity;
import com.welritor.erp.library.ui.grid.SpanConfig;

public class TodayActionItem extends SpanConfig {

    public Context context;
    public TodayActionEntity action;

    public TodayActionItem(Context context) {
        this.context = context;
    }

    public void setAction(TodayActionEntity action) {
        this.action = action;
    }
}
