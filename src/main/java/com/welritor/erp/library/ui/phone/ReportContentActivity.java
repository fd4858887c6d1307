/*
 * Shows one server report as a paged grid, with a search field that can filter by chosen columns,
 * a right-hand drawer with row or column details, cache controls and saved per-report style
 * templates. onCreate builds the views by hand, reads the report identity from the intent extras
 * and calls loadBillDefine. Only when that request succeeds does loadFirstPage run, which goes
 * through reloadFirstPage into loadPage. Each response from loadPage updates loadedPage, the
 * next-page flag held in reportLoader and reportCacheConfig. It then either replaces the grid data
 * through setupGridData or appends to it through appendGridData. Back handling closes the drawer
 * first, then the search field, then asks whether to save a changed template before the activity
 * finishes.
 */
package com.welritor.erp.library.ui.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bi.ReportShareHelper;
import com.welritor.erp.library.common.AppSessionHelper;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.DataQueryState;
import com.welritor.erp.library.common.PreferenceHelper;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.debug.DebugModeHelper;
import com.welritor.erp.library.model.FilterField;
import com.welritor.erp.library.model.ReportCacheConfig;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.LibLightActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.fragment.ReportCacheFragment;
import com.welritor.erp.library.ui.report.ReportChartDataHelper;
import com.welritor.erp.library.ui.report.ReportDataLoadTask;
import com.welritor.erp.library.ui.report.ReportFilterSpan;
import com.welritor.erp.library.ui.report.ReportGrid;
import com.welritor.erp.library.ui.report.ReportGridChart;
import com.welritor.erp.library.ui.report.ReportItemAdapter;
import com.welritor.erp.library.ui.report.ReportTemplatePrefs;
import com.welritor.erp.library.ui.report.ReportTemplateStore;
import com.welritor.extend.chart.charts.GridChart;
import com.welritor.extend.chart.charts.GridChartTemplate;
import com.welritor.extend.chart.charts.GridStyle;
import com.welritor.extend.chart.data.GridData;
import com.welritor.extend.chart.data.GridEntry;
import com.welritor.material.views.ProgressBarIndeterminate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportContentActivity extends LibLightActionBarActivity implements ReportGrid.Delegate {

    /**
     * Ids for the menu items. ITEM_RELOAD and ITEM_REFERENCE share the value 1, but they belong to
     * different menus (the main action bar and the side action bar), each with its own click
     * handler. In the main bar, id 0 is the download item, 2 is the overflow item and 4 is the
     * search field.
     */
    private static final int ITEM_RELOAD = 1;
    private static final int ITEM_SETTING = 3;
    private static final int ITEM_SHARE = 9;
    private static final int ITEM_CACHE = 5;
    private static final int ITEM_HELP = 4;
    private static final int ITEM_REFERENCE = 1;
    private ActionBar actionBar;
    private ActionBarMenuItem searchMenuItem;
    private ActionBarMenuItem downloadMenuItem;
    private ActionBarMenuItem cacheMenuItem;
    private ProgressBarIndeterminate progressBar;
    /**
     * Read from the extras and passed only to onSearchTextChanged in onCreate.
     */
    private CharSequence filterDesc;
    private ReportGridChart gridChart;

    /**
     * Tracks the request in flight. The flag passed to retry after each page is read back through
     * isRetryable as "the server has another page".
     */
    private DataQueryState reportLoader;
    private String reportTitle;
    private String reportGuid;
    private String filterString;
    /**
     * Passed to gridChart.setData together with the first page of data.
     */
    private int fixedSize;
    private DrawerLayout drawerLayout;
    /*报表关联列表*/
    private RCPDataTable referenceTable;
    /**
     * The side panel's bar, list and adapter are filled by showSideBar each time a row or column
     * is selected.
     */
    private ActionBar sideActionBar;
    private ActionBarMenuItem sideMoreMenuItem;
    private ListView sideListView;
    private ReportItemAdapter sideAdapter;

    /**
     * State shared between the text watcher callbacks. beforeTextChanged saves the caret position
     * and a copy of the old text, and afterTextChanged uses them to work out what was deleted.
     */
    private boolean searchHasText;
    private boolean searchActive;
    private int selectionStart;
    private CharSequence searchTextBefore;

    /**
     * Cookie key for the bill-define request and for reportLoader. This default applies unless the
     * TARGET_COOKIE_KEY extra is present.
     */
    private String targetCookieKey = "facade_app";
    /**
     * loadedPage is the last page the server confirmed, and requestedPage is the page most
     * recently asked for. The callback in loadPage reads requestedPage, so it must be set before
     * the request is sent.
     */
    private int loadedPage = 0;
    private int requestedPage = 0;
    /**
     * Becomes true on the first successful response and never goes back to false. It gates search
     * and the template editor.
     */
    private boolean dataLoaded = false;
    /**
     * Parallel lists: the span at index a represents the filter column name at index a. Every add,
     * remove and clear must touch both lists so the indexes stay aligned.
     */
    private final List<ReportFilterSpan> searchSpans = new ArrayList<>();
    private final List<String> searchFilterNames = new ArrayList<>();
    /**
     * Rebuilt from each response. It is null before the first response and is cleared by
     * clearCacheConfig before every request.
     */
    private ReportCacheConfig reportCacheConfig;

    /**
     * When true, the watcher skips both capturing the old text and processing the new text.
     */
    private boolean suppressSearchWatcher = false;

    /**
     * Clamps a negative page to 0 for display; for example, -1 is shown as page 0. The next-page
     * icon follows the flag stored in reportLoader.
     */
    private void showPageInfo(int page) {
        updatePageInfo(page < 0 ? 0 : page, reportLoader.isRetryable());
    }

    /**
     * selection 0 means a row and any other value means a column. Only rows show the more menu,
     * whose entry opens linked reports. sideBarData.first is the label shown after '#' in the
     * drawer title.
     */
    private void showSideBar(int selection, Pair<String, ArrayList<ReportItemAdapter.ReportInfoItem>> sideBarData) {
        String title;
        if (selection == 0) {
            title = String.format("选中行 #%s", sideBarData.first);
            sideMoreMenuItem.setVisibility(View.VISIBLE);
        } else {
            title = String.format("选中列 #%s", sideBarData.first);
            sideMoreMenuItem.setVisibility(View.GONE);
        }
        setActionBarTitle(sideActionBar, title);
        sideAdapter.setItems(sideBarData.second);
        sideListView.setAdapter(sideAdapter);
        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * The subtitle combines the page number with the total row count now in the grid. For example,
     * page 2 after two full pages reads as 2 pages with 400 rows. The download icon switches to
     * the "done" icon when no further page exists.
     */
    private void updatePageInfo(int pageNo, boolean hasNextPage) {
        setActionBarSubTitle(actionBar, String.format("当前数据 %d页(%d)", pageNo, gridChart.getDataRowCount()));
        if (hasNextPage) {
            downloadMenuItem.setIcon(R.drawable.ic_cloud_download_grey600_24dp);
        } else {
            downloadMenuItem.setIcon(R.drawable.ic_cloud_done_grey600_24dp);
        }
    }

    /**
     * Sends one GetReportData request for pageNo with 200 rows per page. The cache flags are
     * checked in priority order: resetCache wins, then loadCacheSurplusRows, then any page after 1
     * asks for the next cache page. A first page without a reset adds no cache parameters. The
     * config is then always cleared, so the response rebuilds it through updateCacheConfig.
     */
    private void loadPage(int pageNo, boolean resetCache, final boolean loadCacheSurplusRows) {
        /*关闭抽屉*/
        drawerLayout.closeDrawer(Gravity.END);
        // Shows the loading bar and the loading text before the request. The callback turns them
        // off whether the request succeeds or fails.
        setNoDataState(true);
        requestedPage = pageNo;
        HashMap<String, Object> params = new HashMap<>();
        params.put("FILTERSTRING", filterString);
        params.put("GUID", reportGuid);
        params.put("PAGE", requestedPage);
        params.put("PAGECOUNT", 200);
        // Each cache call adds its own entries to params, and only when the current data came from
        // the cache. With a reset, the config is dropped at once.
        if (resetCache) {
            if (reportCacheConfig != null && reportCacheConfig.isFromCache()) {
                /*重置缓存*/
                reportCacheConfig.resetCache(params);
                reportCacheConfig = null;
            }
        } else if (loadCacheSurplusRows) {
            if (reportCacheConfig != null && reportCacheConfig.isFromCache()) {
                reportCacheConfig.tryLoadSurplusRows(params);
            }
        } else if (pageNo > 1) {
            if (reportCacheConfig != null && reportCacheConfig.isFromCache()) {
                reportCacheConfig.tryNextCachePage(params);
            }
        }
        /*清空缓存控制数据*/
        clearCacheConfig();

        // The request uses reportLoader's own key as its cookie key, not targetCookieKey directly.
        final AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(reportLoader.key, "CloudBaseFacade", "GetReportData", params);
        reportLoader.request(protocol, new ERPDelegate<RCPDataTable>() {
            @Override
            public void run(RCPDataTable table, Exception error) {
                boolean hasNextPage = false;
                setNoDataState(false);
                if (error == null) {
                    if (!dataLoaded) {
                        dataLoaded = true;
                    }
                    // loadedPage starts as the requested page and is overwritten by the server's
                    // PAGE property when present. For example, a request for page 3 that comes
                    // back with PAGE "3" leaves loadedPage at 3.
                    loadedPage = requestedPage;
                    if (table != null) {
                        // Only the exact value "1" means another page exists. A missing value, any
                        // other value or a null table leaves hasNextPage false.
                        hasNextPage = TextUtils.equals(table.GetExtendedPropertity("HASNEXTPAGE"), "1");
                        String pageText = table.GetExtendedPropertity("PAGE");
                        if (!TextUtils.isEmpty(pageText)) {
                            loadedPage = Integer.parseInt(pageText);
                        } else {
                            loadedPage = requestedPage;
                        }
                    }
                    // Stores the next-page flag that loadNextPage and showPageInfo later read
                    // through isRetryable.
                    reportLoader.retry(hasNextPage);
                    // Page 1 (or below) replaces the grid and may offer a template; later pages
                    // append rows. Both paths update the cache config first, so the cache menu
                    // item matches the newest response.
                    if (requestedPage <= 1) {
                        updateCacheConfig(table);
                        setupGridData(table);
                    } else {
                        updateCacheConfig(table);
                        appendGridData(table);
                    }
                } else {
                    // Ends the loader with the error text. In error debug mode the full message
                    // appears in a dialog; otherwise it appears as a toast.
                    reportLoader.complete(error.getMessage());
                    if (DebugModeHelper.isErrorDebugMode(ReportContentActivity.this)) {
                        new AlertDialog.Builder(ReportContentActivity.this)
                                .setTitle("信息")
                                .setMessage("详细信息:" + error.getMessage())
                                .setPositiveButton("确定", null).create().show();
                    } else {
                        ToastCell.show(ReportContentActivity.this, error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Because loadPage clears the config before each request, this usually builds a new config.
     * The cache menu item is visible only while the data came from the cache.
     */
    private void updateCacheConfig(RCPDataTable table) {
        if (reportCacheConfig == null) {
            reportCacheConfig = new ReportCacheConfig(table);
        } else {
            reportCacheConfig.update(table);
        }
        cacheMenuItem.setVisibility(reportCacheConfig.isFromCache() ? View.VISIBLE : View.GONE);
    }

    /**
     * The search field lives in the main menu under id 4. Typing '#' opens the column picker, and
     * each chosen column becomes an image chip at the front of the text.
     */
    private void setupSearch(ActionBarMenu menu) {
        searchMenuItem = menu.addItem(4, R.drawable.ic_search_grey600_24dp).setIsSearchField(true, false);
        searchMenuItem.getSearchField().setHint("输入筛选条件 (输入'#'可以进行列筛选)");
        searchMenuItem.setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public boolean canCollapseSearch() {
                return true;
            }

            @Override
            public void onSearchCollapse() {
                // Collapsing drops the column filters and also clears the filter already applied
                // to the grid.
                clearSearchFilters();
                gridChart.clearFilter();
            }

            @Override
            public void onSearchExpand() {
                // Expanding only empties the filter lists; the grid's current filter is left as it
                // is.
                clearSearchFilters();
            }

            @Override
            public void onSearchPressed(EditText editText) {
                // Only non-empty trimmed text is searched. An empty submission does nothing.
                String text = editText.getText().toString().trim();
                if (text.equals("") || text == null) {

                } else {
                    applySearch(text);
                }
            }
        });
        // Detects deletions by comparing the new text length with the saved old text. When text
        // was removed, the watcher drops every chip whose span is no longer attached to the field.
        // It then updates searchActive and searchHasText, and opens the column picker when the
        // text ends with '#'.
        searchMenuItem.getSearchField().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!suppressSearchWatcher) {
                    int selectionEnd = searchMenuItem.getSearchField().getSelectionEnd();

                    boolean search = true;
                    // A shorter text means a deletion. The search state is then updated only if it
                    // was already active and non-empty.
                    if (s.toString().length() < searchTextBefore.toString().length()) {
                        String removedText = "";
                        try {
                            // The deleted range runs from the new caret position to the old one.
                            // For example, with old text "<< ab" and the caret at 5, a backspace
                            // leaves the caret at 4, so the removed text is "b". If selectionEnd
                            // is greater than selectionStart, substring throws; the error is
                            // logged and removedText stays empty, so no chips are checked.
                            removedText = searchTextBefore.toString().substring(selectionEnd, selectionStart);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                        if (removedText.length() > 0) {
                            search = searchActive && searchHasText;
                            Spannable spannable = searchMenuItem.getSearchField().getText();
                            // A span start of -1 means the chip's characters were deleted. The
                            // span is removed by object and its name by the same index, and a--
                            // revisits the slot that the removal shifted down.
                            for (int a = 0; a < searchSpans.size(); a++) {
                                ReportFilterSpan span = searchSpans.get(a);
                                int spanStart = spannable.getSpanStart(span);
                                if (spanStart == -1) {
                                    searchSpans.remove(span);
                                    searchFilterNames.remove(a);
                                    a--;
                                }
                            }
                        }
                    }
                    if (search) {
                        // '<' characters are the placeholders under the chip image spans, so they
                        // are stripped before the text is examined.
                        String query = s.toString().replace("<", "");
                        if (query.endsWith("#")) {
                            searchActive = true;
                            searchHasText = true;
                            showColumnFilterDialog();
                        } else {
                            if (query.length() != 0) {
                                searchActive = true;
                                searchHasText = true;
                            } else {
                                searchActive = false;
                                searchHasText = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!suppressSearchWatcher) {
                    // Saved before every edit, because afterTextChanged needs the pre-edit caret
                    // position and text to find what was removed.
                    selectionStart = searchMenuItem.getSearchField().getSelectionStart();
                    searchTextBefore = new SpannableString(s);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    private void onSearchTextChanged(CharSequence text) {

    }

    /**
     * Refuses to search before the first page arrives. The query has the chip placeholders and
     * outer spaces removed, so a field holding only chips (for example "<< << ") gives an empty
     * query and nothing runs. Otherwise the grid searches the chosen filter columns, or the whole
     * grid if none were chosen, with a delay.
     */
    private void applySearch(String text) {
        if (!dataLoaded) {
            RefreshLayoutHelper.showToast(this, "未加载完成报表数据");
            return;
        }
        if (gridChart != null) {
            String query = text.replace("<", "").trim();
            if (!TextUtils.isEmpty(query)) {
                gridChart.searchDelayed(searchFilterNames, query);
            }
        }
    }

    /**
     * keyName and keyValue are comma lists paired by index. Each keyValue names a grid column, and
     * the cell of that column in the selected row supplies the filter value for the matching
     * keyName. Date cells are tagged "2" with their raw data, and other cells are tagged "0" with
     * a string. If the list lengths differ, no filters are added and "[]" is sent. The linked
     * report opens as a new instance of this activity with fixed size 0 and an empty description.
     */
    private void openLinkedReport(String reportGuid, String reportTitle, String keyName, String keyValue) throws ParseException {
        if (TextUtils.isEmpty(keyName) || TextUtils.isEmpty(keyValue)) {
            return;
        }
        int rowPosition = gridChart.getSelectedRowPosition();
        List<FilterField> filterFields = new ArrayList<>();
        String[] keyNames = keyName.split(",");
        String[] keyValues = keyValue.split(",");
        if (keyNames.length == keyValues.length) {
            for (int i = 0; i < keyNames.length; i++) {
                GridEntry yEntry = gridChart.getGridEntryForYLabel(keyValues[i], rowPosition);
                if (yEntry.getDataType() == GridEntry.DataType.Date) {
                    filterFields.add(new FilterField(keyNames[i], "2", yEntry.getData()));
                } else {
                    filterFields.add(new FilterField(keyNames[i], "0", CellFormatter.toStringOrNull(yEntry.getData())));
                }
            }
        }
        // For example, keyName "A,B" with keyValue "X,Y" produces two FilterFields named A and B.
        // Their values come from columns X and Y of the selected row.
        String filterString = new Gson().toJson(filterFields);
        //启动新的页面
        Bundle newBundle = new Bundle();
        newBundle.putString("report_title", reportTitle);
        newBundle.putString("report_guid", reportGuid);
        newBundle.putCharSequence("report_filter_desc", "");
        newBundle.putInt("report_fixedsize", 0);
        newBundle.putString("report_filter_string", filterString);
        Intent intent = new Intent(ReportContentActivity.this, ReportContentActivity.class);
        intent.putExtras(newBundle);
        startActivity(intent);
    }

    private void setLoadingIndicator(boolean loading) {
        // Uses INVISIBLE rather than GONE, so the thin bar keeps its place at the bottom of the
        // toolbar frame.
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds the whole search text from all chips. Each chip is "<<" covered by its image span,
     * followed by a space; for example, two chips give "<< << " with the caret at 6. Any typed
     * text, including the '#' that opened the picker, is replaced. The spans are exclusive at both
     * ends, so text typed next to a chip does not join the chip.
     */
    private ReportFilterSpan addSearchFilter(String name) {
        SpannableStringBuilder sb = new SpannableStringBuilder("");
        ReportFilterSpan span = ReportFilterSpan.createFilterSpan(name);
        searchSpans.add(span);
        searchFilterNames.add(name);
        for (ImageSpan imageSpan : searchSpans) {
            sb.append("<<");
            sb.setSpan(imageSpan, sb.length() - 2, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" ");
        }
        EditText editText = searchMenuItem.getSearchField();
        editText.setText(sb);
        editText.setSelection(sb.length());
        return span;
    }

    private void showRowDetail(int position) {
        // Converts the tapped grid position to the x-label index before building the row's values
        // for the side drawer.
        int xIndex = gridChart.getXLabelIndex(position);
        showSideBar(0, ReportChartDataHelper.buildXValueRow(gridChart.getData(), xIndex, gridChart.getDisplayYLabels()));
    }

    /**
     * A null or empty table leaves the grid as it was, and no template dialog appears. Otherwise
     * the table is converted into GridData. The callback installs it with fixedSize, updates the
     * page info and offers the saved template, so a template is offered only for first-page loads.
     */
    private void setupGridData(RCPDataTable dataTable) {
        if (dataTable == null || dataTable.RowsCount() <= 0) {
            return;
        }
        setProcessingState(true);
        new ReportDataLoadTask(new ReportDataLoadTask.DataLoadListener() {
            @Override
            public void onDataLoaded(GridData data) {
                setProcessingState(false);
                gridChart.setData(data, fixedSize);
                showPageInfo(loadedPage);
                showTemplateDialog();
            }
        }).execute(dataTable);
    }

    /**
     * Cancels any request in flight before asking again for page 1, because loadNextPage would
     * refuse to run while the loader is busy. resetCache true makes loadPage ask the server to
     * reset its cache.
     */
    private void reloadFirstPage(boolean resetCache) {
        loadedPage = 0;
        if (reportLoader.isLoading()) {
            reportLoader.cancel();
        }
        loadPage(loadedPage + 1, resetCache, false);
    }

    /**
     * Also hides the cache menu item, which stays hidden until updateCacheConfig sees cached data.
     */
    private void clearCacheConfig() {
        reportCacheConfig = null;
        cacheMenuItem.setVisibility(View.GONE);
    }

    private void showColumnDetail(int position) {
        // Column selection uses a grid index that must be converted to the data set index before
        // its details are built.
        int dataSetIndex = gridChart.convertGridIndexToDataIndex(position);
        showSideBar(1, ReportChartDataHelper.buildDataSetInfo(gridChart.getData(), dataSetIndex));
    }

    /**
     * Same conversion as setupGridData, but the rows are appended to the existing grid and no
     * template dialog is shown.
     */
    private void appendGridData(RCPDataTable dataTable) {
        if (dataTable == null || dataTable.RowsCount() <= 0) {
            return;
        }
        setProcessingState(true);
        new ReportDataLoadTask(new ReportDataLoadTask.DataLoadListener() {
            @Override
            public void onDataLoaded(GridData data) {
                setProcessingState(false);
                gridChart.appendData(data);
                showPageInfo(loadedPage);
            }
        }).execute(dataTable);
    }

    /**
     * Requests loadedPage + 1 only when no request is running and the server has reported another
     * page. Otherwise it shows a toast saying either that all data is loaded or that loading is
     * still in progress. loadCacheSurplusRows is true only when called from the cache dialog.
     */
    private void loadNextPage(boolean loadCacheSurplusRows) {
        if (!reportLoader.isLoading()) {
            if (reportLoader.isRetryable()) {
                loadPage(loadedPage + 1, false, loadCacheSurplusRows);
            } else {
                RefreshLayoutHelper.showToast(ReportContentActivity.this, "报表全部数据已加载!");
            }
        } else {
            RefreshLayoutHelper.showToast(ReportContentActivity.this, "正在加载报表数据...");
        }
    }

    /**
     * Shown only when the current data came from the cache. It passes the title, cache time and
     * count of remaining rows. Clearing the cache reloads page 1 with a cache reset. Loading the
     * remaining rows fetches the next page with the surplus-rows flag.
     */
    private void showCacheDialog() {
        if (reportCacheConfig != null && reportCacheConfig.isFromCache()) {
            ReportCacheFragment fragment = new ReportCacheFragment();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_REPORT_CATION", reportTitle);
            bundle.putString("KEY_CACHE_TIME", reportCacheConfig.getCacheTime());
            bundle.putInt("KEY_CACHE_SURPLUS_ROWS", reportCacheConfig.getCacheSurplusRows());
            fragment.setArguments(bundle);
            fragment.setListener(new ReportCacheFragment.OnCacheActionListener() {

                @Override
                public void onClearCache(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    reloadFirstPage(true);
                }

                @Override
                public void onLoadSurplus(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    loadNextPage(true);
                }
            });
            fragment.show(getSupportFragmentManager(), "report_cache");
        }
    }

    /**
     * The FTYPE value picks the key column: 0 reads BILLTEMPLATEGUID and 1 reads REPORTGUID. A
     * missing FTYPE, any other type or an empty GUID opens nothing. MENUNAME becomes the title of
     * the linked report.
     */
    private void openReferenceReport(int pos) {
        Object rType = referenceTable.GetDataRows().get(pos).getCellValue("FTYPE");
        Object val = null;
        if (rType != null) {
            int type = Integer.parseInt(rType.toString());
            switch (type) {
                case 0:
                    val = referenceTable.GetDataRows().get(pos).getCellValue("BILLTEMPLATEGUID");
                    break;
                case 1:
                    val = referenceTable.GetDataRows().get(pos).getCellValue("REPORTGUID");
                    break;
            }
            if (val != null) {
                String reportGuid = val.toString();
                if (reportGuid.length() > 0) {
                    try {
                        openLinkedReport(reportGuid, referenceTable.GetDataRows().get(pos).getCellValue("MENUNAME").toString()
                                , String.valueOf(referenceTable.GetDataRows().get(pos).getCellValue("KEYNAME"))
                                , String.valueOf(referenceTable.GetDataRows().get(pos).getCellValue("KEYVALUE"))
                        );
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Shows "loading" text while a request is pending. Otherwise it shows the "no data" text that
     * the grid displays when it has no rows.
     */
    private void setNoDataState(boolean showMessage) {
        setLoadingIndicator(showMessage);
        setActionBarTitleOverlayText(actionBar, showMessage ? "正在加载数据..." : null);
        gridChart.setNoDataText(showMessage ? "正在加载数据..." : "无数据");
    }

    /**
     * The stored flag defaults to true, so the tip appears only when the preference was explicitly
     * saved as false. Both buttons save true, which stops the tip from appearing again.
     */
    private void showTipDialog() {
        boolean ignoreTip = PreferenceHelper.getPreference(this, "IgnoreReportTip", true);
        if (!ignoreTip) {
            new AlertDialog.Builder(ReportContentActivity.this)
                    .setTitle("小提示")
                    .setMessage("更新:报表支持数据列筛选,更加方便快速查询报表中关键字数据.")
                    .setPositiveButton("查看帮助", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PreferenceHelper.setPreference(ReportContentActivity.this, "IgnoreReportTip", true, true);
                            showHelp();
                        }
                    }).setNegativeButton("不在提醒", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PreferenceHelper.setPreference(ReportContentActivity.this, "IgnoreReportTip", true, true);
                }
            }).create().show();
        }
    }

    /**
     * Same as setNoDataState, but with "processing" text, shown while a table is being converted
     * into grid data.
     */
    private void setProcessingState(boolean showMessage) {
        setLoadingIndicator(showMessage);
        setActionBarTitleOverlayText(actionBar, showMessage ? "正在处理数据..." : null);
        gridChart.setNoDataText(showMessage ? "正在处理数据..." : "无数据");
    }

    private void showHelp() {
        // The help page is bundled as a local asset.
        AppSessionHelper.openHelp(ReportContentActivity.this, "报表帮助", "file:///android_asset/web/report_help.html");
    }

    private void clearSearchFilters() {
        // Both lists are cleared together so their indexes stay paired.
        searchSpans.clear();
        searchFilterNames.clear();
    }

    /**
     * Hides the keyboard while the single-choice dialog lists the grid's displayed column names,
     * with the first one preselected. Picking a column adds it as a chip and brings the keyboard
     * back for typing the query.
     */
    private void showColumnFilterDialog() {
        AndroidUtilities.hideKeyboard(searchMenuItem.getSearchField());
        final List<String> labels = gridChart.getDisplayYLabelNames();
        new AlertDialog.Builder(ReportContentActivity.this).setTitle("选择筛选的列")
                .setSingleChoiceItems(labels.toArray(new String[0]), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        addSearchFilter(labels.get(which));
                        AndroidUtilities.showKeyboard(searchMenuItem.getSearchField());
                    }
                }).create().show();
    }

    /**
     * Applies the template stored for this report. setupTemplate returns error text when the
     * template cannot be applied; the stored template is then deleted, so it is not offered again.
     */
    private void applyTemplate() {
        GridChartTemplate template = ReportTemplateStore.loadTemplate(ReportContentActivity.this, reportGuid);
        String err = gridChart.setupTemplate(template);
        if (!TextUtils.isEmpty(err)) {
            RefreshLayoutHelper.showToast(ReportContentActivity.this, err);
            /*移除配置*/
            ReportTemplateStore.removeTemplate(ReportContentActivity.this, reportGuid);
        }
    }

    /**
     * Lists the MENUNAME of every row in the reference table, and a tap opens that reference
     * through openReferenceReport. A null or empty table gives a toast saying no drill-through is
     * available.
     */
    private void showReferenceDialog() {
        if (referenceTable != null) {
            int size = referenceTable.GetDataRows().size();
            if (size > 0) {
                CharSequence[] list = new CharSequence[size];
                for (int i = 0; i < size; i++) {
                    list[i] = CellFormatter.formatCellByType(referenceTable, i, "MENUNAME", false);
                }
                new AlertDialog.Builder(ReportContentActivity.this)
                        .setTitle(R.string.report_reference_dialog_title)
                        .setItems(list, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openReferenceReport(which);
                            }
                        })
                        .create()
                        .show();
                return;
            }
        }
        RefreshLayoutHelper.showToast(this, "无可用的报表穿透");
    }

    /**
     * Must succeed before any data loads. On success it stores the reference table and then loads
     * the first page; on failure it shows a toast and closes the activity.
     */
    private void loadBillDefine() {
        /*初始化-获取报表单据定义*/
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(targetCookieKey, "CloudBaseFacade", "GetReportBillDefineByGuid", reportGuid);
        ERPRequestSender.sendRequest(ReportContentActivity.this, targetCookieKey, protocol, new ERPDelegate<RCPDataTable>() {
            @Override
            public void run(RCPDataTable table, Exception error) {
                if (error == null) {
                    referenceTable = table;
                    loadFirstPage();
                } else {
                    RefreshLayoutHelper.showToast(ReportContentActivity.this, error.getMessage());
                    finish();
                }
            }
        });
    }

    /**
     * Does nothing unless a template is stored for this report. If the default-load preference is
     * on, the template is applied without asking. Otherwise a dialog offers load, cancel or
     * delete, and its checkbox writes the preference as soon as it is toggled.
     */
    private void showTemplateDialog() {
        boolean canUpdate = ReportTemplateStore.containsTemplate(ReportContentActivity.this, reportGuid);
        if (canUpdate) {
            final boolean isDefaultLoad = ReportTemplatePrefs.isDefaultLoad(this);
            if (isDefaultLoad) {
                applyTemplate();
            } else {
                View templateView = LayoutInflater.from(this).inflate(R.layout.layout_report_load_template_alert, null);
                CheckBox setting = (CheckBox) templateView.findViewById(R.id.is_default_load_report_template);
                // In this branch isDefaultLoad is false, so the checkbox starts unchecked.
                setting.setChecked(isDefaultLoad);
                setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ReportTemplatePrefs.setDefaultLoad(ReportContentActivity.this, isChecked);
                    }
                });
                new AlertDialog.Builder(this)
                        .setTitle(TextUtils.isEmpty(reportTitle) ? "报表" : reportTitle)
                        .setView(templateView)
                        .setPositiveButton("加载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                applyTemplate();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("删除个性化样式模板", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReportTemplateStore.removeTemplate(ReportContentActivity.this, reportGuid);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }

    }

    private void loadFirstPage() {
        // A normal first load, which does not reset the cache.
        reloadFirstPage(false);
    }

    /**
     * Sends the grid's current template to the editor. Request code 0 is handled in
     * onActivityResult, which reloads the saved template.
     */
    private void openTemplateEditor() {
        Bundle newBundle = new Bundle();
        newBundle.putString("report_title", reportTitle);
        newBundle.putString("report_guid", reportGuid);
        newBundle.putParcelable("report_template", gridChart.makeGridChartTemplate());
        Intent intent = new Intent(this, ReportTemplateActivity.class);
        intent.putExtras(newBundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns true when the caller may finish. An open search field is closed first and blocks the
     * exit; otherwise the decision passes to confirmSaveTemplate.
     */
    private boolean handleBackNavigation() {
        boolean exit = true;
        if (actionBar.isSearchFieldVisible()) {
            actionBar.closeSearchField();
            exit = false;
        } else {
            exit = confirmSaveTemplate();
        }
        return exit;
    }

    /**
     * When the grid has data and its template changed, a dialog is shown and false is returned.
     * The dialog's buttons finish the activity themselves, either after saving the template or
     * without saving it. In every other case this returns true.
     */
    private boolean confirmSaveTemplate() {
        boolean result = true;
        if (!gridChart.isEmpty() && gridChart.isTemplateChanged()) {
            AlertDialog dialog = new AlertDialog.Builder(ReportContentActivity.this)
                    .setTitle(reportTitle)
                    .setMessage("发现报表个性化样式模板有部分改动,是否保存更新配置?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GridChartTemplate template = gridChart.makeGridChartTemplate();
                            ReportTemplateStore.saveTemplate(ReportContentActivity.this, reportGuid, template);
                            RefreshLayoutHelper.showToast(ReportContentActivity.this, "成功保存更新个性化样式模板配置");
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            dialog.show();
            result = false;
        }
        return result;
    }

    private void shareReport() {
        if (gridChart != null) {
            // The share helper returns false when it cannot share, and a toast reports that.
            if (!ReportShareHelper.share(this, reportTitle, gridChart)) {
                ToastCell.show(this, "暂时无法分享!");
            }
        }
    }

    /**
     * Both drawers are locked closed, so swipes cannot open them. The end drawer opens only
     * through showSideBar.
     */
    protected void setupDrawer() {
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.theme_primary_dark));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    @Override
    public void onGroupSelected(ReportGrid.Group group) {

    }

    /**
     * The side bar's back button (id -1) closes the drawer. Its more menu holds the single
     * reference entry. The adapter is attached empty here, and showSideBar later fills it.
     */
    public void setupSideBar() {
        sideActionBar.setBackgroundColor(0xffeeeeee);
        sideActionBar.setBackButtonImage(R.drawable.ic_close_grey600_24dp);
        setupActionBar(sideActionBar, true);
        sideActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else if (id == ITEM_REFERENCE) {
                    showReferenceDialog();
                }
            }
        });
        sideMoreMenuItem = sideActionBar.createMenu().addItem(0, R.drawable.ic_more_vert_grey600_24dp);
        sideMoreMenuItem.addSubItem(ITEM_REFERENCE, "报表关联", 0);
        sideAdapter = new ReportItemAdapter(this);
        sideListView.setAdapter(sideAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    /*重新加载个性化模板*/
                    /*个性化模板*/
                    GridChartTemplate template = ReportTemplateStore.loadTemplate(ReportContentActivity.this, reportGuid);
                    String err = gridChart.setupTemplate(template);
                    if (!TextUtils.isEmpty(err)) {
                        RefreshLayoutHelper.showToast(ReportContentActivity.this, err);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (handleBackNavigation()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int height = ViewGroup.LayoutParams.MATCH_PARENT;


        super.onCreate(savedInstanceState);

        Bundle params = getIntent().getExtras();

        // The extra overrides the default cookie key, and the getString fallback keeps the same
        // default.
        if (params.containsKey("TARGET_COOKIE_KEY")) {
            targetCookieKey = params.getString("TARGET_COOKIE_KEY", "facade_app");
        } else {
            targetCookieKey = "facade_app";
        }

        reportTitle = params.getString("report_title");
        reportGuid = params.getString("report_guid");
        fixedSize = params.getInt("report_fixedsize", 0);
        filterDesc = params.getString("report_filter_desc", "");
        filterString = params.getString("report_filter_string", "");
        // The font size has a floor of 14; for example, 12 becomes 14 and 16 stays 16.
        int fontSize = params.getInt("FontSize", 14);
        if (fontSize < 14) {
            fontSize = 14;
        }

        /*主界面*/
        drawerLayout = new DrawerLayout(this);
        drawerLayout.setBackgroundColor(Color.WHITE);
        // The content column holds a toolbar frame and the grid. Inside the frame, the progress
        // bar sits over the bottom edge of the action bar.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
        drawerLayout.addView(content, 0, layoutParams);

        FrameLayout toolbarContainer = new FrameLayout(this);
        content.addView(toolbarContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        actionBar = new ActionBar(this);
        toolbarContainer.addView(actionBar, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        progressBar = new ProgressBarIndeterminate(this, null);
        progressBar.setBackgroundColor(getResources().getColor(R.color.theme_accent));
        toolbarContainer.addView(progressBar, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 2, Gravity.BOTTOM));

        gridChart = new ReportGridChart(this);
        content.addView(gridChart, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        /*侧边栏*/
        LinearLayout side = new LinearLayout(this);
        side.setBackgroundColor(Color.WHITE);
        side.setOrientation(LinearLayout.VERTICAL);
        int sideWidth = 300;
        layoutParams = new DrawerLayout.LayoutParams(AndroidUtilities.dp(sideWidth), height);
        layoutParams.gravity = Gravity.END;
        drawerLayout.addView(side, 1, layoutParams);
        sideActionBar = new ActionBar(this);
        side.addView(sideActionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sideListView = new ListView(this);
        side.addView(sideListView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(drawerLayout, actionBar);

        // actionBar is read again from getMyActionBar after setContentView, and all later title
        // and menu setup uses that instance.
        actionBar = getMyActionBar();
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_grey600_24dp);
        setActionBarTitle(actionBar, reportTitle);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 goes through the back handling. Id 0 (the download item) and ITEM_RELOAD
                // both close the search field first, so an active filter does not stay on the
                // grid.
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    if (actionBar.isSearchFieldVisible()) {
                        actionBar.closeSearchField();
                    }
                    loadNextPage(false);
                } else if (id == ITEM_RELOAD) {
                    if (actionBar.isSearchFieldVisible()) {
                        actionBar.closeSearchField();
                    }
                    // The grid is cleared before reloading because setupGridData leaves the old
                    // rows in place when the new table is empty.
                    gridChart.clear();
                    reloadFirstPage(false);
                } else if (id == ITEM_SETTING) {
                    if (!dataLoaded) {
                        RefreshLayoutHelper.showToast(ReportContentActivity.this, "未加载完成报表数据");
                    } else {
                        openTemplateEditor();
                    }
                } else if (id == ITEM_HELP) {
                    showHelp();
                } else if (id == ITEM_CACHE) {
                    showCacheDialog();
                } else if (id == ITEM_SHARE) {
                    shareReport();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        setupSearch(menu);

        // The download item uses id 0, which matches the next-page branch in the click handler.
        downloadMenuItem = menu.addItem(0, R.drawable.ic_cloud_download_grey600_24dp);
        cacheMenuItem = menu.addItem(ITEM_CACHE, R.drawable.ic_attachment_grey600_24dp);
        // Stays hidden until a response shows cached data.
        cacheMenuItem.setVisibility(View.GONE);
        menu.addItem(ITEM_RELOAD, R.drawable.ic_refresh_grey600_24dp);
        menu.addItem(ITEM_SHARE, R.drawable.ic_share_grey600_24dp);
        ActionBarMenuItem item = menu.addItem(2, R.drawable.ic_more_vert_grey600_24dp);
        item.addSubItem(ITEM_SETTING, "报表模板", 0);
        item.addSubItem(ITEM_HELP, "帮助", 0);

        setupDrawer();
        setupSideBar();

        setLoadingIndicator(false);

        // Sets the default grid style, the font size and the grid offsets, then routes row and
        // column taps to the side drawer.
        gridChart.setGridStyle(new GridStyle.DefaultBuilder().build());
        gridChart.setFontSize(fontSize);
        gridChart.setOffset(8, 8, 4, 0);
        gridChart.setOnGridChartRowSelectListener(new GridChart.OnGridChartRowSelectListener() {
            @Override
            public void onSelected(int position) {
                showRowDetail(position);
            }
        });
        gridChart.setOnGridChartColumnSelectListener(new GridChart.OnGridChartColumnSelectListener() {
            @Override
            public void onSelected(int position) {
                showColumnDetail(position);
            }
        });

        // Created after the menus exist, because the request callbacks update the menu items.
        reportLoader = new DataQueryState(this, targetCookieKey);
        onSearchTextChanged(filterDesc);
        loadBillDefine();
        showTipDialog();

    }

    @Override
    public void onDestroy() {
        if (reportLoader != null) {
            reportLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /*检查抽屉*/
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
                return true;
            } else {
                if (!handleBackNavigation()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
