/*
 * Renders a flat list of AlertItem rows for a sectioned list, using one of two row layouts chosen
 * by each item's type: type 1 shows title and value, and any other type shows only the title.
 * buildSections replaces the items from grouped results and returns one Section per group holding
 * its start index, which the section wrapper uses to place headers. In the same pass it captures
 * the price from the "单价" item of the "商品价格" group. Each row view caches an ItemHolder in its tag,
 * so its child views are looked up only once.
 */
package com.welritor.erp.library.ui.extend.hy;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelloutGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<AlertItem> items;
    /**
     * Null until a "商品价格" group containing a "单价" item is seen; every buildSections call resets
     * it.
     */
    private String selectedPrice;

    public SelloutGoodsAdapter(Context context) {
        this.context = context;
    }

    private View inflateRow(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hy_list_item_dataselect_sellorder_goods,
                    parent, false);
        }
        return convertView;
    }

    private View inflatePriceRow(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.hy_list_item_dataselect_sellorder_goods_price, parent, false);
        }
        return convertView;
    }

    public AlertItem getEntry(int position) {
        return items.get(position);
    }

    public String getSelectedPrice() {
        return selectedPrice;
    }

    /**
     * For example, group A with 2 items followed by group B with 3 gives sections at offsets 0 and
     * 2 and five items in total. If several "单价" items exist, the last one wins. Passing null
     * clears the items and the price and returns an empty array.
     */
    public SectionWrapperAdapter.Section[] buildSections(HashMap<String, List<AlertItem>> groups) {
        items = new ArrayList<>();
        List<SectionWrapperAdapter.Section> sections = new ArrayList<>();
        selectedPrice = null;

        if (groups != null) {
            for (Map.Entry<String, List<AlertItem>> entry : groups.entrySet()) {
                sections.add(new SectionWrapperAdapter.Section(items.size(), entry.getKey()));
                items.addAll(entry.getValue());
                if (TextUtils.equals("商品价格", entry.getKey())) {
                    if (entry.getValue() != null) {
                        for (AlertItem item : entry.getValue()) {
                            if(TextUtils.equals("单价",item.title)){
                                selectedPrice = item.value;
                            }
                        }
                    }
                }
            }
        }
        return sections.toArray(new SectionWrapperAdapter.Section[0]);
    }

    @Override
    public int getCount() {
        // Zero before the first buildSections call, while items is still null.
        return items == null ? 0 : items.size();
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
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // One layout for each of the item types 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // Recycled views arrive with the matching layout because getItemViewType reports each
        // position's type to the list.
        View view = type == 1 ? inflatePriceRow(position, convertView, parent) : inflateRow(position, convertView,
                parent);
        AlertItem entry = getEntry(position);

        ViewHolderHelper.ItemHolder holder = ViewHolderHelper.obtainHolder(view, type);
        holder.title.setText(entry.title);

        if (type == 1) {
            holder.subtitle.setText(entry.value);
        }
        return view;
    }

    public static class ViewHolderHelper {
        public static class ItemHolder {
            public TextView title;
            public TextView subtitle;
        }

        /**
         * The holder is stored in the view's tag; subtitle is looked up only for type 1 rows, so
         * it stays null on title-only rows.
         */
        public static ItemHolder obtainHolder(View convertView, int type) {
            ItemHolder holder = (ItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new ItemHolder();
                holder.title = ((TextView) convertView.findViewById(android.R.id.text1));
                if (type == 1) {
                    holder.subtitle = ((TextView) convertView.findViewById(android.R.id.text2));
                }
                convertView.setTag(holder);
            }
            return holder;
        }

    }
}
