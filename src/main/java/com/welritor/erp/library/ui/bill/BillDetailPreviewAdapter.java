package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.erp.extend.view.CardViewListener;
import com.welritor.erp.library.common.TableFormatUtils;
import com.welritor.erp.library.ui.cells.BillDetailPreviewCell;
import com.welritor.erp.library.ui.cells.BillDetailPreviewTipCell;
import com.welritor.erp.library.ui.cells.CellViewHolder;

import java.util.LinkedHashMap;
import java.util.List;

import rx.functions.Action1;

public class BillDetailPreviewAdapter extends BillBaseAdapter {
    private boolean showTip = true;
    private CardViewListener cardListener;
    /**
     * Optional column whose TITLE and formatted value form each detail card's subtitle.
     */
    private String titleColumn;

    public BillDetailPreviewAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder createTipHolder(ViewGroup parent, int viewType) {
        BillDetailPreviewTipCell tipCell = new BillDetailPreviewTipCell(parent.getContext());
        tipCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CellViewHolder(tipCell);
    }

    @Override
    protected RecyclerView.ViewHolder createTotalHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public BillDetailPreviewAdapter setCardListener(CardViewListener listener) {
        cardListener = listener;
        return this;
    }

    @Override
    protected RecyclerView.ViewHolder createDetailHolder(ViewGroup parent, int viewType) {
        BillDetailPreviewCell billCardItem = new BillDetailPreviewCell(parent.getContext());
        billCardItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CellViewHolder(billCardItem);
    }

    @Override
    protected RecyclerView.ViewHolder createPlaceholderHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Unlike the base version, this also rebuilds the layout lines from the table's item format
     * list, or from its visible columns when that list is null or empty. The refresh comes from
     * refreshTipState, which rereads the tip setting and notifies.
     */
    @Override
    public void setTable(RCPDataTable table) {
        billTable = new BillDataTable(table);
        List<String[]> rowFormatList = TableFormatUtils.getItemFormatList(table);
        if (rowFormatList == null || rowFormatList.size() <= 0) {
            rowFormatList = TableFormatUtils.getVisibleColumns(table);
        }
        rows.clear();
        rows.addAll(rowFormatList);
        refreshTipState();
    }

    public void setTitleColumn(String titleColumn) {
        this.titleColumn = titleColumn;
    }

    @Override
    public int getItemViewType(int position) {
        // Only types 0 and 1 are produced, so this adapter never reaches the total and placeholder
        // factories.
        return isTipPosition(position) ? 0 : 1;
    }

    public void refreshTipState() {
        showTip = BillPreviewTipSettings.isPreviewTipEnabled(getContext());
        notifyDataSetChanged();
    }

    /**
     * Number of data rows, not counting the tip card.
     */
    public int getDetailCount() {
        return billTable != null ? billTable.getRowCount() : 0;
    }

    /**
     * With 3 rows and the tip on this gives 4, and with the tip off it gives 3. With no rows it
     * gives 0, so an empty table never shows the tip.
     */
    @Override
    public int getItemCount() {
        int count = getDetailCount();
        return (count > 0 && showTip) ? count + 1 : count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            BillDetailPreviewTipCell tipCell = (BillDetailPreviewTipCell) holder.itemView;
            final String title = "#卡片信息提示#";
            tipCell.titleView.setText(title);
            //数据

            CharSequence[] values = BillCellBuilder.buildRowTexts(rows, billTable);
            String[] valueCols = rows.size() > 2 ? rows.get(2) : null;
            LinkedHashMap<String, Pair<CharSequence, CharSequence>> dataMap = BillCellBuilder.collectHeaderCells(valueCols, billTable);
            tipCell.previewCell.setData(values[0], values[1], dataMap, "#合计列#", true);
        } else if (viewType == 1) {
            BillDetailPreviewCell billCardItem = (BillDetailPreviewCell) holder.itemView;
            // Subtracts the tip offset so the adapter position maps onto a table row.
            final int dataRow = toDetailPosition(position);
            //数据

            CharSequence[] datas = BillCellBuilder.buildValueTexts(rows, billTable, dataRow);
            String[] bodyCols = rows.size() > 2 ? rows.get(2) : null;
            LinkedHashMap<String, Pair<CharSequence, CharSequence>> dataMap = BillCellBuilder.collectValueCells(bodyCols, billTable, dataRow);
            //子标题
            SpannableStringBuilder subTitleBuilder = null;
            // titleColumn must name a column of the table, or the property lookup throws; the
            // TITLE text is appended as is, even when empty.
            if (!TextUtils.isEmpty(titleColumn)) {
                String subValue = billTable.formatCell(dataRow, titleColumn);
                String subTitle = billTable.getColumnPropertyByName(titleColumn, "TITLE");

                subTitleBuilder = new SpannableStringBuilder();
                subTitleBuilder.append(subTitle).append(":").append(subValue);
            }

            billCardItem.setData(datas[0], datas[1], dataMap, subTitleBuilder, false);
            // The listener receives the adapter position, which is one more than the data row
            // while the tip is shown; toDetailPosition converts it to the row.
            RxViewAction.clickNoDouble(billCardItem).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (cardListener != null) {
                        cardListener.onCardViewClicked(position);
                    }
                }
            });
        }
    }

    /**
     * getItemCount() > getDetailCount() holds only when the extra tip item was counted, which
     * means the tip is on and there is at least one row.
     */
    public boolean isTipPosition(int position) {
        return showTip && position == 0 && getItemCount() > getDetailCount();
    }

    /**
     * The offset is 1 while the tip card is shown and 0 otherwise; with 3 rows and the tip on,
     * position 2 maps to 2 - (4 - 3) = data row 1.
     */
    public int toDetailPosition(int position) {
        return position - (getItemCount() - getDetailCount());
    }
}
