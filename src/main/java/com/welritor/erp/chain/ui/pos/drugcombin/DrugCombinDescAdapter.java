/*
 * Turns the detail table of a drug combination into list rows. Rows flagged ISDEFAULT become the
 * visible items, indexed 0, 1, 2 in table order, and every other row is filed under its REPLACENO
 * as an alternative. The activity asks getReplaceList for a visible row's alternatives and calls
 * replaceItem with the chosen one, which swaps the two so the displaced item joins the
 * alternatives. DrugCombinItem precomputes each row's styled title and subtitle from a layout
 * config parsed once from the first non-null table, and is Parcelable so alternatives can travel
 * to the replacement dialog in a Bundle.
 */
package com.welritor.erp.chain.ui.pos.drugcombin;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.pos.PosFormatUtils;
import com.welritor.erp.library.ui.TitleSubTitleItems;
import com.welritor.erp.library.ui.callback.ItemActionListener;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.rcp.RCPDataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrugCombinDescAdapter extends BaseAdapter {
    /**
     * Visible rows keyed by list position. Keys stay 0 to size-1 because setData appends in order
     * and replaceItem only overwrites existing keys.
     */
    private final SparseArray<DrugCombinItem> items = new SparseArray<>();
    /**
     * Alternatives keyed by REPLACENO. A group's visible item is not in its own list until it is
     * swapped out.
     */
    private final HashMap<String, ArrayList<DrugCombinItem>> groupedItems = new HashMap<>();
    private final ItemActionListener listener;

    /**
     * Colour handed to each DrugCombinItem for its placeholder text.
     */
    private final int splitTextColor;
    private Context context;
    private TitleSubTitleItems layoutConfig;

    public DrugCombinDescAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.splitTextColor = context.getResources().getColor(R.color.rcp_card_item_split_text);
    }

    public DrugCombinItem getDrugCombinItem(int position) {
        return items.get(position);
    }

    /**
     * Matches by detailNo alone, not by identity. The map keeps the last index for each detailNo,
     * so for detailNos [x, y, x] and an item with x the result is 2. A null list or no match gives
     * -1.
     */
    private int indexOfItem(List<DrugCombinItem> items, DrugCombinItem item) {
        String hash = item.detailNo;
        int size = (items == null) ? 0 : items.size();
        Map<String, Integer> indexMap = new HashMap<>();
        for (int index = 0; index < size; index++) {
            indexMap.put(items.get(index).detailNo, index);
        }
        return (indexMap.containsKey(hash) ? indexMap.get(hash) : -1);
    }

    /**
     * The config is parsed only once, and later tables reuse the first one even if their columns
     * differ.
     */
    private void initLayoutConfig(RCPDataTable table) {
        if ((table != null) && (layoutConfig == null)) {
            this.layoutConfig = DataFormatUtils.getColumnFormat(table);
        }
    }

    /**
     * Swaps a visible item with one of its alternatives. Example: position 0 holds A with
     * REPLACENO R and group R is [B, C]; replacing with C makes position 0 hold C and group R
     * become [B, A]. Position must name an existing visible item, since its replace number is read
     * first. If no alternative matches newItem's detailNo, nothing changes but the list still
     * refreshes.
     */
    public void replaceItem(int position, DrugCombinItem newItem) {
        DrugCombinItem oldItem = getDrugCombinItem(position);
        List<DrugCombinItem> replaceItems = groupedItems.get(oldItem.replaceNo);
        int replaceIndex = indexOfItem(replaceItems, newItem);
        if ((position >= 0) && (replaceIndex >= 0)) {
            replaceItems.remove(replaceIndex);
            items.put(position, newItem);
            replaceItems.add(oldItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds both collections from scratch. For rows A (default, R1), B (R1), C (R1) and D
     * (default, R2), the result is items {0: A, 1: D} and groups {R1: [B, C]}, while a null table
     * yields an empty list. The layout config must resolve, since each DrugCombinItem iterates its
     * title and subtitle keys.
     */
    public void setData(RCPDataTable table) {
        initLayoutConfig(table);
        items.clear();
        groupedItems.clear();
        int rowsCount = (table == null) ? 0 : table.RowsCount();
        for (int index = 0; index < rowsCount; index++) {
            DrugCombinItem item = new DrugCombinItem(table, index, layoutConfig, splitTextColor);
            // ISDEFAULT is read through CellFormatter.toBit, and only a result of exactly 1 makes
            // a row visible.
            if (item.isDefault == 1) {
                items.append(items.size(), item);
            } else {
                if (!groupedItems.containsKey(item.replaceNo)) {
                    groupedItems.put(item.replaceNo, new ArrayList<DrugCombinItem>());
                }
                groupedItems.get(item.replaceNo).add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * 返回指定位置的替代数据集
     */
    public ArrayList<DrugCombinItem> getReplaceList(int position) {
        // The list returned is the one held in groupedItems, so changes made to it change this
        // adapter's alternatives.
        DrugCombinItem item = getDrugCombinItem(position);
        if (groupedItems.containsKey(item.replaceNo)) {
            return groupedItems.get(item.replaceNo);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDrugCombinItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and are reported as stable, so a swapped-in item keeps the id of the
        // position it fills.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_drug_combin, parent, false);
        }

        BlockViewHolderFactory.BlockViewHolder holder = BlockViewHolderFactory.getHolder(view);
        DrugCombinItem item = getDrugCombinItem(position);
        // The category tag is hidden when ZTFLNAME is empty.
        holder.tagView.setVisibility(TextUtils.isEmpty(item.ztflName) ? View.GONE : View.VISIBLE);
        holder.tagView.setText(item.ztflName);
        holder.titleView.setText(item.titleText);
        holder.subtitleView.setText(item.subTitleText);
        holder.extraButton.setText("更换");
        // The row's position rides on the button's tag, so the shared click handler reports
        // whichever row the recycled view currently shows.
        holder.extraButton.setTag(position);
        holder.extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag was set from an int, so toString followed by parseInt recovers that
                    // same position.
                    String tag = v.getTag().toString();
                    int position = Integer.parseInt(tag);
                    listener.onAction(position);
                }
            }
        });

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * One table row, flattened into final fields at construction. The Parcel constructor and
     * writeToParcel must keep the same field order.
     */
    public static class DrugCombinItem implements Parcelable {
        public final String detailNo;
        public final String replaceNo;
        public final int isDefault;
        public final String hhCode;
        public final float lsj;
        public final String ztflsx;
        public final CharSequence ztflName;
        public final CharSequence titleText;
        public final CharSequence subTitleText;

        /**
         * Reads fields in exactly the order writeToParcel writes them. The three CharSequence
         * fields go through TextUtils so parcelable spans are kept.
         */
        private DrugCombinItem(Parcel parcel) {
            this.detailNo = parcel.readString();
            this.replaceNo = parcel.readString();
            this.isDefault = parcel.readInt();
            this.hhCode = parcel.readString();
            this.lsj = parcel.readFloat();
            this.ztflsx = parcel.readString();
            this.ztflName = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            this.titleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            this.subTitleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

        /**
         * detailNo identifies the row for swaps, replaceNo links a visible row to its
         * alternatives, and LSJ is parsed to a float. Title and subtitle join the configured cells
         * with a placeholder gap between them, and each cell is passed through orPlaceholderColor
         * with splitColor.
         */
        public DrugCombinItem(RCPDataTable data, int row, TitleSubTitleItems layoutConfig, int splitColor) {
            this.detailNo = CellFormatter.getCellString(data, row, "DETAILNO");
            this.replaceNo = CellFormatter.getCellString(data, row, "REPLACENO");
            this.isDefault = CellFormatter.toBit(CellFormatter.getCellValueByName(data, row, "ISDEFAULT"));
            this.hhCode = CellFormatter.getCellString(data, row, "HH");
            this.lsj = PosFormatUtils.parseDecimal(CellFormatter.getCellString(data, row, "LSJ")).floatValue();
            this.ztflsx = CellFormatter.getCellString(data, row, "ZTFLSX");
            this.ztflName = CellFormatter.getCellString(data, row, "ZTFLNAME");
            SpannableStringBuilder builder;
            int index = 0;
            builder = new SpannableStringBuilder();
            for (String key : layoutConfig.titleItems) {
                if (index > 0) {
                    builder.append(TextSpanHelper.emptyPlaceholder());
                }
                CharSequence cellData = CellFormatter.formatCellByName(data, row, key, true);
                builder.append(TextSpanHelper.orPlaceholderColor(cellData, splitColor));
                index++;
            }
            this.titleText = builder;
            index = 0;
            builder = new SpannableStringBuilder();
            for (String key : layoutConfig.subTitleItems) {
                if (index > 0) {
                    builder.append(TextSpanHelper.emptyPlaceholder());
                }
                CharSequence cellData = CellFormatter.formatCellByName(data, row, key, true);
                builder.append(TextSpanHelper.orPlaceholderColor(cellData, splitColor));
                index++;
            }
            this.subTitleText = builder;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(detailNo);
            dest.writeString(replaceNo);
            dest.writeInt(isDefault);
            dest.writeString(hhCode);
            dest.writeFloat(lsj);
            dest.writeString(ztflsx);
            TextUtils.writeToParcel(ztflName, dest, flags);
            TextUtils.writeToParcel(titleText, dest, flags);
            TextUtils.writeToParcel(subTitleText, dest, flags);
        }

        /**
         * Creator used when the list is read back from a Bundle; it delegates to the private
         * Parcel constructor.
         */
        public static final Creator<DrugCombinItem> CREATOR = new Creator<DrugCombinItem>() {
            @Override
            public DrugCombinItem createFromParcel(Parcel source) {
                return fromParcel(source);
            }

            @Override
            public DrugCombinItem[] newArray(int size) {
                return newItemArray(size);
            }

            public DrugCombinItem fromParcel(Parcel parcel) {
                return new DrugCombinItem(parcel);
            }

            public DrugCombinItem[] newItemArray(int size) {
                return new DrugCombinItem[size];
            }
        };
    }

    /**
     * Caches a row's child views in the root view's tag, so the lookups run once per inflated row.
     * The root's tag must hold only this holder, since getHolder casts it.
     */
    public static class BlockViewHolderFactory {

        public static class BlockViewHolder {
            public TextView tagView;
            public TextView titleView;
            public TextView subtitleView;
            public Button extraButton;
        }

        public static BlockViewHolder getHolder(View root) {
            BlockViewHolder holder = (BlockViewHolder) root.getTag();
            if (holder == null) {
                holder = new BlockViewHolder();
                holder.tagView = (TextView) root.findViewById(R.id.drug_combin_block_tag);
                holder.titleView = (TextView) root.findViewById(R.id.drug_combin_block_title);
                holder.subtitleView = (TextView) root.findViewById(R.id.drug_combin_block_subtitle);
                holder.extraButton = (Button) root.findViewById(R.id.drug_combin_block_extra_button);
                root.setTag(holder);
            }
            return holder;
        }
    }
}
