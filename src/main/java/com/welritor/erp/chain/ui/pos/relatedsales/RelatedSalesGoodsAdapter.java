/*
 * Flattens a map of described groups of RelatedSalesItem entries into one list and returns section
 * headers for a wrapping section adapter. It also remembers the unit price found among those
 * entries. Each item's type picks one of two row layouts: type 1 shows name and value, while any
 * other type shows only the name. getCount reports zero until buildSections has run.
 */
package com.welritor.erp.chain.ui.pos.relatedsales;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RelatedSalesGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<RelatedSalesItem> items;
    /**
     * Value of the unit-price item in the goods-price group, or null when the last build found
     * none.
     */
    private String unitPrice;

    public RelatedSalesGoodsAdapter(Context context) {
        this.context = context;
    }

    private View inflateGoodsView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hy_list_item_dataselect_sellorder_goods, parent, false);
        }
        return convertView;
    }

    private View inflatePriceView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hy_list_item_dataselect_sellorder_goods_price, parent, false);
        }
        return convertView;
    }

    public RelatedSalesItem getRelatedItem(int position) {
        return items.get(position);
    }

    //设置RelatedSalesItem映射表，Key为描述，Value为RelatedSalesItem列表数据，在描述为商品价格的分组中查找单价。
    public SectionWrapperAdapter.Section[] buildSections(HashMap<String, List<RelatedSalesItem>> map) {
        // Each build replaces the item list and clears the unit price, so nothing carries over
        // from an earlier map.
        items = new ArrayList<>();
        List<SectionWrapperAdapter.Section> sections = new ArrayList<>();
        unitPrice = null;
        if (map != null) {
            for (Map.Entry<String, List<RelatedSalesItem>> entry : map.entrySet()) {
                // A section starts at the count of items already added. Example: key A with 2
                // items, then key B with 3, give sections at 0 and 2 over five items; the order
                // follows the HashMap's iteration, not insertion.
                sections.add(new SectionWrapperAdapter.Section(items.size(), entry.getKey()));
                items.addAll(entry.getValue());
                if (TextUtils.equals("商品价格", entry.getKey())) {
                    if (entry.getValue() != null) {
                        for (RelatedSalesItem item : entry.getValue()) {
                            // If several items match, the last one's value is kept.
                            if (TextUtils.equals("单价", item.name)) {
                                unitPrice = item.value;
                            }
                        }
                    }

                }
            }
        }
        return sections.toArray(new SectionWrapperAdapter.Section[]{});
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getRelatedItem(position);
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
        // The two types match the two layouts, so every item's type must be 0 or 1 for the list's
        // view recycling.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        // The list recycles views per view type, so a price view only returns for a type 1 row,
        // and the holder's subtitle exists whenever it is used.
        convertView = type == 1 ? inflatePriceView(position, convertView, parent) : inflateGoodsView(position, convertView, parent);
        final RelatedSalesItem item = getRelatedItem(position);

        final GoodsHolderFactory.GoodsHolder holder = GoodsHolderFactory.getHolder(convertView, type);
        holder.title.setText(item.name);
        if (type == 1) {
            holder.subtitle.setText(item.value);
        }

        return convertView;
    }

    public static class GoodsHolderFactory {

        public static GoodsHolder getHolder(View convertView, int type) {
            // The holder is cached on first bind; the subtitle is only looked up for type 1 views.
            GoodsHolder holder = (GoodsHolder) convertView.getTag();
            if (holder == null) {
                holder = new GoodsHolder();
                {
                    convertView.setTag(holder);

                    holder.title = ((TextView) convertView.findViewById(android.R.id.text1));
                    if (type == 1) {
                        holder.subtitle = ((TextView) convertView.findViewById(android.R.id.text2));
                    }
                }
            }
            return holder;
        }

        public static class GoodsHolder {

            public TextView title;
            public TextView subtitle;

        }
    }

}
