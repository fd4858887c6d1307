/*
 * Builds the grouping section from a packed option string as a single combo item, and turns its
 * selection into two FilterFields while recording how many grouping columns were chosen.
 */
package com.welritor.erp.library.ui.input.erp.filter;

import android.content.Context;

import com.welritor.erp.library.model.FilterField;
import com.welritor.erp.library.ui.input.erp.fields.ComboListField;

import java.util.ArrayList;
import java.util.List;

public class GroupFilter extends FilterAdapter {

    /**
     * Set only by getFilterFields, so getGroupCount returns 0 until that method has run with an
     * item present.
     */
    private int groupCount = 0;

    public GroupFilter(Context context, String key, String dataString) {
        super(context, key);

        this.setName("GROUPCONDIT");
        this.setTitle("汇总选择");

        GroupItem item = new GroupItem(dataString);
        this.addItem(createItem(item));
    }

    public List<FilterField> getFilterFields() {
        List<FilterField> filterS = new ArrayList<>();
        if (items.size() > 0) {
            BaseFilter item = items.get(0);
            String[] value = item.toFilterValue().value;
            // Expects value[0] as comma-separated field names and value[1] as '+'-separated
            // titles, with at least as many fields as titles. Example: value[0] "A,B" and value[1]
            // "Name+Code" give groupCount 2 and the header text "A Name,B Code".
            String[] headrs = value[1].split("\\+");
            String[] fields = value[0].split(",");
            groupCount = headrs.length;
            String headertitle = "";
            for (int i = 0; i < groupCount; i++) {
                headertitle += String.format("%1$s %2$s", fields[i], headrs[i]);
                if (i != groupCount - 1) {
                    headertitle += ",";
                }
            }
            filterS.add(new FilterField("[分组依据字段名和标题]", "0", headertitle));

            filterS.add(new FilterField("[分组依据]", "0", value[0]));
        }

        return filterS;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public static class GroupItem extends ComboListField {
        public GroupItem(String dataString) {
            super(null, -1);
            this.key = "KEY_GROUP";
            this.name = "汇总依据";
            this.defaultValue = "";
            this.type = 105;

            List<String> values = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // Options are split on '|', and each option is value;title, so "A;Name|B;Code" gives
            // values [A, B] and titles [Name, Code]; an option without ';' throws.
            String[] groups = dataString.split("\\|");
            String[] items = null;
            for (int i = 0; i < groups.length; i++) {
                items = groups[i].split(";");
                titles.add(items[1]);
                values.add(items[0]);
            }

            this.setOptions(titles, values);
        }
    }
}
