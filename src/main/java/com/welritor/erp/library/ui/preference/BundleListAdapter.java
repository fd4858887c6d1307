/*
 * Adapts a list of Bundles to single-choice list rows, showing each bundle's "TITLE" and
 * "SUBTITLE" strings in the row's text1 and text2 views. setItems swaps the backing list and
 * refreshes the attached list. getView reuses recycled rows and caches their two text views in a
 * holder stored as the view tag, so findViewById runs only once per inflated row.
 */
package com.welritor.erp.library.ui.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;

import java.util.List;

public class BundleListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and null until setItems is called; getCount treats null as an empty list.
     */
    private List<Bundle> items;

    public BundleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Needs setItems to have been called with a list that covers position.
     */
    public Bundle getBundle(int position) {
        return items.get(position);
    }

    public void setItems(List<Bundle> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBundle(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a different bundle after setItems changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.simple_list_item_single_choice, parent, false);
        }

        ViewHolderHelper.ViewHolder holder = ViewHolderHelper.getHolder(convertView);

        Bundle bundle = getBundle(position);

        // A missing key shows as blank text, which also clears the old text left in a recycled
        // row.
        holder.titleView.setText(bundle.getString("TITLE", ""));
        holder.subtitleView.setText(bundle.getString("SUBTITLE", ""));

        return convertView;
    }

    private static final class ViewHolderHelper {

        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
                holder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);

                convertView.setTag(holder);
            }

            return holder;
        }

        public static class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
        }
    }
}
