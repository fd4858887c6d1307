/*
 * Runs a paged server query, shows the rows in a list with a sliding detail pane, and hands the
 * chosen row or rows back as Bundles to a DataSelectDelegate, either as a dialog or as an embedded
 * fragment. onCreate reads the arguments and builds the loader and the adapters. onCreateView
 * wires the search box, the main list, the detail pane and the bottom bar. A search resets the
 * paging state and calls loadPage. loadPage builds a request through onCreateProtocol and the
 * subclass's formatRequestArgs, then sends page 1 to onLoadFinished and later pages to
 * onLoadMoreFinished. A selection ends in noticeSelectedListener, which dismisses the dialog only
 * when the delegate returns true.
 */
package com.welritor.erp.library.ui.components;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.DataQueryState;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public abstract class DataSelectBaseFragment extends DialogFragment implements StreamStatus {
    /**
     * Argument keys read by onCreate and setupArguments; the RESULT_ keys below name the entries
     * of each result Bundle built by onCreateSelectedResult.
     */
    public static final String DATASELECT_NAME = "dataselect_name";
    public static final String DATASELECT_HANDLERNAME = "dataselect_handlername";
    public static final String DATASELECT_QUERYTYPE = "dataselect_querytype";
    public static final String DATASELECT_INPUTINFO = "dataselect_inputinfo";
    public static final String DATASELECT_EMPTY_TEXT = "dataselect_empty_text";
    public static final String DATASELECT_COOKIE_KEY = "datatselect_cookie_key";
    public static final String DATASELECT_MULTI_SELECT = "dataselect_multi_select";
    public static final String DATASELECT_NEED_DISPLAY_COLUMNS = "dataselect_need_display_columns";
    public static final String RESULT_POSITIONS = "POSITIONS";
    public static final String RESULT_COLUMNS = "COLUMNS";
    public static final String RESULT_COLUMNS_DISPLAY = "COLUMNS_DISPLAY";
    /**
     * Read only by checkPageData: when true, a first page holding exactly one row is reported as
     * the selection without any user action.
     */
    protected boolean isOnlyOneDefaultSelect = false;
    /**
     * Binds a TextView's enabled state, clickable state and label to whether a search is running,
     * so the search button cannot be pressed again until the query answers.
     */
    static class RefreshStatus {
        private final int idleTextId;
        private final int refreshingTextId;
        private final TextView view;
        private boolean isRefreshing = false;

        public RefreshStatus(TextView view, int idleTextId, int refreshingTextId) {
            this.view = view;
            this.idleTextId = idleTextId;
            this.refreshingTextId = refreshingTextId;
            // Starts idle, so the view shows idleTextId and is clickable right after construction.
            refreshed();
        }

        /**
         * Flips enabled, clickable and text together, so the label never says idle while the
         * button is blocked, or the reverse.
         */
        private void applyState(boolean isRunning) {
            view.setEnabled(!isRunning);
            view.setClickable(!isRunning);
            view.setText(isRunning ? refreshingTextId : idleTextId);
        }

        public static RefreshStatus newInstance(TextView view, int idleTextId, int refreshingTextId) {
            return new RefreshStatus(view, idleTextId, refreshingTextId);
        }

        public void refreshed() {
            isRefreshing = false;
            applyState(isRefreshing);
        }

        public void refreshing() {
            isRefreshing = true;
            applyState(isRefreshing);
        }
    }

    private ActionBar actionBar;
    private TextView filterText;
    private RecyclerView mainList;
    protected DataSelectAdapter mainAdapter;
    private RecyclerView detailList;
    private DataSelectDetailAdapter detailAdapter;
    private SlidingUpPanelLayout slidingPanel;
    private TextView emptyTextView;
    private ProgressBar progressBar;
    private DataSelectDelegate selectDelegate;
    private ScannerInputView scannerInput;
    private DataSelectDetailBottom detailBottom;
    private TextView okBtn;
    protected TextView selectOneBtn;
    protected TextView selectBackListBtn;
    private TextView customButton;
    private TextView cancelBtn;
    /**
     * Makes the first-page empty or single-row check in checkPageData run at most once per search;
     * loadData resets it.
     */
    private boolean pageCheckDone = false;
    /**
     * 是否允许多选
     */
    private boolean multiSelect = false;

    protected String dataSelectName;
    private String handlerName;
    private String queryType;
    protected String inputInfo;
    private String emptyText;

    private RefreshStatus refreshStatus;

    /**
     * Holds the loading, more-pages and error state of the current query; the StreamStatus methods
     * at the end of the class answer from it.
     */
    private DataQueryState loader;
    /**
     * Used unless the arguments carry DATASELECT_COOKIE_KEY; passed both to the DataQueryState and
     * to every AuthenticatedERPProtocol.
     */
    private String cookieKey = "facade_app";
    /**
     * Taken from the first page's PAGEFILTER extended property and sent back with every later page
     * request.
     */
    private String pageFilter;
    private String dataLayout;

    private boolean inputEnabled = false;
    private boolean bottomBarEnabled = false;

    /**
     * 当前已加载的页码
     */
    private int loadedPage = 0;
    /**
     * Page number of the request in flight. It is copied into loadedPage only on success, and
     * streamFirstLoad compares it to 1 to tell a new search from a load-more.
     */
    private int requestPage = 0;

    private boolean cancelEnabled = true;
    private boolean selectEnabled = true;
    private boolean autoQuery = true;
    private boolean needDisplayColumns = false;
    private boolean filterPromptEnabled = true;

    /**
     * Missing string keys become empty strings and missing flags become false. A subclass override
     * that skips this leaves handlerName and queryType null, so canQuery fails and no query runs.
     */
    protected void setupArguments(Bundle bundle) {
        dataSelectName = bundle.getString(DATASELECT_NAME, "");
        handlerName = bundle.getString(DATASELECT_HANDLERNAME, "");
        queryType = bundle.getString(DATASELECT_QUERYTYPE, "");
        inputInfo = bundle.getString(DATASELECT_INPUTINFO, "");
        emptyText = bundle.getString(DATASELECT_EMPTY_TEXT, "");
        if (bundle.containsKey(DATASELECT_MULTI_SELECT)) {
            multiSelect = bundle.getBoolean(DATASELECT_MULTI_SELECT, false);
        } else {
            multiSelect = false;
        }

        if (bundle.containsKey(DATASELECT_NEED_DISPLAY_COLUMNS)) {
            needDisplayColumns = bundle.getBoolean(DATASELECT_NEED_DISPLAY_COLUMNS, false);
        } else {
            needDisplayColumns = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle is dereferenced without a check, so the fragment must be created
        // with arguments.
        Bundle bundle = getArguments();

        if (bundle.containsKey(DATASELECT_COOKIE_KEY)) {
            cookieKey = bundle.getString(DATASELECT_COOKIE_KEY, "facade_app");
        }

        // cookieKey must be resolved before this line because the loader keeps the key it is built
        // with.
        loader = new DataQueryState(getActivity(), cookieKey);

        setupArguments(bundle);
        // Runs after setupArguments so the new adapter receives the multiSelect flag read from the
        // arguments.
        setupAdapter();
    }

    protected View onCreateFragmentRootLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.erp_layout_data_select, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A subclass layout must keep every id looked up below, since each init method
        // dereferences its findViewById result.
        View rootLayout = onCreateFragmentRootLayout(inflater, container);
        this.actionBar = (ActionBar) rootLayout.findViewById(R.id.action_bar);
        this.actionBar.setBackgroundColor(0xfff0f0f0);
        this.actionBar.setItemsBackgroundColor(0x0f000000, false);
        this.actionBar.setBackButtonImage(R.drawable.ic_close_grey600_24dp);
        this.actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled, and it closes the dialog through dismissWithHandler.
                if (id == -1) {
                    dismissWithHandler();
                }
            }
        });
        // initBottomBar must run after initDetailList, because its closing updateDetailPane call
        // reads detailBottom. initScanView creates refreshStatus, which startSearch needs.
        initScanView(rootLayout);
        initMainList(rootLayout);
        initDetailList(rootLayout);
        initSlidingPanel(rootLayout);
        initBottomBar(rootLayout);
        return rootLayout;
    }

    private void initScanView(View rootLayout) {
        View scanLayout = rootLayout.findViewById(R.id.dataselect_scancode_container);

        // The search box is shown only when input is enabled and no initial inputInfo was given.
        // With enableInput(true), an initial "A01" hides it while "" shows it; the quick-action
        // row below depends on inputEnabled alone.
        scanLayout.setVisibility(inputEnabled ? View.VISIBLE : View.GONE);
        if (inputEnabled) {
            scanLayout.setVisibility(TextUtils.isEmpty(inputInfo) ? View.VISIBLE : View.GONE);
        }
        scannerInput = (ScannerInputView) rootLayout.findViewById(R.id.scancode_value);
        scannerInput.setPrimaryColor(getResources().getColor(R.color.text_primary));
        String hint =  "点击输入检索条件";
        scannerInput.setHint(hint);
        scannerInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acts only on ACTION_DOWN, so the key-up of the same Enter press does not submit
                // a second time.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitSearch();
                    handled = true;
                }
                return handled;
            }
        });
        scannerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The soft keyboard can deliver a null event, so null is accepted along with
                // ACTION_DOWN.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitSearch();
                    handled = true;
                }
                return handled;
            }
        });
        View quickActionLayout = rootLayout.findViewById(R.id.scan_quick_search);
        quickActionLayout.setVisibility(inputEnabled ? View.VISIBLE : View.GONE);
        quickActionLayout.findViewById(R.id.dataselect_search_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAll();
            }
        });
        quickActionLayout.findViewById(R.id.dataselect_search_with_percent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               searchWithPercent();
            }
        });
        TextView submitTextView = (TextView) quickActionLayout.findViewById(R.id.dataselect_search_submit);
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
        // The submit button doubles as the RefreshStatus view: it reads as busy and stays disabled
        // between startSearch and the first-page answer.
        refreshStatus = RefreshStatus.newInstance(submitTextView, R.string.dataselect_search,
                R.string.dataselect_search_progress);
    }

    /**
     * Puts the literal text "*" in the box and sends it through the normal submit path.
     */
    private void searchAll() {
        scannerInput.setText("*");
        submitSearch();
    }

    /**
     * Adds a single leading "%" before submitting: "ABC" becomes "%ABC" and "%ABC" stays
     * unchanged. Empty input only shows a toast.
     */
    private void searchWithPercent() {
        String text=scannerInput.getText().toString();
        if (TextUtils.isEmpty(text)){
            ToastCell.show(getActivity(),"请输入检索条件后,才可使用 % 匹配检索");
        }else{
            if (!text.startsWith("%")) {
                text="%"+text;
            }
            scannerInput.setText(text);
            submitSearch();
        }
    }

    /**
     * The text is saved into inputInfo before the box is cleared, so inputInfo keeps the last
     * submitted term. The empty-term check happens in startSearch.
     */
    private void submitSearch() {
        inputInfo = scannerInput.getText().toString();
        scannerInput.setText("");
        hideKeyboard();
        startSearch(inputInfo);
    }

    /**
     * Returns true only when a result Bundle was built and passed on. A negative index or an index
     * past getDataCount shows a toast; with no delegate nothing happens and false is returned. The
     * adapter position is mapped to a table row with getDataRowIndex before the result is built.
     */
    private boolean selectRow(int index) {
        boolean completed = false;
        if (index < 0) {
            ToastCell.show(getActivity(), "请选择一项或者点击系统返回键取消数据选择");
        } else {
            if (selectDelegate != null) {
                if (index < mainAdapter.getDataCount()) {
                    RCPDataTable table = mainAdapter.getBindData();
                    int tableRowIndex = mainAdapter.getDataRowIndex(index);
                    // A subclass that returns true here takes over the row, so nothing is reported
                    // and false is returned.
                    if (hasSelectedResultOtherHandler(table, tableRowIndex)) {
                        completed = false;
                    } else {
                        Bundle resultBundle = onCreateSelectedResult(table, tableRowIndex);
                        completed = true;
                        completedSelected(resultBundle);
                    }
                } else {
                    ToastCell.show(getActivity(), "选择项超出数据索引界限");
                }
            }
        }
        return completed;
    }

    /**
     * Rows claimed by hasSelectedResultOtherHandler are dropped, and the remaining Bundles go to
     * the delegate in one list. An empty selection still sends an empty list.
     */
    private void completeMultiSelection(List<Integer> selected) {
        if (selected.size() < 0) {
            ToastCell.show(getActivity(), "请选择一项或者点击系统返回键取消数据选择");
        } else {
            if (selectDelegate != null) {
                RCPDataTable table = mainAdapter.getBindData();
                List<Bundle> resultList = new ArrayList<>();
                for (Integer index : selected) {
                    int tableRowIndex = mainAdapter.getDataRowIndex(index);
                    if (!hasSelectedResultOtherHandler(table, tableRowIndex)) {
                        Bundle resultBundle = onCreateSelectedResult(table, tableRowIndex);
                        resultList.add(resultBundle);
                    }
                }
                completedSelected(resultList);
            }
        }
    }

    /**
     * Hook for subclasses; the default lets every row produce a result.
     */
    protected boolean hasSelectedResultOtherHandler(RCPDataTable table, int row) {
        return false;
    }

    protected void onHeaderListItemSelected(int index) {
        selectRow(index);
    }

    /**
     * Opens the detail pane for one row. The checkbox mirrors the row's selection, the detail
     * adapter is bound to the table row and scrolled to the top, and the hook then switches the
     * bottom bar to its pane layout.
     */
    protected void onMainListItemMoreSelected(int index) {
        RCPDataTable table = mainAdapter.getBindData();
        boolean isSelected = mainAdapter.isSelected(index);
        setDetailChecked(isSelected);
        detailAdapter.bindData(table, mainAdapter.getDataRowIndex(index), isSelected);
        detailList.smoothScrollToPosition(0);
        slidingPanel.expandPanel();
        onDetailListExpandPane(table, index);
    }

    /**
     * Overrides that do not call super leave the bottom bar in the layout for the other pane
     * state.
     */
    protected void onDetailListExpandPane(RCPDataTable table, int index) {
        updateDetailPane(true);
    }

    protected void onDetailListCollapsePane() {
        updateDetailPane(false);
    }

    private void setDetailChecked(boolean isChecked) {
        detailBottom.setChecked(isChecked);
    }

    /**
     * Override points that can intercept results before they reach the delegate.
     */
    protected void completedSelected(List<Bundle> resultList) {
        noticeSelectedListener(resultList);
    }

    protected void completedSelected(Bundle resultBundle) {
        noticeSelectedListener(resultBundle);
    }

    /**
     * Guarded by a null check because load callbacks can arrive before the views exist or after
     * they are gone.
     */
    protected void changeLoadingProgress(boolean isLoad) {
        if (progressBar != null) {
            progressBar.setVisibility(isLoad ? View.VISIBLE : View.GONE);
        }
    }

    protected void changeEmptyText(boolean isEmpty) {
        changeEmptyText(isEmpty, false);
    }

    /**
     * Turns exactly the one "#" character into the icon: start is its index and end is start + 1,
     * and SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing.
     */
    private CharSequence buildHintText() {
        String hint = "小提示\n 点击查询结果每一行的 # 图标可以查看结果详情";
        int start = hint.indexOf("#");
        int end = start + 1;
        SpannableString text = new SpannableString(hint);
        ImageSpan span = new ImageSpan(getActivity(), R.drawable.ic_more_vert_grey600_24dp);
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * With isForceHintString true, the "no data" line is dropped and only the tip shows;
     * onActivityCreated uses this before any query has run. An empty emptyText falls back to the
     * built-in message.
     */
    protected void changeEmptyText(boolean isEmpty, boolean isForceHintString) {
        if (emptyTextView != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (!isForceHintString) {
                builder.append(TextUtils.isEmpty(emptyText) ? "无数据" : emptyText).append("\n");
            }
            /*
             * 小提示
             * 点击查询结果中的 图标可以查看结果详情
             */
            builder.append(buildHintText());
            emptyTextView.setText(builder);
            emptyTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    private void initMainList(View rootLayout) {
        filterText = (TextView) rootLayout.findViewById(R.id.dataselect_filter);
        filterText.setVisibility(this.filterPromptEnabled ? View.VISIBLE : View.GONE);
        // Shows the prompt with an empty condition until the first search calls showFilter again.
        showFilter("");
        mainList = (RecyclerView) rootLayout.findViewById(R.id.dataselect_list_main);
        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyTextView = (TextView) rootLayout.findViewById(R.id.empty_text);
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setLineSpacing(AndroidUtilities.dp(4), 1);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress);
    }

    private void initDetailList(View rootLayout) {
        ((TextView) rootLayout.findViewById(R.id.dataselect_list_detail_title)).setText("详细信息");
        detailBottom = (DataSelectDetailBottom) rootLayout.findViewById(R.id.dataselect_list_detail_ismark);
        // The mark checkbox in the detail pane exists for multi-select only.
        detailBottom.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        detailBottom.setChecked(false);
        setDetailChecked(false);

        detailList = (RecyclerView) rootLayout.findViewById(R.id.dataselect_list_detail);
        detailList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initBottomBar(View rootLayout) {
        View bottomBarLayout = rootLayout.findViewById(R.id.dataselect_bottom_bar);
        bottomBarLayout.setVisibility(bottomBarEnabled ? View.VISIBLE : View.GONE);
        okBtn = (TextView) bottomBarLayout.findViewById(R.id.dataselect_ok);

        // OK reports every position currently selected in the adapter in one call.
        RxViewAction.clickNoDouble(okBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                List<Integer> selections = mainAdapter.getSelectedItem();
                completeMultiSelection(selections);
            }
        });
        cancelBtn = (TextView) bottomBarLayout.findViewById(R.id.dataselect_cancel);
        cancelBtn.setVisibility(cancelEnabled ? View.VISIBLE : View.GONE);
        RxViewAction.clickNoDouble(cancelBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Cancel sends a null hint to the delegate.
                onCanceled(null);
            }
        });
        selectOneBtn = (TextView) bottomBarLayout.findViewById(R.id.dataselect_select_one);
        selectOneBtn.setVisibility(View.GONE);
        RxViewAction.clickNoDouble(selectOneBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onSelectOneClick();
            }
        });
        selectBackListBtn = (TextView) bottomBarLayout.findViewById(R.id.dataselect_back_list);
        RxViewAction.clickNoDouble(selectBackListBtn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                collapseDetail();
            }
        });
        // OK is needed only to confirm multi-select; single select completes from the detail pane
        // or the row itself.
        if (multiSelect) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }
        selectBackListBtn.setVisibility(View.GONE);
        customButton = (TextView) bottomBarLayout.findViewById(R.id.dataselect_custom_button);
        customButton.setVisibility(View.GONE);
        if (enableSelectCustomButton()) {
            onSetupSelectCustomButton(customButton);
        }
        // Leaves the bar in its list layout until a detail pane opens.
        updateDetailPane(false);
    }

    protected boolean enableSelectCustomButton() {
        return false;
    }

    protected void onSetupSelectCustomButton(TextView customButton) {

    }

    private void collapseDetail() {
        slidingPanel.collapsePanel();
        onDetailListCollapsePane();
    }

    /**
     * Switches the bar between two layouts. With the pane open, OK and Cancel are hidden and
     * Select (if selectEnabled), Back and the custom button show. With it closed, OK follows
     * multiSelect and Cancel follows cancelEnabled. In multi-select mode, Select reads as "cancel
     * selection" when the detail checkbox is ticked. Nothing changes while detailAdapter is null.
     */
    private void updateDetailPane(boolean paneOpen) {
        boolean isChecked = detailBottom.isChecked();
        if (detailAdapter != null) {
            if (paneOpen) {
                okBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                selectOneBtn.setVisibility(selectEnabled ? View.VISIBLE : View.GONE);
                selectBackListBtn.setVisibility(View.VISIBLE);
                customButton.setVisibility(enableSelectCustomButton() ? View.VISIBLE : View.GONE);
                if (multiSelect) {
                    selectOneBtn.setText(isChecked ? "取消选择" : "选择");
                } else {
                    selectOneBtn.setText("选择");
                }
            } else {
                if (multiSelect) {
                    okBtn.setVisibility(View.VISIBLE);
                } else {
                    okBtn.setVisibility(View.GONE);
                }
                cancelBtn.setVisibility(cancelEnabled ? View.VISIBLE : View.GONE);
                selectOneBtn.setVisibility(View.GONE);
                selectOneBtn.setText("选择");
                selectBackListBtn.setVisibility(View.GONE);
                customButton.setVisibility(View.GONE);
            }
        }
    }

    private void showFilter(String filter) {
        filterText.setText(String.format("当前检索条件：%s", TextUtils.isEmpty(filter) ? "" : filter));
    }

    /**
     * A panel height of 0 hides the collapsed pane completely. It is expanded here but collapsed
     * in onActivityCreated before the list is shown.
     */
    private void initSlidingPanel(View rootLayout) {
        slidingPanel = (SlidingUpPanelLayout) rootLayout.findViewById(R.id.sliding_layout);
        slidingPanel.setSlidingEnabled(true);
        slidingPanel.setPanelHeight(0);
        slidingPanel.setDragView(rootLayout.findViewById(R.id.dataselect_detail));
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }
        });
        slidingPanel.expandPanel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The detail adapter is attached here, while the main adapter waits for onActivityCreated.
        detailList.setAdapter(detailAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar with the title and close button appears only in dialog mode.
        if (getShowsDialog()) {
            actionBar.setVisibility(View.VISIBLE);
            this.actionBar.setTitle(dataSelectName);
        } else {
            actionBar.setVisibility(View.GONE);
        }
        slidingPanel.collapsePanel();
        mainList.setAdapter(mainAdapter);
        changeEmptyText(true, true);

        // Even with autoQuery on, queryData runs a search only when canQuery passes: handler,
        // query type and input must all be non-empty.
        if (autoQuery) {
            queryData(inputInfo);
        }

    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight query so its callback does not arrive after the fragment is
        // destroyed.
        if (loader != null && loader.isLoading()) {
            loader.cancel();
        }
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * Public entry point. It stores the input even when canQuery fails, so a later submit or load
     * starts from it.
     */
    public void queryData(String queryData) {
        this.inputInfo = queryData;
        if (canQuery()) {
            startSearch(inputInfo);
        }
    }

    /**
     * Shows the loader's error text as a toast when streamHasError reports one, then replaces the
     * list contents and runs the first-page check.
     */
    protected void onLoadFinished(RCPDataTable data) {
        if (streamHasError()) {
            MessageDialogs.showShortToastMessage(getActivity(), streamError());
        }
        mainAdapter.bindData(data);
        checkPageData(loadedPage);
    }

    protected void onLoadMoreFinished(RCPDataTable data) {
        mainAdapter.appendData(data);
    }

    /**
     * Applies only to page 1 or less, and only once per search. Zero rows calls
     * noticeNoQueryDataDelegate, which dismisses the dialog. Exactly one row with
     * isOnlyOneDefaultSelect selects row 0. Two or more rows, or one row without the flag, leave
     * the list to the user.
     */
    protected void checkPageData(int page) {
        // 在第一页数据完成后，检查是否需要直接返回
        if (page <= 1 && !pageCheckDone) {
            int count = mainAdapter.getDataCount();
            if (count == 0) {
                pageCheckDone = true;
                noticeNoQueryDataDelegate(TextUtils.isEmpty(emptyText) ? "查询无数据,请更换检索条件" : emptyText);
            } else if (count == 1 && isOnlyOneDefaultSelect) {
                pageCheckDone = true;
                selectRow(0);
            }
        }
    }

    /**
     * Collapses any open detail pane first. An empty term only shows a toast; otherwise the list
     * is cleared with bindData(null) and the search button is marked busy before loading starts.
     */
    private void startSearch(String inputInfo) {
        if (slidingPanel.isPanelExpanded()) {
            slidingPanel.collapsePanel();
        }

        if (TextUtils.isEmpty(inputInfo)) {
            ToastCell.show(getActivity(), "检索条件不能为空");
        } else {
            showFilter(inputInfo);
            mainAdapter.bindData(null);
            refreshStatus.refreshing();
            loadData();
        }
    }

    /**
     * Resets the paging state for a new search. loadedPage 0 makes the request page 1, and
     * clearing pageFilter and dataLayout keeps values from the previous search out of it.
     */
    protected void loadData() {
        updateDetailPane(false);
        loadedPage = 0;
        pageFilter = null;
        dataLayout = null;
        pageCheckDone = false;
        loadPage(loadedPage + 1);
    }

    /**
     * Requests the page after the last successful one; after page 2 has loaded, this asks for page
     * 3.
     */
    protected void loadMoreData() {
        loadPage(loadedPage + 1);
    }

    /**
     * Page 1 sends {PAGE: 1}. Page 3 sends {PAGE: 3, PAGEFILTER: the value from page 1, or "" if
     * none}. formatRequestArgs then adds subclass keys and can overwrite these.
     */
    protected AuthenticatedERPProtocol onCreateProtocol(int page) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("PAGE", page);
        if (page > 1) {
            arguments.put("PAGEFILTER", TextUtils.isEmpty(pageFilter) ? "" : pageFilter);
        }
        formatRequestArgs(page, arguments);
        return AuthenticatedERPProtocol.create(cookieKey, handlerName, queryType, arguments);
    }

    protected abstract void formatRequestArgs(int page, HashMap<String, Object> args);

    /**
     * Shows the progress bar, hides the empty text, records requestPage and sends the request; the
     * callback routes the answer.
     */
    private void loadPage(final int page) {
        changeLoadingProgress(true);
        changeEmptyText(false);
        requestPage = page;
        AuthenticatedERPProtocol protocol = onCreateProtocol(requestPage);
        loader.query(protocol, new ERPDelegate<RCPDataTable>() {
            @Override
            public void run(RCPDataTable data, Exception err) {
                changeLoadingProgress(false);
                if (err == null) {
                    // loadedPage advances only on success, so a failed page is asked for again
                    // under the same number by the next load-more.
                    loadedPage = requestPage;
                    boolean hasNext = false;
                    if (data != null) {
                        // Only the first page's PAGEFILTER and DATALAYOUT are kept for the rest of
                        // the search.
                        if (loadedPage <= 1) {
                            formatDataDefaultExtend(data);
                        }
                        String str = data.GetExtendedPropertity("HASNEXTPAGE");
                        // More pages exist only when HASNEXTPAGE is exactly "1"; null data or a
                        // missing property counts as no next page.
                        hasNext = TextUtils.equals(str, "1");
                    }
                    // The flag passed to the loader here is what streamHasMoreResults reads back
                    // through isRetryable, which the adapter's loadMore callback checks.
                    loader.retry(hasNext);
                    // requestPage 1 replaces the list and re-enables the search button; later
                    // pages are appended.
                    if (streamFirstLoad()) {
                        refreshStatus.refreshed();
                        onLoadFinished(data);

                        changeEmptyText(mainAdapter.isEmpty());
                    } else {
                        onLoadMoreFinished(data);
                    }
                } else {
                    // The search button is re-enabled only when a first page fails; a failed
                    // load-more leaves it as it was. The error text is handed to the loader so
                    // streamError can report it.
                    if (streamFirstLoad()) {
                        refreshStatus.refreshed();
                    }
                    ToastCell.show(getActivity(), String.format("加载数据发生异常！原因：%s", err.getMessage()));
                    loader.complete(err.getMessage());
                    mainAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * PAGEFILTER is read unconditionally. DATALAYOUT is copied only when the key exists, so the
     * null set by loadData stays otherwise.
     */
    protected void formatDataDefaultExtend(RCPDataTable data) {
        if (data != null) {
            pageFilter = data.GetExtendedPropertity("PAGEFILTER");
            if (data.isExistExtendedPropertyKey("DATALAYOUT")) {
                dataLayout = data.GetExtendedPropertity("DATALAYOUT");
            }
        }
    }

    /**
     * Returns null until a first page carrying DATALAYOUT has loaded.
     */
    public String getDataSelectDataLayoutConfig() {
        return dataLayout;
    }

    protected RCPDataTable getMainData() {
        return mainAdapter != null ? mainAdapter.getBindData() : null;
    }

    /**
     * Pairs the detail pane's table with the parent index given when the pane was opened.
     */
    protected Pair<RCPDataTable, Integer> getDetailData() {
        return new Pair<>(detailAdapter.getBindData(), detailAdapter.getParentIndex());
    }

    private boolean canQuery() {
        return !TextUtils.isEmpty(handlerName) && !TextUtils.isEmpty(queryType) && !TextUtils.isEmpty(inputInfo);
    }

    protected void hideKeyboard() {
        if (scannerInput != null) {
            AndroidUtilities.hideKeyboard(scannerInput);
        }
    }

    /**
     * The adapter's loadMore starts a page only when none is loading and more are reported, and
     * returns whether it did. Item taps go to onHeaderListItemSelected and "more" taps open the
     * detail pane. Custom delegates from the hooks are attached only when non-null.
     */
    protected void setupAdapter() {
        mainAdapter = new DataSelectAdapter(getActivity(), this);
        mainAdapter.setIsMultipleSelected(multiSelect);
        mainAdapter.setDataSelectAdapterDelegate(new DataSelectAdapter.DataSelectAdapterDelegate() {
            @Override
            public boolean loadMore() {
                if (!isStreamLoading() && streamHasMoreResults()) {
                    loadMoreResults();
                    return true;
                }
                return false;
            }

            @Override
            public void onItemSelected(int index) {
                onHeaderListItemSelected(index);
            }

            @Override
            public void onItemMoreClick(int index) {
                onMainListItemMoreSelected(index);
            }
        });
        DataSelectCustomDelegate customDelegate = onCreateDataSelectCustomDelegate();
        if (customDelegate != null) {
            mainAdapter.setCustomDelegate(customDelegate);
        }
        detailAdapter = new DataSelectDetailAdapter(getActivity());
        DataSelectDetailCustomDelegate detailCustomDelegate = onCreateDataSelectDetailCustomDelegate();
        if (detailCustomDelegate != null) {
            detailAdapter.setCustomDelegate(detailCustomDelegate);
        }
    }

    protected DataSelectCustomDelegate onCreateDataSelectCustomDelegate() {
        return null;
    }

    protected DataSelectDetailCustomDelegate onCreateDataSelectDetailCustomDelegate() {
        return null;
    }

    public void setDataSelectDelegate(DataSelectDelegate delegate) {
        this.selectDelegate = delegate;
    }

    protected void onCanceled(String hint) {
        noticeCanceledListener(hint);
    }

    /**
     * Acts only while the detail pane is expanded. In multi-select mode it toggles: an
     * already-selected row is unticked, deselected in the main list and the pane closes; otherwise
     * the row is selected. In single-select mode it always selects.
     */
    protected void onSelectOneClick() {
        if (slidingPanel.isPanelExpanded()) {
            if (multiSelect) {
                if (detailAdapter.isSelected()) {
                    detailBottom.setChecked(false);
                    int index = detailAdapter.getParentIndex();
                    mainAdapter.selected(index, false);
                    collapseDetail();
                } else {
                    selectCurrentDetail();
                }
            } else {
                selectCurrentDetail();
            }
        }
    }

    /**
     * Ticks and selects the pane's row. Multi-select closes the pane so more rows can be picked,
     * while single-select reports the row at once through selectRow.
     */
    private void selectCurrentDetail() {
        setDetailChecked(true);
        int index = detailAdapter.getParentIndex();
        mainAdapter.selected(index, true);
        if (multiSelect) {
            collapseDetail();
        } else {
            selectRow(index);
        }
    }

    /**
     * Dismisses first, then tells the delegate. A DataSelectEmptyDelegate gets onNoQueryData, and
     * any exception it throws is swallowed; any other delegate gets onCancel with the same hint.
     */
    protected void noticeNoQueryDataDelegate(String hint) {
        dismissWithHandler();
        if (selectDelegate != null) {
            if (selectDelegate instanceof DataSelectEmptyDelegate) {
                try {
                    ((DataSelectEmptyDelegate) selectDelegate).onNoQueryData(hint);
                } catch (Exception ex) {

                }
            } else {
                selectDelegate.onCancel(hint);
            }
        }
    }

    protected void noticeCanceledListener(String hint) {
        dismissWithHandler();
        if (selectDelegate != null) {
            selectDelegate.onCancel(hint);
        }
    }

    /**
     * The delegate returns true to close the picker or false to keep it open for more picks. This
     * class reaches it only after checking selectDelegate for null.
     */
    protected void noticeSelectedListener(List<Bundle> selected) {
        boolean stop = selectDelegate.onSelected(selected);
        if (stop) {
            dismissWithHandler();
        }
    }

    /**
     * Wraps a single result in a one-element list so the delegate always receives a list.
     */
    protected void noticeSelectedListener(Bundle selected) {
        List<Bundle> list = new ArrayList<>();
        list.add(selected);
        noticeSelectedListener(list);
    }

    /**
     * Only a dialog is dismissed, posted to the UI thread; an embedded fragment stays on screen.
     */
    protected void dismissWithHandler() {
        if (getShowsDialog()) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    /**
     * Bundle layout: POSITIONS holds the table row, COLUMNS holds every column name, and each
     * column name maps to its formatted cell text. A column counts as displayed when its HIDDEN
     * property is empty or "0": with A (HIDDEN "1") and B (no property), COLUMNS_DISPLAY is [B].
     * The cast holds because displayColumns is created as an ArrayList.
     */
    public static Bundle onCreateSelectedResult(RCPDataTable table, final int tableRowIndex, boolean needDisplayColumns) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_POSITIONS, tableRowIndex);
        bundle.putStringArrayList(RESULT_COLUMNS, table.ColumnNames);
        List<String> displayColumns = new ArrayList<>();
        String hidden;
        for (String colName : table.ColumnNames) {
            bundle.putString(colName, CellFormatter.formatCellByType(table, tableRowIndex, colName, false).toString());
            if(needDisplayColumns){
                hidden = table.GetColExtendedPropertity(colName, "HIDDEN");
                if (TextUtils.isEmpty(hidden) || TextUtils.equals(hidden, "0")) {
                    displayColumns.add(colName);
                }
            }
        }
        if(needDisplayColumns) {
            bundle.putStringArrayList(RESULT_COLUMNS_DISPLAY, (ArrayList<String>) displayColumns);
        }
        return bundle;
    }

    /**
     * Always passes true, so results built through this path carry COLUMNS_DISPLAY.
     */
    protected Bundle onCreateSelectedResult(RCPDataTable table, final int tableRowIndex) {
        return onCreateSelectedResult(table, tableRowIndex, true);
    }

    /**
     * The StreamStatus answers come from the loader, with false or null before it exists.
     */
    @Override
    public boolean isStreamLoading() {
        return loader != null ? loader.isLoading() : false;
    }

    @Override
    public boolean streamFirstLoad() {
        // Also true before any request, because requestPage starts at 0.
        return requestPage <= 1;
    }

    @Override
    public boolean streamHasError() {
        return loader != null ? loader.isDone() : false;
    }

    @Override
    public boolean streamHasMoreResults() {
        return loader != null ? loader.isRetryable() : false;
    }

    @Override
    public String streamError() {
        return loader != null ? loader.getResult() : null;
    }

    /**
     * Read in onActivityCreated, so it must be set before the fragment's activity is created to
     * affect the first query.
     */
    public void enableAutoTryQuery(boolean enable) {
        this.autoQuery = enable;
    }

    public void enableInput(boolean enabled) {
        this.inputEnabled = enabled;
    }

    public void enableBottomBar(boolean enabled) {
        this.bottomBarEnabled = enabled;
    }

    /**
     * Ignored while the fragment is not attached, so a late adapter callback does not start a
     * request.
     */
    public void loadMoreResults() {
        if (!isAdded()) {
            return;
        }
        loadMoreData();
    }

    public boolean trySelect(int index) {
        return selectRow(index);
    }

    /**
     * Turning Select off also turns multi-select off, and setIsMultiSelect(true) turns Select back
     * on, so multi-select never runs without its Select button. A multiSelect value set before
     * onCreate is replaced by setupArguments.
     */
    public void setEnableSelectBtn(boolean enable) {
        this.selectEnabled = enable;
        if (!enable) {
            multiSelect = false;
        }
    }

    public void setIsMultiSelect(boolean isMultiSelect) {
        this.multiSelect = isMultiSelect;
        if (isMultiSelect) {
            selectEnabled = true;
        }
    }

    /**
     * With true, a first page of exactly one row selects that row without user action.
     */
    public void isOnlyOneDefaultSelect(boolean enable) {
        this.isOnlyOneDefaultSelect = enable;
    }

    public void setEnableCancelBtn(boolean enable) {
        this.cancelEnabled = enable;
    }

    public void setEnableFilterPrompt(boolean enable){
        this.filterPromptEnabled=enable;
    }

    /**
     * Unlike getMainData there is no null check, so this is valid only after onCreate has built
     * the adapter.
     */
    public RCPDataTable getMainBindData() {
        return mainAdapter.getBindData();
    }
}
