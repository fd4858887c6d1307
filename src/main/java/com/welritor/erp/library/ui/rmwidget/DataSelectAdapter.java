/*
 * Backs a single-choice list of rows from an RCPDataTable, with a trailing load-more row managed
 * through the StreamAdapter base. setDataTable installs the table, works out the title and
 * subtitle column layout once, and resets every row to unchecked; appendData adds further pages to
 * the same table. Each row's title joins the cells of its title columns, and its subtitle puts
 * each cell's column name in front of the value. The adapter never changes check state on a click:
 * the row body, the extra button and the load-more row all forward to the StreamLoadListener,
 * which decides whether to call setChecked or load more.
 */
package com.welritor.erp.library.ui.rmwidget;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.i.StreamAdapter;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.ui.TitleSubTitleItems;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.rcp.RCPDataTable;

public class DataSelectAdapter extends StreamAdapter {
    /**
     * Maps row position to checked state; setChecked keeps at most one true entry, and a position
     * with no key reads as false.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();
    private boolean showCheckBox=true;
    private Context context;
    private RCPDataTable dataTable;
    private TitleSubTitleItems dataInfo;
    /**
     * Receives row, extra-button and load-more clicks; while it is null, those clicks do nothing.
     */
    private StreamLoadListener itemListener;
    /**
     * Colour passed to TextSpanHelper.orPlaceholderColor with every cell value in the title and
     * the subtitle.
     */
    final int splitTextColor;

    public DataSelectAdapter(Context context,StreamStatus streamStatus) {
        this.context = context;
        Resources resources = context.getResources();
        splitTextColor=resources.getColor(R.color.rcp_card_item_split_text);
        // Registers the stream status with the base adapter, which drives the load-more row.
        setOnStreamLoaderListener(streamStatus);
    }
    /**
     * The column layout is built only once, from the first non-null table; later tables passed to
     * setDataTable are shown with that first table's title and subtitle columns.
     */
    private void initDataInfo(RCPDataTable table){
        if((table!=null)&&(dataInfo==null)){
            dataInfo= DataFormatUtils.getColumnFormat(table);
        }

    }
    /**
     * Writes an explicit false for each row 0..rowCount-1 of the current table; with no table the
     * map is just emptied.
     */
    public void clearChecked(){
        checkedItems.clear();
        int count=getRowCount();
        for (int i=0;i<count;i++){
            checkedItems.append(i,false);
        }
    }
    /**
     * Single choice: checking a row first sets the earlier checked row (the first true entry
     * found) to false. Example: row 2 is checked, setChecked(5, true) leaves row 2 false and row 5
     * true. Unchecking only writes false for the given row.
     */
    public void setChecked(int position,boolean checked) {
        if (checked){
            int checkedIndex = checkedItems.indexOfValue(checked);
            if (checkedIndex >= 0) {
                int index = checkedItems.keyAt(checkedIndex);
                checkedItems.put(index,false);
            }
        }
        checkedItems.put(position,checked);
        notifyDataSetChanged();
    }

    public void setItemListener(StreamLoadListener itemListener){
        this.itemListener=itemListener;
    }
    /**
     * Order matters: the table is stored before clearChecked, so the reset covers the new table's
     * row count, and before the redraw.
     */
    public void setDataTable(RCPDataTable dataTable){
        this.dataTable=dataTable;
        initDataInfo(this.dataTable);
        clearChecked();
        notifyDataSetChanged();
    }
    public void setShowCheckBox(boolean showCheckBox){
        this.showCheckBox=showCheckBox;
    }

    /**
     * A row with no entry, such as one added by appendData after the last reset, reads as false.
     */
    public boolean isChecked(int position){
        return  checkedItems.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns the key of the true entry, which is the row position.
     */
    public int getCheckedPosition() {
        int checkedIndex = checkedItems.indexOfValue(true);
        if (checkedIndex < 0) {
            return -1;
        }
        return checkedItems.keyAt(checkedIndex);
    }
    public int toPosition(int position){
        return position;
    }

    /**
     * Merges a new page into the existing table and is ignored until setDataTable has set one.
     * Checked state is not extended, because missing keys already read as false.
     */
    public void appendData(RCPDataTable table){
        if((dataTable!=null)&&(table!=null)){
            dataTable.addAllRows(table);
            notifyDataSetChanged();
        }
    }
    public RCPDataTable getDataTable(){
        return dataTable;
    }
    /**
     * Row count of the current table, or 0 before any table is set, so no data row is drawn before
     * a column layout exists.
     */
    public int getRowCount(){
        if(dataTable==null)
            return 0;
        return dataTable.GetDataRows().size();
    }


    @Override
    protected int getDataItemViewType(int i) {
        return 1;
    }

    @Override
    protected int getDataItemViewTypeCount() {
        return 1;
    }

    @Override
    public int getDataItemsCount() {
        return getRowCount();
    }

    @Override
    public Object getItem(int i) {
        int viewType=this.getItemViewType(i);
        switch (viewType){
            case 1:

                break;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // A data row's id is its position, and any other view type gets -1; hasStableIds relies on
        // this.
        int viewType=this.getItemViewType(i);
        switch (viewType){
            case 1:
                return i;
        }
        return -1;
    }

    @Override
    protected View getViewForData(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and the holder cached in their tag saves repeated
        // findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lib_list_item_dataselecet_main, parent, false);
        }
        ViewHolders.ItemViews holder = ViewHolders.getViewHolder(convertView);
        SpannableStringBuilder spannableString= new SpannableStringBuilder();
        int titleCount=0;
        // Title: the title-column cells joined by a placeholder separator. For columns A and B it
        // gives A's value, the separator, then B's value.
        for (String title : dataInfo.titleItems) {
            if(titleCount>0){
                spannableString.append(TextSpanHelper.emptyPlaceholder());
            }
            CharSequence cellValue= CellFormatter.formatCellByColumn(dataTable, position, title);
            spannableString.append(TextSpanHelper.orPlaceholderColor(cellValue, splitTextColor));
            titleCount++;
        }
        holder.titleView.setText(spannableString);
        // Emptied so the same builder can be reused for the subtitle.
        spannableString.clear();

        int subtitleCount=0;
        for (String subTitle : dataInfo.subTitleItems) {
            if(subtitleCount>0){
                spannableString.append(TextSpanHelper.emptyPlaceholder());
            }
            // Each subtitle cell gets its column name and a colon in front; a column Qty gives
            // "Qty:" followed by its formatted value.
            String title=String.format("%s:",subTitle);
            spannableString.append(title);
            CharSequence cellValue= CellFormatter.formatCellByColumn(dataTable, position, subTitle);
            spannableString.append(TextSpanHelper.orPlaceholderColor(cellValue,splitTextColor));
            subtitleCount++;
        }
        holder.subtitleView.setText(spannableString);
        // Only the status area is hidden when check boxes are off; the checked state is still
        // applied to the box.
        int visibility=showCheckBox?View.VISIBLE:View.GONE;
        holder.statusView.setVisibility(visibility);
        holder.checkBox.setChecked(checkedItems.get(position));
        // The position is stored in the tag on every bind because recycled views move between
        // positions; the click handler reads it back and parses it to an int.
        holder.containerView.setTag(position);
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    String currentIndex = view.getTag().toString();
                    itemListener.onCheckClick(Integer.parseInt(currentIndex));
                }
            }
        });

        // Same tag scheme for the extra button, routed to onExtraClick.
        holder.extraButton.setTag(position);
        holder.extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    String currentIndex = view.getTag().toString();
                    itemListener.onExtraClick(Integer.parseInt(currentIndex));
                }
            }
        });

        return convertView;
    }

    @Override
    protected View getViewForStreamLoading(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_stream_more, parent, false);
        }
        TextView mText = (TextView) convertView.findViewById(android.R.id.text1);
        mText.setText("加载更多");
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);

        // The load-more row shows either its label or, while a page is loading, a progress bar.
        if (isStreamLoading()) {
            mText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        View moreView = convertView.findViewById(R.id.more);
        // The handler is attached only while more results exist and is cleared otherwise, so a
        // recycled row never keeps an old handler. When onLoadMore returns true the list is
        // redrawn.
        if (streamHasMoreResults()) {
            moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        boolean ishas = itemListener.onLoadMore();
                        if(ishas){
                            notifyDataSetChanged();
                        }
                    }
                }
            });

        } else {
            moreView.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected boolean isNormalEnable(int position) {
        return this.getItemViewType(position) == 1;
    }

    /**
     * Holder for a row's child views, found once and cached in the inflated row's tag.
     */
    private static class ViewHolders {
        public static class ItemViews {
            public View containerView;
            public View statusView;
            public CheckBox checkBox;

            public TextView titleView;
            public TextView subtitleView;
            public View extraButton;
        }

        /**
         * The first call on a new view finds the child views and stores the holder in the view's
         * tag; later calls return that cached holder.
         */
        public static ItemViews getViewHolder(View view) {
            ItemViews holder = (ItemViews) view.getTag();
            if (holder == null) {
                holder = new ItemViews();
                holder.containerView = view.findViewById(R.id.lib_dataselect_main_block_middle_container);
                holder.statusView = view.findViewById(R.id.lib_dataselect_main_block_status);
                holder.checkBox = (CheckBox) view.findViewById(R.id.lib_dataselect_main_block_check);
                holder.titleView = (TextView) view.findViewById(R.id.lib_dataselect_main_block_title);
                holder.subtitleView = (TextView) view.findViewById(R.id.lib_dataselect_main_block_subtitle);
                holder.extraButton = view.findViewById(R.id.lib_dataselect_main_block_extra_button);

                view.setTag(holder);
            }
            return holder;
        }
    }
}
