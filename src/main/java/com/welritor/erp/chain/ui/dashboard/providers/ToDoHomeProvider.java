package com.welritor.erp.chain.ui.dashboard.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.ToDoHomeCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.TodoEventItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class ToDoHomeProvider extends ItemViewProvider {

    protected DashboardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ToDoHomeCell cell = new ToDoHomeCell(parent.getContext());
        cell.setClickable(true);
        cell.setBackgroundResource(R.drawable.list_selector_white);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindTodo((DashboardViewHolder) holder, (TodoEventItem) item);
    }

    protected void bindTodo(DashboardViewHolder holder, TodoEventItem item) {
        ToDoHomeCell itemView = (ToDoHomeCell) holder.itemView;
        // The entity and the context are copied into final locals so that the click callback keeps
        // the values from this bind and opens the event this cell was filled with.
        final TodoEventEntity enity = item.event;
        itemView.setTextAndValue(enity, true);
        final Context context = item.context;
        RxViewAction.clickNoDouble(itemView)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aVoid) {
                        ActivityNavigator.openTodoEvent(context, enity);
                    }
                });
    }
}
