/*
 * Shows a dialog or embedded fragment that queries a server handler page by page and lets the user
 * pick rows from the returned RCPDataTable. onCreate builds the RequestSession and the adapters
 * from the arguments. onCreateView wires the search box, the list, the sliding detail panel and
 * the bottom buttons, and onActivityCreated may start the first search. searchWith clears the list
 * and calls restartLoad for page 1, and later pages come from the adapter's load-more callback
 * through refresh. A chosen row travels from onRowChosen through buildRowBundle and onSelectBundle
 * to the DataLoadListener, while finishWithResult closes the dialog and passes a message to the
 * same listener.
 */
package com.welritor.erp.library.ui.rmwidget;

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

import com.welritor.erp.library.R;
import com.welritor.erp.library.http.loader.RequestSession;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.ui.widget.RefreshHelper;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.ToastHelper;
import com.welritor.material.views.ProgressBarCircularIndeterminate;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DataSelectBaseSupportFragment extends DialogFragment implements
        StreamStatus {

    protected String dialogTitle;
    /**
     * The current search text. It starts from the argument, is replaced by each submitted input
     * and is read by subclasses when they fill the query, and canSearch requires it to be
     * non-empty.
     */
    protected String inputInfo;
    /**
     * When true, a first page with exactly one row picks that row at once (see checkEmptyResult).
     */
    protected boolean singleSelect = false;
    protected DataSelectAdapter adapter;
    protected Button selectOneButton;
    protected Button backListButton;
    /**
     * handlerName and queryType go into every HttpRequestParams, and both must be non-empty for
     * setInputInfo to search.
     */
    private String handlerName;
    private String queryType;
    private DataLoadListener listener;
    /**
     * The first visible list position to restore once after the next load; -1 means there is
     * nothing to restore.
     */
    private int savedPosition;
    /**
     * Pixel offset of that first visible row, used with savedPosition in setSelectionFromTop.
     */
    private int savedTop;
    private SlidingUpPanelLayout slidingLayout;
    private ListView listView;
    private String emptyText;
    private TextView filterText;
    private ProgressBarCircularIndeterminate progressBar;

    private ListView detailListView;
    private DetailListAdapter detailAdapter;
    private View detailBottomBar;
    private CheckBox markCheckBox;
    private Button okButton;
    private Button cancelButton;
    /**
     * Only ever set to true, so checkEmptyResult acts at most once for each fragment instance.
     */
    private boolean emptyNotified = false;
    /**
     * Turns on the row checkboxes, the OK button and the detail panel's mark bar. In this mode,
     * choosing in the detail panel only marks rows, and OK delivers the checked row.
     */
    private boolean multiSelect = false;
    /**
     * Passed to RequestSession. It is replaced by the datatselect_cookie_key argument when that
     * key is present.
     */
    private String cookieKey = "facade_app";
    /**
     * Sends the page requests and holds the loading, error and more-pages state that the
     * StreamStatus methods report.
     */
    private RequestSession loader;
    private boolean scanCodeVisible = false;
    private boolean bottomBarVisible = false;
    private EditText scanCodeInput;
    private RefreshHelper scanCodeHelper;
    /**
     * currentPage is the last page loaded successfully, and requestedPage is the page in flight.
     * Only success moves currentPage, so after an error loadNextPage asks for the same page again.
     */
    private int currentPage = 0;
    private int requestedPage = 0;
    private boolean autoLoad = true;
    private boolean showHeader = true;

    /**
     * The search box shows only when scanCodeVisible is set and no input is already held. The
     * quick-search row follows scanCodeVisible alone.
     */
    private void initScanCodeView(View rootView) {
        View scanCodeView = rootView.findViewById(R.id.dataselect_scancode_container);
        scanCodeView.setVisibility(scanCodeVisible ? View.VISIBLE : View.GONE);
        if (scanCodeVisible) {
            scanCodeView.setVisibility(TextUtils.isEmpty(inputInfo) ? View.VISIBLE : View.GONE);
        }

        scanCodeInput = (EditText) scanCodeView.findViewById(R.id.scancode_value);
        scanCodeInput.setHint("请输入检索条件");
        scanCodeView.findViewById(R.id.scancode_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWithInput();
            }
        });

        // Enter from a hardware keyboard or scanner submits once, on its key-down. Returning true
        // keeps the key from reaching the field.
        scanCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        searchWithInput();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Both the Done and Next IME actions submit. Other actions return false and keep their
        // default handling.
        scanCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    searchWithInput();
                    handled = true;
                }
                return handled;
            }
        });

        View searchButton = scanCodeView.findViewById(R.id.scancode_submit);
        View searchProgress = scanCodeView.findViewById(R.id.refreshing);
        View refreshLayout = scanCodeView.findViewById(R.id.refresh_layout);
        // The helper switches between the submit button and a progress view. searchWith shows
        // progress, and the first page's answer or error hides it.
        scanCodeHelper = RefreshHelper.create(refreshLayout, searchButton, searchProgress);

        // The quick-search row holds a search-all button and a button that prefixes the input with
        // %.
        View quickView = rootView.findViewById(R.id.scan_quick_search);
        quickView.setVisibility(scanCodeVisible ? View.VISIBLE : View.GONE);
        quickView.findViewById(R.id.dataselect_search_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAll();
            }
        });
        quickView.findViewById(R.id.dataselect_search_with_percent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWithPercent();
            }
        });
    }

    /**
     * Finds the four bottom buttons and sets the list-mode layout: OK only in multi-select, Cancel
     * shown, and the detail-mode buttons hidden.
     */
    private void initBottomBar(View rootView) {
        View bottomBar = rootView.findViewById(R.id.dataselect_bottom_bar);
        bottomBar.setVisibility(bottomBarVisible ? View.VISIBLE : View.GONE);
        okButton = (Button) bottomBar.findViewById(R.id.dataselect_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative checked position makes onRowChosen ask the user to pick a row instead
                // of delivering one.
                int position = adapter.getCheckedPosition();
                onRowChosen(position);
            }
        });

        cancelButton = (Button) bottomBar.findViewById(R.id.dataselect_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMessage(null) closes the dialog and passes null to the listener's onMessage.
                showMessage(null);
            }
        });
        selectOneButton = (Button) bottomBar.findViewById(R.id.dataselect_select_one);
        selectOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectOne();
            }
        });
        backListButton = (Button) bottomBar.findViewById(R.id.dataselect_back_list);
        backListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsePanel();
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
        updateButtons(false);
    }

    private void initFilterAndList(View rootView) {
        filterText = (TextView) rootView.findViewById(R.id.dataselect_filter);
        filterText.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        // Shows the label with an empty condition until the first search sets one.
        showFilterText("");
        listView = (ListView) rootView.findViewById(R.id.dataselect_list_main);
        progressBar = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progress);
    }

    /**
     * The mark checkbox label follows its checked state. The bar that holds it appears only in
     * multi-select.
     */
    private void initDetailView(View rootView) {
        detailBottomBar = rootView.findViewById(R.id.dataselect_list_detail_bottom);
        detailBottomBar.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        this.markCheckBox = (CheckBox) rootView.findViewById(R.id.dataselect_list_detail_ismark);
        markCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                markCheckBox.setText(isChecked ? "已选择" : "未选择");
            }
        });
        // The label is set directly because setChecked(false) on a box that is already unchecked
        // fires no change callback.
        markCheckBox.setText("未选择");
        setDetailChecked(false);

        detailListView = (ListView) rootView.findViewById(R.id.dataselect_list_detail);
    }

    /**
     * Collapses the detail panel first. An empty filter only shows a toast, and any other filter
     * clears the list, shows progress on the submit button and restarts paging from page 1, so
     * rows from the old search do not stay in view.
     */
    private void searchWith(String filter) {
        if (slidingLayout.isPanelExpanded()) {
            slidingLayout.collapsePanel();
        }

        if (TextUtils.isEmpty(filter)) {
            Toast.makeText(getActivity(), "检索条件不能为空", Toast.LENGTH_SHORT).show();
        } else {
            showFilterText(filter);
            adapter.setDataTable((RCPDataTable) null);
            scanCodeHelper.showRefreshing();
            restartLoad();
        }
    }

    /**
     * position is a list position. toPosition maps it to a row index in the table before the skip
     * check and the bundling, and nothing is delivered without a listener.
     */
    private void onRowChosen(int position) {
        if (position < 0) {
            ToastHelper.showToast(getActivity(), "请选择一项或者点击系统返回键取消数据选择");
        } else {
            if (listener != null) {
                RCPDataTable table = adapter.getDataTable();
                position = adapter.toPosition(position);
                if (!shouldSkipRow(table, position)) {
                    Bundle row = buildRowBundle(table, position);
                    onSelectBundle(row);
                }
            }
        }
    }

    /**
     * A panel height of 0 hides the detail panel completely when it is collapsed, and the
     * dataselect_detail view serves as its drag handle.
     */
    private void initSlidingPanel(View rootView) {
        this.slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        this.slidingLayout.setSlidingEnabled(true);
        this.slidingLayout.setPanelHeight(0);
        this.slidingLayout.setDragView(rootView.findViewById(R.id.dataselect_detail));
        this.slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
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
     * A null or empty filter shows the label with nothing after it.
     */
    private void showFilterText(String filter) {
        filterText.setText(String.format("当前检索条件：%s", TextUtils.isEmpty(filter) ? "" : filter));
    }

    /**
     * Shows progress, records the page, then builds and sends the request. On success currentPage
     * catches up and the HASNEXTPAGE flag is passed to loader.reset; the first page then replaces
     * the list through onDataLoaded, and later pages are appended through onDataRefreshed. On
     * error the page counter stays where it was.
     */
    private void loadPage(int page) {
        showProgress(true);
        requestedPage = page;
        HttpRequestParams params = buildRequest(requestedPage);

        loader.load(params, new Listener() {
            @Override
            public void onSuccess(Object data) {
                onTableLoaded((RCPDataTable) data);
            }

            public void onTableLoaded(RCPDataTable table) {
                showProgress(false);
                currentPage = requestedPage;
                boolean nextPage = false;
                if (table != null) {
                    // A null table counts as having no next page. Only the exact value "1" means
                    // more pages exist.
                    nextPage = TextUtils.equals(table.GetExtendedPropertity("HASNEXTPAGE"), "1");
                }
                loader.reset(nextPage);
                // This is true for page 1, so only the first page hides the submit button's
                // progress and replaces the list.
                if (streamFirstLoad()) {
                    scanCodeHelper.hideRefreshing();
                    onDataLoaded(table);
                } else {
                    onDataRefreshed(table);
                }
            }

            @Override
            public void onError(NetroidError error) {
                showProgress(false);
                loader.setError(error.getMessage());
                if (streamFirstLoad()) {
                    scanCodeHelper.hideRefreshing();
                }
                MessageDialogs.showExceptionToast(getActivity(), error);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setDetailChecked(boolean isChecked) {
        markCheckBox.setChecked(isChecked);
    }

    /**
     * Switches the bottom bar between list mode (false: OK in multi-select, plus Cancel) and
     * detail mode (true: Select and Back). In multi-select detail mode, the select button's label
     * depends on whether the mark box is checked. It does nothing while detailAdapter is null.
     */
    private void updateButtons(boolean bottomEnabled) {
        boolean isMarked = markCheckBox.isChecked();
        if (detailAdapter != null) {
            if (bottomEnabled) {
                this.okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectOneButton.setVisibility(View.VISIBLE);
                backListButton.setVisibility(View.VISIBLE);

                if (multiSelect) {
                    this.selectOneButton.setText(isMarked ? "取消选择" : "选择");
                } else {
                    this.selectOneButton.setText("选择");
                }
            } else {
                if (multiSelect) {
                    this.okButton.setVisibility(View.VISIBLE);
                } else {
                    this.okButton.setVisibility(View.GONE);
                }
                cancelButton.setVisibility(View.VISIBLE);
                selectOneButton.setVisibility(View.GONE);
                backListButton.setVisibility(View.GONE);

                this.selectOneButton.setText("选择");
            }
        }
    }

    /**
     * Subclasses may override this to supply another layout. Any replacement must hold every id
     * that the init methods look up.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lib_layout_dataselect, container, false);
    }

    /**
     * Puts "*" in the box and submits it through the normal input path.
     */
    private void searchAll() {
        scanCodeInput.setText("*");
        searchWithInput();
    }

    /**
     * Adds a leading % unless one is already there: "abc" becomes "%abc", and "%abc" stays as it
     * is. Empty input only shows a toast.
     */
    private void searchWithPercent() {
        String filter = scanCodeInput.getText().toString();
        if (TextUtils.isEmpty(filter)) {
            MessageDialogs.showShortToast(getActivity(), "请输入检索条件后,才可使用 % 匹配检索");
        } else {
            if (!filter.startsWith("%")) {
                filter = "%" + filter;
            }
            scanCodeInput.setText(filter);
            searchWithInput();
        }
    }

    /**
     * Takes the box text as the new inputInfo and empties the box before searching. The box is
     * therefore cleared even when searchWith rejects an empty filter.
     */
    private void searchWithInput() {
        this.inputInfo = scanCodeInput.getText().toString();

        this.scanCodeInput.setText("");
        searchWith(this.inputInfo);
    }

    /**
     * Closing the panel also puts the bottom bar back in list mode.
     */
    private void collapsePanel() {
        this.slidingLayout.collapsePanel();
        resetButtons();
    }

    private boolean canSearch() {
        return !TextUtils.isEmpty(handlerName) && !TextUtils.isEmpty(queryType) && !TextUtils.isEmpty(inputInfo);
    }

    public RCPDataTable getTable() {
        return adapter.getDataTable();
    }

    /**
     * Checks the row in the adapter, then reports it as chosen. The row checkbox callback uses
     * this.
     */
    protected void selectPosition(int position) {
        adapter.setChecked(position, true);
        onRowChosen(position);
    }

    /**
     * Subclasses add their query fields for the given page. PAGE is already in the map, so a
     * subclass may overwrite it.
     */
    protected abstract void fillQueryParams(int page, HashMap<String, Object> requestMap);

    /**
     * Missing keys read as empty strings. An empty emptyText selects the default message, and
     * empty handler, type or input keep canSearch false.
     */
    protected void readArguments(Bundle args) {
        this.dialogTitle = args.getString("dataselect_name", "");
        this.handlerName = args.getString("dataselect_handlername", "");
        this.queryType = args.getString("dataselect_querytype", "");
        this.inputInfo = args.getString("dataselect_inputinfo", "");
        this.emptyText = args.getString("dataselect_empty_text", "");
    }

    public void setListener(DataLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list with the first page and restores a saved scroll position once, then checks
     * for an empty or single-row result. Any error stored in the session is shown as a toast
     * first.
     */
    protected void onDataLoaded(RCPDataTable table) {
        if (streamHasError()) {
            MessageDialogs.showShortToastMessage(getActivity(), streamError());
        }
        adapter.setDataTable(table);
        // Resetting to -1 lets later loads keep the user's own scroll position.
        if (savedPosition != -1 && isAdded()) {
            listView.setSelectionFromTop(savedPosition, savedTop);
            savedPosition = -1;
        }
        checkEmptyResult(currentPage);
    }

    /**
     * Public entry point for searching. It searches only when the handler, query type and input
     * are all set; otherwise it just stores the input. searchWith touches the panel, the adapter
     * and the helper, so a call that searches must come after onCreateView.
     */
    public void setInputInfo(String inputInfo) {
        this.inputInfo = inputInfo;
        if (canSearch()) {
            searchWith(this.inputInfo);
        }
    }

    public void setScanCodeVisible(boolean scanCodeVisible) {
        this.scanCodeVisible = scanCodeVisible;
    }

    /**
     * Hook for subclasses. Returning true stops the row from being bundled and delivered.
     */
    protected boolean shouldSkipRow(RCPDataTable table, int position) {
        return false;
    }

    /**
     * Stores the column name list under COLUMNS and each column's formatted cell text under that
     * column's name.
     */
    protected Bundle buildRowBundle(RCPDataTable table, int position) {
        Bundle row = new Bundle();
        row.putStringArrayList("COLUMNS", table.ColumnNames);
        for (String columnName : table.ColumnNames) {
            String colValue = CellFormatter.formatCellByName(table, position, columnName, false).toString();
            row.putString(columnName, colValue);
        }
        return row;
    }

    /**
     * Runs in onCreate, before the views exist. The list adapter's callbacks send a row checkbox
     * to selectPosition, the extra control to onDetailRow and the end of the list to refresh.
     */
    protected void initAdapters() {
        this.adapter = new DataSelectAdapter(getActivity(), this);
        this.adapter.setShowCheckBox(multiSelect);
        this.adapter.setItemListener(new StreamLoadListener() {
            @Override
            public void onCheckClick(int position) {
                selectPosition(position);
            }

            // Asks for the next page only when nothing is loading and the session reports more
            // results. The return value tells the adapter whether a load started.
            @Override
            public boolean onLoadMore() {
                boolean needLoadMore = false;
                if (!isStreamLoading() && streamHasMoreResults()) {
                    refresh();
                    needLoadMore = true;
                }
                return needLoadMore;
            }

            @Override
            public void onExtraClick(int position) {
                onDetailRow(position);
            }
        });
        this.detailAdapter = new DetailListAdapter(getActivity());
    }

    /**
     * Fills the detail list with the tapped row and shows the panel. The row's checked state goes
     * into the mark box and is also passed as detailAdapter's multiSelect flag, which onSelectOne
     * reads to decide between unmarking and confirming.
     */
    protected void onDetailRow(int position) {
        RCPDataTable table = adapter.getDataTable();
        boolean isChecked = adapter.isChecked(position);
        int tablePosition = adapter.toPosition(position);
        setDetailChecked(isChecked);
        detailAdapter.setData(table, tablePosition, isChecked);

        this.detailListView.smoothScrollToPosition(0);
        this.slidingLayout.showPanel();
        onDetailLoaded(table, position);
    }

    /**
     * Hook for subclasses. The default sends the row to the listener as a single-item list.
     */
    protected void onSelectBundle(Bundle row) {
        addSelectedBundle(row);
    }

    /**
     * Appends a later page to the rows already shown, then restores a saved scroll position once.
     */
    protected void onDataRefreshed(RCPDataTable table) {
        adapter.appendData(table);
        if (savedPosition != -1 && isAdded()) {
            listView.setSelectionFromTop(savedPosition, savedTop);
            savedPosition = -1;
        }
    }

    /**
     * Every message path ends the dialog. Cancel passes null here.
     */
    protected void showMessage(String message) {
        finishWithResult(message);
    }

    public void setBottomBarVisible(boolean bottomBarVisible) {
        this.bottomBarVisible = bottomBarVisible;
    }

    /**
     * Acts only while the detail panel is expanded. In multi-select, a row that was checked when
     * it was opened is unchecked and the panel closes, and any other row is confirmed. In
     * single-select, confirming also delivers the row.
     */
    protected void onSelectOne() {
        if (this.slidingLayout.isPanelExpanded()) {
            if (multiSelect) {
                if (detailAdapter.isMultiSelect()) {
                    markCheckBox.setChecked(false);
                    int row = detailAdapter.getRow();
                    adapter.setChecked(row, false);
                    collapsePanel();
                } else {
                    confirmSelection();
                }
            } else {
                confirmSelection();
            }
        }
    }

    /**
     * Marks the detail row and checks it in the list. Multi-select then returns to the list, while
     * single-select delivers the row at once.
     */
    private void confirmSelection() {
        setDetailChecked(true);
        int row = detailAdapter.getRow();
        adapter.setChecked(row, true);
        if (multiSelect) {
            collapsePanel();
        } else {
            onRowChosen(row);
        }
    }

    /**
     * Acts only for page 1 or lower, and at most once. Zero rows close the dialog with emptyText
     * or a default message. With singleSelect set, one row is chosen without a tap: page 1 with a
     * single row delivers row 0.
     */
    protected void checkEmptyResult(int page) {
        if (page <= 1 && !emptyNotified) {
            int rowCount = adapter.getRowCount();
            if (rowCount == 0) {
                emptyNotified = true;
                String msg = TextUtils.isEmpty(emptyText) ? "查询无数据,请更换检索条件" : emptyText;
                showMessage(msg);
            } else if (rowCount == 1 && singleSelect) {
                emptyNotified = true;
                onRowChosen(0);
            }
        }
    }

    /**
     * Wraps one row in a list for the listener, and the listener's boolean answer decides whether
     * the dialog closes. onRowChosen checks the listener for null before this is reached.
     */
    protected void addSelectedBundle(Bundle row) {
        List<Bundle> rows = new ArrayList<>();
        rows.add(row);
        boolean close = listener.onDataLoaded(rows);
        if (close) {
            dismissDialog();
        }
    }

    /**
     * Hook that runs after the detail panel is shown; the default switches the bottom bar to
     * detail mode.
     */
    protected void onDetailLoaded(RCPDataTable table, int position) {
        updateButtons(true);
    }

    /**
     * The listener still receives the message when the fragment is embedded and nothing is
     * dismissed.
     */
    protected void finishWithResult(String message) {
        dismissDialog();
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * PAGE is put first, so fillQueryParams sees it and may replace it.
     */
    protected HttpRequestParams buildRequest(int page) {
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("PAGE", page);
        fillQueryParams(page, requestMap);
        return new HttpRequestParams(handlerName, queryType, requestMap);
    }

    /**
     * When shown as a dialog, dismiss is posted through a Handler on the calling thread's queue,
     * so it runs after the current callback returns. When embedded, this does nothing.
     */
    protected void dismissDialog() {
        if (getShowsDialog()) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DataSelectBaseSupportFragment.this.dismiss();
                }
            }.sendEmptyMessage(0);
        }
    }

    /**
     * Whether the line showing the current search condition is shown; set before the view is created.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Whether a search with the argument input starts once the activity is created.
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    protected void resetButtons() {
        updateButtons(false);
    }

    protected void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the next page only while the fragment is attached.
     */
    public void refresh() {
        if (isAdded()) {
            loadNextPage();
        }
    }

    /**
     * Resetting the counter to 0 makes the request go to page 0 + 1 = 1.
     */
    protected void restartLoad() {
        updateButtons(false);
        currentPage = 0;
        loadPage(currentPage + 1);
    }

    protected void loadNextPage() {
        loadPage(currentPage + 1);
    }

    /**
     * requestedPage 0 (nothing requested yet) and 1 both count as the first load.
     */
    @Override
    public boolean streamFirstLoad() {
        return requestedPage <= 1;
    }

    /**
     * The StreamStatus answers come from the session and fall back to idle, no error, null and no
     * more results while the session is null.
     */
    @Override
    public boolean isStreamLoading() {
        return loader != null ? loader.isLoading() : false;
    }

    @Override
    public boolean streamHasError() {
        return loader != null ? loader.hasError() : false;
    }

    @Override
    public String streamError() {
        return loader != null ? loader.getErrorMessage() : null;
    }

    @Override
    public boolean streamHasMoreResults() {
        return loader != null ? loader.canRetry() : false;
    }

    /**
     * The list adapter is attached here because it is made in onCreate and the list in
     * onCreateView. With autoLoad set, a search is tried with the stored input.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getShowsDialog()) {
            getDialog().setTitle(dialogTitle);
        }
        this.slidingLayout.collapsePanel();
        listView.setAdapter(adapter);
        if (autoLoad) {
            setInputInfo(this.inputInfo);
        }
    }

    /**
     * The arguments must be present, because containsKey is called on them directly. The session
     * and arguments are read before initAdapters, and multiSelect must be set before this runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey("datatselect_cookie_key")) {
            this.cookieKey = args.getString("datatselect_cookie_key", "facade_app");
        }
        this.loader = new RequestSession(getActivity(), this.cookieKey);
        readArguments(args);
        initAdapters();
    }

    /**
     * Restores the scroll state that onSaveInstanceState saved. initBottomBar comes after
     * initDetailView because updateButtons reads the mark box.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position", -1);
            savedTop = savedInstanceState.getInt("top", 0);
        } else {
            savedPosition = -1;
            savedTop = 0;
        }
        View rootView = createContentView(inflater, container);
        initScanCodeView(rootView);
        initFilterAndList(rootView);
        initDetailView(rootView);
        initSlidingPanel(rootView);
        initBottomBar(rootView);
        return rootView;
    }


    /**
     * Cancels a request that is still running so its callbacks do not arrive after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        if (loader != null && loader.isLoading()) {
            loader.cancel();
        }
        super.onDestroy();
    }

    /**
     * Saves the first visible position and its top offset in pixels, which onCreateView reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isAdded()) {
            View topView = listView.getChildAt(0);
            int top = topView != null ? topView.getTop() : 0;
            int position = listView.getFirstVisiblePosition();
            outState.putInt("position", position);
            outState.putInt("top", top);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The detail adapter from onCreate is attached once the detail list exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailListView.setAdapter(detailAdapter);
    }

}
