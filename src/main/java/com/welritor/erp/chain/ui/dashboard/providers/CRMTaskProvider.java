/*
 * Supplies the dashboard list with rows for CRM tasks. onCreateViewHolder builds a CRMTaskCell
 * inside a DashboardViewHolder, and onBindViewHolder casts the item to CrmTaskItem and passes it
 * to bindTask, which fills the cell and sets up two click paths. A click on the whole row reports
 * the CrmTaskItem, while the cell's content delegate reports only its task entity. Both paths go
 * to the single listener given through setListener. That listener is read when the click happens,
 * not at bind time, so it may be set or replaced after rows are bound, and while it is null clicks
 * do nothing.
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.CRMTaskEntity;
import com.welritor.erp.chain.ui.cells.CRMTaskCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.CrmTaskItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class CRMTaskProvider extends ItemViewProvider {
    private CRMTaskListener listener;

    protected DashboardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        CRMTaskCell cell = new CRMTaskCell(parent.getContext());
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
        bindTask((DashboardViewHolder) holder, (CrmTaskItem) item);
    }

    public void setListener(CRMTaskListener listener) {
        this.listener = listener;
    }

    protected void bindTask(DashboardViewHolder holder, final CrmTaskItem item) {
        CRMTaskCell itemView = (CRMTaskCell) holder.itemView;
        // The cell is refilled on every bind, because a recycled cell still shows whatever task it
        // was last bound to.
        itemView.setValue(item.task);
        RxViewAction.clickNoDouble(itemView)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aVoid) {
                        if (listener != null) {
                            listener.onTaskItemClick(item);
                        }
                    }
                });
        itemView.setDelegate(new CRMTaskCell.Delegate() {
            @Override
            public void openContentClick() {
                if (listener != null) {
                    listener.onTaskEntityClick(item.task);
                }
            }
        });
    }

    /**
     * The two callbacks let the host tell a tap on the row, which carries the whole dashboard
     * item, from a tap on the cell's content area, which carries only the task entity.
     */
    public interface CRMTaskListener {
        void onTaskItemClick(CrmTaskItem item);

        void onTaskEntityClick(CRMTaskEntity task);
    }
}
