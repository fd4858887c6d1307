/*
 * Shows the rows of an RCPDataTable as list cards, each with up to two text lines and an optional
 * amount. setTable must run before the list asks for views. It stores the table and picks the
 * column groups, taking them from the table's item format or, failing that, from its visible
 * columns. Both getView and buildHeader read those groups. Each card formats its cells through
 * CellFormatter, and the amount area is filled from a separate column given to setAmountColumn.
 * buildHeader makes a matching header out of column titles instead of values.
 */
package com.welritor.erp.library.ui.bill.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableFormatUtils;

import java.util.List;

public class BillDetailAmountAdapter extends BaseAdapter {
    private Context context;
    private RCPDataTable table;
    /**
     * Column short names grouped per card line: group 0 feeds the first line and group 1 the
     * second. Only setTable assigns it, so getView reads it from there.
     */
    private List<String[]> headerRows;
    /**
     * Column whose formatted value fills the amount area; null or empty hides that area on every
     * card.
     */
    private String amountColumn;

    public BillDetailAmountAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null while no column groups are set. Each title comes from the column's TITLE
     * extended property and falls back to the short name, then is written as #title# and a tab.
     * Example: columns A and B, with only B titled Total, give the line "#A#\t#Total#\t".
     */
    public View buildHeader(ViewGroup parent) {
        View header = null;
        if (headerRows != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            header = inflater.inflate(R.layout.rcp_list_item_bill_detail_with_amount_header, parent, false);
            int headerRowCount = headerRows.size();
            for (int row = 0; row < headerRowCount; row++) {
                // At most three groups are read, and only groups 0 and 1 are written to a text
                // view.
                if (row > 2) {
                    break;
                }
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String[] headerColumns = headerRows.get(row);
                for (int col = 0; col < headerColumns.length; col++) {
                    String title = null;
                    // The existence check comes first so a column without a TITLE property goes
                    // straight to the short-name fallback.
                    if (table.isExistColExtendedPropertityKey(headerColumns[col], "TITLE")) {
                        title = table.GetColExtendedPropertity(headerColumns[col], "TITLE");
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = headerColumns[col];
                    }
                    title = String.format("#%s#", title);
                    sb.append(title);
                    sb.append("\t");
                }
                if (row == 0) {
                    ((TextView) header.findViewById(R.id.block_title)).setText(sb);
                } else if (row == 1) {
                    ((TextView) header.findViewById(R.id.block_subtitle)).setText(sb);
                }
            }
        }
        return header;
    }

    public RCPDataTable getTable() {
        return table;
    }

    public void setTable(RCPDataTable table) {
        this.table = table;
        // The item format is preferred; the visible columns are the fallback when the format gives
        // a null or empty list.
        headerRows = TableFormatUtils.getItemFormatList(this.table);
        if (headerRows == null || headerRows.size() <= 0) {
            headerRows = TableFormatUtils.getVisibleColumns(this.table);
        }
    }

    public void setAmountColumn(String amountColumn) {
        this.amountColumn = amountColumn;
    }

    @Override
    public int getCount() {
        // One card per data row of the table, and none before a table is set.
        return table == null ? 0 : table.GetDataRows().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.rcp_list_item_bill_detail_with_amount, parent, false);
        }
        SpannableStringBuilder line1 = new SpannableStringBuilder();
        SpannableStringBuilder line2 = null;
        int valueColor = context.getResources().getColor(R.color.rcp_card_item_split_text);
        int numberOfRows = headerRows.size();
        for (int row = 0; row < numberOfRows; row++) {
            if (row == 0) {
                String[] headers = headerRows.get(0);
                for (int col = 0; col < headers.length; col++) {
                    // Cells after the first are separated by the empty-cell text, and every value
                    // is followed by a tab.
                    if (col > 0) {
                        line1.append(TableFormatUtils.emptyCellText());
                    }
                    CharSequence value = TableFormatUtils.styledText(CellFormatter.formatCellByType(table, position, headers[col], true), valueColor);
                    line1.append(value);
                    line1.append("\t");
                }

            } else if (row == 1) {
                // line2 stays null when there is only one column group, and setting null clears
                // the subtitle view.
                line2 = new SpannableStringBuilder();
                String[] headers = headerRows.get(1);
                for (int col = 0; col < headers.length; col++) {
                    // Unlike the first line, every cell here, the first one included, is preceded
                    // by the empty-cell text.
                    line2.append(TableFormatUtils.emptyCellText());
                    CharSequence value = TableFormatUtils.styledText(CellFormatter.formatCellByType(table, position, headers[col], true), valueColor);
                    line2.append(value);
                    line2.append("\t");
                }

            }
        }
        // The holder is cached in the view's tag, so findViewById runs once per inflated view and
        // recycled views reuse it.
        AmountHolder.AmountViewHolder viewHolder = AmountHolder.holderOf(contentView);
        viewHolder.titleView.setText(line1);
        viewHolder.subtitleView.setText(line2);
        if (TextUtils.isEmpty(amountColumn)) {
            viewHolder.amountContainer.setVisibility(View.GONE);
        } else {
            viewHolder.amountContainer.setVisibility(View.VISIBLE);
            // The amount is formatted with the same CellFormatter call as the line cells, for the
            // same data row.
            CharSequence amountValue = CellFormatter.formatCellByType(table, position, amountColumn, true);
            viewHolder.amountValue.setText(amountValue);
        }
        return contentView;
    }

    public static class AmountHolder {
        public static AmountViewHolder holderOf(View convertView) {
            AmountViewHolder viewHolder = (AmountViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new AmountViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.block_title);
                viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.block_subtitle);
                viewHolder.amountContainer = convertView.findViewById(R.id.block_amount_contaienr);
                viewHolder.amountValue = (TextView) convertView.findViewById(R.id.block_amount_value);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }

        public static class AmountViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public View amountContainer;
            public TextView amountValue;
        }
    }
}
