/*
 * Shows module entities as icon cells, the same way AppIconAdapter shows apps. setModules copies
 * the input list and refreshes the view. Binding fills each cell with the module's default icon,
 * name and description, and a tap passes the module to the listener. Every module is drawn
 * unlocked, with a badge in the theme primary color.
 */
package com.welritor.erp.chain.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.chain.ui.cells.AppIconCell;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class AppModuleAdapter extends RecyclerView.Adapter {

  public interface AppModuleClickListener {
    void onModuleClick(AppMoudleEntity module);
  }

  private final AppModuleClickListener listener;
  private final List<AppMoudleEntity> modules = new ArrayList<>();

  public AppModuleAdapter(AppModuleClickListener listener) {
    this.listener = listener;
  }

  public void setModules(List<AppMoudleEntity> modules) {
    this.modules.clear();
    // Null or empty input leaves the list empty, and notifyDataSetChanged still runs, which clears
    // the screen.
    if (modules != null && modules.size() > 0) {
      this.modules.addAll(modules);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return modules.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final AppMoudleEntity module = modules.get(position);
    AppIconCell cell = (AppIconCell) holder.itemView;
    // The locked flag is always false, so no module is drawn as locked.
    cell.setValue(module.getDefaultIconResId(), module.getName(), module.getDesc(), false);
    cell.setBadgeCount(0xFFE84E40, ThemeColors.primaryColor, 0);
    RxViewAction.clickNoDouble(cell)
      .subscribe(new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
          if (listener != null) {
            // Passes the module captured at bind time, not one looked up again by position at tap
            // time.
            listener.onModuleClick(module);
          }
        }
      });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    AppIconCell iconCell = new AppIconCell(parent.getContext());
    iconCell.setBackgroundResource(R.drawable.list_selector);
    iconCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Reuses AppIconAdapter's holder because both adapters wrap an AppIconCell. Being in the same
    // package makes that holder visible here.
    return new AppIconAdapter.AppViewHolder(iconCell);
  }
}
