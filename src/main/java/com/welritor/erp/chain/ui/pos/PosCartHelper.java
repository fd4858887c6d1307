/*
 * Turns an RCP data table's block-layout and backfill properties into a list of column blocks. It
 * then uses those blocks to write a cart row's display values as a JSON array of string arrays,
 * and later shows that JSON as a title and a subtitle. An instance must be loaded with load before
 * collectBundleJson or collectTableJson is called; otherwise blocks is empty and both return an
 * empty array. The static methods read and write PosCartGoodsEntity rows through MessagesStorage
 * and set the row state each write needs. After every insert, update or delete they post
 * cartGoodsChanged.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PosCartGoodsDao;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.ui.spantext.TextSpanHelper;
import com.welritor.erp.library.utils.DataFormatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PosCartHelper {

    /**
     * Maps a table column name to the bundle key that holds its value. loadBackfill fills it,
     * using the second part of each parameter as the key and the first part as the value.
     */
    private final HashMap<String, String> backfillMap = new HashMap<>();
    /**
     * Column blocks in layout order, filled by loadBlockLayout. The block order and the mapping
     * order inside each block fix the shape of the JSON that collectBundleJson and
     * collectTableJson write.
     */
    public final List<ColumnBlock> blocks = new ArrayList<>();

    /**
     * Looks up one cart row by its Id through a read-only database handle and returns what
     * unique() yields for that filter.
     */
    public static PosCartGoodsEntity findCartGoods(long id) {
        return MessagesStorage.getInstance().openReadableDb()
                .getPosCartGoodsDao()
                .queryBuilder()
                .where(PosCartGoodsDao.Properties.Id.eq(id))
                .unique();
    }

    /**
     * Resolves the column through backfillMap to a bundle key. It yields an empty string when the
     * column has no mapping or the bundle lacks the key, so the written JSON still keeps one entry
     * per mapping. Example: after a backfill parameter MID,MATERIELGUID, column MATERIELGUID reads
     * bundle key MID.
     */
    private CharSequence getBundleText(String column, final Bundle bundle) {
        CharSequence value = "";
        if (backfillMap.containsKey(column)) {
            String key = backfillMap.get(column);
            if (bundle.containsKey(key)) {
                value = bundle.get(key).toString();
            }
        }
        return value;
    }

    /**
     * Formats the cell through CellFormatter (with true as the last argument) only when the table
     * has the column. A missing column yields an empty string instead of failing.
     */
    private CharSequence getTableText(String column, RCPDataTable table, int row) {
        CharSequence value = "";
        if (table.ContainsColumn(column)) {
            value = CellFormatter.formatCellByType(table, row, column, true);
        }
        return value;
    }

    public static String nullToEmpty(final String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Joins the items with commas and no trailing separator: [a, b, c] gives "a,b,c", a single
     * item gives itself, and an empty list gives an empty string.
     */
    public static String joinWithComma(final List<String> guids) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String guid : guids) {
            if (index > 0) {
                builder.append(",");
            }
            builder.append(guid);
            index++;
        }
        return builder.toString();
    }

    /**
     * Parses the entity's block JSON, expected in the shape written by collectBundleJson or
     * collectTableJson. The first row is stored as the block title and the second as the block
     * subtitle; reaching a third row ends the method.
     */
    public static void setBlockTitles(Context context, PosCartGoodsEntity cartGoods) {
        int blockIndex = 0;
        final int color = context.getResources().getColor(R.color.rcp_card_item_split_text);
        final String block = cartGoods.getBlock();
        {
            final Gson gson = new Gson();
            final List<List<String>> blockInfo = gson.fromJson(block, List.class);
            for (List<String> row : blockInfo) {
                SpannableStringBuilder displayText = new SpannableStringBuilder();

                int rowIndex = 0;
                // Each cell is passed through orPlaceholderColor with the split-text color and
                // followed by a tab, and every cell after the first is preceded by an empty
                // placeholder. So a row ["A","B"] builds A, tab, placeholder, B, tab.
                for (CharSequence text : row) {
                    if (rowIndex > 0) {
                        displayText.append(TextSpanHelper.emptyPlaceholder());
                    }

                    displayText.append(TextSpanHelper.orPlaceholderColor(text, color));
                    displayText.append("\t");

                    rowIndex++;
                }

                if (blockIndex == 0) {
                    cartGoods.setBlockTitle(displayText);
                } else {
                    if (blockIndex == 1) {
                        cartGoods.setBlockSubTitle(displayText);
                    } else {
                        return;
                    }
                }
                blockIndex++;
            }
        }
    }

    /**
     * Does the same rendering as setBlockTitles, but parses with Jackson and writes straight into
     * two TextViews. A null tree or a non-container node gives zero rows. A parse failure is
     * logged and leaves both views untouched, since readTree throws before any setText.
     */
    public static void bindBlockJson(final Context context, final String block, final TextView blockTitle, final TextView blockSubTitle) {
        int index = 0;
        final int color = context.getResources().getColor(R.color.rcp_card_item_split_text);
        try {
            final JsonNode nodes = JacksonMapper.getInstance().readTree(block);
            final int rowCount = nodes == null ? 0 : nodes.size();
            for (int i = 0; i < rowCount; i++) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                final JsonNode rowNode = nodes.get(i);
                final int columnCount = rowNode == null ? 0 : rowNode.size();
                for (int j = 0; j < columnCount; j++) {
                    if (j > 0) {
                        stringBuilder.append(TextSpanHelper.emptyPlaceholder());
                    }
                    final JsonNode columnNode = rowNode.get(j);
                    // asText also returns text for number and boolean nodes, so a cell does not
                    // have to be a JSON string.
                    final String colValue = columnNode.asText();
                    final CharSequence s = TextSpanHelper.orPlaceholderColor(colValue, color);
                    stringBuilder.append(s);
                    stringBuilder.append("\t");
                }
                if (index == 0) {
                    blockTitle.setText(stringBuilder);
                } else {
                    if (index == 1) {
                        blockSubTitle.setText(stringBuilder);
                    } else {
                        return;
                    }
                }
                index++;
            }
        } catch (IOException e) {
            FileLog.e(e);
        }

    }

    /**
     * New local rows get state 4. delete later removes state-4 rows outright instead of marking
     * them as deleted.
     */
    public static void insertCartGoods(PosCartGoodsEntity cartGoods) {
        cartGoods.state = 4;
        MessagesStorage.getInstance().openWritableDb().getPosCartGoodsDao().insert(cartGoods);
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.cartGoodsChanged);
    }

    /**
     * Splits on commas and drops empty pieces: "a,,b" gives [a, b], and an empty string gives an
     * empty list.
     */
    public static ArrayList<String> splitToList(final String text) {
        final String[] monitorCodes = text.split(",");
        final ArrayList<String> monitors = new ArrayList<>();
        for (String s : monitorCodes) {
            if (!TextUtils.isEmpty(s)) {
                monitors.add(s);
            }
        }
        return monitors;
    }

    /**
     * Only state 2, the state loadCartFromTable gives rows, switches to 16. Any other state,
     * including 4, is written unchanged, so delete still removes a locally added row outright.
     */
    public static void updateCartGoods(PosCartGoodsEntity cartGoods) {
        if (cartGoods.state == 2) {
            cartGoods.state = 16;
        }
        MessagesStorage.getInstance().openWritableDb().getPosCartGoodsDao().update(cartGoods);
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.cartGoodsChanged);
    }

    /**
     * Builds blocks from BLOCKLAYOUTCOLUMN (uppercased) and BLOCKLAYOUTCAPTION. The i-th extracted
     * column entry pairs with the i-th caption entry, and inside one block columns and captions
     * are paired by position. Example: columns QTY,PRICE with captions Qty,Price give QTY→Qty and
     * PRICE→Price.
     */
    private void loadBlockLayout(RCPDataTable table) {
        blocks.clear();
        if (table != null && table.isExistExtendedPropertyKey("BLOCKLAYOUTCOLUMN")) {
            final String blockLayoutColumn = table.GetExtendedPropertity("BLOCKLAYOUTCOLUMN");
            final ArrayList<String> blockLayoutColumns = DataFormatUtils.extractBracketValues(TextUtils.isEmpty(blockLayoutColumn) ? "" : blockLayoutColumn.toUpperCase());
            if (blockLayoutColumns != null && blockLayoutColumns.size() > 0) {
                final String blockLayoutCaption = table.GetExtendedPropertity("BLOCKLAYOUTCAPTION");
                final ArrayList<String> blockLayoutCaptions = DataFormatUtils.extractBracketValues(blockLayoutCaption);

                final int blockCount = blockLayoutColumns.size();
                for (int blockIndex = 0; blockIndex < blockCount; blockIndex++) {
                    int columnIndex = 0;

                    final String[] columns = blockLayoutColumns.get(blockIndex).split(",");
                    final String[] captions = blockLayoutCaptions.get(blockIndex).split(",");
                    final ColumnBlock block = new ColumnBlock();
                    // Each block gets one mapping per caption. So the caption list needs an entry
                    // for every column entry, and each column entry needs at least as many names
                    // as its captions.
                    for (String caption : captions) {
                        block.addMapping(new ColumnMapping(columns[columnIndex], caption));
                        columnIndex++;
                    }
                    blocks.add(block);
                }
            }
        }
    }
    /**
     * Reads MATERIELBACKFILL. Each extracted parameter must have at least two comma-separated
     * parts, the bundle key first and the column name second, and is stored as column→key. A
     * repeated column keeps the last key.
     */
    public void loadBackfill(RCPDataTable table) {
        backfillMap.clear();
        if (table != null && table.isExistExtendedPropertyKey("MATERIELBACKFILL")) {
            final ArrayList<String> params = DataFormatUtils.extractBracketValues(table.GetExtendedPropertity("MATERIELBACKFILL"));
            if (params != null) {
                for (String param : params) {
                    final String[] backfillParam = param.split(",");
                    final String data = backfillParam[0];
                    final String value = backfillParam[1];
                    backfillMap.put(value, data);
                }
            }
        }
    }

    public static void delete(PosCartGoodsEntity cartGoods) {
        final PosCartGoodsDao dao = MessagesStorage.getInstance().openWritableDb().getPosCartGoodsDao();
        // rows added locally (state 4) are removed, others are only marked deleted (state 8)
        if (cartGoods.state != 4) {
            cartGoods.state = 8;
            dao.update(cartGoods);
        } else {
            dao.delete(cartGoods);
        }
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.cartGoodsChanged);
    }

    /**
     * Writes one JSON array per block, holding each mapped column's bundle value in mapping order.
     * With blocks [[A,B],[C]] and a bundle that fills only A with 1, the result is
     * [["1",""],[""]].
     */
    public String collectBundleJson(Bundle bundle) {
        final List<List<String>> blockItems = new ArrayList<>();
        for (ColumnBlock block : blocks) {
            final List<String> values = new ArrayList<>();
            for (ColumnMapping m : block.mappings) {
                final CharSequence text = getBundleText(m.column, bundle);
                final String s = text.toString();
                values.add(s);
            }
            blockItems.add(values);
        }
        final Gson gson = new Gson();
        return gson.toJson(blockItems);
    }

    /**
     * Same shape as collectBundleJson, but reads the given row's cells. loadCartFromTable stores
     * this string as each entity's block.
     */
    public String collectTableJson(RCPDataTable table, int row) {
        final List<List<String>> blockItems = new ArrayList<>();
        for (ColumnBlock block : blocks) {
            final List<String> values = new ArrayList<>();
            for (ColumnMapping m : block.mappings) {
                final CharSequence text = getTableText(m.column, table, row);
                final String s = text.toString();
                values.add(s);
            }
            blockItems.add(values);
        }
        final Gson gson = new Gson();
        return gson.toJson(blockItems);
    }

    /**
     * Both loaders clear their state first, so calling load with another table replaces the layout
     * and the backfill. A null table leaves both empty.
     */
    public void load(RCPDataTable table) {
        loadBlockLayout(table);
        loadBackfill(table);
    }

    public static class ColumnBlock {
        public List<ColumnMapping> mappings = new ArrayList<>();

        public void addMapping(ColumnMapping m) {
            mappings.add(m);
        }
    }

    /**
     * column is an uppercased name from BLOCKLAYOUTCOLUMN; caption is the BLOCKLAYOUTCAPTION entry
     * at the same position.
     */
    public static class ColumnMapping {
        public String column;
        public String caption;

        public ColumnMapping(String column, String caption) {
            this.column = column;
            this.caption = caption;
        }
    }
}
