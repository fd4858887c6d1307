/*
 * Feeds a list of three fixed POS menu items, each pairing a title with an action tied to the
 * hosting PosActivity. getView inflates the item layout only when it is not given a recycled view.
 * The title TextView is cached in the view's tag, so recycled rows skip the lookup. Callers get
 * the PosMenuItem through getMenuItem and can run its action with execute.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;

import java.util.ArrayList;
import java.util.List;

public class PosMenuAdapter extends BaseAdapter {

    private PosActivity activity;
    private List<PosMenuItem> items = new ArrayList<>();

    /**
     * The items are built once here, and the private list is not reassigned or changed later, so
     * getCount stays at three.
     */
    public PosMenuAdapter(PosActivity activity) {
        this.activity = activity;
        this.items = createItems();
    }

    private List<PosMenuItem> createItems() {
        List<PosMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new PosMenuItem("作废当前订单", new CancelOrderAction(activity)));
        menuItems.add(new PosMenuItem("商品快捷检索", new QuickSearchAction(activity)));
        menuItems.add(new PosMenuItem("对症用药", new MedicineAction(activity)));
        return menuItems;
    }

    public PosMenuItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id. It stays stable because the item list never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = LayoutInflater.from(activity);
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item_pos_menu, parent, false);
        }
        // The holder is created the first time a view is used and stored as its tag. The layout
        // must contain a TextView with id android.R.id.text1.
        final MenuViewHolders.ViewHolder holder = MenuViewHolders.getViewHolder(convertView);
        final PosMenuItem item = getMenuItem(position);
        holder.titleView.setText(item.title);
        return convertView;
    }

    private static class MenuViewHolders {

        public static ViewHolder getViewHolder(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(android.R.id.text1);
                view.setTag(viewHolder);
            }
            return viewHolder;
        }

        public static class ViewHolder {
            public TextView titleView;
        }
    }

    public class QuickSearchAction implements PosMenuAction {
        private PosActivity activity;

        public QuickSearchAction(PosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            String orgCode = null;
            if (orgCode != null) {
                Intent intent = new Intent(activity, POSGoodsQuickSearchActivity.class);
                intent.putExtras((Bundle) null);
                activity.startActivity(intent);
            }
        }
    }

    public class MedicineAction implements PosMenuAction {

        private PosActivity activity;

        public MedicineAction(PosActivity activity) {
            this.activity = activity;
        }

        /**
         * Delegates to the activity's startSystemScanner.
         */
        @Override
        public void run() {
            activity.startSystemScanner();
        }
    }

    public class CancelOrderAction implements PosMenuAction {
        private PosActivity activity;

        public CancelOrderAction(PosActivity activity) {
            this.activity = activity;
        }

        /**
         * Delegates to the activity's connectBluetooth.
         */
        @Override
        public void run() {
            activity.connectBluetooth();
        }
    }
}
