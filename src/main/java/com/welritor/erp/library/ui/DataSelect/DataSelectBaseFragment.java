/*
 * Runs a paged ERP query and lets the user pick a row from the results, either as a dialog or as
 * an embedded fragment. onCreate reads the arguments and builds the loader and adapters.
 * onCreateView inflates and wires the scan input, filter label, detail list, sliding panel and
 * bottom bar. onActivityCreated attaches the list adapter and starts the first search when the
 * handler, query type and input are all present. doSearch leads to loadPage, whose callback
 * replaces the list for page 1 and appends rows for later pages, while currentPage and
 * requestedPage track paging. Tapping a row, or confirming it in the detail panel, builds a Bundle
 * of that row's formatted cells and hands it to the DataSelectCallback; subclasses supply the
 * query parameters through fillQueryParams.
 */
package com.welritor.erp.library.ui.DataSelect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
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

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.DataQueryState;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.ui.widget.RefreshHelper;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must set the scan and bottom-bar flags in their constructors, because these flags
 * only take effect when onCreateView builds the views.
 */
public abstract class DataSelectBaseFragment extends DialogFragment implements StreamStatus {

    protected DataSelectAdapter selection;
    protected String dataSelectName;
    protected Button selectOneButton;
    protected Button backListButton;
    protected String inputInfo;
    /**
     * When true and the first page returns exactly one row, onPageLoaded sends that row without
     * waiting for the user.
     */
    protected boolean autoSelectOne = false;
    private String handlerName;
    private String queryType;
    private DataQueryState loader;
    private EditText scanCodeInput;
    private TextView filterText;
    private Button okButton;
    private Button cancelButton;
    private ListView listMain;
    private ListView listDetail;
    private View detailBottom;
    private DataSelectDetailAdapter detailAdapter;
    /**
     * First visible list position and its pixel offset, saved across recreation. -1 means there is
     * nothing to restore, and the value is reset to -1 once it has been applied after a load.
     */
    private int savedPosition;
    private int savedTop;
    private RefreshHelper refreshHelper;
    private SlidingUpPanelLayout slidingLayout;
    private String emptyText;
    private DataSelectCallback listener;
    /**
     * Latches after the first-page empty or auto-select handling; nothing in this class clears it,
     * so that handling runs at most once per fragment instance, even across later searches.
     */
    private boolean emptyShown = false;
    private boolean multiSelect = false;
    private CheckBox markCheckBox;
    /**
     * Default cookie key for the loader and the query protocol; onCreate may replace it from the
     * arguments.
     */
    private String cookieKey = "facade_app";
    private boolean scanEnabled = false;
    private boolean bottomBarEnabled = false;
    /**
     * currentPage is the last page that loaded without error and requestedPage is the page in
     * flight. Pages are numbered from 1, and 0 means nothing has loaded yet.
     */
    private int currentPage = 0;
    private int requestedPage = 0;
    /**
     * Gates the automatic search in onActivityCreated; nothing in this class changes it from true.
     */
    private boolean loadOnStart = true;

    private void initScanCode(View contentLayout) {
        View container = contentLayout.findViewById(R.id.dataselect_scancode_container);
        container.setVisibility(scanEnabled ? View.VISIBLE : View.GONE);
        scanCodeInput = (EditText) container.findViewById(R.id.scancode_value);
        scanCodeInput.setHint("请输入检索条件");

        View scanCodeSubmit = container.findViewById(R.id.scancode_submit);
        scanCodeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSearch();
            }
        });
        scanCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean ret = false;
                // Enter is consumed on both key-down and key-up so it reaches no other handler,
                // but the search runs only on ACTION_DOWN, so one press submits once.
                if (KeyEvent.KEYCODE_ENTER == i) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        submitSearch();
                    }
                    ret = true;
                }
                return ret;
            }
        });
        scanCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean ret = false;
                if ((i == EditorInfo.IME_ACTION_DONE) || (i == EditorInfo.IME_ACTION_NEXT)) {
                    submitSearch();
                    ret = true;
                }
                return ret;
            }
        });
        // doSearch starts this refresh indicator, and loadPage stops it when the first page
        // arrives or fails.
        refreshHelper = RefreshHelper.create(container.findViewById(R.id.refresh_layout), scanCodeSubmit, container.findViewById(R.id.refreshing));

        View searchButtons = contentLayout.findViewById(R.id.scan_quick_search);
        searchButtons.setVisibility(scanEnabled ? View.VISIBLE : View.GONE);
        searchButtons.findViewById(R.id.dataselect_search_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAll();
            }
        });
        searchButtons.findViewById(R.id.dataselect_search_with_percent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchWithPercent();
            }
        });
    }

    private void initBottomBar(View contentLayout) {
        View bottomBar = contentLayout.findViewById(R.id.dataselect_bottom_bar);
        bottomBar.setVisibility(bottomBarEnabled ? View.VISIBLE : View.GONE);
        okButton = (Button) bottomBar.findViewById(R.id.dataselect_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = selection.getCheckedPosition();
                onItemSelected(position);
            }
        });
        cancelButton = (Button) bottomBar.findViewById(R.id.dataselect_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel passes a null message, so finishWith only dismisses and the listener's
                // onQuery is not called.
                notifyEmpty(null);
            }
        });
        selectOneButton = (Button) bottomBar.findViewById(R.id.dataselect_select_one);
        selectOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectOne();
            }
        });
        backListButton = (Button) bottomBar.findViewById(R.id.dataselect_back_list);
        backListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // detailAdapter already exists here because initAdapters ran in onCreate, so this call
        // does apply the list-mode button state.
        updateBottomBar(false);
    }

    private void initFilter(View contentLayout) {
        filterText = (TextView) contentLayout.findViewById(R.id.dataselect_filter);
        showFilterText("");
        listMain = (ListView) contentLayout.findViewById(R.id.dataselect_list_main);
    }

    /**
     * An empty filter only shows a toast and keeps the current rows. Otherwise the table is
     * cleared before page 1 is requested, so old rows are not shown while the new query loads.
     */
    private void doSearch(String filter) {
        if (slidingLayout.isPanelExpanded()) {
            slidingLayout.collapsePanel();
        }
        if (TextUtils.isEmpty(filter)) {
            Toast.makeText(getActivity(), "检索条件不能为空", Toast.LENGTH_SHORT).show();
        } else {
            showFilterText(filter);
            selection.setTable(null);
            refreshHelper.start();
            reloadFirstPage();
        }
    }

    private void setMarked(boolean checked) {
        markCheckBox.setChecked(checked);
    }

    private void initDetailList(View contentLayout) {
        detailBottom = contentLayout.findViewById(R.id.dataselect_list_detail_bottom);
        detailBottom.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        markCheckBox = (CheckBox) contentLayout.findViewById(R.id.dataselect_list_detail_ismark);
        markCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                markCheckBox.setText(b ? "已选择" : "未选择");
            }
        });
        markCheckBox.setText("未选择");
        setMarked(false);
        listDetail = (ListView) contentLayout.findViewById(R.id.dataselect_list_detail);
    }

    private void showFilterText(String filterText) {
        this.filterText.setText(String.format("当前检索条件：%s", TextUtils.isEmpty(filterText) ? "" : filterText));
    }

    /**
     * Mark mode (detail panel open) shows only the select and back buttons; list mode shows
     * cancel, plus OK when multi-select is on. In multi-select mode the select button reads "取消选择"
     * when the shown row is already marked. Nothing changes while detailAdapter is null.
     */
    private void updateBottomBar(boolean markMode) {
        boolean marked = markCheckBox.isChecked();
        if (detailAdapter != null) {
            if (markMode) {
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectOneButton.setVisibility(View.VISIBLE);
                backListButton.setVisibility(View.VISIBLE);
                if (multiSelect) {
                    selectOneButton.setText(marked ? "取消选择" : "选择");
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

    private void onItemSelected(int position) {
        // A negative position shows a prompt instead of sending a result. Nothing is sent when no
        // listener is set, and a true result from canSelectRow also stops the row from being sent.
        if (position < 0) {
            ToastHelper.showToast(getActivity(), "请选择一项或者点击系统返回键取消数据选择");
        } else if (listener != null) {
            RCPDataTable table = selection.getTable();
            int realRow = selection.getRealPosition(position);
            if (!canSelectRow(table, realRow)) {
                Bundle data = buildRowBundle(table, realRow);
                handleBundle(data);
            }
        }
    }

    private void initSlidingPanel(View contentLayout) {
        slidingLayout = (SlidingUpPanelLayout) contentLayout.findViewById(R.id.sliding_layout);
        slidingLayout.setEnableDragging(true);
        // A panel height of 0 hides the collapsed panel completely, so row details appear only
        // when onItemChecked shows it.
        slidingLayout.setPanelHeight(0);
        slidingLayout.setDragView(contentLayout.findViewById(R.id.dataselect_detail));
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelCollapsed(View view) {
            }

            @Override
            public void onPanelExpanded(View view) {
            }
        });
        slidingLayout.showPanel();
    }

    private void loadPage(int page) {
        // requestedPage is set before the request so that the callback and streamFirstLoad know
        // which page is in flight. currentPage advances only on success, so after a failure the
        // next loadCurrentPage asks for the same page again.
        requestedPage = page;
        AuthenticatedERPProtocol protocol = buildQueryParams(requestedPage);
        loader.load(protocol, new ERPDelegate() {
            public void handleResult(RCPDataTable result, Exception error) {
                if (error == null) {
                    currentPage = requestedPage;
                    boolean hasNextPage = false;
                    if (result != null) {
                        // More pages exist only when the extended property HASNEXTPAGE equals "1".
                        // Any other value, or a null result, ends paging, and loader.retry records
                        // the outcome for streamHasMoreResults.
                        hasNextPage = TextUtils.equals(result.GetExtendedPropertity("HASNEXTPAGE"), "1");
                    }
                    loader.retry(hasNextPage);
                    // Page 1 replaces the adapter's table through onDataLoaded; later pages are
                    // appended through updateTable.
                    if (streamFirstLoad()) {
                        refreshHelper.stop();
                        onDataLoaded(result);
                    } else {
                        updateTable(result);
                    }
                } else {
                    // For a failed later page the error is only recorded in the loader; only a
                    // failed first page stops the indicator and shows a toast.
                    loader.complete(error.getMessage());
                    if (streamFirstLoad()) {
                        refreshHelper.stop();
                        MessageDialogs.showShortToastMessage(getActivity(), streamError());
                    }
                }
            }

            @Override
            public void run(Object result, Exception error) {
                RCPDataTable table = (RCPDataTable) result;
                handleResult(table, error);
            }
        });
    }

    private void searchAll() {
        // A literal "*" is submitted as the filter; what it matches is decided by the server.
        scanCodeInput.setText("*");
        submitSearch();
    }

    private void searchWithPercent() {
        String input = scanCodeInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            MessageDialogs.showShortToast(getActivity(), "请输入检索条件后,才可使用 % 匹配检索");
        } else {
            // At most one leading % is added: "abc" becomes "%abc", while "%abc" is sent
            // unchanged.
            if (!input.startsWith("%")) {
                input = "%" + input;
            }
            scanCodeInput.setText(input);
            submitSearch();
        }
    }

    private void submitSearch() {
        // inputInfo keeps the submitted text for subclasses' fillQueryParams, and the field is
        // cleared for the next scan.
        inputInfo = scanCodeInput.getText().toString();
        scanCodeInput.setText("");
        doSearch(inputInfo);
    }

    private void backToList() {
        slidingLayout.collapsePanel();
        resetBottomBar();
    }

    private boolean isQueryReady() {
        // All three must be non-empty before onActivityCreated starts the automatic search.
        return !TextUtils.isEmpty(handlerName) && !TextUtils.isEmpty(queryType) && !TextUtils.isEmpty(inputInfo);
    }

    /**
     * Uses the row index stored in the detail adapter both to check the list item and, in
     * single-select mode, to send the result at once. In multi-select mode it only returns to the
     * list, so more rows can be marked.
     */
    private void confirmSelection() {
        setMarked(true);
        int position = detailAdapter.getSelectedRow();
        selection.setChecked(position, true);
        if (multiSelect) {
            backToList();
        } else {
            onItemSelected(position);
        }
    }

    /**
     * An overriding layout must contain every view id that the init methods look up.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lib_layout_dataselect, container, false);
    }

    public RCPDataTable getTable() {
        return selection.getTable();
    }

    protected void selectRow(int position) {
        selection.setChecked(position, true);
        onItemSelected(position);
    }

    /**
     * Called by buildQueryParams after PAGE has been put, so an entry added here can replace it;
     * position is the page number being requested.
     */
    protected abstract void fillQueryParams(int position, HashMap<String, Object> queryParams);

    /**
     * Missing keys fall back to empty strings, which makes isQueryReady false and so suppresses
     * the automatic search.
     */
    protected void readArguments(Bundle arguments) {
        dataSelectName = arguments.getString("dataselect_name", "");
        handlerName = arguments.getString("dataselect_handlername", "");
        queryType = arguments.getString("dataselect_querytype", "");
        inputInfo = arguments.getString("dataselect_inputinfo", "");
        emptyText = arguments.getString("dataselect_empty_text", "");
    }

    protected void onDataLoaded(RCPDataTable result) {
        // Shows streamError when the loader reports done, then replaces the table. The saved
        // scroll position is applied once, after the adapter has rows to scroll to.
        if (streamHasError()) {
            MessageDialogs.showShortToastMessage(getActivity(), streamError());
        }
        selection.setTable(result);
        if (savedPosition != -1 && isAdded()) {
            listMain.setSelectionFromTop(savedPosition, savedTop);
            savedPosition = -1;
        }
        onPageLoaded(currentPage);
    }

    protected void notifyEmpty(String error) {
        finishWith(error);
    }

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    public void setListener(DataSelectCallback listener) {
        this.listener = listener;
    }

    /**
     * Hook for subclasses: returning true stops onItemSelected from building and sending the row.
     * This default lets every row through.
     */
    protected boolean canSelectRow(RCPDataTable table, int row) {
        return false;
    }

    /**
     * Includes every column by name with cells formatted by type, and the COLUMNS entry keeps the
     * column order. Two columns with the same name would share one key, so the later value wins.
     */
    protected Bundle buildRowBundle(RCPDataTable table, int row) {
        Bundle data = new Bundle();
        data.putStringArrayList("COLUMNS", table.ColumnNames);
        for (String column : table.ColumnNames) {
            CharSequence value = CellFormatter.formatCellByType(table, row, column, false);
            data.putString(column, value.toString());
        }
        return data;
    }

    /**
     * Runs in onCreate before any view exists, so the adapters are ready when onCreateView and
     * onViewCreated attach them.
     */
    protected void initAdapters() {
        selection = new DataSelectAdapter(getActivity(), this);
        selection.setShowStatus(multiSelect);
        selection.setListener(new DataSelectListener() {
            @Override
            public void onItemClick(int position) {
                selectRow(position);
            }

            @Override
            public boolean onLoadMore() {
                boolean ret = false;
                if (!isStreamLoading()) {
                    if (streamHasMoreResults()) {
                        loadNextPage();
                        ret = true;
                    }
                }
                return ret;
            }

            @Override
            public void onItemExtraClick(int position) {
                onItemChecked(position);
            }
        });
        detailAdapter = new DataSelectDetailAdapter(getActivity());
    }

    /**
     * Opens the detail panel for the tapped row. The detail adapter receives the real table row
     * and whether that row is already checked; onSelectOne later uses this to decide between
     * marking and unmarking.
     */
    protected void onItemChecked(int position) {
        RCPDataTable table = selection.getTable();
        boolean checked = selection.isChecked(position);
        setMarked(checked);
        int realRow = selection.getRealPosition(position);
        detailAdapter.setData(table, realRow, checked);
        listDetail.smoothScrollToPosition(0);
        slidingLayout.showPanel();
        onRowsShown(table, position);
    }

    protected void handleBundle(Bundle data) {
        sendResult(data);
    }

    protected void updateTable(RCPDataTable table) {
        selection.addRows(table);
        if (savedPosition != -1 && isAdded()) {
            listMain.setSelectionFromTop(savedPosition, savedTop);
            savedPosition = -1;
        }
    }

    protected void finishWith(String notifyMessage) {
        // Dismisses first. The listener gets onQuery only for a non-empty message, such as the
        // empty-result text.
        dismissDialog();
        if (!TextUtils.isEmpty(notifyMessage)) {
            if (listener != null) {
                listener.onQuery(notifyMessage);
            }
        }
    }

    protected void setBottomBarEnabled(boolean enabled) {
        bottomBarEnabled = enabled;
    }

    protected void onSelectOne() {
        // Does nothing unless the detail panel is open. In multi-select mode an already-marked row
        // is unchecked and the panel closes; in every other case the row is confirmed.
        if (slidingLayout.isPanelExpanded()) {
            if (multiSelect) {
                if (detailAdapter.isMarkEnabled()) {
                    markCheckBox.setChecked(false);
                    int position = detailAdapter.getSelectedRow();
                    selection.setChecked(position, false);
                    backToList();
                } else {
                    confirmSelection();
                }
            } else {
                confirmSelection();
            }
        }
    }

    protected void onPageLoaded(int page) {
        // Example: a first page with 0 rows closes the dialog and sends emptyText or the default
        // message; exactly 1 row with autoSelectOne sends row 0 at once; 2 or more rows wait for
        // the user.
        boolean firstLoad = page <= 1;
        if (firstLoad && !emptyShown) {
            int count = selection.getDataRowCount();
            if (count == 0) {
                emptyShown = true;
                notifyEmpty(TextUtils.isEmpty(emptyText) ? "查询无数据,请更换检索条件" : emptyText);
            } else if (count == 1 && autoSelectOne) {
                emptyShown = true;
                onItemSelected(0);
            }
        }
    }

    protected void sendResult(Bundle data) {
        // The single row is wrapped in a list. listener must be non-null here, which
        // onItemSelected checks, and the dialog closes only when onResults returns true.
        List<Bundle> results = new ArrayList<>();
        results.add(data);
        if (listener.onResults(results)) {
            dismissDialog();
        }
    }

    protected void onRowsShown(RCPDataTable table, int row) {
        updateBottomBar(true);
    }

    protected AuthenticatedERPProtocol buildQueryParams(int page) {
        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("PAGE", page);
        fillQueryParams(page, queryParams);
        // Each request carries the cookie key, handler name and query type that onCreate read.
        return AuthenticatedERPProtocol.create(cookieKey, handlerName, queryType, queryParams);
    }

    protected void dismissDialog() {
        // The dismissal is posted to a Handler on the current thread's looper, so it runs after
        // the current callback returns rather than inside it. An embedded fragment is never
        // dismissed.
        if (getShowsDialog()) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    dismiss();
                }
            }.sendEmptyMessage(0);
        }
    }

    protected void resetBottomBar() {
        updateBottomBar(false);
    }

    public void loadNextPage() {
        // Ignored while the fragment is detached, so no request starts for views that are gone.
        if (isAdded()) {
            loadCurrentPage();
        }
    }

    protected void reloadFirstPage() {
        updateBottomBar(false);
        // Resets paging so the request is for page 1; for example, after pages 1 to 3 have loaded,
        // a new search asks for page 1, not page 4.
        currentPage = 0;
        loadPage(currentPage + 1);
    }

    protected void loadCurrentPage() {
        loadPage(currentPage + 1);
    }

    @Override
    public boolean isStreamLoading() {
        return loader != null ? loader.isLoading() : false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listDetail.setAdapter(detailAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getShowsDialog()) {
            getDialog().setTitle(dataSelectName);
        }
        // The panel starts collapsed. listMain gets its adapter only here, after the views exist.
        slidingLayout.collapsePanel();
        listMain.setAdapter(selection);
        if (isQueryReady() && loadOnStart) {
            doSearch(inputInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The cookie key must be settled before the loader is built, because DataQueryState takes
        // it in its constructor. Arguments are required here.
        if (arguments.containsKey("datatselect_cookie_key")) {
            cookieKey = arguments.getString("datatselect_cookie_key", "facade_app");
        }
        loader = new DataQueryState(getActivity(), cookieKey);
        readArguments(arguments);
        initAdapters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position", -1);
            savedTop = savedInstanceState.getInt("top", 0);
        } else {
            savedPosition = -1;
            savedTop = 0;
        }
        // Order matters: initDetailList must run before initBottomBar, because updateBottomBar
        // reads markCheckBox.
        View contentLayout = createContentView(inflater, container);
        initScanCode(contentLayout);
        initFilter(contentLayout);
        initDetailList(contentLayout);
        initSlidingPanel(contentLayout);
        initBottomBar(contentLayout);
        return contentLayout;
    }

    @Override
    public void onDestroy() {
        // An in-flight load is cancelled before destruction.
        if (loader != null && loader.isLoading()) {
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Example: position 12 scrolled 30 px above the top stores position 12 and top -30, and
        // setSelectionFromTop restores both after the next load.
        if (isAdded()) {
            View view = listMain.getChildAt(0);
            int top = view != null ? view.getTop() : 0;
            int position = listMain.getFirstVisiblePosition();
            outState.putInt("position", position);
            outState.putInt("top", top);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public String streamError() {
        return loader != null ? loader.getResult() : null;
    }

    @Override
    public boolean streamFirstLoad() {
        // True for page 1 and for the initial 0. It decides whether rows are replaced or appended
        // and whether a load error is shown.
        return requestedPage <= 1;
    }

    @Override
    public boolean streamHasError() {
        return loader != null ? loader.isDone() : false;
    }

    @Override
    public boolean streamHasMoreResults() {
        return loader != null ? loader.isRetryable() : false;
    }
}
