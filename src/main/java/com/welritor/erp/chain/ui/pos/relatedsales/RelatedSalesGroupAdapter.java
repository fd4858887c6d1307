/*
 * Turns a table of group rows into an alphabetically sectioned list of group names, keeping each
 * group's code for later requests. buildGroups reads CODE and NAME from every row and lets
 * AlphabetIndexer bucket the groups by the initial of the name. It then flattens the buckets into
 * items and returns one section per non-empty bucket. getCode, getName and getView take indexes
 * into this flattened list, not table rows.
 */
package com.welritor.erp.chain.ui.pos.relatedsales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.utils.AlphabetIndexer;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.erp.library.utils.TextExtractor;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RelatedSalesGroupAdapter extends BaseAdapter {

    private Context context;
    /**
     * Groups in bucket order; null until buildGroups runs, and getCount reports zero meanwhile.
     */
    private List<GroupItem> items;

    public RelatedSalesGroupAdapter(Context context) {
        this.context = context;
    }

    public String getCode(int position) {
        return items.get(position).code;
    }

    public SectionWrapperAdapter.Section[] buildGroups(RCPDataTable table) {
        items = new ArrayList<>();
        List<SectionWrapperAdapter.Section> sections = new ArrayList<>();
        {
            List<GroupItem> groupItems = new ArrayList<>();
            // A null or empty table adds no groups.
            if (table != null && table.RowsCount() > 0) {
                final int RowsCount = table.RowsCount();
                for (int i = 0; i < RowsCount; i++) {
                    groupItems.add(new GroupItem(DataTableFormatter.getCellTextByName(table, i, "CODE", false),
                            DataTableFormatter.getCellTextByName(table, i, "NAME", false)));
                }
            }
            AlphabetIndexer<GroupItem> indexer = new AlphabetIndexer<>();
            // The order of the map AlphabetIndexer returns sets the order of items.
            Map<Character, List<GroupItem>> groupMap = indexer.groupByInitial(groupItems, new TextExtractor<GroupItem>() {
                @Override
                public String getText(GroupItem item) {
                    return item.name;
                }
            });
            for (Map.Entry<Character, List<GroupItem>> entry : groupMap.entrySet()) {
                // Example: bucket A with 2 groups, then B with 1, give sections (0, "A") and (2,
                // "B") over three items.
                int position = items.size();
                items.addAll(entry.getValue());
                // Empty buckets add no items and get no section header.
                if (items.size() - position > 0) {
                    sections.add(new SectionWrapperAdapter.Section(position, entry.getKey().toString()));
                }
            }
        }
        return sections.toArray(new SectionWrapperAdapter.Section[sections.size()]);
    }

    public String getName(int position) {
        return items.get(position).name;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the group's name string, not the GroupItem.
        return getName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pos_relatedsales_group, parent, false);
        }
        GroupHolderFactory.GroupHolder holder = GroupHolderFactory.getHolder(convertView);
        String text = getName(position);
        holder.text.setText(text);
        return convertView;
    }

    static class GroupHolderFactory {

        public static GroupHolder getHolder(View convertView) {
            // The text view is cached in the view tag, so it is looked up once per inflated view.
            GroupHolder holder = (GroupHolder) convertView.getTag();
            if (holder == null) {
                holder = new GroupHolder();
                {
                    convertView.setTag(holder);

                    holder.text = ((TextView) convertView.findViewById(android.R.id.text1));
                }
            }
            return holder;
        }

        public static class GroupHolder {

            public TextView text;

        }
    }

    public static class GroupItem {

        public String code;
        public String name;

        public GroupItem(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

}
