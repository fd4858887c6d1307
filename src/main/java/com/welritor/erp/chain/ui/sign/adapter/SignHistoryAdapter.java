/*
 * RecyclerView adapter that lists sign records newest first by getCalendar and draws each one with
 * SignHistoryCell. Each row is bound with whether it may be cancelled, and tapping its cancel
 * control passes the bound position to the ItemClickListener, which decides what to do.
 */
package com.welritor.erp.chain.ui.sign.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.entity.ExtSignEntity;
import com.welritor.erp.chain.ui.sign.cell.SignHistoryCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SignHistoryAdapter extends SignRecyclerAdapter {
    private final List<ExtSignEntity> items=new ArrayList<ExtSignEntity>();
    private ItemClickListener listener;
    public int size(){
        return items.size();
    }

    public ExtSignEntity getItem(int position){
        return items.get(position);
    }

    public void setListener(ItemClickListener listener){
        this.listener=listener;
    }

    /**
     * Copies the given list (null or empty leaves no items) and sorts it by calendar, newest
     * first; it does not notify, so the caller must refresh the view.
     */
    public void setItems(List<ExtSignEntity> list){
        items.clear();
        if(list!=null&&list.size()>0){
            items.addAll(list);
        }
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCalendar((ExtSignEntity) lhs, (ExtSignEntity) rhs);
            }

            public int compareByCalendar(ExtSignEntity item1, ExtSignEntity item2) {
                return item2.getCalendar().compareTo(item1.getCalendar());
            }
        });
    }

    /**
     * Only the top row can qualify, and only when its type is "0" or "1" and its status is not 2.
     */
    public boolean isCancellable(int position) {
        ExtSignEntity extSignEntity = getItem(position);
        String type = extSignEntity.getType();
        boolean isSign = TextUtils.equals("0", type) || TextUtils.equals("1", type);//签到/签退
        boolean cancellable = isSign && position == 0 && extSignEntity.getStatus() != 2;//最新一条
        long timestamp = extSignEntity.getTimestamp();
        // The timestamp must be less than 60000 ms old; for example, a record from 45 s ago
        // qualifies and one from 61 s ago does not. The check runs at bind time, so a row stays
        // cancellable on screen until it is rebound.
        cancellable = cancellable && (Calendar.getInstance().getTimeInMillis() - timestamp < 1 * 60 * 1000);//一分钟内
        return cancellable;
    }

    @Override
    public int getItemCount() {
        return size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ExtSignEntity extSignEntity = getItem(position);
        boolean cancellable = isCancellable(position);
        SignHistoryCell view = (SignHistoryCell) holder.itemView;
        view.setEntity(extSignEntity, cancellable, true);
        // The listener receives the position captured when the row was bound.
        view.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SignHistoryCell view = new SignHistoryCell(parent.getContext());
        view.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SignHistoryAdapter.SignHistoryViewHolder(view);
    }

    public static class SignHistoryViewHolder extends RecyclerView.ViewHolder {
        public SignHistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
    public interface ItemClickListener {
        void onCancelClick(int position);
    }
}
