/*
 * Renders AppIconItem entries as white, full-width AppIconCell rows for a MultiType adapter and
 * passes taps to an optional AppIconClickListener. onCreateViewHolder builds an empty cell, and
 * onBindViewHolder fills it with the item's icon resource, caption and image URL and subscribes to
 * its clicks. setListener returns this so it can be chained when the provider is registered.
 */
package com.welritor.erp.chain.ui.appicon.provider;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.ui.appicon.AppIconViewHolder;
import com.welritor.erp.chain.ui.appicon.model.AppIconItem;
import com.welritor.erp.chain.ui.cells.AppIconCell;

import me.drakeet.multitype.ItemViewProvider;

import rx.functions.Action1;

public class AppIconProvider extends ItemViewProvider<AppIconItem, AppIconViewHolder> {

    private AppIconClickListener listener;

    @NonNull
    @Override
    protected AppIconViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        AppIconCell cell = new AppIconCell(context);
        cell.setBackgroundColor(Color.WHITE);
        cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new AppIconViewHolder(cell);
    }

    public AppIconProvider setListener(AppIconClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onBindViewHolder(@NonNull AppIconViewHolder holder, @NonNull final AppIconItem item) {
        // The cast holds because onCreateViewHolder always wraps an AppIconCell.
        AppIconCell view = (AppIconCell) holder.itemView;
        view.setValue(item.iconRes, item.caption, item.imageUrl);
        // A click subscription is made on every bind, and the listener field is read at click
        // time. So a listener set after binding still gets taps, and a null listener drops them.
        RxViewAction.clickNoDouble(view).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (listener != null) {
                    listener.onAppIconClick(item);
                }
            }
        });
    }

    public interface AppIconClickListener {

        void onAppIconClick(AppIconItem item);
    }

}
