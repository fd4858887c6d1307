/*
 * Supplies the views for CardIconItem entries in a multitype RecyclerView list. onCreateViewHolder
 * builds a NewCardIconCell wrapped in a MemberViewHolder. onBindViewHolder casts the item and
 * fills the cell with icon, title and subtitle. It then wires a click that reports the item's type
 * to the listener given in the constructor.
 */
package com.welritor.erp.chain.ui.member.providers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.member.MemberViewHolder;
import com.welritor.erp.chain.ui.member.items.CardIconItem;
import com.welritor.erp.chain.ui.member.cell.NewCardIconCell;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class CardIconProvider extends ItemViewProvider {

    private CardClickListener listener;

    public CardIconProvider(CardClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each cell gets the rounded card background, full width, and margins of 8 above and below.
     */
    protected MemberViewHolder buildViewHolder(LayoutInflater inflater, ViewGroup parent) {
        NewCardIconCell cell = new NewCardIconCell(parent.getContext());
        cell.setBackgroundResource(R.drawable.corner_new_vipcard);
        cell.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 8));
        return new MemberViewHolder(cell);
    }

    protected void bindCell(MemberViewHolder holder, final CardIconItem item) {
        final NewCardIconCell cell = (NewCardIconCell) holder.itemView;
        cell.setContent(item.icon, item.title,item.subtitle);
        // A click handler is subscribed on every bind. The item is captured as final so the
        // handler reports the type of the item from that bind. A null listener turns clicks into
        // no-ops.
        RxViewAction.clickNoDouble(cell).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (listener != null) {
                    listener.onCardClick(item.type);
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        // The casts assume this provider only ever receives CardIconItem objects; any other item
        // would throw ClassCastException.
        bindCell((MemberViewHolder) holder, (CardIconItem) o);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return buildViewHolder(inflater, parent);
    }

    /**
     * Receives CardIconItem.type, which is 0 unless the caller assigned it.
     */
    public interface CardClickListener {
        void onCardClick(int type);
    }
}
