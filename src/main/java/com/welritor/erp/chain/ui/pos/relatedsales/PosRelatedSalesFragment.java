/*
 * Dialog that shows the sales data related to one goods HH and hands the chosen row back to its
 * host. onCreate reads the arguments and builds the adapters. onCreateView finds the views and
 * wires the panels and bottom bar, and onViewCreated attaches the adapters. onActivityCreated sets
 * the title and filter text and calls ensureFacade, which reuses a facade session or connects
 * first. requestData then loads a table that cardAdapter groups into sections. Tapping a row opens
 * a slide-up detail panel, and choosing a row passes a Bundle with its HH to Callback.onBundle,
 * whose return value decides whether the dialog closes.
 */
package com.welritor.erp.chain.ui.pos.relatedsales;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.welritor.erp.library.account.FacadeConnector;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.adapter.SectionListAdapter;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.rmwidget.PositionListener;
import com.welritor.erp.library.ui.rmwidget.RowClickListener;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;
import com.welritor.erp.library.utils.DataTableFormatter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;
import java.util.Map;

public class PosRelatedSalesFragment extends DialogFragment {

    private TextView filterText;
    private SlidingUpPanelLayout panelLayout;
    private ListView mainList;
    private ProgressBar mainProgress;
    private View detailBottom;
    private CheckBox markCheck;
    private ListView detailList;
    private TextView detailTitle;
    /**
     * Holds the current main-table request. Each requestData call cancels and replaces it, and
     * onDestroy cancels it too.
     */
    private FacadeRetryRequest dataRequest;

    private String relatedHh;
    private String goodsName;
    private String title;
    /**
     * The facade that requestData calls. ensureFacade sets it either to this default or to the
     * name the connector reports.
     */
    private String facadeName = "facade_pos_related";
    private String cookieKey;
    /**
     * Switches on the multi-select layout: the OK button, the mark area and a select button that
     * toggles.
     */
    private boolean multiSelect = false;
    private Callback callback;

    FacadeConnector connector;

    private Button okButton, cancelButton;
    private Button selectButton, backButton;

    private SectionListAdapter mainAdapter;
    private RelatedSalesDetailAdapter detailAdapter;
    private RelatedSalesCardAdapter cardAdapter;

    private SlidingPaneLayout slidingPane;
    private ListView alertList;
    private View alertProgress;
    private SectionListAdapter alertAdapter;
    private RelatedSalesGoodsAdapter goodsAdapter;
    /**
     * cancelDetail cancels this whenever the detail panel is left.
     */
    private FacadeRetryRequest extendRequest;

    /**
     * When true, an empty result shows a toast and dismisses the dialog.
     */
    boolean showEmptyAlert = true;


    /**
     * onBundle receives the chosen row's Bundle and returns true to make the dialog dismiss
     * itself. onSelected receives a non-empty key from finishWithResult.
     */
    public interface Callback {
        boolean onBundle(Bundle b);

        void onSelected(String resultKeyValue);
    }

    private void setupBottomBar(View contentView) {
        View bottomBar = contentView.findViewById(R.id.dataselect_bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);

        okButton = (Button) bottomBar.findViewById(R.id.dataselect_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked position may be negative when no row is checked; onItemSelected
                // answers that with a toast.
                int index = cardAdapter.getCheckedPosition();
                onItemSelected(index);
            }
        });
        cancelButton = (Button) bottomBar.findViewById(R.id.dataselect_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null message makes finishWithResult dismiss the dialog without calling
                // onSelected.
                onCancel((String) null);
            }
        });

        selectButton = (Button) bottomBar.findViewById(R.id.dataselect_select_one);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectOne();
            }
        });

        backButton = (Button) bottomBar.findViewById(R.id.dataselect_back_list);
        backButton.setOnClickListener(new View.OnClickListener() {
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
        selectButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        // With detailMode false, this applies the list-mode layout. It acts only once
        // detailAdapter exists, and initAdapters creates it in onCreate, before onCreateView.
        updateBottomBar(false);
    }

    private void setupSlidingPanel(View content, View detailBar) {
        panelLayout = (SlidingUpPanelLayout) content.findViewById(R.id.sliding_layout);
        panelLayout.setOverlayed(true);
        // A panel height of zero leaves nothing showing when the panel is collapsed. detailBar
        // becomes the drag handle.
        panelLayout.setPanelHeight(0);
        panelLayout.setDragView(detailBar);
        panelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Collapsing by drag takes the same path as the back button: it restores the
                // list-mode bar and cancels extendRequest.
                collapsePanel();
            }

            @Override
            public void onPanelExpanded(View panel) {

            }
        });
        // onViewCreated later calls hidePanel, so the panel still starts hidden.
        panelLayout.showPanel();
    }

    private void onItemSelected(int index) {
        // A negative index means no row is checked, for example when OK is pressed before any row
        // was marked.
        if (index < 0) {
            MessageDialogs.showShortToast(getActivity(), "请选择一项或者点击系统返回键取消数据选择");
            return;
        }
        // Without a callback the selection is dropped. isDetailEmpty returns false for every row,
        // so each valid index reaches handleBundle.
        if (callback != null) {
            RCPDataTable table = cardAdapter.getTable();
            if (!isDetailEmpty(table, index)) {
                Bundle b = buildDetailBundle(table, index);
                handleBundle(b);
            }
        }
    }

    private void setDetailExtendTitle(boolean leftToRight) {
        detailTitle.setText(leftToRight ? "[ ! ] 右侧向左滑动查看详情->" : "<-左侧向右滑动查看提醒 [ ! ]");
    }

    private void setMarked(boolean marked) {
        markCheck.setChecked(marked);
    }

    private boolean isDetailEmpty(RCPDataTable data, int index) {
        return false;
    }

    private void setMainLoading(boolean loading) {
        mainProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The list becomes INVISIBLE rather than GONE while loading, so it keeps its space in the
        // layout.
        mainList.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Detail mode swaps OK and Cancel for Select and Back. In multi-select, the select label
     * follows the mark state, so a marked row offers to undo the selection.
     */
    private void updateBottomBar(boolean detailMode) {
        boolean isMarked = markCheck.isChecked();
        if (detailAdapter != null) {
            if (detailMode) {
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                if (multiSelect) {
                    selectButton.setText(isMarked ? "取消选择" : "选择");
                } else {
                    selectButton.setText("选择");
                }
            } else {
                if (multiSelect) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
                cancelButton.setVisibility(View.VISIBLE);
                selectButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                selectButton.setText("选择");
            }
        }
    }

    private void collapsePanel() {
        // The panel is hidden first, then cancelDetail restores the list-mode bar and cancels any
        // detail request.
        panelLayout.hidePanel();
        cancelDetail();
    }

    private void ensureFacade() {
        SessionEntity session = SessionManager.getInstance().getSession("facade_pos_related");
        // A session without a token counts as missing and triggers a new connect.
        if (session == null || TextUtils.isEmpty(session.getToken())) {
            connector = FacadeConnector.create(getActivity(), cookieKey, "facade_pos_related",
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // what 0 carries the facade name in obj and starts loading. what 1
                            // carries an error text, which is shown as a toast before the dialog
                            // closes. Any other code is ignored.
                            switch (msg.what) {
                                case 0: {
                                    facadeName = msg.obj.toString();
                                    loadData();
                                }
                                break;
                                case 1: {
                                    MessageDialogs.showShortToastMessage(getActivity(), msg.obj.toString());
                                    dismissSelf();
                                }
                                break;
                            }
                        }
                    });
            // On this path the result arrives later through the handler above, so loading waits
            // until the connector reports.
            connector.connect("CloudPosFacade", "GetRelatedSalesServerUrl", null);
        } else {
            facadeName = "facade_pos_related";
            loadData();
        }
    }

    /**
     * Marks the row shown in detailAdapter and checks it in cardAdapter. Single-select then
     * finishes the choice at once, while multi-select just returns to the list.
     */
    private void selectCurrent() {
        setMarked(true);
        int selectedIndex = detailAdapter.getRow();
        cardAdapter.check(selectedIndex, true);
        if (multiSelect) {
            collapsePanel();
        } else {
            onItemSelected(selectedIndex);
        }
    }

    private void cancelDetail() {
        updateBottomBar(false);
        if (extendRequest != null) {
            extendRequest.cancel();
        }
    }

    /**
     * Only the HH column of the row is copied into the Bundle. Subclasses can override this to add
     * more keys.
     */
    protected Bundle buildDetailBundle(RCPDataTable data, int index) {
        Bundle b = new Bundle();
        b.putString("HH", DataTableFormatter.getBooleanCellTextByName(data, index, "HH", false));
        return b;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_pos_relatedsales, container, false);
        return contentView;
    }


    protected void initAdapters() {
        // Position changes and row clicks both go to onRowSelected.
        cardAdapter = new RelatedSalesCardAdapter(getActivity(),
                new PositionListener() {
                    @Override
                    public void onPositionChanged(int newPosition) {
                        onRowSelected(newPosition);
                    }
                }, new RowClickListener() {
            @Override
            public void onRowClick(int position) {
                onRowSelected(position);
            }


        });
        cardAdapter.setStatusVisible(multiSelect);
        // mainAdapter wraps cardAdapter and alertAdapter wraps goodsAdapter, both using the same
        // section layout.
        mainAdapter = new SectionListAdapter(getActivity(), R.layout.layout_pos_relatedsales_main_section, R.id.section,
                cardAdapter);

        detailAdapter = new RelatedSalesDetailAdapter(getActivity());

        goodsAdapter = new RelatedSalesGoodsAdapter(getActivity());
        alertAdapter = new SectionListAdapter(getActivity(), R.layout.layout_pos_relatedsales_main_section, R.id.section,
                goodsAdapter);
    }

    /**
     * Loads the row and its checked state into detailAdapter, scrolls the detail list to the top
     * and shows the panel. showDetail then switches the bar to detail mode.
     */
    protected void onRowSelected(int index) {
        setDetailExtendTitle(false);
        RCPDataTable data = cardAdapter.getTable();
        boolean checked = cardAdapter.isChecked(index);
        setMarked(checked);
        detailAdapter.setData(data, index, checked);
        detailList.smoothScrollToPosition(0);
        panelLayout.showPanel();

        showDetail(data, index);
    }

    protected void readArguments(Bundle args) {
        // Missing keys fall back to defaults; for example, an absent hh leaves the HH request
        // parameter empty.
        title = args.getString("title", "关联商品");
        goodsName = args.getString("goods_name", "");
        cookieKey = args.getString("cookiekey", "");
        relatedHh = args.getString("hh", "");
    }

    public void setCallback(Callback a) {
        callback = a;
    }

    protected void onCancel(String message) {
        finishWithResult(message);
    }

    /**
     * Only the filterWho part is bold, because the span starts after the prefix. Example: the
     * 7-character prefix "当前关联商品:" plus a 3-character name gives text of length 10 and a bold span
     * from 7 to 10. An empty name gives a zero-length span.
     */
    protected void setFilterText(String prefix, String filterWho) {
        int prefixLen = TextUtils.isEmpty(prefix) ? 0 : prefix.length();
        String text = (TextUtils.isEmpty(prefix) ? "" : prefix) + (TextUtils.isEmpty(filterWho) ? "" : filterWho);
        int len = text.length();
        SpannableString str = new SpannableString(text);
        str.setSpan(new StyleSpan(Typeface.BOLD), prefixLen, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterText.setText(str);
    }


    protected void setShowEmptyAlert(boolean showEmptyAlert) {
        this.showEmptyAlert = showEmptyAlert;
    }

    protected void onSelectOne() {
        // Ignored unless the detail panel is expanded. In multi-select, when
        // detailAdapter.isShowTitles() is true, the button unchecks the row and collapses the
        // panel; otherwise it selects the current row.
        if (panelLayout.isPanelExpanded()) {
            if (multiSelect) {
                if (detailAdapter.isShowTitles()) {
                    markCheck.setChecked(false);
                    int selectedIndex = detailAdapter.getRow();
                    cardAdapter.check(selectedIndex, false);
                    collapsePanel();
                } else {
                    selectCurrent();
                }
            } else {
                selectCurrent();
            }
        }
    }

    protected void handleBundle(Bundle b) {
        dispatchBundle(b);
    }

    protected void showDetail(RCPDataTable data, int index) {
        updateBottomBar(true);
        // Returns the side pane to its closed position for each newly shown row.
        slidingPane.closePane();

        // Sections built from null replace whatever the alert list held for the previous row.
        SectionWrapperAdapter.Section[] sections = goodsAdapter.buildSections(null);
        alertAdapter.setSections(sections);
    }

    protected void finishWithResult(String sku) {
        // Dismissal is requested before the callback. Because dismissSelf posts the dismiss,
        // onSelected runs while the dialog is still showing.
        dismissSelf();
        if (!TextUtils.isEmpty(sku) && callback != null) {
            callback.onSelected(sku);
        }
    }

    protected String getFacadeName() {
        return facadeName;
    }



    protected void dispatchBundle(Bundle b) {
        // callback must be non-null here; onItemSelected checks it before reaching this path.
        if (callback.onBundle(b)) {
            dismissSelf();
        }
    }

    protected void loadData() {
        requestData();
    }

    protected void dismissSelf() {
        // dismiss() is sent as a message on a new Handler bound to the current thread's Looper, so
        // it runs after the current callback returns. When the fragment is not shown as a dialog,
        // nothing happens.
        if (getShowsDialog()) {
            new Handler() {
                public void handleMessage(Message msg) {
                    dismiss();
                }
            }.sendEmptyMessage(0);
        }
    }

    protected void requestData() {
        setMainLoading(true);

        updateBottomBar(false);

        HttpRequestParams params = buildParams();

        String name = getFacadeName();
        // Cancelling the previous request leaves only the newest response to update the list.
        if (dataRequest != null) {
            dataRequest.cancel();
        }
        dataRequest = ErpRequests.request(getActivity(), name, params, new Listener() {

            public void onTableLoaded(RCPDataTable table) {
                // The isAdded check keeps a late response from touching views after the fragment
                // has left its activity.
                if (isAdded()) {
                    setMainLoading(false);

                    SectionWrapperAdapter.Section[] sections = cardAdapter.buildGroupSections(table);
                    mainAdapter.setSections(sections);
                    // Example: if cardAdapter reports a count of 0, a no-data toast appears and
                    // the dialog closes, unless setShowEmptyAlert(false) was called.
                    if (showEmptyAlert && cardAdapter.getCount() <= 0) {
                        MessageDialogs.showShortToast(getActivity(), "无关联商品信息");
                        dismissSelf();
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (isAdded()) {
                    setMainLoading(false);

                    MessageDialogs.showExceptionToast(getActivity(), error);

                    dismissSelf();
                }
            }

            @Override
            public void onSuccess(Object data) {
                // The response is cast to RCPDataTable and handled as a loaded table.
                onTableLoaded((RCPDataTable) data);
            }
        });

    }

    protected HttpRequestParams buildParams() {
        Map<String, String> params = new HashMap<>();
        // relatedHh comes from the hh argument and defaults to an empty string.
        params.put("HH", relatedHh);
        return new HttpRequestParams("CloudBaseFacade", "GetRelatedSalesData", params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dlg = getDialog();
        dlg.setTitle(title);
        setFilterText("当前关联商品:", goodsName);

        // Runs only after the views exist, because loading updates mainList and the progress bar.
        ensureFacade();

        setMainLoading(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readArguments reads from the Bundle directly, so arguments must be set before the
        // fragment is created.
        Bundle args = getArguments();
        readArguments(args);
        initAdapters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);

        filterText = (TextView) contentView.findViewById(R.id.dataselect_filter);
        mainList = (ListView) contentView.findViewById(R.id.dataselect_list_main);
        mainProgress = (ProgressBar) contentView.findViewById(R.id.dataselect_list_main_progress);

        detailBottom = contentView.findViewById(R.id.dataselect_list_detail_bottom);
        // The mark area is shown only in multi-select mode.
        detailBottom.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        markCheck = (CheckBox) contentView.findViewById(R.id.dataselect_list_detail_ismark);
        markCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean marked) {
                // The label follows the checked state, so setMarked updates both the check and the
                // label through this listener.
                markCheck.setText(marked ? "已选择" : "未选择");
            }
        });
        markCheck.setText("未选择");
        setMarked(false);

        detailList = (ListView) contentView.findViewById(R.id.dataselect_list_detail);
        detailTitle = (TextView) contentView.findViewById(R.id.dataselect_detail_extend_title);
        // detailTitle serves as the drag handle of the slide-up panel, and its text hints at which
        // way to swipe the side pane.
        setupSlidingPanel(contentView, detailTitle);
        setupBottomBar(contentView);

        slidingPane = (SlidingPaneLayout) contentView.findViewById(R.id.sliding_pane_layout);
        slidingPane.setSliderFadeColor(getResources().getColor(R.color.bg_content_default));
        // Opening and closing the side pane flips the hint text in detailTitle.
        slidingPane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
                setDetailExtendTitle(true);
            }

            @Override
            public void onPanelClosed(View panel) {
                setDetailExtendTitle(false);
            }
        });

        alertList = (ListView) contentView.findViewById(R.id.pos_relatedsales_alert_list);
        alertProgress = contentView.findViewById(R.id.pos_relatedsales_alert_progress);

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending connect and data request before the fragment is destroyed.
        if (connector != null) {
            connector.cancel();
        }
        if (dataRequest != null) {
            dataRequest.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapters built in onCreate are attached only now that the lists exist.
        mainList.setAdapter(mainAdapter);
        detailList.setAdapter(detailAdapter);
        alertList.setAdapter(alertAdapter);

        // The detail panel starts hidden, even though setupSlidingPanel showed it.
        panelLayout.hidePanel();
    }
}
