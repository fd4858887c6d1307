/*
 * A ListView adapter for POS customers. It shows each customer's number in a TextSettingsCell, or
 * a single placeholder TextInfoCell when the list is empty. Subclasses fill the protected
 * customers list and then call notifyDataSetChanged.
 */
package com.welritor.erp.chain.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.db.entity.PosCustomerEntity;

import java.util.ArrayList;
import java.util.List;

public class PosCustomerBaseAdapter extends BaseAdapter {

    protected Context context;
    protected List<PosCustomerEntity> customers = new ArrayList<>();

    public PosCustomerBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        int count = customers.size();
        // An empty list still reports one row so the placeholder shows. 0 customers gives 1 row, 3
        // customers give 3 rows.
        return count <= 0 ? 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position. Every row is type 0 when the
        // list is empty and type 1 otherwise.
        return customers.size() > 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView pass back only a convertView of the matching type, which the
        // casts in getView rely on.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        if (viewType == 0) {
            // A cell is created only when there is no view to recycle. A recycled view is reused
            // and its text reset.
            if (view == null) {
                view = new TextInfoCell(context);
            }
            ((TextInfoCell) view).setText("无数据");
        } else if (viewType == 1) {
            if (view == null) {
                view = new TextSettingsCell(context);
            }
            ((TextSettingsCell) view).setTextAndValue(customers.get(position).getCustomerNo(), "", true);
        }
        return view;
    }
}
