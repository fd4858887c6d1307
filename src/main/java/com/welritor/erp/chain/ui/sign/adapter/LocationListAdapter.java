/*
 * Plain list over the inherited search results, one LocationCell per location, with getLocation
 * returning null for out-of-range positions.
 */
package com.welritor.erp.chain.ui.sign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.erp.chain.db.entity.LocationEntity;
import com.welritor.erp.chain.ui.sign.cell.LocationCell;

public class LocationListAdapter extends LocationAdapter {
    public LocationListAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Bounds-checked lookup: any index below 0 or at or past the list size gives null instead of
     * throwing.
     */
    public LocationEntity getLocation(int i) {
        return i >= 0 && i < locations.size() ? locations.get(i) : null;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        return getLocation(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * getItemViewType always returns 0, so only one of the four reported types is ever used.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return locations.isEmpty();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Every row except the last passes true as setLocation's second argument.
            view = new LocationCell(context);
        }
        ((LocationCell) view).setLocation(locations.get(i), i != locations.size() - 1);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
