/*
 * A goods-selection fragment that, when a row's detail pane opens, sends that row's cells plus the
 * quote columns to the GetSelectOrderGoodsAlertInfo facade method. It then shows the returned
 * alerts, grouped into sections, in a sliding pane beside the detail. setupArguments supplies
 * dataSelectType and quoteColumns, which both the first-page request and the alert request rely
 * on. SelloutGoodsAdapter renders the alerts and also extracts the price, and confirming a
 * selection needs that price. The one tracked alert request is cancelled when a new one starts,
 * when the pane collapses and when the fragment is destroyed.
 */
package com.welritor.erp.library.ui.extend.hy;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.ui.adapter.SectionListAdapter;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.components.DataSelectBaseFragment;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.erp.library.utils.JsonUtils;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSelectFragmentForHYSelloutGoods extends DataSelectBaseFragment {
    /**
     * Item adapter wrapped by alertAdapter; it also holds the price found in the latest alert
     * result.
     */
    private SelloutGoodsAdapter adapter;
    private SlidingPaneLayout slidingPane;
    /**
     * Hint label whose text switches when the sliding pane opens or closes.
     */
    private TextView stateText;

    private String dataSelectType;
    /**
     * Filled from the dataselect_quote_columns bundle; copied into every alert request and sent as
     * JSON with the first page.
     */
    private HashMap<String, String> quoteColumns;
    private SectionListAdapter alertAdapter;
    private ListView alertList;
    private View progressView;
    /**
     * The alert request in flight, if any.
     */
    private FacadeRetryRequest request;

    public DataSelectFragmentForHYSelloutGoods() {
        enableInput(true);
        enableBottomBar(true);
        setCancelable(false);
    }

    /**
     * Replaces each [COLUMN] placeholder named by DataFormatUtils.extractBracketValues with that
     * column's cell in the given row; a missing column or an empty cell becomes empty text. For
     * example, "Stock [QTY]" with QTY holding 5 becomes "Stock 5", and becomes "Stock " when the
     * table has no QTY column.
     */
    private AlertItem buildAlertItem(int type, String title, String value, RCPDataTable table, int row) {
        List<String> columns = DataFormatUtils.extractBracketValues(value);
        if (columns != null) {
            for (String column : columns) {
                if (table.ContainsColumn(column)) {
                    String cellString = CellFormatter.getCellString(table, row, column);
                    value = value.replace("[" + column + "]", TextUtils.isEmpty(cellString) ? "" : cellString);
                } else {
                    value = value.replace("[" + column + "]", "");
                }
            }
        }
        return new AlertItem(type, title, value);
    }

    @Override
    protected View onCreateFragmentRootLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.hy_fragment_dataselect_sellout_goods, container, false);
    }

    /**
     * Paging cursor read from the main table's PAGEFILTER extended property; it is sent in place
     * of the search inputs for every page after the first.
     */
    private String pageFilter;

    /**
     * When the main table is null or empty, pageFilter is left unchanged and the previous cursor
     * is kept.
     */
    private void searchAll() {
        RCPDataTable table = getMainBindData();
        if (table != null && table.RowsCount() > 0) {
            pageFilter = table.GetExtendedPropertity("PAGEFILTER");
        }
    }

    /**
     * Groups the alert rows by their GROUP cell, and LinkedHashMap keeps the groups in first-seen
     * order so sections follow the table's row order. Rows in the "品种提醒" group get type 0 (title
     * only) and all other rows get type 1 (title and value). A null table produces no sections,
     * which also clears the adapter's selected price.
     */
    private void bindAlertData(RCPDataTable table) {
        LinkedHashMap<String, List<AlertItem>> groups = new LinkedHashMap<>();

        if (table != null) {
            // Placeholders in alert values are filled from the row currently shown in the detail
            // pane.
            Pair<RCPDataTable, Integer> pair = getDetailData();

            int rows = table.RowsCount();
            for (int i = 0; i < rows; i++) {
                String groupName = CellFormatter.getCellString(table, i, "GROUP");
                if (!groups.containsKey(groupName)) {
                    groups.put(groupName, new ArrayList<AlertItem>());
                }
                int type = TextUtils.equals("品种提醒", groupName) ? 0 : 1;
                String title = CellFormatter.getCellString(table, i, "CAPTION");
                String content = CellFormatter.getCellString(table, i, "VALUE");
                groups.get(groupName).add(buildAlertItem(type, title, content, pair.first, pair.second));
            }
        }

        // buildSections replaces the adapter's items and returns each group's start offset for the
        // section wrapper.
        SectionWrapperAdapter.Section[] sections = adapter.buildSections(groups);
        alertAdapter.setSections(sections);
        alertList.scrollTo(0, 0);
    }

    /**
     * Builds the result bundle for the detailed row, stores the price under "单价" (with "0" in
     * place of an empty price) and completes the selection.
     */
    private void startSearch(String price) {
        if (TextUtils.isEmpty(price)) {
            price = "0";
        }
        Pair<RCPDataTable, Integer> pair = getDetailData();
        Bundle args = onCreateSelectedResult(pair.first, pair.second);

        args.putString("单价", price);

        completedSelected(args);
    }

    private void requestAlertInfo(HashMap<String, String> paramsMap) {
        // Shows the spinner and hides the list until the listener answers.
        updateDetailPane(true);

        HttpRequestParams requestParams = new HttpRequestParams(
                "CloudBaseFacade",
                "GetSelectOrderGoodsAlertInfo",
                paramsMap
        );

        // Only one alert request is tracked, so the previous one is cancelled before the field is
        // replaced.
        if (request != null) {
            request.cancel();
        }

        request = ErpRequests.request(getActivity(), "facade_app", requestParams, new Listener() {
            public void onTableLoaded(RCPDataTable table) {
                updateDetailPane(false);
                bindAlertData(table);
            }

            @Override
            public void onError(NetroidError error) {
                // On failure the alert list is emptied, which also resets the selected price,
                // before the error toast is shown.
                updateDetailPane(false);
                bindAlertData(null);
                MessageDialogs.showExceptionToast(getActivity(), error);
            }

            @Override
            public void onSuccess(Object o) {
                // The successful result is treated as an RCPDataTable and handled like a loaded
                // table.
                onTableLoaded((RCPDataTable) o);
            }
        });
    }

    private void setDetailChecked(boolean checked) {
        // checked is true while the pane is open.
        stateText.setText(checked ? "[ ! ] 右侧向左滑动查看详情->" : "<-左侧向右滑动查看提醒 [ ! ]");
    }

    private void updateDetailPane(boolean updating) {
        progressView.setVisibility(updating ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the list's layout space while the progress view shows.
        alertList.setVisibility(updating ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        stateText = (TextView) fragmentView.findViewById(R.id.dataselect_detail_page_state);
        slidingPane = (SlidingPaneLayout) fragmentView.findViewById(R.id.sliding_pane_layout);
        slidingPane.setSliderFadeColor(getResources().getColor(R.color.bg_content_default));
        // Keeps the hint text in step with the pane's open or closed state.
        slidingPane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                //ignore
            }

            @Override
            public void onPanelOpened(View panel) {
                setDetailChecked(true);
            }

            @Override
            public void onPanelClosed(View panel) {
                setDetailChecked(false);
            }
        });
        alertList = (ListView) fragmentView.findViewById(R.id.sellorder_goodsselect_alert_list);
        progressView = fragmentView.findViewById(R.id.sellorder_goodsselect_alert_progress);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // alertAdapter already exists here because onCreate runs before the view is built.
        alertList.setAdapter(alertAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both adapters are created here so that onViewCreated and bindAlertData can use them.
        adapter = new SelloutGoodsAdapter(getActivity());
        alertAdapter = new SectionListAdapter(getActivity(),
                R.layout.hy_list_item_dataselect_sellorder_goods_section,
                R.id.section, adapter);
    }

    @Override
    protected void onDetailListCollapsePane() {
        super.onDetailListCollapsePane();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    protected void onHeaderListItemSelected(int position) {
        onMainListItemMoreSelected(position);
    }

    @Override
    protected void checkPageData(int page) {
        // Refreshes pageFilter before the base class processes the page.
        searchAll();

        super.checkPageData(page);
    }

    @Override
    protected void formatRequestArgs(int page, HashMap<String, Object> args) {
        // The first page carries the search inputs; later pages carry only the PAGEFILTER cursor
        // that searchAll refreshes in checkPageData.
        if (page <= 1) {
            args.put("INPUTINFO", inputInfo);
            args.put("DATASELECTTYPE", dataSelectType);
            args.put("QUOTECOLUMNS", new Gson().toJson(quoteColumns));
        } else {
            args.put("PAGEFILTER", pageFilter);
        }
    }

    @Override
    protected boolean hasSelectedResultOtherHandler(RCPDataTable table, int row) {
        // Returns true in both branches; without a price from the alert result, it only shows a
        // toast and completes nothing.
        String price = adapter.getSelectedPrice();
        if (TextUtils.isEmpty(price)) {
            MessageDialogs.showShortToastMessage(getActivity(), "获取商品价格信息异常,请重新选择商品");
        } else {
            startSearch(price);
        }
        return true;
    }

    @Override
    protected void onDetailListExpandPane(RCPDataTable table, int row) {
        super.onDetailListExpandPane(table, row);
        // Opening the pane and clearing the old sections first means the previous row's alerts and
        // price are not shown while the new request loads.
        slidingPane.openPane();

        SectionWrapperAdapter.Section[] sections = adapter.buildSections(null);
        alertAdapter.setSections(sections);

        // Parameters start from quoteColumns, and a row column with the same name overwrites the
        // quote value because it is put afterwards.
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : quoteColumns.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        int columns = table.ColumnsCount();
        for (int i = 0; i < columns; i++) {
            String column = table.GetColumnName(i);
            String cellString = CellFormatter.getCellString(table, row, i);
            params.put(column, cellString);
        }

        requestAlertInfo(params);
    }

    @Override
    public void onDestroy() {
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void setupArguments(Bundle args) {
        // Reads the selection type and quote columns that the request builders depend on.
        super.setupArguments(args);
        dataSelectType = args.getString("dataselect_type");
        quoteColumns = JsonUtils.bundleToMap(args.getBundle("dataselect_quote_columns"));
    }

}
