/*
 * Shows a bill template's records as cards in a RecyclerView and offers a local search box over
 * the loaded rows. onCreate reads the arguments, builds the page loader and the adapter, and wires
 * their callbacks. onActivityCreated then requests the brief configuration, which supplies the
 * card layout, the keyword column and the relation used when a card is tapped. The first page
 * replaces the adapter data and enables search only if rows arrived, and later pages are appended.
 * A search disables the controls and shows progress until the adapter reports filtered results,
 * and a tapped card is turned into a Bundle handed to the listener.
 */
package com.welritor.erp.library.ui.bill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.viewholder.PaddingDividerItemDecoration;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.model.FilterValue;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.bill.adapter.BillRecyclerAdapter;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillBriefCardFragment extends Fragment {

    private BillDataLoader loader;
    private RecyclerView recyclerView = null;

    private BillRecyclerAdapter adapter;
    private String title;
    private ProgressBar progressBar;
    private String rightModel;

    private View previewView;
    private String billTemplateGuid;
    private boolean previewShown = false;
    private EditText searchEdit;
    private Button searchButton;
    private Button clearButton;

    /**
     * Told true once the brief configuration has loaded and false when that request fails.
     */
    private BillBriefFragment.BriefStateListener summaryListener;

    private String keyword;
    private RelationConfig relation;

    /**
     * May stay null, in which case tapping a card does nothing beyond reading its value.
     */
    public BundleConsumer listener;

    /**
     * Chooses the column to read. Without a relation, or with an empty relation key, it reads the
     * configured keyword column and leaves the data-source code null. Otherwise it reads the
     * relation key's column and passes the relation's data-source code along.
     */
    private void openBill(int position) {
        String BillGuid;
        String dataSourceCode = null;
        if ((relation == null) || TextUtils.isEmpty(relation.key)) {
            BillGuid = adapter.getValue(position, keyword).toString();
        } else {
            BillGuid = adapter.getValue(position, relation.key).toString();
            dataSourceCode = relation.dataSourceCode;
        }

        // An empty value sends nothing, so the listener only ever receives a non-empty GUID.
        if (!TextUtils.isEmpty(BillGuid)) {
            Bundle args = new Bundle();
            args.putString("GUID", BillGuid);
            args.putString("brief_expand_datasource_code", dataSourceCode);
            if (listener != null) {
                listener.accept(args);
            }
        }
    }

    private void updatePreviewState(View previewView) {
        if (previewView == null) {
            previewShown = false;
        } else {
            // previewShown takes whatever bindTitleBlock reports, so it is false whenever the
            // adapter could not fill the block.
            previewShown = adapter.bindTitleBlock(getActivity(), previewView);
        }
    }

    /**
     * kept is true for appended pages, which go through updateData. Otherwise a first page
     * replaces the data and hides progress.
     */
    private void fillTable(RCPDataTable table, boolean kept) {
        if (kept) {
            adapter.updateData(table);
        } else {
            setProgressVisible(false);
            adapter.setData(table);
        }
        // Only a first page changes the search state, so an empty first page keeps search
        // disabled.
        if (!kept) {
            setSearchEnabled(adapter.dataCount() > 0);
        }
    }

    private void readTemplateGuid(HashMap<String, Object> data) {
        // Replaces the GUID read from the arguments with the one in the configuration response;
        // toString requires the key to be present.
        billTemplateGuid = data.get("BILLTEMPLATEGUID").toString();
    }

    private void setSearchEnabled(boolean enabled) {
        this.searchButton.setEnabled(enabled);
        this.clearButton.setEnabled(enabled);
        this.searchEdit.setEnabled(enabled);
    }

    /**
     * Returns false and leaves the UI untouched when there is no data. Otherwise controls stay
     * disabled and progress stays visible until onFilterResultsChanged runs.
     */
    private boolean search(String query) {
        boolean handled = true;
        if ((adapter == null) || (adapter.dataCount() <= 0)) {
            handled = false;
        } else {
            searchEdit.clearFocus();
            setSearchEnabled(false);
            setProgressVisible(true);
            // The result arrives asynchronously through onFilterResultsChanged, which restores the
            // controls.
            adapter.applyFilter(query);
        }
        return handled;
    }

    private void loadBillConfig(String BillTemplateGuid) {
        // The request carries the template GUID as its argument; the callback runs later with
        // either a result map or an exception.
        AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("CloudBaseFacade", "GetBillDataSourceConfigForBrief", BillTemplateGuid);
        ERPRequestSender.sendRequest(this.getActivity(), request, new ERPDelegate<HashMap<String, Object>>() {
            @Override
            public void run(HashMap<String, Object> result, Exception cause) {
                // An exception, a null map or an empty map all count as failure.
                if ((cause != null) || (result == null) || (result.size() <= 0)) {
                    ToastCell.show(getActivity(), "未能加载单据配置");
                    notifyLoaded(false);
                } else {
                    // Each field is read with toString, so every one of these keys must be present
                    // in a non-empty result.
                    keyword = result.get("Keyword").toString();
                    String cardLayout = result.get("CARDLAYOUT").toString();
                    String billMark = result.get("BILLMARK").toString();
                    String relationDataSourceCode = result.get("RELATION_SOURCECODE").toString();
                    String relationKey = result.get("RELATION_SOURCEKEY").toString();

                    relation = BillUtils.parseCommandKey(relationKey);

                    readTemplateGuid(result);

                    // Sets the card layout the adapter uses to render its rows.
                    adapter.setLayout(cardLayout);
                    notifyLoaded(true);
                }
            }
        });
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void notifyLoaded(boolean loaded) {
        if (summaryListener != null) {
            summaryListener.onLoadingChanged(loaded);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        title = args.getString("EXTRA_BILLTITLE");
        // Requires arguments carrying EXTRA_BILLTEMPLATEGUID. Trimming keeps surrounding
        // whitespace out of the loader and the configuration request.
        billTemplateGuid = args.getString("EXTRA_BILLTEMPLATEGUID").trim();
        rightModel = args.getString("RightModel");
    }

    private void hidePreview() {
        previewView.setVisibility(View.GONE);
    }

    /**
     * Returns the toolbar to its initial state: search button shown, empty text and all controls
     * disabled. A later first page with rows enables them again.
     */
    private void resetSearch() {
        clearButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchEdit.setText("");
        searchEdit.clearFocus();
        setSearchEnabled(false);
    }

    private void toggleSearchButtons() {
        // the search button is shown when the clear button was visible or no query is entered
        boolean showSearch = ((clearButton.getVisibility() == View.VISIBLE) || TextUtils.isEmpty(searchEdit.getText()));
        // Example: after searching "abc" the clear button is hidden and the text is non-empty, so
        // showSearch is false and the clear button appears. After pressing clear, the text is
        // empty, so showSearch is true and the search button returns.
        clearButton.setVisibility(showSearch ? View.GONE : View.VISIBLE);
        searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        searchEdit.clearFocus();
        setSearchEnabled(true);
    }

    /**
     * Called when the text changes while the clear button is showing, so the next tap runs a new
     * search instead of clearing.
     */
    private void showClearButton() {
        clearButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true after a full reset.
     */
    private boolean handleBack() {
        reset();
        return true;
    }

    private void clearAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * Full reload from scratch. onFirstPage or onLoadFailed hides the progress shown here again.
     */
    public void reset() {
        // The search reset comes first so the controls stay disabled until the reloaded first page
        // decides whether rows exist.
        resetSearch();
        clearAdapter();
        setProgressVisible(true);
        loader.refresh();
    }

    public void setSummaryListener(BillBriefFragment.BriefStateListener listener) {
        this.summaryListener = listener;
    }

    public void setListener(BundleConsumer listener) {
        this.listener = listener;
    }

    public void filter(String rightModel, List<FilterValue> filter) {
        // The loader's data source is replaced before the full reload, so the reload uses the new
        // filter.
        loader.resetDataSource(rightModel, filter);

        handleBack();
    }

    public void filterWithCallback(String rightModel, List<FilterValue> filter, String callbackKey, PeriodType period) {
        // A null filter becomes an empty list before it reaches the loader.
        if (filter == null) {
            filter = new ArrayList<>();
        }
        loader.setDataSource(rightModel, filter);

        handleBack();
    }

    public void refresh() {
        // Loads the next page instead of reloading, and the adapter's onLoadMore calls it.
        loader.loadNextPage();
    }

    public void resetIfAdded() {
        // The isAdded guard avoids touching views and the loader's callbacks before the fragment
        // is attached.
        if (this.isAdded()) {
            reset();
        }
    }

    public void collapseIfAdded() {
        if (this.isAdded() && (adapter != null) && (adapter.getExpandedCount() > 0)) {
            adapter.collapseAll();
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The configuration request is sent once an activity exists, since the request and its
        // toasts use getActivity().
        loadBillConfig(billTemplateGuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // The loader is built from the argument GUID, before the configuration response can
        // replace billTemplateGuid.
        loader = new BillDataLoader(getActivity(), billTemplateGuid, rightModel);
        loader.setListener(new BillDataLoader.LoadCallback() {
            @Override
            public void onFirstPage(RCPDataTable table) {
                fillTable(table, false);
                // previewView is null if the view has not been created yet, which leaves
                // previewShown false.
                updatePreviewState(previewView);
            }

            @Override
            public void onLoadFailed(String error) {
                MessageDialogs.showShortToastMessage(getActivity(), error);
                setProgressVisible(false);
            }

            @Override
            public void onNextPage(RCPDataTable table) {
                // Progress is hidden here because appended pages skip the hide step in fillTable.
                setProgressVisible(false);
                fillTable(table, true);
            }
        });
        adapter = new BillRecyclerAdapter(getActivity()).setDataLoader(loader)
                .setItemActionListener(new BillRecyclerAdapter.ItemActionListener() {
                    @Override
                    public void onLoadMore() {
                        refresh();
                    }

                    @Override
                    public void onItemClick(int position) {
                        openBill(position);
                    }

                    @Override
                    public void onFilterResultsChanged() {
                        // Ends a search started by search(): progress hides, the buttons swap and
                        // the controls are re-enabled.
                        setProgressVisible(false);
                        toggleSearchButtons();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card_bill_brief, container, false);

        progressBar = (ProgressBar) root.findViewById(android.R.id.progress);

        previewView = root.findViewById(R.id.card_bill_brief_preview);
        previewView.findViewById(R.id.card_bill_brief_preview_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePreview();
                    }
                });

        searchEdit = (EditText) root.findViewById(R.id.bill_brief_tools_search_query);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The null check is needed because this watcher is attached before clearButton is
                // looked up further down.
                if ((clearButton != null) && (clearButton.getVisibility() == View.VISIBLE)) {
                    showClearButton();
                }
            }
        });
        searchButton = (Button) root.findViewById(R.id.bill_brief_tools_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keywords = searchEdit.getText().toString();
                if (TextUtils.isEmpty(keywords)) {
                    MessageDialogs.showShortToast(getActivity(), "筛选条件不能为空");
                } else {
                    // Braces are stripped before filtering, so "{abc}" searches for "abc". Input
                    // of only "{}" becomes an empty query.
                    String temp = keywords.replace("{", "");
                    String query = temp.replace("}", "");
                    search(query);
                }
            }
        });
        clearButton = (Button) root.findViewById(R.id.bill_brief_tools_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires the watcher first, which brings back the search button,
                // and then the empty query restores the full data.
                searchEdit.setText("");
                search("");
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        // Cancels outstanding loads so their callbacks do not reach a destroyed fragment.
        if (loader != null) {
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controls start disabled and progress starts hidden until reset or a first page
        // changes them.
        resetSearch();
        setProgressVisible(false);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new PaddingDividerItemDecoration(AndroidUtilities.dp(8)));
        // Attaches the adapter built in onCreate, so it keeps its data across recreations of the
        // view.
        recyclerView.setAdapter(adapter);
    }
}
