/*
 * Shows VIP entities as VipCardCell rows in a RecyclerView. setVipList copies the input and
 * refreshes the view. Binding gives each cell its entity and a click listener that reports the
 * adapter position, not the entity. Callers turn that position into an entity with getVip.
 */
package com.welritor.erp.chain.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.ui.cells.VipCardCell;

import java.util.ArrayList;
import java.util.List;

public class VipCardAdapter extends RecyclerView.Adapter {

  static class CardViewHolder extends RecyclerView.ViewHolder {
    public CardViewHolder(View itemView) {
      super(itemView);
    }
  }

  public interface VipClickListener {
    void onItemClick(int position);
  }

  private Context context;
  private List<ERPVIPEntity> vipList = new ArrayList<>();

  private VipClickListener listener;

  public VipCardAdapter(Context context, VipClickListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public ERPVIPEntity getVip(int position) {
    // The position must be from 0 to getItemCount() - 1; ArrayList.get throws for any other value.
    return vipList.get(position);
  }

  public void setVipList(List<ERPVIPEntity> vipList) {
    this.vipList.clear();
    // Null or empty input clears the list.
    if (vipList != null && vipList.size() > 0) {
      this.vipList.addAll(vipList);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return vipList.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, so an entry's id changes when the list is replaced with a different
    // order.
    return position;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    VipCardCell cell = (VipCardCell) holder.itemView;
    cell.setValue(getVip(position), true);
    // Each bind replaces the cell's previous listener, so a recycled cell reports only its latest
    // position.
    cell.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(position);
        }
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    VipCardCell cell = new VipCardCell(context);
    cell.setBackgroundResource(R.drawable.list_selector);
    cell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new CardViewHolder(cell);
  }
}
