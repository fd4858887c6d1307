package com.welritor.erp.chain.ui.dashboard.items;

import android.content.Context;

import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.library.ui.grid.SpanConfig;

/**
 * Keeps the Context given at construction; event stays null until setEvent runs.
 */
public class TodoEventItem extends SpanConfig {

    public Context context;
    public TodoEventEntity event;

    public TodoEventItem(Context context) {
        this.context = context;
    }

    public void setEvent(TodoEventEntity event) {
        this.event = event;
    }
}
