/*
 * Read-only list of one day's sign records. Row 0 is a spacer, row 1 a title with the date, and
 * the records follow from row 2, or a single "no records" row when the day has none. setDate loads
 * the records on the calling thread through SignHelper.queryByDate, newest Updated first, and
 * refreshes the list.
 */
package com.welritor.erp.chain.ui.sign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.GreySectionCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.erp.chain.db.entity.ExtSignEntity;
import com.welritor.erp.chain.ui.sign.SignHelper;
import com.welritor.erp.chain.ui.sign.cell.SignHistoryCell;

import java.util.ArrayList;
import java.util.List;

public class SignQueryAdapter extends BaseFragmentAdapter {
    private final List<ExtSignEntity> entities = new ArrayList<>();
    private Context context;
    private String date;

    public SignQueryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier day's records before loading the new date, so an empty or failed match
     * shows the "no records" row.
     */
    public void setDate(String date) {
        this.date = date;
        entities.clear();
        List<ExtSignEntity> list = SignHelper.queryByDate(date);
        if (list != null && list.size() > 0) {
            entities.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the list is for display only.
        return false;
    }

    @Override
    public int getCount() {
        // For example, no records give 3 rows and 4 records give 6 rows.
        int size = 0;
        if (entities.isEmpty()) {
            size = 3;
        } else if (entities.size() > 0) {
            size += entities.size() + 2;
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else if (entities.isEmpty()) {
            type = 2;
        } else {
            type = 3;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (type == 0) {//占位
            if (view == null) {
                view = new EmptyCell(context);
            }
        } else if (type == 1) {//统计标题
            if (view == null) {
                view = new GreySectionCell(context);
            }
            // A null or empty date still yields a title, starting with a space.
            String title = String.format("%s 签到统计", TextUtils.isEmpty(date) ? "" : date);
            ((GreySectionCell) view).setText(title);
        } else if (type == 2) {//无记录
            if (view == null) {
                view = new TextInfoCell(context);
            }
            ((TextInfoCell) view).setText("无签到记录");
        } else {
            if (view == null) {
                view = new SignHistoryCell(context);
            }
            // Row 2 maps to the first record, since the two leading rows come first.
            ExtSignEntity extSignEntity = entities.get(position - 2);
            ((SignHistoryCell) view).setEntity(extSignEntity, false, true);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Never reports empty, because the spacer and title rows are always present.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
