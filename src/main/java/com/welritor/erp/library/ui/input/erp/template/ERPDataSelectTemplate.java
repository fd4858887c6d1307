/*
 * Data-select item of type 100 that keeps its selection as an ordered list of keys, with one Item
 * per key, and mirrors the comma-joined keys into the bound CardInputItem. setValue binds the
 * item, registers an observer that reloads keys on each later value change, and seeds placeholder
 * Items that use the key as code, name and label. refreshData sends a RefreshDataSelect request
 * with the current value as filter, and applyTable turns a result table into real Items that it
 * writes back. The bound item's select settings decide single or multi select, which Item field
 * becomes the key, and how an Item is shown.
 */
package com.welritor.erp.library.ui.input.erp.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritor.android.network.Message;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.RCPConnect;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.request.RCPTokenProtocol;
import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.bill.edit.QuoteUtils;
import com.welritor.erp.library.ui.card.input.CardInputDataSelectPreference;
import com.welritor.erp.library.ui.card.input.CardInputUtils;
import com.welritor.erp.library.ui.input.erp.pages.DataSelectPage2;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.JsonUtils;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ERPDataSelectTemplate extends ErpCommandInput implements DataSelectPage2 {

    /**
     * keys and itemsByKey are filled together, so every key has an Item. keys keeps order and
     * duplicates, while the map keeps the last Item for a repeated key.
     */
    private final HashMap<String, Item> itemsByKey = new HashMap<>();
    private final List<String> keys = new ArrayList<>();
    /**
     * Facade that refreshData sends its request to; it is "facade_app" when the no-argument
     * constructor is used.
     */
    private final String facadeName;
    /**
     * Parsed from SelectOther in setValue, and null when SelectOther is empty.
     */
    private HashMap<String, String> otherParams;
    public QuoteProvider quoteProvider;

    public ERPDataSelectTemplate() {
        this("facade_app");
    }

    public ERPDataSelectTemplate(String facadeName) {
        this.facadeName = facadeName;
    }

    /**
     * Reads the first three columns as code, name and label. A missing column gives an empty
     * string, so a two-column table yields an empty label.
     */
    private Item readItem(RCPDataTable formatTable, int row) {
        int columnCount = formatTable.ColumnNames.size();
        String code = columnCount >= 1 ? CellFormatter.getCellString(formatTable, row, 0) : "";
        String name = columnCount >= 2 ? CellFormatter.getCellString(formatTable, row, 1) : "";
        String text = columnCount >= 3 ? CellFormatter.getCellString(formatTable, row, 2) : "";
        return new Item(code, name, text);
    }

    /**
     * A null Item shows as empty text.
     */
    private String formatItemText(Item item) {
        return item == null ? "" : item.displayFor(value.SelectShowType);
    }

    @Override
    public int getType() {
        return 100;
    }

    /**
     * The request carries the bound item's source code, select type and current value as filter.
     * Quote columns are added as a JSON map only when quoteProvider returns a non-empty Bundle.
     * quoteProvider must be set before this call, because it is used here without a null check.
     */
    public Connect refreshData(final Context context, final CardInputDataSelectPreference.RefreshDataDelegate delegate) {
        final HashMap<String, Object> param = new HashMap<>();
        param.put("DATASELECTTYPE", value.SelectSourceCode);
        param.put("ERPSELECTTYPE", value.SelectType);
        param.put("FILTER", value.getValue());
        final String[] quoteColumns = QuoteUtils.setupQuoteColumns(value.SelectQuoteColumns);
        Bundle quoteBundle = quoteProvider.buildQuoteArgs(quoteColumns);
        if (quoteBundle != null && quoteBundle.size() > 0) {
            HashMap<String, String> quoteMap = JsonUtils.bundleToMap(quoteBundle);
            param.put("QUOTECOLUMNS", new Gson().toJson(quoteMap));
        }

        RCPTokenProtocol protocol = RCPTokenProtocol.create(facadeName, "CloudBaseFacade", "RefreshDataSelect", param);
        RCPConnect connect = new RCPConnect.Builder(CardInputDataSelectPreference.class).withProtocol(protocol).withParser(new FacadeParser<RCPDataTable>()).withDelegate(new Connect.AckDelegate() {

            @Override
            public void onResult(Message req, Message resp) {
                // A null resp means success: the parsed table is read back from the request's
                // protocol and passed on with no error. Otherwise the delegate gets a null table,
                // true and the response message.
                if (resp == null) {
                    ResponseProtocol<RCPDataTable> responseProtocol = (ResponseProtocol<RCPDataTable>) req.protocol;
                    RCPDataTable table = responseProtocol.getResponse();
                    delegate.onRefreshCallback(table, false, null);
                } else {
                    delegate.onRefreshCallback(null, true, resp.msg);
                }
            }
        }).build();
        ERPRequestSender.sendRequest(context, facadeName, connect);
        return connect;
    }

    /**
     * Single select keeps only row 0 and ignores the other rows, while multi select keeps every
     * row. A null or empty table changes nothing, so the current keys stay.
     */
    public void applyTable(RCPDataTable table) {
        List<Item> newItems = new ArrayList<>();
        int rowCount = table == null ? 0 : table.RowsCount();
        if (!isMultiSelect()) {
            if (rowCount > 0) {
                newItems.add(readItem(table, 0));
            }
        } else {
            for (int row = 0; row < rowCount; ++row) {
                newItems.add(readItem(table, row));
            }
        }
        if (newItems.size() > 0) {
            setItems(newItems);
        }
    }

    @Override
    public void setValue(CardInputItem inputItem) {
        super.setValue(inputItem);
        // Every change to the item's value reloads the placeholder keys from the new value.
        inputItem.addCardInputItemObserver(new CardInputItem.CardInputItemObserver() {
            @Override
            public void changeInputValue(String value) {
                loadItems(value);
            }
        });
        setKey(inputItem.ColName);
        setText(CardInputUtils.formatCardInputTitle(inputItem));
        setReadOnly(inputItem.isEnable);
        otherParams = parseOtherParams();
        loadItems(inputItem.getValue());
    }

    public void setQuoteProvider(QuoteProvider quoteProvider) {
        this.quoteProvider = quoteProvider;
    }

    /**
     * Each key is the Item field chosen by SelectTextBoxType. For example, Items (C1, Alpha, a)
     * and (C2, Beta, b) with type "2" give keys C1 and C2, and the bound value becomes "C1,C2".
     * Any type other than "0", "1" or "2" gives empty keys, which collide in the map.
     */
    public void setItems(List<Item> itemList) {
        itemsByKey.clear();
        keys.clear();
        if (itemList != null) {
            for (Item item : itemList) {
                String key = item.valueFor(value.SelectTextBoxType);
                itemsByKey.put(key, item);
                keys.add(key);
            }
        }
        final String joinKeys = joinKeys();
        value.changeValueFromCard(joinKeys);
    }

    @Override
    public String getFacadeName() {
        return facadeName;
    }

    /**
     * Joins each key's display text with commas and drops the trailing comma. A placeholder key A
     * shown with a type other than "0" gives "A(A)", so keys A and B give "A(A),B(B)". An Item
     * with empty text still adds its comma.
     */
    @Override
    public CharSequence buildDisplayText() {
        StringBuilder textBuilder = new StringBuilder();
        for (String key : keys) {
            Item item = itemsByKey.get(key);
            String text = formatItemText(item);
            textBuilder.append(text);
            textBuilder.append(",");
        }
        String text = textBuilder.toString();
        text = TextUtils.isEmpty(text) ? text : text.substring(0, text.length() - 1);
        return text;
    }

    /**
     * Multi select splits on commas, so "A,B" gives keys A and B. String.split drops trailing
     * empty parts, so "A,B," also gives two keys, while an empty string gives one empty key.
     */
    private void loadItems(String cardValue) {
        keys.clear();
        itemsByKey.clear();
        if (isMultiSelect()) {
            String[] arr = cardValue == null ? new String[0] : cardValue.split(",");
            for (String key : arr) {
                keys.add(key);
                itemsByKey.put(key, new Item(key, key, key));
            }
        } else {
            // Single select always stores exactly one key, even an empty one; a null value is stored as empty.
            String key = cardValue == null ? "" : cardValue;
            keys.add(key);
            itemsByKey.put(key, new Item(key, key, key));
        }
    }

    @Override
    public String getSourceCode() {
        return value.SelectSourceCode;
    }

    public String getQuoteColumns() {
        return value.SelectQuoteColumns;
    }

    @Override
    public Object getValue() {
        return getValueString();
    }

    @Override
    public HashMap<String, String> getOtherParams() {
        return otherParams;
    }

    /**
     * Keys A and B give "A,B", and no keys give an empty string.
     */
    private String joinKeys() {
        StringBuilder keysBuilder = new StringBuilder();
        for (String key : keys) {
            keysBuilder.append(key).append(",");
        }
        String keysText = keysBuilder.toString();
        keysText = TextUtils.isEmpty(keysText) ? keysText : keysText.substring(0, keysText.length() - 1);
        return keysText;
    }

    @Override
    public boolean isMultiSelect() {
        // SelectType 2 means multi select; any other value means single select.
        return value.SelectType == 2;
    }

    public String getValueString() {
        return joinKeys();
    }

    /**
     * Without a quoteProvider this returns an empty Bundle rather than null.
     */
    @Override
    public Bundle getQuoteBundle() {
        Bundle quote;
        if (quoteProvider != null) {
            final String[] quoteColumns = QuoteUtils.setupQuoteColumns(getQuoteColumns());
            quote = quoteProvider.buildQuoteArgs(quoteColumns);
        } else {
            quote = new Bundle();
        }
        return quote;
    }

    /**
     * SelectOther is upper-cased and then parsed into a map with a comma separator. A null or
     * empty SelectOther gives null rather than an empty map.
     */
    public HashMap<String, String> parseOtherParams() {
        String other = value.SelectOther;
        HashMap<String, String> bundle = null;
        if (!StringHelper.isNullOrEmpty(other)) {
            bundle = DataFormatUtils.parseBracketMap(other.toUpperCase(), ",");
        }
        return bundle;
    }

    public interface QuoteProvider {
        Bundle buildQuoteArgs(String[] values);
    }

    /**
     * Option with a code, name and label. writeToParcel and the Parcel constructor must use the
     * same field order: code, then name, then label.
     */
    public static final class Item implements Parcelable {

        public final String code;
        public final String name;
        public final String label;

        public Item(String code, String name, String label) {
            this.code = code;
            this.name = name;
            this.label = label;
        }

        /**
         * Text-box type "0" picks the label, "1" the name and "2" the code; any other type gives
         * an empty string.
         */
        public String valueFor(String valueType) {
            if (TextUtils.equals(valueType, "0")) {
                return label;
            }
            if (TextUtils.equals(valueType, "1")) {
                return name;
            }
            if (TextUtils.equals(valueType, "2")) {
                return code;
            }
            return "";
        }

        /**
         * Show type "0" gives the label alone. Any other type gives the label followed by the name
         * in brackets, leaving out whichever part is empty: label L with name N gives "L(N)", and
         * an empty label gives "(N)".
         */
        public String displayFor(String showType) {
            String text = "";
            if (TextUtils.equals("0", showType)) {
                text = TextUtils.isEmpty(label) ? "" : label;
            } else {
                StringBuilder textBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(label)) {
                    textBuilder.append(label);
                }
                if (!TextUtils.isEmpty(name)) {
                    textBuilder.append("(").append(name).append(")");
                }
                text = textBuilder.toString();
            }
            return text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.name);
            dest.writeString(this.label);
        }

        protected Item(Parcel in) {
            this.code = in.readString();
            this.name = in.readString();
            this.label = in.readString();
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
