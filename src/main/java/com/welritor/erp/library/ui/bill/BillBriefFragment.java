/*
 * Shows a paged list of bill records with a text filter, and hands the key of a tapped record to
 * the callback. onCreate reads the template GUID and right model from the arguments and wires a
 * BillDataLoader to a BillBriefAdapter. onActivityCreated then requests the brief configuration,
 * which supplies the keyword column, the card layout and the relation settings. Pages arrive
 * through the loader callback: the first page replaces the adapter data and resets the scroll
 * state, while later pages are appended and the visible row stays in place. Filtering is handed to
 * the adapter, which reports back through onInventoryChanged.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.extend.widget.CollectionView;
import com.welritor.erp.library.R;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.bill.adapter.BillBriefAdapter;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.MessageDialogs;

import java.util.HashMap;

public class BillBriefFragment extends Fragment {

    /**
     * Built in onCreate around the data loader, so it exists before the view is created and before
     * the config response gives it rows.
     */
    BillBriefAdapter adapter;

    CollectionView collectionView = null;
    /**
     * Receives a Bundle with "GUID" and "brief_expand_datasource_code" when a row is opened; when
     * null, taps do nothing.
     */
    public BundleConsumer callback;
    private String billTitle;
    private String billTemplateGuid;
    private String rightModel;
    private String keyword;
    private RelationConfig relation;
    private EditText searchEdit;
    private Button searchButton;
    private Button clearButton;
    private ProgressBar progressBar;
    private ViewProvider viewProvider;
    private BriefStateListener stateListener;
    private BillDataLoader dataLoader;
    /**
     * A savedPosition of -1 means there is nothing to restore; savedTop is the pixel offset of the
     * first visible child for that position.
     */
    private int savedPosition;
    private int savedTop;

    /**
     * The key column comes from the relation config when that config names a column, and the
     * relation's datasource code goes with it. Otherwise the keyword column from the config
     * response is used and the datasource code stays null. Rows whose key is empty are ignored.
     */
    private void openItem(int position) {
        String guid;
        String datasourceCode = null;
        if (relation != null && !TextUtils.isEmpty(relation.columnName)) {
            guid = adapter.getValue(position, relation.columnName).toString();
            datasourceCode = relation.dataSourceCode;
        } else {
            guid = adapter.getValue(position, keyword).toString();
        }
        if (!TextUtils.isEmpty(guid)) {
            Bundle bundle = new Bundle();
            bundle.putString("GUID", guid);
            bundle.putString("brief_expand_datasource_code", datasourceCode);
            if (callback != null) {
                callback.accept(bundle);
            }
        }
    }

    private void showPopupView(View view) {
        if (view != null) {
            adapter.bindTitleBlock(getActivity(), view);
        }
    }

    /**
     * An append records the first visible position and its top offset before the adapter merges
     * the page, then restores them after the inventory update. For example, row 20 at offset -15
     * px is put back at row 20, -15 px. A fresh load instead drops any saved position, hides
     * progress, applies the column count from resources and replaces the data.
     */
    private void updateTable(RCPDataTable table, boolean append) {
        CollectionView.Inventory inventory;
        if (append) {
            saveScrollPosition();
            inventory = adapter.updateData(table);
        } else {
            // Forgetting the old position here stops restoreScrollPosition from moving a freshly
            // loaded list.
            savedPosition = -1;
            savedTop = 0;
            setLoading(false);
            int cols = getResources().getInteger(R.integer.normal_cols);
            adapter.setDisplayColumns(cols);
            inventory = adapter.loadData(table);
        }
        collectionView.updateInventory(inventory);
        restoreScrollPosition();
        // Only a fresh load decides the tool state, so with zero rows the filter controls stay
        // disabled.
        if (!append) {
            setToolsEnabled(adapter.getDataCount() > 0);
        }
    }

    /**
     * Replaces the GUID read from the arguments with the one returned in the config response.
     */
    private void saveTemplateGuid(HashMap<String, Object> response) {
        billTemplateGuid = response.get("BILLTEMPLATEGUID").toString();
    }

    private void setToolsEnabled(boolean enable) {
        searchButton.setEnabled(enable);
        clearButton.setEnabled(enable);
        searchEdit.setEnabled(enable);
    }

    /**
     * Does nothing and returns false when there is no data. Otherwise it disables the tools and
     * shows progress until the adapter answers through onInventoryChanged, which turns them back
     * on.
     */
    private boolean filter(String subWhere) {
        boolean handled;
        if (adapter != null && adapter.getDataCount() > 0) {
            searchEdit.clearFocus();
            setToolsEnabled(false);
            setLoading(true);
            adapter.applyFilter(subWhere);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Expects arguments that hold "EXTRA_BILLTEMPLATEGUID"; that value is trimmed before use.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        billTitle = bundle.getString("EXTRA_BILLTITLE");
        billTemplateGuid = bundle.getString("EXTRA_BILLTEMPLATEGUID").trim();
        rightModel = bundle.getString("RightModel");
    }

    /**
     * Asks the CloudBaseFacade GetBillDataSourceConfigForBrief call for the brief config of this
     * template. A non-empty response sets the keyword column, the relation, the template GUID and
     * the adapter's card layout, then reports true. An error or an empty map shows a toast and
     * reports false.
     */
    private void loadBillConfig(String billTemplateGuid) {
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create("CloudBaseFacade", "GetBillDataSourceConfigForBrief", billTemplateGuid);
        ERPRequestSender.sendRequest(getActivity(), protocol, new ERPDelegate() {
            public void onLoaded(HashMap<String, Object> response, Exception e) {
                if (e == null && response != null && response.size() > 0) {
                    keyword = response.get("Keyword").toString();
                    String cardLayout = response.get("CARDLAYOUT").toString();
                    String billMark = response.get("BILLMARK").toString();
                    String relationSourceCode = response.get("RELATION_SOURCECODE").toString();
                    String relationSourceKey = response.get("RELATION_SOURCEKEY").toString();
                    relation = BillUtils.parseCommandKey(relationSourceKey);
                    saveTemplateGuid(response);
                    adapter.loadRows(cardLayout);
                    notifyLoaded(true);
                } else {
                    ToastCell.show(getActivity(), "未能加载单据配置");
                    notifyLoaded(false);
                }
            }

            // the delegate delivers the bill config as a map
            @Override
            public void run(Object result, Exception e) {
                onLoaded((HashMap<String, Object>) result, e);
            }
        });
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The screen starts with an empty query, the search button showing and every tool disabled
     * until a first page with rows arrives.
     */
    private void resetSearch() {
        clearButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchEdit.setText("");
        searchEdit.clearFocus();
        setToolsEnabled(false);
    }

    /**
     * The listener is told whether the config request succeeded.
     */
    private void notifyLoaded(boolean success) {
        if (stateListener != null) {
            stateListener.onLoadingChanged(success);
        }
    }

    /**
     * Runs after each filter result and always re-enables the tools. The clear button is shown
     * only if it was hidden and the box has text. After searching "abc", clear is hidden and the
     * box holds text, so clear replaces search. After pressing clear, the box is empty, so search
     * is shown.
     */
    private void toggleSearchButtons() {
        boolean visible = clearButton.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(searchEdit.getText());
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        searchButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        searchEdit.clearFocus();
        setToolsEnabled(true);
    }

    private void showSearchButton() {
        clearButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the first visible adapter position and the top of child 0, or 0 when the list has no
     * children.
     */
    private void saveScrollPosition() {
        View topChild = collectionView.getChildAt(0);
        int top = topChild != null ? topChild.getTop() : 0;
        int position = collectionView.getFirstVisiblePosition();
        savedPosition = position;
        savedTop = top;
    }

    /**
     * Applies a saved position once, then resets it to -1, and only while the fragment is
     * attached.
     */
    private void restoreScrollPosition() {
        if (savedPosition != -1 && isAdded()) {
            collectionView.setSelectionFromTop(savedPosition, savedTop);
            savedPosition = -1;
        }
    }

    /**
     * Asks the loader for the next page; the result comes back through onNextPage. The adapter's
     * onLoadMore calls this.
     */
    public void reload() {
        dataLoader.loadNextPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Config loading starts once the activity exists; rows come separately through dataLoader.
        loadBillConfig(billTemplateGuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read first, because the loader is built from the template GUID and
        // right model.
        readArguments();
        dataLoader = new BillDataLoader(getActivity(), billTemplateGuid, rightModel);
        dataLoader.setListener(new BillDataLoader.LoadCallback() {
            @Override
            public void onFirstPage(RCPDataTable table) {
                updateTable(table, false);
                // After the first page, an optional view from viewProvider is bound by the adapter
                // as its title block.
                if (null != viewProvider) {
                    View statsView = viewProvider.provideView();
                    showPopupView(statsView);
                }
            }

            @Override
            public void onLoadFailed(String err) {
                MessageDialogs.showShortToast(getActivity(), err);
                setLoading(false);
            }

            @Override
            public void onNextPage(RCPDataTable result) {
                setLoading(false);
                updateTable(result, true);
            }
        });
        adapter = new BillBriefAdapter(dataLoader);
        adapter.setListener(new BillBriefAdapter.BriefListener() {
            @Override
            public void onLoadMore() {
                reload();
            }

            @Override
            public void onItemClick(int position) {
                openItem(position);
            }

            @Override
            public void onInventoryChanged(CollectionView.Inventory inventory) {
                // Filter results arrive here: progress is hidden, the search and clear buttons are
                // updated and the list takes the new inventory.
                setLoading(false);
                toggleSearchButtons();
                collectionView.updateInventory(inventory);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Brings back the "position" and "top" values written in onSaveInstanceState, or the
        // no-restore defaults.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position", -1);
            savedTop = savedInstanceState.getInt("top", 0);
        } else {
            savedPosition = -1;
            savedTop = 0;
        }
        View view = inflater.inflate(R.layout.fragment_bill_brief, container, false);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        searchEdit = (EditText) view.findViewById(R.id.bill_brief_tools_search_query);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the query after a filter turns the clear button back into the search
                // button.
                if (null != clearButton && clearButton.getVisibility() == View.VISIBLE) {
                    showSearchButton();
                }
            }
        });
        searchButton = (Button) view.findViewById(R.id.bill_brief_tools_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = searchEdit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    MessageDialogs.showShortToast((Context) getActivity(), (CharSequence) "筛选条件不能为空");
                } else {
                    // Braces are removed from the query before it is used as the filter.
                    text = text.replace("{", "").replace("}", "");
                    filter(text);
                }
            }
        });
        clearButton = (Button) view.findViewById(R.id.bill_brief_tools_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                // Clearing passes an empty string as the filter; like any filter, it is skipped
                // when there is no data.
                filter("");
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        if (dataLoader != null) {
            // Stops any pending page loads when the fragment is destroyed.
            dataLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Position is written only while the fragment is attached, since it reads collectionView.
        if (isAdded()) {
            View topChild = collectionView.getChildAt(0);
            int top = topChild != null ? topChild.getTop() : 0;
            int position = collectionView.getFirstVisiblePosition();
            outState.putInt("position", position);
            outState.putInt("top", top);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Search controls and progress are reset each time the view is built, before the list is
        // bound to the adapter.
        resetSearch();
        setLoading(false);
        collectionView = (CollectionView) view.findViewById(android.R.id.list);
        collectionView.setCollectionAdapter(adapter);
    }

    /**
     * Supplies an optional view that the adapter binds as a title block after the first page.
     */
    public interface ViewProvider {
        View provideView();
    }

    /**
     * Gets true when the config request succeeded and false when it failed.
     */
    public interface BriefStateListener {
        void onLoadingChanged(boolean loading);
    }

}
