/*
 * Renders a new-member notice row and routes its three tap targets to chat and notice removal. The
 * Context given at construction is kept for opening ChatActivity, and bindView fills the cell from
 * the MemberFaceItem. Tapping the row opens a chat with the item's id and name, tapping clearView
 * removes the notice through the shared CloudMessageManager instance, and tapping chatView does
 * both, chat first.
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
import com.welritor.erp.chain.ui.cells.NoticeForNewMemberCell;
import com.welritor.erp.chain.ui.dashboard.DashboardViewHolder;
import com.welritor.erp.chain.ui.dashboard.items.MemberFaceItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class NoticeMemberProvider extends ItemViewProvider {

    /**
     * Held for the provider's lifetime and passed to ChatActivity.startChat on every chat tap.
     */
    private Context context;

    public NoticeMemberProvider(Context context) {
        this.context = context;
    }

    protected DashboardViewHolder createView(final LayoutInflater inflater, ViewGroup parent) {
        final NoticeForNewMemberCell cell = new NoticeForNewMemberCell(parent.getContext());
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new DashboardViewHolder(cell);
    }

    protected void bindView(final DashboardViewHolder holder, final MemberFaceItem item) {
        final NoticeForNewMemberCell cell = (NoticeForNewMemberCell) holder.itemView;
        // The background is set on each bind rather than in createView, always to the same colour.
        cell.setBackgroundColor(0xfffff9c4);
        cell.setValue(item);

        RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The row tap only opens the chat; the notice stays until clearView or chatView is
                // tapped.
                ChatActivity.startChat(context, item.id, item.name, "", false);
            }
        });

        RxViewAction.clickNoDouble(cell.clearView).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                CloudMessageManager.getInstance().removeNotice(item);
            }
        });

        RxViewAction.clickNoDouble(cell.chatView).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The chat is started before the notice is removed, and removeNotice gets the same
                // item that was bound.
                ChatActivity.startChat(context, item.id, item.name, "", false);
                CloudMessageManager.getInstance().removeNotice(item);
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindView((DashboardViewHolder) holder, (MemberFaceItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

}
