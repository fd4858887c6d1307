/*
 * Dialog that edits one row of a bill's child table as a card of input fields and reports the
 * result to a BillContentItemEditListener. The caller supplies the table, row index and quote
 * observer through bindData before the dialog is shown. onCreate reads the cookie key and title
 * from the arguments, and onCreateView wires the cancel, delete and OK buttons. onActivityCreated
 * then builds a single CardEditNodePreference keyed by the table name. OK validates that card and
 * passes its changed values to the listener; a negative row index marks a row that does not exist
 * yet.
 */
package com.welritor.erp.library.ui.bill.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.card.CardPreferenceDialogFragment;
import com.welritor.erp.library.ui.card.CardPreferenceScreen;

import java.util.HashMap;

public class BillContentItemEditFragment extends CardPreferenceDialogFragment implements View.OnClickListener {
    private RCPDataTable mTable;
    private int mRowIndex = -1;
    private BillContentItemEditListener mBillContentItemEditListener;
    private INodeQuoteObserver mQuoteObserver;
    private String currCookieKey;
    private String mTitle;

    /**
     * Must run before onActivityCreated, which dereferences mTable. The index is only passed back
     * to the listener and never chooses which row is shown.
     */
    public void bindData(RCPDataTable table, int rowIndex,INodeQuoteObserver mQuoteObserver) {
        mTable = table;
        mRowIndex = rowIndex;
        this.mQuoteObserver=mQuoteObserver;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        dialog.setTitle(mTitle);

        CardPreferenceScreen cardPreferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        setCardPreferenceScreen(cardPreferenceScreen);
        if (cardPreferenceScreen.getPreferenceCount() > 0) {
            cardPreferenceScreen.removeAll();
        }
        CardEditNodePreference preference = new CardEditNodePreference(getActivity(),currCookieKey, getPreferenceManager(),mQuoteObserver);
        // The table name is the key that onClick later passes to findPreference to get this card
        // back.
        preference.setKey(mTable.TableName);
        preference.setTitle(mRowIndex < 0 ? "新增" : "修改");
        cardPreferenceScreen.addPreference(preference);
        // Row 0 is always bound, so the table must hold the edited row at index 0, as the
        // single-row tables from createContentAddTable and createContentUpdateTable do.
        preference.bindData(mTable, 0);
        preference.setupItemInfos();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bill_content_edit_cancel) {
            dismiss();
        } else if (id == R.id.bill_content_edit_delete) {
            // A row that was never added has nothing to delete, so the dialog just closes.
            if (mRowIndex < 0) {
                dismiss();
            } else {
                if (mBillContentItemEditListener != null) {
                    mBillContentItemEditListener.onBillContentItemDelete(mRowIndex);
                    dismiss();
                }
            }
        } else if (id == R.id.bill_content_edit_ok) {
            if (mBillContentItemEditListener != null) {
                CardEditNodePreference preference = (CardEditNodePreference) findPreference(mTable.TableName);
                // When checkDataSafe returns false, nothing is reported and the dialog stays open.
                if (preference != null && preference.checkDataSafe()) {
                    HashMap<String, String> changedData = preference.getChangedData();
                    // The listener decides whether the dialog closes: returning false keeps it
                    // open, for example to reject the new values.
                    if (mBillContentItemEditListener.onBillContentItemEditCompleted(mRowIndex,changedData)) {
                        dismiss();
                    }

                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // When there are no arguments or the key is absent, the same default cookie key is used;
        // it is later handed to CardEditNodePreference.
        if (bundle!=null&&bundle.containsKey("cookie_key")) {
            currCookieKey = bundle.getString("cookie_key", "facade_app");
        }else {
            currCookieKey = "facade_app";
        }
        mTitle = bundle != null ? bundle.getString("TITLE","") : "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fragment_bill_content_edit, container, false);
        View cancelButton = view.findViewById(R.id.bill_content_edit_cancel);
        cancelButton.setOnClickListener(this);
        View deleteButton = view.findViewById(R.id.bill_content_edit_delete);
        deleteButton.setOnClickListener(this);
        View okButton = view.findViewById(R.id.bill_content_edit_ok);
        okButton.setOnClickListener(this);
        return view;
    }

    public void setBillContentItemEditListener(BillContentItemEditListener listener) {
        this.mBillContentItemEditListener = listener;
    }

    public interface BillContentItemEditListener {
        void onBillContentItemDelete(int rowIndex);

        boolean onBillContentItemEditCompleted(int rowIndex, HashMap<String, String> newValueItems);
    }

}
