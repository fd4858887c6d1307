/*
 * Renders each row of a server data table as a card whose title and subtitle lines follow the
 * table's CARDLAYOUT property, and tracks which single card is checked. buildGroupSections must
 * run first: it stores the table, resets the check states to one false entry per row, parses the
 * layout and returns a section for every row flagged as a group start. getView then formats each
 * card's cells, while check, isChecked and getCheckedPosition read and change the shared
 * SparseBooleanArray. Taps on a card body or on its extra button are passed on to the listeners by
 * row position.
 */
package com.welritor.erp.chain.ui.pos.relatedsales;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.rmwidget.PositionListener;
import com.welritor.erp.library.ui.rmwidget.RowClickListener;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class RelatedSalesCardAdapter extends BaseAdapter {

    private Context context;
    private PositionListener positionListener;
    private RowClickListener rowClickListener;
    private RCPDataTable table;
    /**
     * Maps row position to its checked flag; after resetChecked the keys run 0..rowCount-1, so
     * each key's index equals the key.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    private boolean statusVisible = true;
    /**
     * Parsed CARDLAYOUT: each entry is one display line, listing the column names shown on that
     * line.
     */
    protected List<String[]> cardRows = new ArrayList<>();

    public RelatedSalesCardAdapter(Context context, PositionListener positionListener, RowClickListener rowClickListener) {
        this.context = context;
        this.positionListener = positionListener;
        this.rowClickListener = rowClickListener;
    }

    /**
     * Stores an explicit false for every row rather than leaving the array empty, which keeps keys
     * and indexes aligned for getCheckedPosition.
     */
    public void resetChecked() {
        checkedStates.clear();
        final int rowsCount = getRowCount();
        for (int position = 0; position < rowsCount; position++) {
            checkedStates.append(position, false);
        }
    }

    /**
     * Keeps at most one row checked by clearing the row that already holds true before setting the
     * new one. Example: row 1 is checked; check(3, true) finds index 1, clears key 1, then sets
     * key 3. Unchecking just stores false.
     */
    public void check(int position, boolean set) {
        if (set) {
            int oldPosition = checkedStates.indexOfValue(set);
            if (oldPosition >= 0) {
                int oldKey = checkedStates.keyAt(oldPosition);
                checkedStates.put(oldKey, false);
            }
        }
        checkedStates.put(position, set);
        notifyDataSetChanged();
    }

    public void setStatusVisible(boolean statusVisible) {
        this.statusVisible = statusVisible;
    }

    public boolean isChecked(int position) {
        return checkedStates.get(position);
    }

    /**
     * Must run before getView uses a new table. Each row whose GROUPINDEX text is "1" starts a
     * section at that row's index, titled by GROUPDESC; if rows 0 and 4 are flagged, the sections
     * start at 0 and 4. A null table gives no sections and leaves cardRows unchanged.
     */
    public SectionWrapperAdapter.Section[] buildGroupSections(RCPDataTable table) {
        this.table = table;
        // The reset comes after storing the table, so the check array is sized to the new row
        // count.
        this.resetChecked();

        List<SectionWrapperAdapter.Section> sections = new ArrayList<>();
        if (this.table != null) {
            final String defaultFormat = this.table.GetExtendedPropertity("CARDLAYOUT");
            cardRows = DataFormatUtils.splitBracketRows(defaultFormat);
            final int rowsCount = this.table.RowsCount();
            for (int position = 0; position < rowsCount; position++) {
                if (TextUtils.equals(DataTableFormatter.getBooleanCellTextByName(this.table, position, "GROUPINDEX", false), "1")) {
                    String desc = DataTableFormatter.getBooleanCellTextByName(this.table, position, "GROUPDESC", false);
                    sections.add(new SectionWrapperAdapter.Section(position, desc));
                }
            }
        }
        return sections.toArray(new SectionWrapperAdapter.Section[]{});
    }

    /**
     * Returns the index of the first true value, which equals the row position while the keys stay
     * contiguous, or -1 when nothing is checked.
     */
    public int getCheckedPosition() {
        int pos = checkedStates.indexOfValue(true);
        return pos < 0 ? -1 : pos;
    }

    public RCPDataTable getTable() {
        return table;
    }

    public int getRowCount() {
        return table == null ? 0 : table.RowsCount();
    }

    @Override
    public int getCount() {
        return getRowCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, whatever the view type.
        if (getItemViewType(position) == 1) {

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return getItemViewType(position) == 1 ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lib_list_item_dataselecet_main, parent, false);
        }
        final CardHolderFactory.CardHolder holder = CardHolderFactory.getHolder(convertView);
        final int splitColor = context.getResources().getColor(R.color.rcp_card_item_split_text);
        for (int i = 0; i < cardRows.size(); i++) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String[] columns = cardRows.get(i);

            int column = 0;
            for (String field : columns) {
                // A placeholder separates the fields on one line. Example: the line [CODE, NAME]
                // becomes the colored CODE text, then a placeholder, then the colored NAME text.
                if (column > 0) {
                    stringBuilder.append(TextSpanHelper.emptyPlaceholder());
                }
                stringBuilder.append(TextSpanHelper.colorText(CellFormatter.formatCellByName(table, position, field, true).toString(), splitColor));
                column++;
            }
            if (i == 0) {
                holder.title.setText(stringBuilder);
            } else if (i == 1) {
                holder.subtitle.setText(stringBuilder);
            } else {
                //完成标题和二级标题的设置后退出循环。
                break;
            }
        }
        holder.status.setVisibility(statusVisible ? View.VISIBLE : View.GONE);
        // Set on every bind, because a recycled view still shows the previous row's checked state.
        holder.check.setChecked(checkedStates.get(position));

        // The position is kept in the view tag and read back on click, so the listener reports the
        // row this recycled view currently shows.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionListener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    positionListener.onPositionChanged(position);
                }
            }
        });
        holder.extraButton.setTag(position);
        holder.extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickListener != null) {
                    int position = Integer.parseInt(v.getTag().toString());
                    rowClickListener.onRowClick(position);
                }
            }
        });
        return convertView;
    }

    private static class CardHolderFactory {

        public static CardHolder getHolder(View convertView) {
            // The holder is cached in the view tag, so the findViewById lookups run only once per
            // inflated view.
            CardHolder holder = (CardHolder) convertView.getTag();
            if (holder == null) {
                holder = new CardHolder();
                {
                    holder.container = convertView.findViewById(R.id.lib_dataselect_main_block_middle_container);
                    holder.status = convertView.findViewById(R.id.lib_dataselect_main_block_status);
                    holder.check = ((CheckBox) convertView.findViewById(R.id.lib_dataselect_main_block_check));
                    holder.title = ((TextView) convertView.findViewById(R.id.lib_dataselect_main_block_title));
                    holder.subtitle = ((TextView) convertView.findViewById(R.id.lib_dataselect_main_block_subtitle));
                    holder.extraButton = convertView.findViewById(R.id.lib_dataselect_main_block_extra_button);
                    convertView.setTag(holder);
                }
            }
            return holder;
        }

        public static class CardHolder {

            public View container;
            public View status;
            public CheckBox check;
            public TextView title;
            public TextView subtitle;
            public View extraButton;

        }
    }
}
