/*
 * A dialog fragment that searches a paged server-side table and lets the user pick a row, handing
 * it to a DataLoadListener as a Bundle of column name to formatted cell text. onCreate reads the
 * arguments and creates the RequestSession and adapters, onCreateView builds the input, list,
 * detail panel and bottom bar, and onActivityCreated attaches the list adapter and may start a
 * search. A search goes searchFromInput, searchByCondition, reload, loadPage; each response either
 * replaces the table (page 1) or is appended (later pages). A pick goes selectRow,
 * shouldInterceptRow, buildRowBundle, onArgumentsReady, notifyListener. Subclasses supply the
 * query fields through fillRequestParams.
 */
package com.welritor.erp.library.ui.rmwidget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.loader.RequestSession;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.ui.widget.RefreshHelper;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.ToastHelper;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行数据通用选择界面,需要实现fillRequestParams方法
 */
public abstract class DataSelectBaseFragment extends DialogFragment implements StreamStatus {
    protected String dataSelectName;
    private String handlerName;
    private String queryType;
    /**
     * Current search condition, first from the arguments and then from the input box; subclasses
     * can read it when filling request parameters.
     */
    protected String inputInfo;
    private ListView mainListView;
    private TextView filterText;
    private ListView detailListView;
    private View detailBottomBar;
    private CheckBox markCheckBox;
    private EditText scanCodeEdit;
    private Button okButton;
    private Button cancelButton;
    protected Button selectOneButton;
    protected Button backListButton;
    private DataLoadListener searchListener;
    protected DataSelectAdapter dataAdapter;
    private DetailListAdapter detailAdapter;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * When true, a first page holding exactly one row is returned to the listener without user
     * action (see checkEmptyResult).
     */
    protected boolean autoSearch = false;
    private RequestSession loader;
    private String emptyText;
    /**
     * Scroll position restored from saved state; applied once when data first arrives and then
     * reset to INVALID_POSITION so later pages do not jump the list.
     */
    private int savedPosition;
    private int savedTop;
    /**
     * Set by checkEmptyResult; while true, later first pages skip the empty-result and single-row
     * handling.
     */
    private boolean emptyTextShown = false;
    private boolean multiSelect = false;
    /**
     * Default cookie key for the RequestSession; onCreate replaces it when the arguments carry
     * "datatselect_cookie_key".
     */
    private String cookieKey = "facade_app";
    private boolean scanCodeVisible = false;
    private boolean bottomBarVisible = false;
    private RefreshHelper refreshHelper;
    /**
     * Page last loaded successfully, 0 before any; requestPage is the page of the latest request
     * and decides whether a response replaces or extends the table.
     */
    private int currentPage = 0;
    private int requestPage = 0;
    private boolean autoLoadFirst = true;

    /**
     * Both the scan-code row and the quick-search row take their visibility from scanCodeVisible,
     * so setScanCodeVisible must be called before the view is created. The submit button, the
     * Enter key and the IME done/next actions all lead to searchFromInput.
     */
    private void initScanCodeView(View view) {
        View scanCodeContainer = view.findViewById(R.id.dataselect_scancode_container);
        scanCodeContainer.setVisibility(scanCodeVisible ? View.VISIBLE : View.GONE);
        scanCodeEdit = (EditText) scanCodeContainer.findViewById(R.id.scancode_value);
        scanCodeEdit.setHint("请输入检索条件");
        scanCodeContainer.findViewById(R.id.scancode_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFromInput();
            }
        });
        scanCodeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the input box runs the search directly, once per press (on its key-down).
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        searchFromInput();
                    }
                    // The Enter key-up is consumed as well, so only the key-down triggers the
                    // search and neither event reaches the EditText.
                    return true;
                }
                return false;
            }
        });
        scanCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    searchFromInput();
                    return true;
                }
                return false;
            }
        });
        // searchByCondition shows this refresh indicator, and a first-page response or a
        // first-page error hides it again.
        refreshHelper = RefreshHelper.create(scanCodeContainer.findViewById(R.id.refresh_layout), scanCodeContainer.findViewById(R.id.scancode_submit), scanCodeContainer.findViewById(R.id.refreshing));
        View quickSearchView = view.findViewById(R.id.scan_quick_search);
        quickSearchView.setVisibility(scanCodeVisible ? View.VISIBLE : View.GONE);
        quickSearchView.findViewById(R.id.dataselect_search_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAll();
            }
        });
        quickSearchView.findViewById(R.id.dataselect_search_with_percent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWithPercent();
            }
        });
    }

    /**
     * Visibility comes from bottomBarVisible, which must be set before the view is created. OK and
     * Cancel serve the list; Select and Back serve the detail panel.
     */
    private void initBottomBar(View view) {
        View bottomBar = view.findViewById(R.id.dataselect_bottom_bar);
        bottomBar.setVisibility(bottomBarVisible ? View.VISIBLE : View.GONE);
        okButton = (Button) bottomBar.findViewById(R.id.dataselect_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedPosition is a list position; selectRow treats a negative value as
                // "nothing checked" and only shows a hint.
                int position = dataAdapter.getCheckedPosition();
                selectRow(position);
            }
        });
        cancelButton = (Button) bottomBar.findViewById(R.id.dataselect_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null text makes applyFilter just close the dialog, with no message to the
                // listener.
                showEmptyText(null);
            }
        });
        selectOneButton = (Button) bottomBar.findViewById(R.id.dataselect_select_one);
        selectOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        backListButton = (Button) bottomBar.findViewById(R.id.dataselect_back_list);
        backListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToList();
            }
        });
        if (multiSelect) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }
        cancelButton.setVisibility(View.VISIBLE);
        selectOneButton.setVisibility(View.GONE);
        backListButton.setVisibility(View.GONE);
        // The detail adapter already exists (initAdapters runs in onCreate), so this call does act
        // and leaves the bar in list mode.
        updateButtons(false);
    }

    private void initFilterAndList(View view) {
        filterText = (TextView) view.findViewById(R.id.dataselect_filter);
        showFilterText("");
        mainListView = (ListView) view.findViewById(R.id.dataselect_list_main);
    }

    // 按检索条件重新加载第一页数据
    private void searchByCondition(String condition) {
        // The detail panel is collapsed first so the fresh results are visible.
        if (slidingLayout.isPanelExpanded()) {
            slidingLayout.collapsePanel();
        }
        if (TextUtils.isEmpty(condition)) {
            Toast.makeText(getActivity(), "检索条件不能为空", Toast.LENGTH_SHORT).show();
        } else {
            showFilterText(condition);
            // Old rows are cleared before the request goes out, so they do not stay on screen
            // while page 1 loads.
            dataAdapter.setDataTable(null);
            refreshHelper.showRefreshing();
            reload();
        }
    }

    private void setMarkChecked(boolean checked) {
        markCheckBox.setChecked(checked);
    }

    private void initDetailList(View view) {
        detailBottomBar = view.findViewById(R.id.dataselect_list_detail_bottom);
        detailBottomBar.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        markCheckBox = (CheckBox) view.findViewById(R.id.dataselect_list_detail_ismark);
        markCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                markCheckBox.setText(isChecked ? "已选择" : "未选择");
            }
        });
        markCheckBox.setText("未选择");
        setMarkChecked(false);
        detailListView = (ListView) view.findViewById(R.id.dataselect_list_detail);
    }

    private void showFilterText(String filter) {
        filterText.setText(String.format("当前检索条件：%s", TextUtils.isEmpty(filter) ? "" : filter));
    }

    /**
     * Two states: detail shown (Select and Back visible) or list shown (Cancel, plus OK in
     * multi-select mode). The method does nothing while detailAdapter is null. In multi-select
     * mode the Select label follows the mark checkbox, so initDetailList must run before this is
     * first called.
     */
    private void updateButtons(boolean isShowSlidePanel) {
        boolean isMark = markCheckBox.isChecked();
        if (detailAdapter != null) {
            if (isShowSlidePanel) {
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectOneButton.setVisibility(View.VISIBLE);
                backListButton.setVisibility(View.VISIBLE);
                if (multiSelect) {
                    selectOneButton.setText(isMark ? "取消选择" : "选择");
                } else {
                    selectOneButton.setText("选择");
                }
            } else {
                if (multiSelect) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
                cancelButton.setVisibility(View.VISIBLE);
                selectOneButton.setVisibility(View.GONE);
                backListButton.setVisibility(View.GONE);
                selectOneButton.setText("选择");
            }
        }
    }

    /**
     * listPosition is an adapter position; toPosition maps it to the row index in the table. With
     * no listener set, nothing is returned.
     */
    private void selectRow(int listPosition) {
        if (listPosition < 0) {
            ToastHelper.showToast(getActivity(), "请选择一项或者点击系统返回键取消数据选择");
        } else {
            if (searchListener != null) {
                RCPDataTable dataTable = dataAdapter.getDataTable();
                int position = dataAdapter.toPosition(listPosition);
                if (!shouldInterceptRow(dataTable, position)) {
                    onArgumentsReady(buildRowBundle(dataTable, position));
                }
            }
        }
    }

    /**
     * Panel height 0 keeps the collapsed detail panel fully hidden; showDetail shows it again.
     */
    private void initSlidingPanel(View view) {
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slidingLayout.setSlidingEnabled(true);
        slidingLayout.setPanelHeight(0);
        slidingLayout.setDragView(view.findViewById(R.id.dataselect_detail));
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelCollapsed(View panel) {

            }
        });
        slidingLayout.showPanel();
    }

    /**
     * Subclasses may return another layout, but it must contain every view id the init methods
     * look up; findViewById returns null otherwise, and the following calls fail.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lib_layout_dataselect, container, false);
    }

    public RCPDataTable getTable() {
        return dataAdapter.getDataTable();
    }

    /**
     * In single-select mode this returns the row at once; in multi-select mode selectRow also
     * runs, so the listener gets this row immediately.
     */
    protected void selectPosition(int position) {
        dataAdapter.setChecked(position, true);
        selectRow(position);
    }

    /**
     * Goes through searchFromInput, so the box is cleared and inputInfo becomes "*".
     */
    private void searchAll() {
        scanCodeEdit.setText("*");
        searchFromInput();
    }

    /**
     * Prefixes a percent sign once. For example "AB" becomes "%AB", "%AB" stays as it is, and an
     * empty box only shows a hint.
     */
    private void searchWithPercent() {
        String scancode = scanCodeEdit.getText().toString();
        if (TextUtils.isEmpty(scancode)) {
            MessageDialogs.showShortToast(getActivity(), "请输入检索条件后,才可使用 % 匹配检索");
        } else {
            if (!scancode.startsWith("%")) {
                scancode = "%" + scancode;
            }
            scanCodeEdit.setText(scancode);
            searchFromInput();
        }
    }

    private void searchFromInput() {
        // The condition is kept in inputInfo before the box is cleared, so later pages and
        // subclasses still see it.
        inputInfo = scanCodeEdit.getText().toString();
        scanCodeEdit.setText("");
        searchByCondition(inputInfo);
    }

    /**
     * Called for every page request after "PAGE" has been put; implementations add their query
     * fields to the same map.
     */
    protected abstract void fillRequestParams(int currentPage, HashMap<String, Object> params);

    private void backToList() {
        slidingLayout.collapsePanel();
        resetBottomBar();
    }

    /**
     * All three values must be non-empty; this only gates the automatic search when the fragment
     * starts.
     */
    private boolean hasSearchCondition() {
        return !TextUtils.isEmpty(handlerName) && !TextUtils.isEmpty(queryType) && !TextUtils.isEmpty(inputInfo);
    }

    /**
     * The row comes from the detail adapter. In multi-select mode it is only marked and the view
     * returns to the list, and the OK button later returns the checked row. In single-select mode
     * it is returned immediately.
     */
    private void selectCurrentRow() {
        setMarkChecked(true);
        final int position = detailAdapter.getRow();
        dataAdapter.setChecked(position, true);
        if (multiSelect) {
            backToList();
        } else {
            selectRow(position);
        }
    }

    /**
     * Missing keys become empty strings. This runs in onCreate before the adapters exist;
     * overrides that read extra keys should call super.
     */
    protected void readArguments(Bundle data) {
        dataSelectName = data.getString("dataselect_name", "");
        handlerName = data.getString("dataselect_handlername", "");
        queryType = data.getString("dataselect_querytype", "");
        inputInfo = data.getString("dataselect_inputinfo", "");
        emptyText = data.getString("dataselect_empty_text", "");
    }

    protected void onFirstPageLoaded(RCPDataTable table) {
        // An error still shows a toast, but the response, possibly null, is set as the table
        // anyway.
        if (streamHasError()) {
            MessageDialogs.showShortToastMessage(getActivity(), streamError());
        }
        dataAdapter.setDataTable(table);
        if (savedPosition != ListView.INVALID_POSITION && isAdded()) {
            mainListView.setSelectionFromTop(savedPosition, savedTop);
            savedPosition = ListView.INVALID_POSITION;
        }
        // currentPage was set to the requested page in handleLoaded, so it is 1 here after a
        // reload.
        checkEmptyResult(currentPage);
    }

    protected void showEmptyText(String text) {
        applyFilter(text);
    }

    public void setScanCodeVisible(boolean scanCodeVisible) {
        this.scanCodeVisible = scanCodeVisible;
    }

    public void setListener(DataLoadListener listener) {
        this.searchListener = listener;
    }

    /**
     * Hook for subclasses; returning true stops the row from being returned to the listener.
     */
    protected boolean shouldInterceptRow(RCPDataTable dataTable, int position) {
        return false;
    }

    /**
     * Keys are "COLUMNS" (the column name list) plus one string per column. For example, columns
     * CODE and NAME give the keys COLUMNS, CODE and NAME, each value being the cell text from
     * CellFormatter.
     */
    protected Bundle buildRowBundle(RCPDataTable dataTable, int position) {
        Bundle data = new Bundle();
        data.putStringArrayList("COLUMNS", dataTable.ColumnNames);
        for (String columnName : dataTable.ColumnNames) {
            CharSequence type = CellFormatter.formatCellByName(dataTable, position, columnName, false);
            data.putString(columnName, type.toString());
        }
        return data;
    }

    /**
     * A checkbox click returns the row through selectPosition, and an extra click opens the detail
     * panel. At the end of the list, onLoadMore starts loadMore only when no request is running
     * and the loader reports more results, and it returns whether a load was started.
     */
    protected void initAdapters() {
        dataAdapter = new DataSelectAdapter(getActivity(), this);
        dataAdapter.setShowCheckBox(multiSelect);
        dataAdapter.setItemListener(new StreamLoadListener() {
            @Override
            public void onCheckClick(int position) {
                selectPosition(position);
            }

            @Override
            public boolean onLoadMore() {
                boolean hasMore = false;
                if (!isStreamLoading() && streamHasMoreResults()) {
                    hasMore = true;
                    loadMore();
                }
                return hasMore;
            }

            @Override
            public void onExtraClick(int position) {
                showDetail(position);
            }
        });
        detailAdapter = new DetailListAdapter(getActivity());
    }

    /**
     * position is a list position; the detail adapter receives the table row index and the current
     * mark state, and the mark checkbox mirrors it.
     */
    protected void showDetail(int position) {
        final RCPDataTable dataTable = dataAdapter.getDataTable();
        final boolean checked = dataAdapter.isChecked(position);
        setMarkChecked(checked);
        detailAdapter.setData(dataTable, dataAdapter.toPosition(position), checked);
        detailListView.smoothScrollToPosition(0);
        slidingLayout.showPanel();
        onDetailShown(dataTable, position);
    }

    protected void onArgumentsReady(Bundle arguments) {
        notifyListener(arguments);
    }


    /**
     * Reports false before the loader exists.
     */
    @Override
    public boolean isStreamLoading() {
        return loader != null ? loader.isLoading() : false;
    }

    /**
     * Runs after onCreateView, so slidingLayout and mainListView exist here. The title is set only
     * when shown as a dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getShowsDialog()) {
            getDialog().setTitle(dataSelectName);
        }
        slidingLayout.collapsePanel();
        mainListView.setAdapter(dataAdapter);
        // A search starts only when the arguments supplied handler, query type and input.
        if (hasSearchCondition() && autoLoadFirst) {
            searchByCondition(inputInfo);
        }
    }

    /**
     * getArguments() must not be null, because the bundle is read unguarded. The loader is created
     * before readArguments and initAdapters, which builds the adapters that onCreateView and
     * updateButtons use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("datatselect_cookie_key")) {
            cookieKey = bundle.getString("datatselect_cookie_key", "facade_app");
        }
        loader = new RequestSession(getActivity(), cookieKey);
        readArguments(bundle);
        initAdapters();
    }

    /**
     * Order matters: initBottomBar calls updateButtons, which reads markCheckBox, so
     * initDetailList must run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (bundle != null) {
            savedPosition = bundle.getInt("position", ListView.INVALID_POSITION);
            savedTop = bundle.getInt("top", 0);
        } else {
            savedPosition = ListView.INVALID_POSITION;
            savedTop = 0;
        }
        final View view = createContentView(inflater, container);
        initScanCodeView(view);
        initFilterAndList(view);
        initDetailList(view);
        initSlidingPanel(view);
        initBottomBar(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops a request still in flight when the fragment is destroyed.
        if (loader != null && loader.isLoading()) {
            loader.cancel();
        }
        super.onDestroy();
    }

    /**
     * Saves the first visible position and the pixel offset of its view; onCreateView reads them
     * back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        int position = -1;
        int top = 0;
        if (isAdded()) {
            View view = mainListView.getChildAt(0);
            top = view != null ? view.getTop() : 0;
            position = mainListView.getFirstVisiblePosition();
            outState.putInt("position", position);
            outState.putInt("top", top);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailListView.setAdapter(detailAdapter);
    }

    @Override
    public String streamError() {
        return loader != null ? loader.getErrorMessage() : null;
    }

    @Override
    public boolean streamFirstLoad() {
        // For example, reload requests page 1, so this is true; a following loadNextPage requests
        // page 2, so it is false and the response is appended.
        return requestPage <= 1;
    }

    @Override
    public boolean streamHasError() {
        return loader != null ? loader.hasError() : false;
    }

    @Override
    public boolean streamHasMoreResults() {
        // Read from the loader; after each response handleLoaded passes the HASNEXTPAGE flag to
        // loader.reset.
        return loader != null ? loader.canRetry() : false;
    }

    protected void appendData(RCPDataTable table) {
        dataAdapter.appendData(table);
        if (savedPosition != ListView.INVALID_POSITION && isAdded()) {
            mainListView.setSelectionFromTop(savedPosition, savedTop);
            savedPosition = ListView.INVALID_POSITION;
        }
    }

    /**
     * Always closes the dialog; only a non-empty text is passed to the listener's onMessage.
     */
    protected void applyFilter(String text) {
        dismissDialog();
        if (!TextUtils.isEmpty(text)) {
            if (searchListener != null) {
                searchListener.onMessage(text);
            }
        }
    }

    protected void setBottomBarVisible(boolean bottomBarVisible) {
        this.bottomBarVisible = bottomBarVisible;
    }

    /**
     * Acts only while slidingLayout.isPanelExpanded() holds. In multi-select mode, a row the detail adapter
     * reports as multi-select is unmarked and the view returns to the list. Otherwise the current
     * row is selected.
     */
    protected void onOkClicked() {
        if (slidingLayout.isPanelExpanded()) {
            if (multiSelect) {
                if (detailAdapter.isMultiSelect()) {
                    markCheckBox.setChecked(false);
                    final int position = detailAdapter.getRow();
                    dataAdapter.setChecked(position, false);
                    backToList();
                } else {
                    selectCurrentRow();
                }
            } else {
                selectCurrentRow();
            }
        }
    }

    /**
     * Only a first page (currentPage <= 1) is checked. With 0 rows, the custom empty text or the
     * default message is sent and the dialog closes; with exactly 1 row and autoSearch on, row 0
     * is returned.
     */
    protected void checkEmptyResult(int currentPage) {
        if (currentPage <= 1 && !emptyTextShown) {
            final int count = dataAdapter.getRowCount();
            if (count == 0) {
                emptyTextShown = true;
                showEmptyText(TextUtils.isEmpty(emptyText) ? "查询无数据,请更换检索条件" : emptyText);
            } else if (count == 1 && autoSearch) {
                emptyTextShown = true;
                selectRow(0);
            }
        }
    }

    /**
     * The single Bundle is wrapped in a list. The dialog closes only when the listener returns
     * true, so a listener can keep it open by returning false.
     */
    protected void notifyListener(Bundle arguments) {
        final List<Bundle> rs = new ArrayList<Bundle>();
        rs.add(arguments);
        boolean isSuccess = searchListener.onDataLoaded(rs);
        if (isSuccess) {
            dismissDialog();
        }
    }

    protected void onDetailShown(RCPDataTable table, int position) {
        updateButtons(true);
    }

    private void loadPage(int loadPage) {
        // requestPage is set before building the parameters so that PAGE and streamFirstLoad
        // agree.
        requestPage = loadPage;
        final HttpRequestParams requestParams = buildRequestParams(requestPage);
        loader.load(requestParams, new Listener<RCPDataTable>() {
            public void handleLoaded(RCPDataTable response) {
                // currentPage advances only on success. After a failed page 2, loadNextPage asks
                // for page 2 again.
                currentPage = requestPage;
                // Only the extended property HASNEXTPAGE equal to "1" means more pages; a null
                // response or any other value means none.
                boolean hasNextPage = response != null && TextUtils.equals(response.GetExtendedPropertity("HASNEXTPAGE"), "1");
                loader.reset(hasNextPage);
                if (streamFirstLoad()) {
                    refreshHelper.hideRefreshing();
                    onFirstPageLoaded(response);
                } else {
                    appendData(response);
                }
            }

            @Override
            public void onError(NetroidError error) {
                loader.setError(error.getMessage());
                if (streamFirstLoad()) {
                    refreshHelper.hideRefreshing();
                }
                MessageDialogs.showShortToastMessage(getActivity(), streamError());
                // Redraws the list after the failed request.
                dataAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(RCPDataTable response) {
                handleLoaded(response);
            }
        });
    }

    /**
     * "PAGE" is put first, so fillRequestParams can read it or replace it. Handler name and query
     * type come from the arguments.
     */
    protected HttpRequestParams buildRequestParams(int currentPage) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("PAGE", currentPage);
        fillRequestParams(currentPage, params);
        return new HttpRequestParams(handlerName, queryType, params);
    }

    /**
     * Only acts in dialog mode. The dismiss is posted through a Handler on the current thread's
     * looper, so it runs after the current click or load callback returns.
     */
    protected void dismissDialog() {
        if (getShowsDialog()) {
            Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    dismiss();
                }
            };
            h.sendEmptyMessage(0);
        }
    }

    protected void resetBottomBar() {
        updateButtons(false);
    }

    public void loadMore() {
        // Skips loading when the fragment is not attached to an activity.
        if (isAdded()) {
            loadNextPage();
        }
    }

    /**
     * Resets the bottom bar to list mode and restarts paging at page 1.
     */
    protected void reload() {
        updateButtons(false);
        currentPage = 0;
        loadPage(currentPage + 1);
    }

    /**
     * For example, after page 3 has loaded this requests page 4.
     */
    protected void loadNextPage() {
        loadPage(currentPage + 1);
    }
}
