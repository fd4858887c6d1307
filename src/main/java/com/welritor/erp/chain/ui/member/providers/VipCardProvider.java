/*
 * Supplies VipCardCell views for VipCardItem entries and reports taps on them. onCreateViewHolder
 * builds a full-width cell with the list selector background. onBindViewHolder casts the item and
 * fills the cell from its ERPVIPEntity. It then subscribes a click that passes that same entity to
 * the listener given in the constructor.
 */
package com.welritor.erp.chain.ui.member.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.ui.cells.VipCardCell;
import com.welritor.erp.chain.ui.member.MemberViewHolder;
import com.welritor.erp.chain.ui.member.items.VipCardItem;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class VipCardProvider extends ItemViewProvider {
    /**
     * May be null, in which case clicks do nothing.
     */
    private OnVipCardClickListener listener;

    public VipCardProvider(OnVipCardClickListener listener) {
        this.listener = listener;
    }

    protected MemberViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup parent) {
        VipCardCell cell = new VipCardCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.list_selector);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new MemberViewHolder(cell);
    }

    protected void bindCell(MemberViewHolder holder, VipCardItem item) {
        VipCardCell cell = (VipCardCell) holder.itemView;
        // Captured as final so the click handler hands back the entity from this bind.
        final ERPVIPEntity entity = item.entity;
        cell.setValue(entity, true);
        RxViewAction.clickNoDouble(cell).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (listener!=null){
                    listener.onVipCardClick(entity);
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        // The casts assume this provider only receives VipCardItem objects; any other item would
        // throw ClassCastException.
        bindCell((MemberViewHolder) holder, (VipCardItem) o);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return buildViewHolder(inflater, parent);
    }


    /**
     * Receives the ERPVIPEntity of the tapped card, the same object held by its VipCardItem.
     */
    public interface OnVipCardClickListener{
        void onVipCardClick(ERPVIPEntity vipEntity);
    }
}
