/*
 * Edits a bill. Table 0 of the bound RCPDataSet is shown as a header card
 * (CardEditNodePreference). When a second table exists, it is shown as a detail group
 * (CardEditGroupPreference) with an amount-column spinner. bindData must be called before
 * onActivityCreated builds the cards, and onCreateView must have captured the spinner views first.
 * Detail rows are edited in a BillContentItemEditFragment dialog whose results are written back
 * into the group. Header "替换" relations are pushed into the group. getChangedDataSet collects the
 * edits for saving.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.bill.summary.SummaryAdapter;
import com.welritor.erp.library.ui.bill.summary.SummaryColumn;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.card.CardPreferenceFragment;
import com.welritor.erp.library.ui.card.CardPreferenceScreen;
import com.welritor.rcp.utils.StringHelper;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

/**
 * 单据编辑
 */
public class EditFragment extends CardPreferenceFragment {
    private static final String CONTAINER_KEY_NODE = "nodes";
    private RCPDataSet mData;
    private String mTitle;
    private int mContentPosition = 0;

    private ProgressDialog mNodeProgressDialog;
    private String currCookieKey;

    //金额
    private View mAmountContainerView;
    private Spinner mAmountSpinner;
    private SummaryAdapter mAmountAdapter;

    /**
     * Answers quote-column lookups with header values only when the table name is table 0's;
     * otherwise it returns null. The same observer is passed to the header card, to add-table
     * creation and to the item dialog, so detail rows can read header fields.
     */
    INodeQuoteObserver mNodeEditItemQuoteObserver = new INodeQuoteObserver() {
        @Override
        public String getContextQuoteColumnValue(String tableName, String column) {
            if (TextUtils.equals(tableName, mData.getTable(0).TableName)) {
                CardPreference pref = findPreference(tableName);
                if (pref != null) {
                    if (pref instanceof CardEditNodePreference) {
                        CardEditNodePreference preference = (CardEditNodePreference) pref;
                        return preference.findValue(column);
                    }
                }
            }
            return null;
        }
    };

    /**
     * A position of 0 or more edits that existing row; -1 builds an add table from the row table
     * plus the header table. The dialog callbacks look up the group preference when they fire and
     * do nothing if it is missing.
     */
    private void billContentItemEdit(RCPDataTable _mDtContentRow, int _position) {
        BillContentItemEditFragment itemEditDialogFragment = new BillContentItemEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", mTitle);

        final RCPDataTable _table = _position >= 0 ? BillEditHelper.createContentUpdateTable(_mDtContentRow, _position) : BillEditHelper.createContentAddTable(_mDtContentRow, mData.getTable(0), mNodeEditItemQuoteObserver);

        itemEditDialogFragment.setArguments(bundle);
        itemEditDialogFragment.bindData(_table, _position, mNodeEditItemQuoteObserver);

        itemEditDialogFragment.setBillContentItemEditListener(new BillContentItemEditFragment.BillContentItemEditListener() {
            @Override
            public void onBillContentItemDelete(int index) {
                CardEditGroupPreference pref = (CardEditGroupPreference) findPreference(mData.getTable(1).TableName);
                if (null != pref) {
                    pref.delete(index);
                }
            }

            @Override
            public boolean onBillContentItemEditCompleted(int index, HashMap<String, String> value) {
                CardEditGroupPreference pref = (CardEditGroupPreference) findPreference(mData.getTable(1).TableName);
                return null != pref && pref.updateRow(index, value);
            }
        });

        itemEditDialogFragment.show(getFragmentManager(), "groupedit");
    }

    private void createBillNodeCardPreference(CardPreferenceScreen screen) {
        RCPDataTable currDataTable = mData.getTable(0);
        // An empty header table is first given a new row, so that binding to row 0 has a row to
        // show.
        if (currDataTable.RowsCount() <= 0) {
            BillEditHelper.formatTitleAddTable(currDataTable);
        }

        CardEditNodePreference preference = new CardEditNodePreference(getActivity(), currCookieKey, getPreferenceManager(), mNodeEditItemQuoteObserver);
        preference.setKey(currDataTable.TableName);
        preference.setTitle("标题");
        screen.addPreference(preference);
        preference.bindData(currDataTable, 0);
        preference.setupItemInfos();

        // Acts only for column "替换" with targetFields like "DETAIL.price". The split gives
        // ["DETAIL", "price"]. The table part must match the group key case-insensitively, and the
        // column is passed uppercased as "PRICE". Any other shape is ignored.
        preference.setRelationOtherListener(new BillEditRelationOtherListener() {
            @Override
            public void onRelationOtherChanged(String column, String targetFields, String value) {
                CardEditGroupPreference pref = findGroupPreference();
                if (pref != null) {
                    if (TextUtils.equals(column, "替换")) {
                        String[] targets = targetFields.split("\\.");
                        if (targets.length == 2 && StringHelper.equalsIgnoreCase(pref.getKey(), targets[0])) {
                            pref.updateRelationValue(targets[1].toUpperCase(), value);
                        }
                    }
                }
            }
        });
        preference.setCardEditNodeListener(new CardEditNodePreference.CardEditNodeListener() {
            @Override
            public void onDataUpdateProgress(boolean completed) {
                if (completed) {
                    if (mNodeProgressDialog != null) {
                        mNodeProgressDialog.dismiss();
                    }
                } else {
                    // The dialog is created once, then reused. It is not cancelable, so only a
                    // completed callback dismisses it. show is skipped while it is already
                    // showing.
                    if (mNodeProgressDialog == null || !mNodeProgressDialog.isShowing()) {
                        if (mNodeProgressDialog == null) {
                            mNodeProgressDialog = new ProgressDialog(getActivity());
                            mNodeProgressDialog.setMessage("正在处理数据...");
                            mNodeProgressDialog.setIndeterminate(true);
                            mNodeProgressDialog.setCancelable(false);

                        }
                        mNodeProgressDialog.show();
                    }
                }
            }
        });
        // One past the header's item count: the list position that is scrolled to after amount
        // data changes.
        mContentPosition = preference.getPreferenceCount() + 1;


        if (mData.DataTables.size() > 1) {
            mAmountContainerView.setVisibility(View.VISIBLE);

            // A summable column passes its name to the group; a non-summable one passes null.
            mAmountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    CardEditGroupPreference preference = findGroupPreference();
                    SummaryColumn column = mAmountAdapter.getEntry(index);
                    if (column != null) {
                        preference.changeAmountColumn(column.isSummable() ? column.getName() : null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });


            CardEditGroupPreference groupPreference = new CardEditGroupPreference(getActivity());
            groupPreference.bindData(mData.getTable(1));
            groupPreference.setCardEditGroupDataObserver(new CardEditGroupPreference.CardEditGroupDataObserver() {

                @Override
                public void updateData() {

                }

                @Override
                public void onAmountDataChanged(List<SummaryColumn> mSummaryColumnList) {
                    mAmountAdapter.setItems(mSummaryColumnList);
                    mAmountAdapter.notifyDataSetChanged();
                    getListView().smoothScrollToPosition(mContentPosition);
                }
            });
            groupPreference.setCardContextItemEditListener(new CardEditGroupPreference.CardContextItemEditListener() {
                @Override
                public void onAddContentItem(RCPDataTable dataTable) {
                    billContentItemEdit(dataTable, -1);
                }

                @Override
                public void onUpdateContentItem(RCPDataTable dataTable, int position) {
                    billContentItemEdit(dataTable, position);
                }
            });
            // The group is added to the screen before its child cards are built.
            // onAmountDataChanged then fills the spinner through the observer above.
            screen.addPreference(groupPreference);
            groupPreference.createGroupChildCards();
            groupPreference.onAmountDataChanged();
        } else {
            mAmountContainerView.setVisibility(View.GONE);
        }

    }


    private void createCardPreference() {
        CardPreferenceScreen dataPreferenceScreen = getCardPreferenceScreen();
        createBillNodeCardPreference(dataPreferenceScreen);
    }

    /**
     * Returns null unless a second table exists and the preference under its name is a group
     * preference.
     */
    private CardEditGroupPreference findGroupPreference() {
        CardEditGroupPreference preference = null;
        if (null != mData && null != mData.DataTables && mData.DataTables.size() > 1) {
            CardPreference pref = findPreference(mData.getTable(1).TableName);
            if (pref instanceof CardEditGroupPreference) {
                preference = (CardEditGroupPreference) pref;
            }
        }
        return preference;
    }

    private CardEditNodePreference findNodePreference() {
        CardEditNodePreference preference = null;
        if (null != mData && null != mData.DataTables && mData.DataTables.size() > 0) {
            CardPreference pref = findPreference(mData.getTable(0).TableName);
            if (pref instanceof CardEditNodePreference) {
                preference = (CardEditNodePreference) pref;
            }
        }
        return preference;
    }


    private void setupGroupLayout(View contentView) {
        mAmountContainerView = contentView.findViewById(R.id.content_group_list_amount_container);
        mAmountSpinner = (Spinner) contentView.findViewById(R.id.content_group_list_amount);

    }

    public void bindData(RCPDataSet dataSet) {
        mData = dataSet;
    }


    /**
     * Reports true when there is no header card to check.
     */
    public boolean checkDataSafe() {
        CardEditNodePreference preference = findNodePreference();
        return null == preference || preference.checkDataSafe();
    }

    /**
     * The header table is added first, then the detail table. A missing preference is skipped, so
     * the detail table is at index 0 when there is no header card.
     */
    public RCPDataSet getChangedDataSet() throws ParseException {
        RCPDataSet changedDataSet = new RCPDataSet();
        CardEditNodePreference preference = findNodePreference();
        if (null != preference) {
            RCPDataTable nodeTable = preference.getChangedDataTable();
            changedDataSet.DataTables.add(nodeTable);
        }
        CardEditGroupPreference groupPreference = findGroupPreference();
        if (null != groupPreference) {
            RCPDataTable groupTable = groupPreference.getChangedDataTable();
            changedDataSet.DataTables.add(groupTable);
        }
        return changedDataSet;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //金额
        mAmountAdapter = new SummaryAdapter(getActivity());
        mAmountSpinner.setAdapter(mAmountAdapter);
        setCardPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        createCardPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or key fall back to cookie key "facade_app" and an empty title.
        Bundle arg = getArguments();
        if (arg != null && arg.containsKey("cookie_key")) {
            currCookieKey = arg.getString("cookie_key", "facade_app");
        } else {
            currCookieKey = "facade_app";
        }
        mTitle = arg != null ? arg.getString("TITLE", "") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupGroupLayout keeps the amount views that onActivityCreated and the card setup use
        // later.
        View contentView = inflater.inflate(R.layout.lib_fragment_bill_edit, container, false);
        setupGroupLayout(contentView);
        return contentView;
    }

}
