/*
 * Renders an O2O notice row from a PlaceholderItem with three tap targets: the row itself opens a
 * chat, clearView drops the notice, and chatView opens the chat and then drops the notice.
 * ChatActivity.startChat uses the Context passed to the constructor and the item's id and name.
 * Removal goes through CloudMessageManager.getInstance().
 */
package com.welritor.erp.chain.ui.dashboard.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.im.CloudMessageManager;
import com.welritor.erp.chain.im.activity.ChatActivity;
import com.welritor.erp.chain.ui.cells.NoticeForO2OCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.PlaceholderItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class NoticeO2OProvider extends ItemViewProvider {

    /**
     * Kept from construction for the chat launches in the click handlers.
     */
    private Context context;

    public NoticeO2OProvider(Context context) {
        this.context = context;
    }

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final NoticeForO2OCell cell = new NoticeForO2OCell(parent.getContext());
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    protected void bindView(final DashboardViewHolder holder, final PlaceholderItem item) {
        final NoticeForO2OCell cell = (NoticeForO2OCell) holder.itemView;
        // Same background colour as the new-member notice row, applied on every bind.
        cell.setBackgroundColor(0xfffff9c4);
        cell.setValue(item);

        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Opening the chat from the row leaves the notice in place.
                ChatActivity.startChat(context, item.id, item.name, "", false);
            }
        });

        RxViewAction.clickNoDouble(cell.clearView).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Removal is keyed by the bound item object itself.
                CloudMessageManager.getInstance().removeNotice(item);
            }
        });

        RxViewAction.clickNoDouble(cell.chatView).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Both actions happen in one tap, chat first and removal second.
                ChatActivity.startChat(context, item.id, item.name, "", false);
                CloudMessageManager.getInstance().removeNotice(item);
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (PlaceholderItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }
}
