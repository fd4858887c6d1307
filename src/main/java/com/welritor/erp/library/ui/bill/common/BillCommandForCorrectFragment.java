/*
 * Shows a card-style preference screen where the user picks one column of a bill and sends a new
 * value for it to the server. onCreate reads the bill identifiers from the arguments, and
 * onCreateView wires the exec and cancel buttons. onActivityCreated then creates an empty screen
 * and calls loadConfig, which fetches the table of correctable columns. When that table arrives, a
 * category holding a column chooser is added, and picking a column replaces the single field
 * editor in that category, tracked by currentFieldKey. execCorrect reads that editor's filter
 * value and posts it, and onDestroy cancels any pending request.
 */
package com.welritor.erp.library.ui.bill.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.ui.bill.filter.FilterFormatPreference;
import com.welritor.erp.library.ui.card.CardEditTextPreference;
import com.welritor.erp.library.ui.card.CardListPreference;
import com.welritor.erp.library.ui.card.CardPreference;
import com.welritor.erp.library.ui.card.CardPreferenceCategory;
import com.welritor.erp.library.ui.card.CardPreferenceFragment;
import com.welritor.erp.library.ui.card.CardPreferenceScreen;
import com.welritor.erp.library.ui.card.filter.FilterDataSelectPreference;
import com.welritor.erp.library.ui.card.filter.FilterDatePreference;
import com.welritor.erp.library.ui.card.filter.FilterIntPreference;
import com.welritor.erp.library.ui.card.filter.FilterLookUpPreference;
import com.welritor.erp.library.ui.card.filter.IFilterPreference;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillCommandForCorrectFragment extends CardPreferenceFragment {
    /**
     * Each row describes one correctable column (FIELDKEY, FIELDNAME, FIELDTAG and type-specific
     * cells); the chooser's entry values are indexes into this table, so they are valid only for
     * the table they were built from.
     */
    private RCPDataTable columnTable;
    private String billTemplateGuid;
    private String billDataSourceCode;
    private String billGuid;
    /**
     * Assigned in onCreateView; setExecEnabled and setExecuting dereference it, so they rely on
     * the view having been created first.
     */
    private Button execButton;
    /**
     * Key of the field editor currently in the CORRECT_GROUP category, or null before any column
     * is chosen; it is how the old editor is found for removal and is also the CORRECTKEY sent to
     * the server.
     */
    private String currentFieldKey;

    /**
     * Kept so onDestroy can cancel the config load or the correction request while it is still
     * pending.
     */
    private FacadeRetryRequest dataRequest;
    private FacadeRetryRequest correctRequest;

    // type is the FIELDTAG value of the selected column
    private CardPreference createFieldPreference(Activity activity, int row, int type) {
        CardPreference preference;
        // Overwrites currentFieldKey with this row's FIELDKEY, so a caller that needs the previous
        // key must use it before calling this method.
        currentFieldKey = CellFormatter.getCellString(columnTable, row, "FIELDKEY");
        String title = CellFormatter.getCellString(columnTable, row, "FIELDNAME");
        switch (type) {
            case 1: {
                // Number editor starting at "0" with no decimal places set, unlike case 2.
                FilterIntPreference numberPreference = new FilterIntPreference(activity);
                numberPreference.setTitle(title);
                numberPreference.setKey(currentFieldKey);
                numberPreference.setText("0");
                preference = numberPreference;
                break;
            }
            case 2: {
                FilterIntPreference numberPreference = new FilterIntPreference(activity);
                numberPreference.setTitle(title);
                numberPreference.setKey(currentFieldKey);
                numberPreference.setText("0");
                // An empty DECIMALPLACES cell means 0 places; for example, "2" gives
                // setDecimalPlace(2), while non-numeric text makes Integer.parseInt throw
                // NumberFormatException.
                String decimalPlacesString = CellFormatter.getCellString(columnTable, row, "DECIMALPLACES");
                numberPreference.setDecimalPlace(!TextUtils.isEmpty(decimalPlacesString) ? Integer.parseInt(decimalPlacesString) : 0);
                preference = numberPreference;
                break;
            }
            case 3: {
                FilterDatePreference datePreference = new FilterDatePreference(activity);
                datePreference.setTitle(title);
                datePreference.setKey(currentFieldKey);
                preference = datePreference;
                break;
            }
            case 6: {
                FilterLookUpPreference lookUpPreference = new FilterLookUpPreference(activity);
                lookUpPreference.setTitle(title);
                lookUpPreference.setKey(currentFieldKey);
                // The lookup's choices come from the row's COMBOSSTRING cell.
                lookUpPreference.bindData(CellFormatter.getCellString(columnTable, row, "COMBOSSTRING"));
                preference = lookUpPreference;
                break;
            }
            case 4: {
                FilterFormatPreference formatPreference = new FilterFormatPreference(activity);
                formatPreference.setTitle(title);
                formatPreference.setKey(currentFieldKey);
                // The format editor is configured from the row's FORMAT cell.
                formatPreference.bindData(CellFormatter.getCellString(columnTable, row, "FORMAT"));
                preference = formatPreference;
                break;
            }
            case 5: {
                // The delegate supplies this fragment's FragmentManager to the preference, and the
                // kind of selection comes from the row's DATASELECTDEFINE cell.
                FilterDataSelectPreference dataSelectPreference = new FilterDataSelectPreference(activity,
                        new FilterDataSelectPreference.FilterDataSelectDelegate() {
                            @Override
                            public FragmentManager getFragmentManager() {
                                return BillCommandForCorrectFragment.this.getFragmentManager();
                            }
                        });
                dataSelectPreference.setTitle(title);
                dataSelectPreference.setKey(currentFieldKey);
                dataSelectPreference.setDataSelectType(CellFormatter.getCellString(columnTable, row, "DATASELECTDEFINE"));
                preference = dataSelectPreference;
                break;
            }
            // Any other tag, including 0 when FIELDTAG is empty (see addFieldPreference), gets a
            // plain text editor.
            default: {
                CardEditTextPreference textPreference = new CardEditTextPreference(activity);
                textPreference.setTitle(title);
                textPreference.setKey(currentFieldKey);
                preference = textPreference;
                break;
            }
        }
        return preference;
    }

    private CardListPreference createColumnPreference(Context context) {
        // The entries are each row's FIELDNAME, and the values are the row indexes as strings.
        Pair<List<CharSequence>, List<CharSequence>> columnsEntry = buildColumnEntries(columnTable);
        CardListPreference listPreference = new CardListPreference(context);
        // execCorrect uses this key to find the chooser and check that a column was picked.
        listPreference.setKey("CORRECT_COLUMN");
        listPreference.setTitle("可以批改的项");
        listPreference.setEntries(columnsEntry.first.toArray(new CharSequence[0]));
        listPreference.setEntryValues(columnsEntry.second.toArray(new CharSequence[0]));
        listPreference.setOnPreferenceChangeListener(new CardPreference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(CardPreference preference, Object newValue) {
                // The value is the chosen row index; for example, picking the third entry yields
                // "2" and calls addFieldPreference(2). Returning true lets the chooser store the
                // new value.
                if (newValue != null) {
                    Integer indexOfColumn = Integer.parseInt(newValue.toString());
                    addFieldPreference(indexOfColumn);
                }
                return true;
            }
        });
        return listPreference;
    }

    private void loadConfig() {
        // Disabled until the config table arrives, so execCorrect cannot run before columnTable
        // and the chooser exist.
        setExecEnabled(false);
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("BILLTEMPLATEGUID", billTemplateGuid);
        parameters.put("BILLDATASOURCECODE", billDataSourceCode);
        HttpRequestParams httpParams = new HttpRequestParams(
                "CloudBaseFacade", "GetBillCommandForCorrentConfig", parameters);
        // On success the table is stored before buildCorrectGroup runs, because the chooser
        // entries and later cell lookups read that same field. On error the activity is closed,
        // since the screen has nothing to show.
        dataRequest = ErpRequests.request(getActivity(), "facade_app", httpParams, new Listener() {
            public void onTableLoaded(RCPDataTable rcpDataTable) {
                columnTable = rcpDataTable;
                buildCorrectGroup(columnTable);
                setExecEnabled(true);
            }

            @Override
            public void onSuccess(Object data) {
                // The response is cast straight to RCPDataTable, so this call's result is expected
                // to be a table.
                onTableLoaded((RCPDataTable) data);
            }

            @Override
            public void onError(NetroidError error) {
                MessageDialogs.showExceptionToast(getActivity(), error);
                getActivity().finish();
            }
        });
    }

    /**
     * Swaps the single field editor. The old editor is removed by currentFieldKey before
     * createFieldPreference overwrites that key; reversing the order would look up the new key and
     * leave the old editor in place.
     */
    private void addFieldPreference(int indexOfColumn) {
        CardPreferenceCategory correctScreen = (CardPreferenceCategory) findPreference("CORRECT_GROUP");
        if (correctScreen != null) {
            if (!TextUtils.isEmpty(currentFieldKey)) {
                CardPreference oldPreference = findPreference(currentFieldKey);
                correctScreen.removePreference(oldPreference);
            }
        }
        String fieldTagStr = CellFormatter.getCellString(columnTable, indexOfColumn, "FIELDTAG");
        // An empty FIELDTAG becomes tag 0, which falls to the default text editor; for example,
        // "2" selects the decimal number editor.
        int fieldTag = StringHelper.isNullOrEmpty(fieldTagStr) ? 0 : Integer.parseInt(fieldTagStr);
        CardPreference preference = createFieldPreference(getActivity(), indexOfColumn, fieldTag);
        correctScreen.addPreference(preference);
    }

    private void buildCorrectGroup(RCPDataTable columnTable) {
        // The category and chooser are added once, after the config table loads, into the empty
        // screen set in onActivityCreated.
        Context context = getPreferenceManager().getContext();
        CardPreferenceScreen screen = getCardPreferenceScreen();

        CardPreferenceCategory correctScreen = new CardPreferenceCategory(context);
        correctScreen.setKey("CORRECT_GROUP");
        correctScreen.setTitle("批改");
        screen.addPreference(correctScreen);
        CardPreference listPreference = createColumnPreference(context);
        correctScreen.addPreference(listPreference);
    }

    private void setExecuting(boolean executing) {
        // Disabling the button while a request runs keeps a second tap from sending a duplicate
        // correction. The label switches to in-progress text and then back to the string resource.
        setExecEnabled(!executing);
        execButton.setText(executing ? "正在执行批改..." : getString(R.string.exec_bill_command_correct_ok));
    }

    private Pair<List<CharSequence>, List<CharSequence>> buildColumnEntries(RCPDataTable columnTable) {
        int rowsCount = columnTable.RowsCount();
        List<CharSequence> list = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        // Entry i corresponds to row i, which is what lets the chosen value be parsed straight
        // back into a row index.
        for (int i = 0; i < rowsCount; i++) {
            list.add(CellFormatter.formatCellByName(columnTable, i, "FIELDNAME", false));
            values.add(String.valueOf(i));
        }
        return new Pair<>(list, values);
    }

    /**
     * Checks that a column was chosen and that its editor yields a value, then builds the
     * correction parameters and sends them. Each failed check shows a toast and sends nothing.
     */
    private void execCorrect() {
        CardListPreference preference = (CardListPreference) findPreference("CORRECT_COLUMN");
        if (preference != null && !TextUtils.isEmpty(preference.getValue())) {
            if (TextUtils.isEmpty(currentFieldKey)) {
                MessageDialogs.showShortToastMessage(getActivity(), "请选择批改项");
                return;
            }
            CardPreference currentPreference = findPreference(currentFieldKey);
            FilterValue filterValue = null;
            // An editor that does not implement IFilterPreference leaves filterValue null and ends
            // in the no-value toast.
            if (currentPreference instanceof IFilterPreference) {
                filterValue = ((IFilterPreference) currentPreference).getFilterValue();
            }
            if (filterValue == null) {
                MessageDialogs.showShortToastMessage(getActivity(), "未检测到批改项的值");
                return;
            }
            // Only the first element of the filter value is sent, with the filter's type sent
            // alongside it as CORRECTTYPE.
            String correctValue = filterValue.value[0];
            String type = String.valueOf(filterValue.type);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("BILLTEMPLATEGUID", billTemplateGuid);
            parameters.put("BILLDATASOURCECODE", billDataSourceCode);
            parameters.put("BILLGUID", billGuid);
            parameters.put("CORRECTKEY", currentFieldKey);
            parameters.put("CORRECTVALUE", correctValue);
            parameters.put("CORRECTTYPE", type);

            HttpRequestParams httpParams = new HttpRequestParams(
                    "CloudBaseFacade", "ExecMenuCommandForCorrect", parameters);

            // Set before the request so the button stays disabled for the whole call; both
            // listener paths call setExecuting(false) to re-enable it.
            setExecuting(true);
            correctRequest = ErpRequests.request(getActivity(), "facade_app", httpParams, new Listener() {
                @Override
                public void onSuccess(Object data) {
                    showCorrectResult((String) data);
                }

                @Override
                public void onError(NetroidError error) {
                    setExecuting(false);
                    MessageDialogs.showExceptionToast(getActivity(), error);
                }

                private void showCorrectResult(String result) {
                    setExecuting(false);
                    // An empty result means success and closes the screen. Any other text is shown
                    // as the failure reason, and the user stays on the screen to retry.
                    if (TextUtils.isEmpty(result)) {
                        MessageDialogs.showShortToast(getActivity(), "批改成功");
                        getActivity().finish();
                    } else {
                        MessageDialogs.showShortToastMessage(getActivity(), "批改失败: " + result);
                    }
                }
            });
        } else {
            MessageDialogs.showShortToastMessage(getActivity(), "请选择批改项");
        }
    }

    private void setExecEnabled(boolean enanled) {
        execButton.setEnabled(enanled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts from an empty screen, and the correction group is added only when loadConfig's
        // response arrives. Fragment lifecycle runs onCreateView before this method, so execButton
        // already exists when loadConfig disables it.
        CardPreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setCardPreferenceScreen(screen);
        loadConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing arguments default to empty strings, which are then sent to the server as they
        // are.
        billTemplateGuid = bundle.getString("billtemplate_guid", "");
        billDataSourceCode = bundle.getString("billdatasource_code", "");
        billGuid = bundle.getString("bill_guid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lib_fragment_bill_command_correct, container, false);
        // The exec button is kept in a field because loading and executing toggle its state and
        // label.
        execButton = (Button) rootView.findViewById(R.id.exec_bill_command_correct_ok);
        execButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execCorrect();
            }
        });
        View cancelButton = rootView.findViewById(R.id.exec_bill_command_correct_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels whichever requests were started and may still be pending; either field is null
        // if its request was never made.
        if (dataRequest != null) {
            dataRequest.cancel();
        }
        if (correctRequest != null) {
            correctRequest.cancel();
        }
        super.onDestroy();
    }
}
