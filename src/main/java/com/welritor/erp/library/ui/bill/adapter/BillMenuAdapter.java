/*
 * Shows a list of BillMenuCommand entries, one title per row, in a layout whose text view has the
 * id android.R.id.text1. setCommands stores the list without calling notifyDataSetChanged, and
 * with no list set the adapter reports no rows.
 */
package com.welritor.erp.library.ui.bill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.bill.command.BillMenuCommand;

import java.util.List;

public class BillMenuAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference as passed in; null until setCommands runs.
     */
    private List<BillMenuCommand> commands;

    public BillMenuAdapter(Context context) {
        this.context = context;
    }

    public BillMenuCommand getCommand(int position) {
        // Throws if commands is null or the position is out of range.
        return commands.get(position);
    }

    public void setCommands(List<BillMenuCommand> items) {
        this.commands = items;
    }

    @Override
    public int getCount() {
        return commands == null ? 0 : commands.size();
    }

    @Override
    public Object getItem(int position) {
        return getCommand(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.lib_list_item_bill_menu, parent, false);
        }
        MenuHolder.MenuItemViewHolder viewHolder = MenuHolder.holderOf(view);
        BillMenuCommand item = getCommand(position);
        viewHolder.titleView.setText(item.title);

        return view;
    }

    private static class MenuHolder {
        /**
         * Caches the title view in the row's tag so recycled rows skip the lookup.
         */
        public static MenuItemViewHolder holderOf(View convertView) {
            MenuItemViewHolder viewHolder = (MenuItemViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new MenuItemViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }

        public static class MenuItemViewHolder {
            public TextView titleView;
        }
    }
}
