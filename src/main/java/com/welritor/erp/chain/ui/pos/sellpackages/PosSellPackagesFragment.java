/*
 * Lets the user search combination packages, inspect one, and turn its goods into result lines.
 * applyFilter makes sure a service name is known, then requestPackages loads the matching packages
 * into listAdapter. The name comes either from an existing "facade_pos_related" session or from a
 * FacadeConnector lookup. Picking a row fills the detail list, expands the slide-up panel and
 * loads that package's goods into packagesAdapter. Confirming opens the quantity dialog and hands
 * one Bundle per goods row to resultListener. Bottom button visibility depends on whether detail
 * (select-one) mode is on and on finishWhenEmpty. Network callbacks check isAdded before touching
 * views.
 */
package com.welritor.erp.chain.ui.pos.sellpackages;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.pos.PosFormatUtils;
import com.welritor.erp.library.account.FacadeConnector;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.rmwidget.DataLoadListener;
import com.welritor.erp.library.ui.rmwidget.PositionListener;
import com.welritor.erp.library.ui.rmwidget.RowClickListener;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PosSellPackagesFragment extends Fragment {

    /**
     * Holds the package list and also records which rows are checked.
     */
    private PackageSelectAdapter listAdapter;
    private CaptionValueAdapter detailAdapter;
    /**
     * Holds the goods of the selected package; its table is the source of the result bundles.
     */
    private PackageGoodsAdapter packagesAdapter;
    private DataLoadListener resultListener;

    /**
     * Looks up the service name when no session token exists; its handler is set up in onCreate.
     */
    FacadeConnector loader;
    /**
     * Both requests are kept so a new load can cancel the previous one and onDestroy can cancel
     * whatever is pending.
     */
    private FacadeRetryRequest mainRequest;
    private FacadeRetryRequest detailRequest;

    private TextView filterText;
    private ListView mainList;
    private ProgressBar mainProgress;
    private View detailBottomBar;
    private CheckBox markCheckBox;
    private ListView detailList;
    private View packagesProgress;
    private ListView packagesList;
    private Button okButton;
    private Button cancelButton;
    private Button selectOneButton;
    private Button backButton;
    private TextView detailTitle;
    private SlidingUpPanelLayout slidingLayout;
    private SlidingPaneLayout slidingPane;

    /**
     * Filled by readArguments; each one falls back to "" when its key is absent.
     */
    private String cookieKey;
    private String stockId;
    private String customerVipNo;
    private String employeeGuid;
    private String filterInfo;
    /**
     * Names the service used by every request. It starts as "facade_pos_related" and is replaced
     * by the name the connector reports.
     */
    private String facadeName;

    /**
     * Nothing in this class sets it to true. When true, the OK button, the mark bar and list
     * status are shown, and selecting a row marks it instead of confirming at once.
     */
    private boolean finishWhenEmpty = false;
    /**
     * Only gates the "nothing found" toast and the onFinished call after a list load.
     */
    boolean multiSelect = true;
    private boolean bottomBarVisible = true;


    public PosSellPackagesFragment() {
        facadeName = "facade_pos_related";
    }

    /**
     * Uses the child fragment manager so the dialog belongs to this fragment. The handler receives
     * what 0 with the quantity text, or what 1 on cancel.
     */
    private void showExtendDialog(Handler resultHandler) {
        PosSellPackagesExtendFragment fragment = new PosSellPackagesExtendFragment();
        fragment.setResultHandler(resultHandler);
        fragment.show(getChildFragmentManager(), "extend");
    }

    /**
     * Starts the bar in list mode: Cancel shown, Select and Back hidden, and OK shown only when
     * finishWhenEmpty is true. Both initAdapters and the markCheckBox lookup have already run, so
     * the final updateBottomButtons call actually applies that state.
     */
    private void initBottomBar(View view) {
        View bottomBar = view.findViewById(R.id.dataselect_bottom_bar);
        bottomBar.setVisibility(bottomBarVisible ? View.VISIBLE : View.GONE);
        okButton = ((Button) bottomBar.findViewById(R.id.dataselect_ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked position can be negative when nothing is checked; confirmSelected
                // rejects that with a toast.
                int index = listAdapter.getCheckedPosition();
                confirmSelected(index);
            }
        });
        cancelButton = ((Button) bottomBar.findViewById(R.id.dataselect_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports a null message, which the host treats as a cancelled selection.
                notifyFailure(null);
            }
        });
        selectOneButton = ((Button) bottomBar.findViewById(R.id.dataselect_select_one));
        selectOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOne();
            }
        });
        backButton = ((Button) bottomBar.findViewById(R.id.dataselect_back_list));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToList();
            }
        });
        if (finishWhenEmpty) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }
        cancelButton.setVisibility(View.VISIBLE);
        selectOneButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        updateBottomButtons(false);
    }

    /**
     * A panel height of 0 means the collapsed panel takes no space, and the detail title acts as
     * the drag handle. Collapsing the panel, by drag or by code, runs backToList so the buttons
     * return to list mode. onViewCreated collapses the panel again after this expand.
     */
    private void initSlidingLayout(View view, View detailTitle) {
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slidingLayout.setDragViewTouchEnabled(true);
        slidingLayout.setPanelHeight(0);
        slidingLayout.setDragView(detailTitle);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelCollapsed(View view) {
                backToList();
            }

            @Override
            public void onPanelExpanded(View view) {

            }

        });
        slidingLayout.expandPanel();
    }

    /**
     * Switches the hint text to follow the SlidingPaneLayout, which calls this when it opens or
     * closes.
     */
    private void updateDetailTitle(boolean visible) {
        detailTitle.setText(visible
                ? "[ ! ] 右侧向左滑动查看套餐商品->"
                : "<-左侧向右滑动查看套餐详情 [ ! ]");
    }

    /**
     * Needs a checked row and at least one loaded goods row. The goods table is cleared at the
     * start of each detail load, so confirming while a load is running is refused. Without a
     * resultListener, no dialog opens.
     */
    private void confirmSelected(int selectedIndex) {
        if (selectedIndex < 0) {
            MessageDialogs.showShortToast(getActivity(), "请选择一项或者点击系统返回键取消数据选择");
            return;
        }
        int count = packagesAdapter == null ? 0 : packagesAdapter.getCount();
        if (count <= 0) {
            MessageDialogs.showShortToast(getActivity(), "该套餐内无有效的商品");
            return;
        }
        if (resultListener != null) {
            showExtendDialog(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only OK (what 0) builds results. Cancel (what 1) leaves the screen
                    // unchanged.
                    if (msg.what == 0) {
                        // The dialog has already checked this text as a positive int, so parsing
                        // here succeeds.
                        int quantity = Integer.parseInt(msg.obj.toString());

                        RCPDataTable mainTable = listAdapter.getTable();
                        RCPDataTable detailTable = packagesAdapter.getTable();
                        int dataCount = detailTable.RowsCount();
                        List<Bundle> results = new ArrayList<Bundle>();
                        Bundle args;
                        BigDecimal singleQuantity;
                        String cellHH;
                        String cellPM;
                        String cellUnit;
                        String cellQTY;
                        // Every line gets the same APPGUID: the GUID of the chosen package row,
                        // which ties the lines to that package.
                        String appGUID = DataTableFormatter.getCellTextByName(mainTable, selectedIndex, "GUID", false);
                        // Builds one bundle per goods row, with the batch fields left blank.
                        // FCOUNT is the number of packages, SINGLEQUANTITY is the amount per
                        // package, and QUANTITY is their exact BigDecimal product. For example,
                        // 2.5 per package with 3 packages gives QUANTITY 7.5.
                        for (int row = 0; row < dataCount; row++) {
                            args = new Bundle();

                            cellHH = DataTableFormatter.getCellTextByName(detailTable, row, "货号", false);
                            cellPM = DataTableFormatter.getCellTextByName(detailTable, row, "品名", false);
                            cellUnit = DataTableFormatter.getCellTextByName(detailTable, row, "单位", false);
                            cellQTY = DataTableFormatter.getCellTextByName(detailTable, row, "数量", false);

                            args.putString("HH", cellHH);
                            args.putString("PM", cellPM);
                            args.putString("BATCHNO", "");
                            args.putString("BATCHNUMBER", "");
                            args.putString("ISMONITOR", DataTableFormatter.getCellTextByName(detailTable, row, "ISMONITOR", false));
                            args.putString("UNIT", cellUnit);
                            args.putString("APPGUID", appGUID);
                            args.putString("FCOUNT", String.valueOf(quantity));
                            singleQuantity = PosFormatUtils.parseDecimal(cellQTY);
                            args.putString("SINGLEQUANTITY", singleQuantity.toString());
                            args.putString("QUANTITY", singleQuantity.multiply(new BigDecimal(quantity)).toString());
                            // The unit price comes from the package price column of the detail
                            // table, not from the main list.
                            args.putString("UNITPRICE", PosFormatUtils.parseDecimal(DataTableFormatter.getCellTextByName(detailTable, row, "套餐零售价", false)).toString());

                            results.add(args);
                        }

                        // deliverResult calls the listener; in the hosting activity that finishes
                        // the screen.
                        deliverResult(results);
                    }
                }
            });
        }
    }

    private void setPackagesLoading(boolean show) {
        packagesProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setMarkChecked(boolean checked) {
        markCheckBox.setChecked(checked);
    }

    /**
     * Cancels any earlier detail request so a late reply for a previous row can't replace this
     * one. The goods table is cleared and the progress stays visible until this request returns or
     * fails.
     */
    private void loadPackageDetail(String rowGuid) {
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        setPackagesLoading(true);
        packagesAdapter.setTable(null);
        Activity activity = getActivity();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("GUID", rowGuid);
        HttpRequestParams requestParams = new HttpRequestParams("CloudBaseFacade", "GetPosPackagesDetail", params);
        detailRequest = ErpRequests.request(activity, getServiceName(), requestParams, new Listener() {
            public void onTableLoaded(RCPDataTable tableData) {
                // A reply can arrive after the fragment is detached; views are only touched while
                // it is still added.
                if (isAdded()) {
                    setPackagesLoading(false);
                    packagesAdapter.setTable(tableData);
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (isAdded()) {
                    MessageDialogs.showExceptionToast(getActivity(), error);
                    setPackagesLoading(false);
                    packagesAdapter.setTable(null);
                }
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to RCPDataTable and handled the same way as a loaded table.
                onTableLoaded((RCPDataTable) response);
            }
        });
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout space while the progress
     * shows.
     */
    private void setMainLoading(boolean show) {
        mainProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mainList.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * true selects detail (select-one) mode, showing only Select and Back; false restores list
     * mode. The Select label becomes "deselect" only when finishWhenEmpty is true and the current
     * row is marked. The whole method does nothing while detailAdapter is null.
     */
    private void updateBottomButtons(boolean showSelectOneMode) {
        boolean isCurrentChecked = markCheckBox.isChecked();
        if (detailAdapter != null) {
            if (showSelectOneMode) {
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectOneButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                if (finishWhenEmpty) {
                    selectOneButton.setText(isCurrentChecked ? "取消选择" : "选择");
                } else {
                    selectOneButton.setText("选择");
                }
            } else {
                if (finishWhenEmpty) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
                cancelButton.setVisibility(View.VISIBLE);
                selectOneButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                selectOneButton.setText("选择");
            }
        }
    }

    /**
     * Also reached from the panel's collapse listener, so dragging the panel closed resets the
     * buttons too.
     */
    private void backToList() {
        slidingLayout.collapsePanel();
        resetBottomButtons();
    }

    /**
     * With a token already held for "facade_pos_related", packages load at once. Otherwise the
     * connector is asked for the service; its handler in onCreate loads packages when it reports a
     * name (what 0) or shows its message (what 1).
     */
    private void ensureServiceUrl() {
        SessionEntity lastSession = SessionManager.getInstance().getSession("facade_pos_related");
        if (lastSession != null && !TextUtils.isEmpty(lastSession.getToken())) {
            facadeName = "facade_pos_related";
            loadPackages();
        } else {
            loader.connect("CloudPosFacade", "GetRelatedSalesServerUrl", null);
        }
    }

    /**
     * Marks the current row in both the checkbox and the list. With finishWhenEmpty it only
     * returns to the list, leaving OK to confirm later; otherwise it confirms at once, which opens
     * the quantity dialog.
     */
    private void selectCurrent() {
        setMarkChecked(true);
        int selectedIndex = detailAdapter.getSelectedIndex();
        listAdapter.setChecked(selectedIndex, true);
        if (finishWhenEmpty) {
            backToList();
        } else {
            confirmSelected(selectedIndex);
        }
    }

    private void resetBottomButtons() {
        updateBottomButtons(false);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_pos_sell_packages, container, false);
    }

    /**
     * A position change and a tap both lead to onRowSelected.
     */
    protected void initAdapters() {
        listAdapter = new PackageSelectAdapter(getActivity(), new PositionListener() {
            @Override
            public void onPositionChanged(int position) {
                PosSellPackagesFragment.this.onRowSelected(position);
            }
        }, new RowClickListener() {

            @Override
            public void onRowClick(int rowPos) {
                PosSellPackagesFragment.this.onRowSelected(rowPos);
            }
        });
        listAdapter.setShowStatus(finishWhenEmpty);
        detailAdapter = new CaptionValueAdapter(getActivity());
        packagesAdapter = new PackageGoodsAdapter(getActivity());
    }

    /**
     * Shows the selected row in the detail list with its checked state, scrolls that list to the
     * top, expands the panel and starts the goods load.
     */
    protected void onRowSelected(int selectedIndex) {
        setMainLoading(false);
        RCPDataTable mainTable = listAdapter.getTable();
        boolean checked = listAdapter.isChecked(selectedIndex);
        setMarkChecked(checked);
        detailAdapter.setData(mainTable, selectedIndex, checked);
        detailList.smoothScrollToPosition(0);
        slidingLayout.expandPanel();
        showDetail(mainTable, selectedIndex);
    }

    /**
     * Assumes a non-null arguments bundle; any missing key becomes "".
     */
    protected void readArguments(Bundle arguments) {
        cookieKey = arguments.getString("cookiekey", "");
        stockId = arguments.getString("curr_employee_stockid", "");
        customerVipNo = arguments.getString("curr_customervip_no", "");
        employeeGuid = arguments.getString("curr_employee_guid", "");
        filterInfo = arguments.getString("inputinfo", "");
    }

    public void setResultListener(DataLoadListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The pane is opened and then closed, and closePane runs last. The goods request uses the
     * row's GUID cell.
     */
    protected void showDetail(RCPDataTable table, int id) {
        updateBottomButtons(true);
        slidingPane.openPane();
        slidingPane.closePane();
        loadPackageDetail(table.GetDataCell(id, "GUID").toString());
    }

    /**
     * The request itself starts inside ensureServiceUrl, either directly or after the connector
     * replies.
     */
    public void applyFilter(String newFilterInfo) {
        filterInfo = newFilterInfo;
        setFilterText("当前检索条件:", filterInfo);
        ensureServiceUrl();
        setMainLoading(false);
    }

    /**
     * Only the second label is bolded: the span runs from the end of label1 to the end of the
     * text. For example, the 7-character label from applyFilter plus filter "123" bolds characters
     * 7 to 10. When both labels are empty, the span is 0 to 0.
     */
    protected void setFilterText(String label1, String label2) {
        int label1Length = TextUtils.isEmpty(label1) ? 0 : label1.length();
        label1 = TextUtils.isEmpty(label1) ? "" : label1;
        label2 = TextUtils.isEmpty(label2) ? "" : label2;
        String text = label1 + label2;
        int length = text.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), label1Length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterText.setText(spannableString);
    }

    /**
     * resultListener must be set before this runs. A true return from it runs onFinished.
     */
    protected void deliverResult(List<Bundle> results) {
        if (resultListener.onDataLoaded(results)) {
            onFinished();
        }
    }

    /**
     * Acts only while the detail panel is expanded. With finishWhenEmpty, if
     * detailAdapter.isShowAll() is true the current row is unmarked and the list returns;
     * otherwise the row is selected.
     */
    protected void selectOne() {
        if (slidingLayout.isPanelExpanded()) {
            if (finishWhenEmpty) {
                if (detailAdapter.isShowAll()) {
                    markCheckBox.setChecked(false);
                    int selectedIndex = detailAdapter.getSelectedIndex();
                    listAdapter.setChecked(selectedIndex, false);
                    backToList();
                } else {
                    selectCurrent();
                }
            } else {
                selectCurrent();
            }
        }
    }

    protected void notifyFailure(String message) {
        finishWithMessage(message);
    }

    protected String getServiceName() {
        return facadeName;
    }

    /**
     * onFinished runs first, then the listener gets the message. With no listener set, the message
     * is dropped.
     */
    protected void finishWithMessage(String message) {
        onFinished();
        if (resultListener != null) {
            resultListener.onMessage(message);
        }
    }

    protected void loadPackages() {
        requestPackages();
    }

    /**
     * The body is empty, so each finish point that calls it does nothing more unless a subclass
     * overrides it.
     */
    protected void onFinished() {
    }

    /**
     * ISVIP is "1" when a customer VIP number was passed and "0" otherwise. Any pending list
     * request is cancelled before the new one starts.
     */
    protected void requestPackages() {
        setMainLoading(true);
        updateBottomButtons(false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("INPUTINFO", filterInfo);
        params.put("ISVIP", (TextUtils.isEmpty(customerVipNo) ? "0" : "1"));
        HttpRequestParams requestParams = new HttpRequestParams("CloudBaseFacade", "PosDataSelectForPackages", params);
        String name = getServiceName();
        Activity activity = getActivity();
        if (mainRequest != null) {
            mainRequest.cancel();
        }
        mainRequest = ErpRequests.request(activity, name, requestParams, new Listener() {
            public void onTableLoaded(RCPDataTable tableData) {
                if (isAdded()) {
                    setMainLoading(false);

                    listAdapter.setTable(tableData);
                    listAdapter.notifyDataSetChanged();

                    // An empty result shows a toast that names the filter, but only when
                    // multiSelect is true.
                    if (multiSelect && listAdapter.getCount() <= 0) {
                        MessageDialogs.showShortToast(getActivity(), String.format("未检索 %s 相关的组合套餐", filterInfo));
                        onFinished();
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (isAdded()) {
                    setMainLoading(false);
                    MessageDialogs.showExceptionToast(getActivity(), error);
                    onFinished();
                }
            }

            @Override
            public void onSuccess(Object response) {
                onTableLoaded((RCPDataTable) response);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments(getArguments());
        initAdapters();

        // Created in onCreate, so it exists before applyFilter can need it. what 0 carries the
        // service name that replaces facadeName before loading; what 1 carries an error text.
        loader = FacadeConnector.create(getActivity(), cookieKey, "facade_pos_related", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        PosSellPackagesFragment.this.facadeName = msg.obj.toString();
                        loadPackages();
                        break;
                    case 1:
                        MessageDialogs.showShortToastMessage(getActivity(), msg.obj.toString());
                        onFinished();
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);

        filterText = (TextView) contentView.findViewById(R.id.dataselect_filter);
        mainList = (ListView) contentView.findViewById(R.id.dataselect_list_main);
        mainProgress = (ProgressBar) contentView.findViewById(R.id.dataselect_list_main_progress);
        detailBottomBar = contentView.findViewById(R.id.dataselect_list_detail_bottom);
        // The mark bar appears only when finishWhenEmpty is true.
        detailBottomBar.setVisibility(finishWhenEmpty ? View.VISIBLE : View.GONE);
        markCheckBox = (CheckBox) contentView.findViewById(R.id.dataselect_list_detail_ismark);
        markCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                markCheckBox.setText(isChecked ? "已选择" : "未选择");
            }
        });
        // The text is set directly because setChecked(false) on a box that is already unchecked
        // does not fire the listener.
        markCheckBox.setText("未选择");
        setMarkChecked(false);
        detailList = (ListView) contentView.findViewById(R.id.dataselect_list_detail);
        detailTitle = (TextView) contentView.findViewById(R.id.dataselect_detail_extend_title);
        // initBottomBar runs after markCheckBox and the sliding layout exist, because
        // updateBottomButtons reads the checkbox.
        initSlidingLayout(contentView, detailTitle);
        initBottomBar(contentView);

        slidingPane = (SlidingPaneLayout) contentView.findViewById(R.id.sliding_pane_layout);
        slidingPane.setSliderFadeColor(getResources().getColor(R.color.bg_content_default));
        slidingPane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float v) {
            }

            @Override
            public void onPanelOpened(View view) {
                updateDetailTitle(true);
            }

            @Override
            public void onPanelClosed(View view) {
                updateDetailTitle(false);
            }
        });

        packagesList = (ListView) contentView.findViewById(R.id.pos_sell_packages_list);
        packagesProgress = contentView.findViewById(R.id.pos_sell_packages_progress);

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Cancels the connector and both requests so their callbacks don't run for a destroyed
        // fragment.
        if (loader != null) {
            loader.cancel();
        }
        if (mainRequest != null) {
            mainRequest.cancel();
        }
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapters are created in onCreate and the lists in onCreateView, so this is the first
        // point where both exist.
        mainList.setAdapter(listAdapter);
        detailList.setAdapter(detailAdapter);
        packagesList.setAdapter(packagesAdapter);

        // Starts with the detail panel collapsed, so only the package list shows until a row is
        // picked.
        slidingLayout.collapsePanel();
    }

}
