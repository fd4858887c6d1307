/*
 * Adapts a list of SummaryColumn results for list and drop-down views, showing each column's title
 * and computed result in two text views of an inflated row layout. setItems replaces the backing
 * list, and getView recycles rows, caching the two text views in a holder stored in each row's
 * tag.
 */
package com.welritor.erp.library.ui.bill.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;

import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends BaseAdapter {

    private Context context;
    private List<SummaryColumn> items = new ArrayList<>();

    public SummaryAdapter(Context context) {
        this.context = context;
    }

    public SummaryColumn getEntry(int position) {
        return items.get(position);
    }

    /**
     * Copies the given entries into the adapter's own list; null leaves the list empty.
     */
    public void setItems(List<SummaryColumn> summaries) {
        items.clear();
        if (summaries != null) {
            items.addAll(summaries);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as normal rows.
        return getView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_bill_content_amount, parent, false);
        }
        // The layout must contain android.R.id.text1 and text2; the holder looks them up once per
        // row view and reuses them when the view is recycled.
        ViewHolderHelper.ViewHolder holder = ViewHolderHelper.getViewHolder(view);
        SummaryColumn summaryColumn = items.get(position);
        CharSequence title = summaryColumn.getTitle();
        // getResult is computed from the column's current totals each time the row is bound.
        CharSequence summary = summaryColumn.getResult();
        holder.titleView.setText(title);
        holder.valueView.setText(summary);
        return view;
    }

    public static class ViewHolderHelper {

        public static ViewHolder getViewHolder(View view) {
            // A tag holding any other object would make this cast throw, so row views must keep
            // their tag for the holder.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(android.R.id.text1);
                holder.valueView = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(holder);
            }
            return holder;
        }


        public static class ViewHolder {

            public TextView titleView;
            public TextView valueView;
        }
    }
}
