/*
 * Lets the user pick one record from a server-backed selection dialog and stores the chosen guid,
 * code or name in a CardInputItem. A click opens a selection fragment through the Delegate's
 * FragmentManager. A pick goes to setSelectedResult, which updates the item and the summary, and
 * may then report extra columns to the card observer. refreshDataSelect sends a separate request
 * that looks up data for the current value. The DataSelectQuoteObserver must be set before a click
 * or a refresh, since both call it without a null check to collect quote values.
 */
package com.welritor.erp.library.ui.card.input;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritor.android.network.Message;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.RCPConnect;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.request.RCPTokenProtocol;
import com.welritor.erp.library.ui.bill.edit.CardInputItem;
import com.welritor.erp.library.ui.bill.edit.QuoteUtils;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.components.DataSelectBaseFragment;
import com.welritor.erp.library.ui.components.DataSelectDelegate;
import com.welritor.erp.library.ui.components.DataSelectPreferenceFragment;
import com.welritor.erp.library.ui.extend.hy.DataSelectFragmentForHYSelloutGoods;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.JsonUtils;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardInputDataSelectPreference extends CardPreference implements IInputCard {
    private CardInputItem mCardInputItem;
    private CardInputObserver mCardInputObserver;
    private HashMap<String, String> mOtherColumns;
    private Delegate delegate;
    /**
     * Cookie key handed both to the request sender and to the selection fragment; the two-argument
     * constructor uses "facade_app".
     */
    private final String currCookieKey;

    /**
     * mGuid, mCode, mName and mValue describe the current selection and are saved and restored
     * through SavedState.
     */
    private String mGuid;
    private String mCode;
    private String mName;
    private String mValue;
    public DataSelectQuoteObserver mDataSelectQuoteObserver;

    public CardInputDataSelectPreference(Context context, Delegate delegate) {
        this(context, "facade_app", delegate);
    }

    public CardInputDataSelectPreference(Context context, String currCookieKey, Delegate delegate) {
        super(context);
        // The delegate is required up front because every click needs it to get a FragmentManager.
        if (delegate == null) {
            throw new NullPointerException("CardInputDataSelectPreference Delegate is null!");
        }
        this.currCookieKey = currCookieKey;
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCardInputObserver(CardInputObserver o) {
        mCardInputObserver = o;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindCardInputItem(CardInputItem o) {
        mCardInputItem = o;
        mCardInputItem.addCardInputItemObserver(new CardInputItem.CardInputItemObserver() {
            @Override
            public void changeInputValue(String newValue) {
                CardInputDataSelectPreference.this.changeInputValue(newValue);
            }
        });

        setKey(mCardInputItem.ColName);
        setTitle(CardInputUtils.formatCardInputTitle(mCardInputItem));
        setEnabled(mCardInputItem.isEnable);

        // Built once per bind from SelectOther. It stays null when SelectOther is empty, and that
        // later stops onSelected from notifying the observer.
        mOtherColumns = setupOtherColumns();

        changeInputValue(mCardInputItem.getValue());
    }

    public String getCode() {
        return mCode;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getName() {
        return mName;
    }

    /**
     * Never returns null, so callers get "" before any value has been set.
     */
    public String getValue() {
        return mValue == null ? "" : mValue;
    }

    @Override
    protected void onClick() {
        showDataSelectDailog();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only this class's own SavedState is unpacked; null or any other state goes to the parent
        // untouched.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        mGuid = myState.guid;
        mCode = myState.code;
        mName = myState.name;
        mValue = myState.value;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState myState = new SavedState(superState);
        myState.guid = mGuid;
        myState.code = mCode;
        myState.name = mName;
        myState.value = mValue;
        return myState;
    }

    public Connect refreshDataSelect(final RefreshDataDelegate callback) {
        // Request parameters are the source code and the item's current value as filter. The quote
        // values are added as a JSON object string under QUOTECOLUMNS, but only when the observer
        // returns a non-empty Bundle.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("DATASELECTTYPE", mCardInputItem.SelectSourceCode);
        map.put("FILTER", mCardInputItem.getValue());

        String[] quoteColumns = QuoteUtils.setupQuoteColumns(mCardInputItem.SelectQuoteColumns);
        Bundle quoteColumnsValues = mDataSelectQuoteObserver.onCreateQuoteValue(quoteColumns);
        if (quoteColumnsValues != null && quoteColumnsValues.size() > 0) {
            HashMap<String, String> quoteColumnsValuesMap = JsonUtils.toStringMap(quoteColumnsValues);
            map.put("QUOTECOLUMNS", new Gson().toJson(quoteColumnsValuesMap));
        }

        final RCPTokenProtocol protocol = RCPTokenProtocol.create(currCookieKey, "CloudBaseFacade", "RefreshDataSelect", map);

        RCPConnect connect = new RCPConnect.Builder(CardInputDataSelectPreference.class)
                .withProtocol(protocol)
                .withParser(new FacadeParser<RCPDataTable>())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message req, Message resp) {
                        // A null resp means success, and the parsed table is read from the
                        // request's own protocol. A non-null resp is reported as a network error,
                        // with its msg and a null table.
                        if (resp == null) {
                            ResponseProtocol protocol = (ResponseProtocol) req.protocol;
                            RCPDataTable dataTable = (RCPDataTable) protocol.getResponse();

                            callback.onRefreshCallback(dataTable, false, null);
                        } else {
                            callback.onRefreshCallback(null, true, resp.msg);
                        }
                    }
                }).build();

        ERPRequestSender.sendRequest(getContext(), currCookieKey, connect);

        return connect;
    }

    public void setDataSelectQuoteObserver(DataSelectQuoteObserver o) {
        mDataSelectQuoteObserver = o;
    }

    public void setSelectedResult(String guid, String code, String name) {
        mGuid = guid;
        mCode = code;
        mName = name;

        // SelectTextBoxType picks what becomes the stored value: "0" the name, "1" the code, "2"
        // the guid, and an empty string for anything else, including null. For guid "G1", code
        // "C1", name "Bolt" and type "1", the item receives "C1".
        String textBoxType = mCardInputItem.SelectTextBoxType;
        if (TextUtils.equals(textBoxType, "0")) {
            mValue = mName;
        } else if (TextUtils.equals(textBoxType, "1")) {
            mValue = mCode;
        } else if (TextUtils.equals(textBoxType, "2")) {
            mValue = mGuid;
        } else {
            mValue = "";
        }

        mCardInputItem.changeValueFromCard(mValue);

        setSummary(formatSummary());
    }

    public HashMap<String, String> setupOtherColumns() {
        // The whole SelectOther text is upper-cased before it is parsed with a comma separator.
        // The method returns null when SelectOther is null or empty.
        String selectOther = mCardInputItem.SelectOther;
        String selectOtherFormat;
        if (!StringHelper.isNullOrEmpty(selectOther)) {
            selectOtherFormat = selectOther.toUpperCase();
            return DataFormatUtils.parseBracketMap(selectOtherFormat, ",");
        }
        return null;
    }

    public interface Delegate {
        FragmentManager onNeedFragmentManager();
    }

    public interface DataSelectQuoteObserver {
        Bundle onCreateQuoteValue(String[] quoteColumns);
    }

    public interface RefreshDataDelegate {
        void onRefreshCallback(RCPDataTable dataTable, boolean hasNetworkError, String errorMsg);
    }

    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<CardInputDataSelectPreference.SavedState> CREATOR =
                new Parcelable.Creator<CardInputDataSelectPreference.SavedState>() {
                    public CardInputDataSelectPreference.SavedState createFromParcel(Parcel in) {
                        return new CardInputDataSelectPreference.SavedState(in);
                    }

                    public CardInputDataSelectPreference.SavedState[] newArray(int size) {
                        return new CardInputDataSelectPreference.SavedState[size];
                    }
                };
        String guid;
        String code;
        String name;
        String value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the same order writeToParcel writes them (guid, code, name, value);
         * changing one order without the other mixes up the values.
         */
        public SavedState(Parcel source) {
            super(source);
            guid = source.readString();
            code = source.readString();
            name = source.readString();
            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(guid);
            dest.writeString(code);
            dest.writeString(name);
            dest.writeString(value);
        }
    }

    private CharSequence formatSummary() {
        CharSequence summary;
        String selShowType = mCardInputItem.SelectShowType;
        // Show type "0" shows only the name. Any other type shows code and name separated by two
        // spaces, with missing parts as "", so code "C1" and name "Bolt" give "C1  Bolt".
        if (TextUtils.equals("0", selShowType)) {
            summary = TextUtils.isEmpty(mName) ? "" : mName;
        } else {
            summary = String.format("%s  %s", TextUtils.isEmpty(mCode) ? "" : mCode, TextUtils.isEmpty(mName) ? "" : mName);
        }
        return summary;
    }

    private void changeInputValue(String newVal) {
        // A value coming from the item carries no separate guid, code or name, so all three are
        // set to it. With a show type other than "0", the value "C1" appears as "C1  C1".
        initValue(newVal, newVal, newVal);
        mValue = newVal;
        setSummary(formatSummary());
    }

    private void initValue(String guid, String code, String name) {
        mGuid = guid;
        mCode = code;
        mName = name;
    }

    private void showDataSelectDailog() {
        String selectSourceCode = mCardInputItem.SelectSourceCode;

        // Without a source code there is nothing to query, so the click does nothing.
        if (TextUtils.isEmpty(selectSourceCode)) {
            return;
        }

        final String title = getTitle().toString();

        DataSelectBaseFragment dataSelectFragment;
        // One source code gets its own fragment subclass; every other code uses the generic
        // preference fragment.
        if (TextUtils.equals("662453-SellOrderGoodsSlect", selectSourceCode)) {
            dataSelectFragment = new DataSelectFragmentForHYSelloutGoods();
        } else {
            dataSelectFragment = new DataSelectPreferenceFragment();
        }

        // These arguments tell the fragment which cookie key, handler, query type and source to
        // load. They also set the title and the empty-list text, which embeds the card title.
        Bundle params = new Bundle();
        params.putString("datatselect_cookie_key", currCookieKey);
        params.putString("dataselect_name", title);
        params.putString("dataselect_handlername", "CloudBaseFacade");
        params.putString("dataselect_querytype", "LoadDataSelectData");
        params.putString("dataselect_type", selectSourceCode);
        params.putString("dataselect_empty_text", String.format("无该检索条件的%s数据", title));
        String[] quoteColumns = QuoteUtils.setupQuoteColumns(mCardInputItem.SelectQuoteColumns);
        params.putBundle("dataselect_quote_columns", mDataSelectQuoteObserver.onCreateQuoteValue(quoteColumns));
        dataSelectFragment.setArguments(params);
        dataSelectFragment.setIsMultiSelect(false);
        dataSelectFragment.enableInput(true);

        dataSelectFragment.setDataSelectDelegate(new DataSelectDelegate() {
            @Override
            public void onCancel(String msg) {
                ToastCell.show(getContext(), msg);
            }

            @Override
            public boolean onSelected(List<Bundle> result) {
                // Only the first selected row is used. Its COLUMNS list names keys in the row
                // bundle, and the first three are taken as guid, code and name, in that order.
                Bundle bundle = result.get(0);

                ArrayList<String> columnsTitles = bundle.getStringArrayList("COLUMNS");

                String guid = bundle.getString(columnsTitles.get(0));
                String code = bundle.getString(columnsTitles.get(1));
                String name = bundle.getString(columnsTitles.get(2));

                setSelectedResult(guid, code, name);

                // Extra columns are copied only when both an observer and a SelectOther map exist.
                // Each mapped key is looked up in the row and stored under its mapped name, then
                // completed receives that bundle. Without them the observer is not told about the
                // pick at all.
                if (mCardInputObserver != null && mOtherColumns != null) {
                    Bundle otherBundle = new Bundle();

                    for (String key : mOtherColumns.keySet()) {
                        otherBundle.putString(mOtherColumns.get(key), bundle.getString(key));
                    }

                    mCardInputObserver.completed(CardInputDataSelectPreference.this, otherBundle);
                }
                return true;
            }
        });

        dataSelectFragment.show(delegate.onNeedFragmentManager(), CardInputDataSelectPreference.class.getCanonicalName());
    }
}
