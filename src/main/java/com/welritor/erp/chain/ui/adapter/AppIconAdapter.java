/*
 * Shows a list of app entries as icon cells in a RecyclerView and reports taps to a listener.
 * setApps replaces the contents and keeps a parallel list of each entry's key, so getApp can find
 * an entry by key. Binding fills each cell from the entry at that position and attaches a click
 * stream whose callback passes the entry to the listener. Locked entries show no badge.
 */
package com.welritor.erp.chain.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.model.AppsEntity;
import com.welritor.erp.chain.ui.cells.AppIconCell;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class AppIconAdapter extends RecyclerView.Adapter {
    /**
     * Parallel to apps: keys.get(i) is the key of apps.get(i). setApps fills both lists in the
     * same loop, so their indexes stay aligned.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<AppsEntity> apps = new ArrayList<>();

    public interface AppClickListener {
        void onAppClick(AppsEntity app);
    }

    private final AppClickListener listener;

    public AppIconAdapter(AppClickListener listener) {
        this.listener = listener;
    }

    /**
     * An unknown key gives null. With duplicate keys the first match wins.
     */
    public AppsEntity getApp(String key) {
        // contains and indexOf each scan the key list, so a lookup takes time linear in the number
        // of apps.
        return keys.contains(key) ? apps.get(keys.indexOf(key)) : null;
    }

    public void setApps(List<AppsEntity> apps) {
        keys.clear();
        this.apps.clear();
        if (apps != null) {
            for (int i = 0, size = apps.size(); i < size; i++) {
                AppsEntity app = apps.get(i);
                keys.add(app.key);
                this.apps.add(app);
            }
        }
        // Runs even when apps is null, so passing null empties the list on screen.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppsEntity app = apps.get(position);
        AppIconCell cell = (AppIconCell) holder.itemView;
        cell.setValue(app.getIconResId(), app.name, app.description, app.isLocked());
        // Locked entries get no badge. Unlocked ones get a badge with a fixed color, the entry's
        // primary color and a count of 0.
        if (app.isLocked()) {
            cell.hideBadgeCount();
        } else {
            cell.setBadgeCount(0xFFE84E40, app.primaryColor, 0);
        }

        RxViewAction.clickNoDouble(cell)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if (listener != null) {
                            // The entry is read from apps at tap time, so the listener gets
                            // whatever entry sits at this index when the tap happens.
                            listener.onAppClick(apps.get(position));
                        }
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are built in code with the list selector background, the parent's full width and a
        // height that wraps their content.
        AppIconCell iconCell = new AppIconCell(parent.getContext());
        iconCell.setBackgroundResource(R.drawable.list_selector);
        iconCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AppViewHolder(iconCell);
    }

    /**
     * A plain holder around the cell. AppModuleAdapter in the same package uses it too.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        public AppViewHolder(View itemView) {
            super(itemView);
        }
    }
}
