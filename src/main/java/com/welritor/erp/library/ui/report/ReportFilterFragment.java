/*
 * Builds a report's filter form from server configuration and turns the user's choices into a
 * search request for that report. onCreate reads the title and GUID from the arguments, and
 * onActivityCreated installs an empty preference screen before loadFilterConfig fetches the
 * configuration. The callback fills the screen with key-field, grouping and bill-state preferences
 * and records their keys in three lists. When the search button is pressed, collectFilterValues
 * reads those preferences back by key and validates them. It then packs a styled caption and a
 * JSON list of FilterField entries into a Bundle for the FilterResultListener. If the
 * configuration has no key-field rows and no group or bill-state entries, that Bundle is delivered
 * at once with an empty caption and filter string.
 */
package com.welritor.erp.library.ui.report;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.welritor.android.network.Message;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RCPConnect;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.model.FilterField;
import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.request.RCPTokenProtocol;
import com.welritor.erp.library.ui.card.CardPreferenceCategory;
import com.welritor.erp.library.ui.card.CardPreferenceFragment;
import com.welritor.erp.library.ui.card.CardPreferenceScreen;
import com.welritor.erp.library.ui.card.filter.FilterCheckPreference;
import com.welritor.erp.library.ui.card.filter.FilterDataSelectPreference;
import com.welritor.erp.library.ui.card.filter.FilterDatePreference;
import com.welritor.erp.library.ui.card.filter.FilterLookUpPreference;
import com.welritor.erp.library.ui.card.filter.FilterNumberPreference;
import com.welritor.erp.library.ui.card.filter.FilterTextPreference;
import com.welritor.erp.library.ui.card.filter.IFilterPreference;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportFilterFragment extends CardPreferenceFragment {
    /**
     * Set in onCreateView; setProgressVisible dereferences it, so the configuration reply must not
     * arrive before the view exists.
     */
    private View progressView;
    /**
     * Preference keys in the order their preferences were added. The build methods fill these
     * lists and collectFilterValues reads them back; each build method clears its own list before
     * filling it.
     */
    private List<String> baseFilterKeys = new ArrayList<>();
    private List<String> groupFilterKeys = new ArrayList<>();
    /**
     * Number of grouping columns in the last collected group value, sent as report_fixedsize. It
     * is only written while a group preference is read, so with no group preference it keeps its
     * previous value, which starts at 0.
     */
    private int groupCount = 0;
    private List<String> billFilterKeys = new ArrayList<>();

    private String reportTitle;
    private String reportGuid;

    private FilterResultListener listener;

    /**
     * Hook for extra preferences at the head of the key-field category; this class returns null,
     * so no row is skipped. A non-null pair makes buildKeyFilterPreferences leave out every row
     * whose FTEXT satisfies StringHelper.equals(ftext, first, second). Keys an implementation adds
     * to baseFilterKeys are read back by collectFilterValues like any other.
     */
    protected Pair<String, String> createFilterHeader(RCPDataTable cloudBaseFilterTable, CardPreferenceCategory baseCategory, List<String> baseFilterKeys) {
        return null;
    }

    /**
     * Reads the preferences back in the order base, group, bill. It builds two parallel lists for
     * the caption (titles, and values ending in a tab) and a FilterField list for the JSON
     * payload. The first preference whose checkValueSafe fails shows a toast and returns, so
     * nothing is delivered and later preferences are not checked.
     */
    private void collectFilterValues() {
        List<String> tabTitles = new ArrayList<>();
        List<String> tabValues = new ArrayList<>();

        tabTitles.add("当前过滤条件>>>");
        tabValues.add("\t");

        tabTitles.add("[基本条件]");
        tabValues.add("\t");

        List<FilterField> filterField = new ArrayList<>();
        // 基本条件列表
        int rowcount = baseFilterKeys.size();
        // Each recorded key must resolve to an IFilterPreference on the current screen.
        Iterator<?> iter = baseFilterKeys.iterator();
        FilterValue fv = null;
        while (iter.hasNext()) {
            String key = (String) iter.next();
            IFilterPreference preference = (IFilterPreference) findPreference(key);
            fv = preference.getFilterValue();
            if (preference.checkValueSafe() == false) {
                // 基本条件值异常
                showMessage(String.format(
                        "检索条件[%s]不符合",
                        fv.name
                ));
                return;
            }

            tabTitles.add(fv.name + "：");
            // Only the value type picks the FilterField code: type 0 sends "2", type 3 sends "3"
            // and any other type sends "0". Every case sends only value[0] and shows it in the
            // caption.
            if (fv.type == 0) {
                filterField.add(new FilterField(fv.key, "2", fv.value[0]));
                tabValues.add(fv.value[0] + "\t");
            } else if (fv.type == 3) {
                filterField.add(new FilterField(fv.key, "3", fv.value[0]));
                tabValues.add(fv.value[0] + "\t");
            } else {
                filterField.add(new FilterField(fv.key, "0", fv.value[0]));
                tabValues.add(fv.value[0] + "\t");
            }
        }

        // 汇总选择
        iter = groupFilterKeys.iterator();
        while (iter.hasNext()) {
            String str = (String) iter.next();
            IFilterPreference preference = (IFilterPreference) findPreference(str);
            fv = preference.getFilterValue();
            if (preference.checkValueSafe() == false) {
                // 条件值异常
                showMessage(String.format(
                        "检索条件[%s]不符合",
                        fv.name
                ));
                return;
            }
            // 分组依据
            tabTitles.add("[汇总选择]");
            // The section header is added inside the loop, so it appears once per group key;
            // buildGroupAndBillPreferences records at most one, KEY_GROUP.
            tabValues.add("\t");
            // value[0] holds comma-separated names and value[1] plus-separated codes, in matching
            // order.
            String[] value = fv.value;

            tabTitles.add(preference.getFilterCaption() + "：");
            tabValues.add(value[1] + "\t");

            // Example: value[0] "Dept,Item" and value[1] "D+I" give codes [D, I], names [Dept,
            // Item], groupCount 2 and group "Dept D,Item I". names needs at least as many entries
            // as codes.
            String codes[] = value[1].split("\\+");
            String names[] = value[0].split(",");
            groupCount = codes.length;
            String group = "";
            for (int k = 0; k < groupCount; k++) {
                // 构造分组依据
                group += String.format(
                        "%1$s %2$s",
                        names[k], codes[k]
                );
                if (k != (groupCount - 1)) {
                    group += ",";
                }
            }
            // The joined name-code pairs and the raw comma-separated names go out as two separate
            // fields.
            filterField.add(new FilterField("[分组依据字段名和标题]", "0", group));
            filterField.add(new FilterField("[分组依据]", "0", value[0]));
        }

        // 单据状态
        String billstate = "";
        // Each bill code is appended after a space, so codes A and B give " A B". With no bill
        // preferences, the field below is still sent with an empty value.
        iter = billFilterKeys.iterator();
        while (iter.hasNext()) {
            String str = (String) iter.next();

            tabTitles.add("[单据状态]");
            tabValues.add("\t");

            IFilterPreference preference = (IFilterPreference) findPreference(str);
            // The message uses the caption because this loop reads the filter value only after the
            // check passes.
            if (preference.checkValueSafe() == false) {
                // 条件值异常
                showMessage(String.format(
                        "检索条件[%s]不符合",
                        preference.getFilterCaption()
                ));
                return;
            }
            String[] value = preference.getFilterValue().value;
            billstate = billstate + " " + value[0];

            tabTitles.add(preference.getFilterCaption() + "：");
            tabValues.add(value[1] + "\t");
        }
        // These three fields are appended on every collection that passes validation; the last two
        // carry a single space.
        filterField.add(new FilterField("[单据状态]", "0", billstate));
        filterField.add(new FilterField("[替换条件]", "0", " "));
        filterField.add(new FilterField("[选择条件]", "0", " "));

        CharSequence caption = buildCaption(tabTitles, tabValues);
        // Gson writes the FilterField list as a JSON array, which the listener receives as
        // report_filter_string.
        Gson gson = new Gson();
        String jsonFilterParam = gson.toJson(filterField);

        onFilterResult(caption, jsonFilterParam);
    }

    private void showMessage(String message) {
        MessageDialogs.showShortToastMessage(getActivity(), message);
    }

    /**
     * Joins title i with value i and makes each title bold and each value normal. Example: titles
     * ["A：","B："] and values ["1\t","2\t"] give "A：1\tB：2\t", with [0,2) bold, [2,4) normal, [4,6)
     * bold and [6,8) normal. values must be at least as long as titles.
     */
    private CharSequence buildCaption(List<String> titles, List<String> values) {
        int count = titles.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(titles.get(i));
            builder.append(values.get(i));
        }
        SpannableString spannableString = new SpannableString(builder.toString());
        // start marks where the next title begins; each pass moves it past one title and one
        // value, so the spans cover the whole text without gaps.
        int start = 0, end = 0;
        for (int i = 0; i < count; i++) {
            end = start + titles.get(i).length();
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + values.get(i).length();
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), end, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Results are dropped when no listener has been set.
     */
    private void deliverFilterResult(Bundle bundle) {
        if (listener != null) {
            listener.onFilterResult(bundle);
        }
    }

    /**
     * Fills the keys the listener reads: title and GUID from the arguments, the styled caption,
     * the group count and the JSON filter string.
     */
    private void onFilterResult(CharSequence caption, String filterString) {
        Bundle bundle = new Bundle();
        bundle.putString("report_title", reportTitle);
        bundle.putString("report_guid", reportGuid);

        bundle.putCharSequence("report_filter_desc", caption);
        bundle.putInt("report_fixedsize", getGroupCount());
        bundle.putString("report_filter_string", filterString);
        deliverFilterResult(bundle);
    }

    private void setProgressVisible(boolean isVisible) {
        progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private int getGroupCount() {
        return groupCount;
    }

    private void loadFilterConfig() {
        // Asks the facade for the filter configuration of reportGuid; the reply is parsed as an
        // RCPDataSet.
        RCPTokenProtocol protocol = RCPTokenProtocol.create("facade_app", "CloudBaseFacade", "GetReportFilterConfigByGuid", reportGuid);
        // Building the connect with this class ties it to the initiator that onDestroy passes to
        // ConnectManager.destroyInitiator.
        RCPConnect connect = new RCPConnect.Builder(ReportFilterFragment.class)
                .withProtocol(protocol)
                .withParser(new FacadeParser<RCPDataSet>())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message send, Message response) {
                        // The progress view is hidden on both branches.
                        setProgressVisible(false);
                        // A null response is treated as success, and the parsed data set is taken
                        // from the sent message's protocol rather than from response. A non-null
                        // response carries the error text shown in the toast.
                        if (response == null) {
                            ResponseProtocol data = (ResponseProtocol) send.protocol;
                            // buildFilterPreferences returns true only when there were no
                            // key-field rows and no group or bill-state entries, so the empty
                            // filter is delivered without waiting for a search.
                            if (buildFilterPreferences((RCPDataSet) data.getResponse())) {
                                onFilterResult("", "");
                            }
                        } else {
                            RefreshLayoutHelper.showToast(getActivity(), response.msg);
                        }
                    }
                })
                .build();
        ERPRequestSender.sendRequest(getActivity(), "facade_app", connect);
    }

    /**
     * A missing table counts as true, so a data set holding neither table returns true.
     */
    private boolean buildFilterPreferences(RCPDataSet dataSet) {
        boolean result = true;
        if (dataSet.containTable("KEYFIELD")) {
            result = buildKeyFilterPreferences(dataSet.getTable("KEYFIELD"));
        }
        if (dataSet.containTable("CONDITDEFINE")) {
            boolean othersTables = buildGroupAndBillPreferences(dataSet.getTable("CONDITDEFINE"));
            result = result && othersTables;
        }
        return result;
    }

    /**
     * Adds one category and then one preference per row, in row order, chosen by FIELDTYPE: "0"
     * gives text, or data-select when DATASELECTTYPE is set; "1" gives number; "2" gives date; "3"
     * gives check; "4" gives nothing; any other value gives text. FTEXT becomes the key and NAME
     * the title. Returns false whenever the table has rows, even if every row was skipped, and
     * true for a null or empty table.
     */
    private boolean buildKeyFilterPreferences(RCPDataTable cloudBaseFilterTable) {
        boolean result = false;
        FragmentActivity activity = getActivity();
        CardPreferenceScreen screen = getCardPreferenceScreen();

        int rowcount = cloudBaseFilterTable == null ? 0 : cloudBaseFilterTable.RowsCount();
        // Cleared even when the table is empty, so stale keys are never collected.
        baseFilterKeys.clear();
        if (rowcount > 0) {
            CardPreferenceCategory baseCategory = new CardPreferenceCategory(activity);
            baseCategory.setTitle("基础条件");
            baseCategory.setKey("base");
            screen.addPreference(baseCategory);
            // Called after the category is on the screen and before the rows are added, so
            // preferences added by the hook come first.
            Pair<String, String> defaultFilter = createFilterHeader(cloudBaseFilterTable, baseCategory, baseFilterKeys);
            for (int i = 0; i < rowcount; i++) {
                String ftext = CellFormatter.getCellString(cloudBaseFilterTable, i, "FTEXT");
                // With a null pair every row is considered; otherwise rows matched by the pair are
                // left out.
                if ((defaultFilter == null) || !StringHelper.equals(ftext, defaultFilter.first, defaultFilter.second)) {
                    String keyFieldType = CellFormatter.getCellString(cloudBaseFilterTable, i, "FIELDTYPE");
                    if (TextUtils.equals("0", keyFieldType)) {
                        String dataSelectType = CellFormatter.getCellString(cloudBaseFilterTable, i, "DATASELECTTYPE");
                        if (TextUtils.isEmpty(dataSelectType)) {
                            FilterTextPreference textPref = new FilterTextPreference(getActivity());
                            textPref.setTitle(CellFormatter.getCellString(cloudBaseFilterTable, i, "NAME"));
                            textPref.setDialogTitle(textPref.getTitle());
                            textPref.setKey(ftext);
                            textPref.setFilterDefaultValue(CellFormatter.getCellString(cloudBaseFilterTable, i, "FDEFAULT"));
                            baseCategory.addPreference(textPref);
                            baseFilterKeys.add(textPref.getKey());
                        } else {
                            // The delegate supplies this fragment's FragmentManager to the
                            // data-select preference.
                            FilterDataSelectPreference dataSelectPreference = new FilterDataSelectPreference(getActivity(), new FilterDataSelectPreference.FilterDataSelectDelegate() {
                                @Override
                                public FragmentManager getFragmentManager() {
                                    return ReportFilterFragment.this.getFragmentManager();
                                }
                            });
                            dataSelectPreference.setTitle(CellFormatter.getCellString(cloudBaseFilterTable, i, "NAME"));
                            dataSelectPreference.setKey(ftext);
                            dataSelectPreference.setFilterDefaultValue(CellFormatter.getCellString(cloudBaseFilterTable, i, "FDEFAULT"));
                            dataSelectPreference.setDataSelectType(dataSelectType);
                            baseCategory.addPreference(dataSelectPreference);
                            baseFilterKeys.add(dataSelectPreference.getKey());
                        }
                    } else if (TextUtils.equals("1", keyFieldType)) {
                        FilterNumberPreference numPref = new FilterNumberPreference(getActivity());
                        numPref.setTitle(CellFormatter.getCellString(cloudBaseFilterTable, i, "NAME"));
                        numPref.setDialogTitle(numPref.getTitle());
                        numPref.setKey(ftext);
                        numPref.setFilterDefaultValue(CellFormatter.getCellString(cloudBaseFilterTable, i, "FDEFAULT"));
                        baseCategory.addPreference(numPref);
                        baseFilterKeys.add(numPref.getKey());
                    } else if (TextUtils.equals("3", keyFieldType)) {
                        FilterCheckPreference filterCheckPref = new FilterCheckPreference(activity);
                        filterCheckPref.setTitle(CellFormatter.getCellString(cloudBaseFilterTable, i, "NAME"));
                        filterCheckPref.setKey(ftext);
                        filterCheckPref.setFilterDefaultValue(CellFormatter.getCellString(cloudBaseFilterTable, i, "FDEFAULT"));
                        baseCategory.addPreference(filterCheckPref);
                        baseFilterKeys.add(filterCheckPref.getKey());
                    } else if (TextUtils.equals("2", keyFieldType)) {
                        // The date preference gets no FDEFAULT, unlike the other kinds.
                        FilterDatePreference filterDatePref = new FilterDatePreference(activity);
                        filterDatePref.setTitle(CellFormatter.getCellString(cloudBaseFilterTable, i, "NAME"));
                        filterDatePref.setKey(ftext);
                        baseCategory.addPreference(filterDatePref);
                        baseFilterKeys.add(filterDatePref.getKey());
                    } else if (!TextUtils.equals("4", keyFieldType)) {
                        // type "4" gets no preference
                        FilterTextPreference textPreference = new FilterTextPreference(getActivity());
                        textPreference.setTitle(CellFormatter.getCellString(cloudBaseFilterTable, i, "NAME"));
                        textPreference.setDialogTitle(textPreference.getTitle());
                        textPreference.setKey(ftext);
                        textPreference.setFilterDefaultValue(CellFormatter.getCellString(cloudBaseFilterTable, i, "FDEFAULT"));
                        baseCategory.addPreference(textPreference);
                        baseFilterKeys.add(textPreference.getKey());
                    }
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Reads only row 0. GROUPCONDIT "c1;n1|c2;n2" becomes one look-up keyed KEY_GROUP, with the
     * names as entries and the codes as values; each segment needs a ';'. BILLSTATE becomes one
     * look-up per "|" segment, keyed KEY_BILL_0, KEY_BILL_1 and so on. Empty text and "null" in
     * any case count as absent. Returns true only when neither part added a preference.
     */
    private boolean buildGroupAndBillPreferences(RCPDataTable cloudBillFilterTable) {
        boolean result = true;
        CardPreferenceScreen screen = getCardPreferenceScreen();
        groupFilterKeys.clear();
        String groupcondit = CellFormatter.getCellString(cloudBillFilterTable, 0, "GROUPCONDIT");
        if ((groupcondit != null) && (groupcondit.length() > 0) && !groupcondit.equalsIgnoreCase("null")) {
            result = false;
            ArrayList<String> groupNameEntries = new ArrayList<>();
            ArrayList<String> groupCodeEntries = new ArrayList<>();
            // Example: "D;Dept|I;Item" gives codes [D, I] and names [Dept, Item].
            String[] groupinfo = groupcondit.split("\\|");
            for (int i = 0; i < groupinfo.length; i++) {
                String kv[] = groupinfo[i].split(";");
                groupNameEntries.add(kv[1]);
                groupCodeEntries.add(kv[0]);
            }
            CardPreferenceCategory groupCategory = new CardPreferenceCategory(getActivity());
            groupCategory.setTitle("汇总选择");
            screen.addPreference(groupCategory);
            FilterLookUpPreference groupFilter = new FilterLookUpPreference(getActivity());
            groupFilter.setTitle("汇总依据");
            groupFilter.setKey("KEY_GROUP");
            groupFilter.setEntries(groupNameEntries.toArray(new CharSequence[0]));
            groupFilter.setEntryValues(groupCodeEntries.toArray(new CharSequence[0]));
            groupFilterKeys.add(groupFilter.getKey());
            groupCategory.addPreference(groupFilter);
        }

        String billstate = CellFormatter.getCellString(cloudBillFilterTable, 0, "BILLSTATE").trim();
        billFilterKeys.clear();
        if ((billstate != null) && (billstate.length() > 0) && !billstate.equalsIgnoreCase("null")) {
            String[] billstateinfo = billstate.split("\\|");
            CardPreferenceCategory billCategory = new CardPreferenceCategory(getActivity());
            billCategory.setTitle("单据");
            screen.addPreference(billCategory);

            for (int i = 0; i < billstateinfo.length; i++) {
                FilterLookUpPreference billFilter = new FilterLookUpPreference(getActivity());
                ArrayList<String> billNameEntries = new ArrayList<>();
                ArrayList<String> billCodeEntries = new ArrayList<>();
                // Example: "Title;A&Open;B" gives title Title, codes [A, B] and names [Open, ""].
                // The first piece is always the title, each later piece is code&name, and a piece
                // without '&' gets an empty name.
                String[] kvs = billstateinfo[i].split(";");
                for (int k = 0; k < kvs.length; k++) {
                    if (k == 0) {
                        billFilter.setTitle(kvs[0]);
                        billFilter.setKey(String.format(
                                "KEY_BILL_%d",
                                i
                        ));
                        billFilterKeys.add(billFilter.getKey());
                    } else {
                        String[] entry = kvs[k].split("&");
                        billNameEntries.add((entry.length > 1) ? entry[1] : "");
                        billCodeEntries.add(entry[0]);
                    }
                }
                billFilter.setEntries(billNameEntries.toArray(new CharSequence[0]));
                billFilter.setEntryValues(billCodeEntries.toArray(new CharSequence[0]));
                billCategory.addPreference(billFilter);
                result = false;
            }
        }

        return result;
    }

    /**
     * The immediate empty-filter result is delivered from the configuration reply, so a listener
     * set after that reply misses it.
     */
    public void setFilterResultListener(FilterResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen must exist before loadFilterConfig, because the build methods add their
        // categories to it.
        setCardPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        loadFilterConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a missing title or GUID becomes an empty string.
        Bundle bundle = getArguments();
        reportTitle = bundle.getString("report_title", "");
        reportGuid = bundle.getString("report_guid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fragment_report_filter, container, false);
        // The layout must contain android.R.id.progress, because setProgressVisible uses it
        // without a null check.
        progressView = view.findViewById(android.R.id.progress);
        view.findViewById(R.id.report_filter_do_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClicked();
            }
        });
        return view;
    }

    private void onSearchClicked() {
        collectFilterValues();
    }

    @Override
    public void onDestroy() {
        // Releases whatever ConnectManager holds for this class, the initiator the configuration
        // request was built with.
        ConnectManager.getInstance().destroyInitiator(ReportFilterFragment.class);
        super.onDestroy();
    }

    /**
     * Receives the Bundle built by onFilterResult.
     */
    public interface FilterResultListener {
        void onFilterResult(Bundle bundle);
    }
}
