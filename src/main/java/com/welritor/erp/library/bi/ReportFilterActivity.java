/*
 * Loads a report's filter configuration from the ERP service, shows the resulting filters as a
 * list on a root page, lets the user drill into per-field input pages with slide transitions, then
 * serializes the chosen values to JSON and launches the report screen. onCreate builds the layout
 * and calls initPages, which creates the root FilterPage (index -1) and one input page per type;
 * requestFilterConfig then fetches the configuration, and parseFilterConfig builds up to three
 * filter groups that FilterAdapter lays out in order. Cell taps route through onCellClick to
 * showPageInternal. The query button calls submitFilters, which feeds openReportWithFilter and
 * openReport. currentIndex and the three filter fields are state shared by navigation, the adapter
 * and submission.
 */
package com.welritor.erp.library.bi;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.log.FileLog;
import com.welritor.rcp.RCPDataSet;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.model.FilterField;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.cells.ActionCell;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.input.a.BasePageView;
import com.welritor.erp.library.ui.input.a.PageDelegate;
import com.welritor.erp.library.ui.input.a.SlideContainerView;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.library.ui.input.cells.TextDetailCell;
import com.welritor.erp.library.ui.input.cells.TextValueCell;
import com.welritor.erp.library.ui.input.erp.CardTemplateView;
import com.welritor.erp.library.ui.input.erp.PageAdapter;
import com.welritor.erp.library.ui.input.erp.filter.BillStateFilter;
import com.welritor.erp.library.ui.input.erp.filter.GroupFilter;
import com.welritor.erp.library.ui.input.erp.filter.KeyFilter;
import com.welritor.erp.library.ui.input.erp.pages.CheckPage;
import com.welritor.erp.library.ui.input.erp.pages.DataSelectPage;
import com.welritor.erp.library.ui.input.erp.pages.DatePage;
import com.welritor.erp.library.ui.input.erp.pages.EditTextInputPage;
import com.welritor.erp.library.ui.input.erp.pages.ListPage;
import com.welritor.erp.library.ui.input.erp.pages.PageSource;
import com.welritor.erp.library.ui.input.erp.pages.TimePage;
import com.welritor.erp.library.ui.phone.ReportContentActivity;
import com.welritor.material.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

public class ReportFilterActivity extends CustomBaseDarkActivity implements CardTemplateView {
    /**
     * Created in onCreate; holds the check item (id 0) and the more item (id 1).
     */
    protected ActionBarMenu actionBarMenu;
    /**
     * Root filter-list page. getPage addresses it with index -1, and it is kept outside the pages
     * map.
     */
    protected FilterPage pageStack;
    /**
     * Defaults to "facade_app" and is replaced by the TARGET_COOKIE_KEY extra when present. It is
     * handed to every page, filter, request and launched report, so they all use the same session
     * key.
     */
    protected String targetCookieKey = "facade_app";
    private ReportItem reportItem;
    private String reportTitle;
    private String reportGuid;
    /**
     * The three filter groups stay null until parseFilterConfig finds their tables. The adapter
     * and submitFilters skip any group that is null.
     */
    private KeyFilter keyFieldFilter;
    private GroupFilter groupConditionFilter;
    private BillStateFilter billStateFilter;
    /**
     * Stays 0 unless a group filter exists. submitFilters sets it to that filter's group count,
     * and openReportWithFilter forwards it as report_fixedsize.
     */
    private int fixedSize = 0;
    private ActionBarMenuItem nextButton, moreButton;
    // page types: text input, date, time, list, data selector
    private final int[] pageIds = new int[]{103, 104, 109, 105, 100};
    /**
     * Input pages keyed by page type. Lookups for unknown types return null, so callers check
     * indexOfKey first.
     */
    private final SparseArray<BasePageView> pages = new SparseArray<>();
    /**
     * Type of the page on screen; -1 means the root filter page.
     */
    private int currentIndex = -1;
    /**
     * True while the config request is outstanding. submitFilters refuses to build filters until
     * it is false.
     */
    private boolean loading = false;
    private FrameLayout contentLayout;
    private ProgressBarCircularIndeterminate progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With SOFT_INPUT_ADJUST_NOTHING the window is not resized when the keyboard opens, so the
        // full-screen pages keep their size and position.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        // Must run before initPages and requestFilterConfig, because both read targetCookieKey and
        // reportItem.
        readIntentExtras();

        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        linearLayout.addView(actionBar);

        FrameLayout contentView = new FrameLayout(this);
        linearLayout.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        contentLayout = new FrameLayout(this);
        contentView.addView(contentLayout, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        // Added after contentLayout in the same FrameLayout, so the centered 40x40 spinner draws
        // over the pages.
        progressBar = new ProgressBarCircularIndeterminate(this, null);
        progressBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        contentView.addView(progressBar, LayoutHelper.createFrame(
                40, 40, Gravity.CENTER));
        setContentView(linearLayout, actionBar);
        setActionBarTitle(actionBar, getString(R.string.app_name));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                if (id == -1) {
                    onBackPressed();
                } else {
                    onPageMenuClick(id);
                }
            }
        });
        setContentView(linearLayout, actionBar);
        setActionBarTitle(actionBar, getString(R.string.app_name));
        actionBarMenu = actionBar.createMenu();
        nextButton = actionBarMenu.addItem(0, R.drawable.ic_check_white_24dp);
        moreButton = actionBarMenu.addItem(1, R.drawable.ic_more_vert_white_24dp);
        // In this listener, id -1 is back, id 0 (the check item) forwards to the visible page's
        // onNextPressed, and any other id goes to the onPageMenuClick hook.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                if (id == -1) {
                    onBackPressed();
                } else {
                    if (id == 0) {
                        getPage(currentIndex).onNextPressed();
                    } else {
                        onPageMenuClick(id);
                    }
                }
            }
        });


        // Builds all pages and shows the root page with no animation; this needs contentLayout to
        // exist already.
        initPages(pageIds);

        setLoading(false);
        // Sets loading to true until the response arrives.
        requestFilterConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives the root page and each input page a chance to release resources before outstanding
        // requests registered under this activity are cancelled.
        if (pageStack != null) {
            pageStack.onDestroyActivity();
        }
        for (int i = 0, count = pages.size(); i < count; i++) {
            BasePageView pageView = pages.valueAt(i);
            if (pageView != null) {
                pageView.onDestroyActivity();
            }
        }
        XConnectionManager.getInstance().cancelRequest(this);
    }

    @Override
    public void onBackPressed() {
        // On the root page back closes the activity. On an input page that reports canSlide, every
        // page in the map is told the activity is ending and the activity closes; otherwise the
        // page handles back itself.
        boolean back = false;
        if (currentIndex == -1) {
            back = true;
        } else {
            if (getPage(currentIndex).canSlide()) {
                for (int i = 0, count = pages.size(); i < count; i++) {
                    pages.valueAt(i).onDestroyActivity();
                }
                back = true;
            } else {
                getPage(currentIndex).onBackPressed();
            }
        }
        if (back) {
            closeActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public String resolveValue(String key) {
        return null;
    }

    @Override
    public void clearValue() {
        needHideProgress();
    }

    @Override
    public void setValue(String value) {
        needShowProgress(value);
    }

    @Override
    public void onPageEvent(int pageType, boolean isSlide, PageSource source, Bundle parcelable, final boolean isBack) {
        showPageInternal(pageType, isSlide, source, parcelable, isBack);
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Writes currentViewNum and the visible page's params, and also the root page's params when an
     * input page is showing. When currentIndex is -1, getPage(-1) is the root, so the root is
     * saved only once. The result is flattened into the "step_by_step" preferences. The editor is
     * cleared first so keys from an earlier save do not linger. Any exception is logged and
     * swallowed, so saving state never fails the lifecycle call.
     */
    public void saveState(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentIndex);

            getPage(currentIndex).saveStateParams(bundle);
            if (currentIndex != -1) {
                getPage(-1).saveStateParams(bundle);
            }

            SharedPreferences preferences = getSharedPreferences("step_by_step", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();

            saveBundleToPrefs(bundle, editor, null);

            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    public void showPageInternal(int pageType, boolean isSlide, PageSource source, Bundle parcelable, final boolean isBack) {
        // The animated path runs only when sliding is requested and the platform is above API 13.
        // Otherwise the page swap happens instantly.
        if (isSlide && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The old page is captured before currentIndex changes; after the assignment,
            // getPage(currentIndex) would return the new page.
            final BasePageView oldPage = getPage(currentIndex);
            final BasePageView newPage = getPage(pageType);
            currentIndex = pageType;

            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(newPage.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);
            onPageChanged(currentIndex);
            // The page is bound to its source before its title and menu visibility are read, so
            // those can depend on the bound data.
            newPage.bindPage(source, parcelable);

            setActionBarTitle(actionBar, newPage.getHeaderName());
            nextButton.setVisibility(newPage.needNextButton() ? View.VISIBLE : View.GONE);
            moreButton.setVisibility(newPage.isLocked() ? View.VISIBLE : View.GONE);
            newPage.onShow();
            //animation
            newPage.setX(isBack ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);

            oldPage.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animator) {

                }

                @Override
                public void onAnimationEnd(final Animator animator) {
                    // Hiding the old page and resetting its X at the end leaves it in a normal
                    // state for the next time it is shown without animation.
                    oldPage.setVisibility(View.GONE);
                    oldPage.setX(0);
                }

                @Override
                public void onAnimationCancel(final Animator animator) {

                }

                @Override
                public void onAnimationRepeat(final Animator animator) {

                }
            }).setDuration(300).translationX(isBack ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();

            newPage.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animator) {
                    // The new page becomes visible only as its animation starts, so it never
                    // flashes at its off-screen start position beforehand.
                    newPage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animator animator) {

                }

                @Override
                public void onAnimationCancel(final Animator animator) {

                }

                @Override
                public void onAnimationRepeat(final Animator animator) {

                }
            }).setDuration(300).translationX(0).start();
        } else {
            final BasePageView newPage = getPage(pageType);

            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(newPage.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);

            // Hides the current page before switching the index. During initPages both indexes are
            // -1, so the root is hidden and then shown again.
            getPage(currentIndex).setVisibility(View.GONE);
            currentIndex = pageType;
            onPageChanged(currentIndex);
            newPage.bindPage(source, parcelable);
            newPage.setVisibility(View.VISIBLE);

            setActionBarTitle(actionBar, newPage.getHeaderName());
            nextButton.setVisibility(newPage.needNextButton() ? View.VISIBLE : View.GONE);
            moreButton.setVisibility(newPage.isLocked() ? View.VISIBLE : View.GONE);
            newPage.onShow();
        }
    }

    protected BasePageView getPage(int pageType) {
        // Index -1 is reserved for the root page; any other value is a page type looked up in the
        // map.
        if (pageType == -1) {
            return pageStack;
        }
        return pages.get(pageType);
    }

    protected void readIntentExtras() {
        // Expects the launching intent's extras to carry a "report" parcelable. reportGuid is
        // seeded from its ERP report id and may later be replaced by parseFilterConfig.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("TARGET_COOKIE_KEY")) {
            targetCookieKey = bundle.getString("TARGET_COOKIE_KEY", "facade_app");
        }
        reportTitle = bundle.getString("report_title", "");
        reportItem = bundle.getParcelable("report");
        reportGuid = reportItem.getERPReportId();
    }

    protected final BasePageView createPage(int pageType) {
        // Builds the input page for each type in pageIds, all sharing the cookie key and using
        // this activity as delegate. Any other type yields null.
        if (pageType == 103) {
            return new EditTextInputPage(this, targetCookieKey, this);
        } else if (pageType == 104) {
            return new DatePage(this, targetCookieKey, this);
        } else if (pageType == 109) {
            return new TimePage(this, targetCookieKey, this);
        } else if (pageType == 105) {
            return new ListPage(this, targetCookieKey, this);
        } else if (pageType == 100) {
            return new DataSelectPage(this, targetCookieKey, this);
        }
        return null;
    }

    protected final void initPages(final int[] ids) {
        // Clearing first lets this be called again without duplicating pages. The root page is
        // added first, so it sits beneath the input pages in z-order.
        pages.clear();
        contentLayout.removeAllViews();
        pageStack = createDefaultPage();
        pageStack.setVisibility(View.GONE);
        contentLayout.addView(pageStack, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        for (int id : ids) {
            pages.put(id, createPage(id));
        }
        for (int i = 0, count = pages == null ? 0 : pages.size(); i < count; i++) {
            SlideContainerView pageView = pages.valueAt(i);
            pageView.setVisibility(View.GONE);
            contentLayout.addView(pageView);
            // The layout params are adjusted after addView because FrameLayout assigns its own
            // params when the child is added.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageView.getLayoutParams();
            layoutParams.width = LayoutHelper.MATCH_PARENT;
            layoutParams.height = LayoutHelper.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            pageView.setLayoutParams(layoutParams);
        }

        ActionBar actionBar = getMyActionBar();
        actionBar.setBackButtonImage(pageStack.needBackButton() ? R.drawable.ic_arrow_back_white_24dp : 0);
        actionBar.setTitle(pageStack.getHeaderName());

        //initPageWithData
        currentIndex = -1;
        showPageInternal(currentIndex, false, null, null, false);
    }

    /**
     * Overridable factory for the root page.
     */
    protected FilterPage createDefaultPage() {
        return new FilterPage(this, this);
    }

    /**
     * Hook for action-bar items other than back and check; does nothing here.
     */
    protected void onPageMenuClick(int id) {

    }

    /**
     * Hook called on every page switch, before the new page is bound; does nothing here.
     */
    protected void onPageChanged(int pageType) {

    }

    /**
     * Copies Integer and String values into the editor and recurses into nested bundles, using the
     * nested bundle's own key as the prefix in a "prefix_|_key" name. Example: int "year" inside
     * bundle "date" is stored as "date_|_year". Only the nearest bundle's key forms the prefix,
     * and values of other types are dropped.
     */
    private void saveBundleToPrefs(final Bundle bundle, SharedPreferences.Editor editor, final String prefix) {
        Iterator<String> iterator = bundle.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object val = bundle.get(key);
            if (val instanceof Integer) {
                if (prefix != null) {
                    editor.putInt(String.format("%s_|_%s", prefix, key), (Integer) val);
                } else {
                    editor.putInt(key, (Integer) val);
                }
            } else if (val instanceof String) {
                if (prefix != null) {
                    editor.putString(String.format("%s_|_%s", prefix, key), (String) val);
                } else {
                    editor.putString(key, (String) val);
                }
            } else if (val instanceof Bundle) {
                saveBundleToPrefs((Bundle) val, editor, key);
            }
        }
    }

    /**
     * pair.first is the human-readable filter description and pair.second is the JSON filter
     * string. The JSON is also stored on reportItem at index 0, so chart reports receive it
     * through the parcelable.
     */
    private void openReportWithFilter(Pair<CharSequence, String> pair) {
        Bundle bundle = new Bundle();
        bundle.putString("TARGET_COOKIE_KEY", targetCookieKey);
        bundle.putString("report_title", reportTitle);
        bundle.putString("report_guid", reportGuid);
        bundle.putCharSequence("report_filter_desc", pair.first);
        bundle.putInt("report_fixedsize", getFixedSize());
        bundle.putString("report_filter_string", pair.second);
        reportItem.setFilterJson(0, pair.second);
        openReport(reportItem, bundle, false);
    }

    protected void openReport(ReportItem reportItem, Bundle bundle, boolean forResult) {
        // Stamps the item with the GUID from parseFilterConfig before it is parcelled.
        reportItem.updateReportGuid(reportGuid);
        Bundle extras = new Bundle();
        Intent intent;
        // For a result, the item is returned to the caller. Otherwise chart reports open
        // BIReportActivity with a one-item list, and other reports open ReportContentActivity with
        // the filter bundle. Both paths carry FontSize. The activity finishes in every case.
        if (forResult) {
            intent = new Intent();
            extras.putParcelable("report", reportItem);
            intent.putExtras(extras);
            setResult(Activity.RESULT_OK, intent);
        } else {
            if (!reportItem.isChart()) {
                intent = new Intent(this, ReportContentActivity.class);
                bundle.putInt("FontSize", ReportFontSize.getFontSize());
                intent.putExtras(bundle);
            } else {
                intent = new Intent(this, BIReportActivity.class);
                ArrayList<ReportItem> reportItems = new ArrayList<>();
                reportItems.add(reportItem);
                extras.putParcelableArrayList("reports", reportItems);
                extras.putInt("FontSize", ReportFontSize.getFontSize());
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
        finish();
    }

    private void onCellClick(PageSource pageSource) {
        // 102: checkbox cell
        if (pageSource.getType() == 102) {
            // The confirm call is made only when the source is a CheckPage; any other 102 source
            // is ignored.
            if (pageSource instanceof CheckPage) {
                ((CheckPage) pageSource).onConfirmPressed();
            }
        } else {
            int pageType = pageSource.getType();
            if (pages.indexOfKey(pageType) >= 0) {
                showPageInternal(pageType, true, pageSource, null, false);
            }
        }
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private boolean parseFilterConfig(RCPDataSet dataSet) {
        // The report runs straight away only when none of the three filter kinds is found.
        // Example: a data set holding only REPORT_INFO returns true, and the report opens with an
        // empty filter.
        boolean runQuery = true;
        if (dataSet.containTable("REPORT_INFO")) {
            RCPDataTable resultTable = dataSet.getTable("REPORT_INFO");
            if (resultTable != null && resultTable.RowsCount() > 0) {
                // A REPORT_INFO row overrides the GUID taken from the intent. It is later used by
                // openReport.
                this.reportGuid = resultTable.GetDataCell(0, "GUID").toString();
            }
        }

        if (dataSet.containTable("KEYFIELD")) {
            keyFieldFilter = new KeyFilter(this, targetCookieKey, dataSet.getTable("KEYFIELD"));
            // The key filter is kept even when empty; only a non-empty one prevents the automatic
            // run.
            if (!keyFieldFilter.isEmpty()) {
                runQuery = false;
            }
        }
        if (dataSet.containTable("CONDITDEFINE")) {
            RCPDataTable conditDefineTable = dataSet.getTable("CONDITDEFINE");
            String GROUPCONDIT = CellFormatter.getCellString(conditDefineTable, 0, "GROUPCONDIT");
            // Empty values and the literal text "null" both count as no condition.
            if (GROUPCONDIT != null && GROUPCONDIT.length() > 0 && !GROUPCONDIT.equalsIgnoreCase("null")) {
                groupConditionFilter = new GroupFilter(this, targetCookieKey, GROUPCONDIT);
                runQuery = false;
            }

            String BILLSTATE = CellFormatter.getCellString(conditDefineTable, 0, "BILLSTATE").trim();
            if (BILLSTATE != null && BILLSTATE.length() > 0 && !BILLSTATE.equalsIgnoreCase("null")) {
                billStateFilter = new BillStateFilter(this, targetCookieKey, BILLSTATE);
                runQuery = false;
            }
        }

        // Refreshes the list so the root page shows the filters just built.
        pageStack.refreshList();
        return runQuery;
    }

    private void requestFilterConfig() {
        setLoading(true);
        // Code-mode reports look up their config by code and the others by GUID; in both cases the
        // parameter is the item's ERP report id.
        String method = reportItem.isReportCodeMode() ? "GetReportFilterConfigByCode" : "GetReportFilterConfigByGuid";
        String param = reportItem.getERPReportId();
        final AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(targetCookieKey, "CloudBaseFacade", method, param);
        ERPRequestSender.sendRequest(this, targetCookieKey, protocol, new ERPDelegate() {
            public void onDataLoaded(RCPDataSet dataSet, Exception error) {
                setLoading(false);
                if (error == null) {
                    boolean run = parseFilterConfig(dataSet);
                    if (run) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // With nothing to filter, the report opens after 300 ms using an
                                // empty description and filter string.
                                openReportWithFilter(new Pair<CharSequence, String>("", ""));
                            }
                        }, 300);

                    }
                } else {
                    // On failure the error text is shown, and the user stays on the filter page.
                    RefreshLayoutHelper.showToast(ReportFilterActivity.this, error.getMessage());
                }
            }

            @Override
            public void run(Object result, Exception error) {
                // Delegates to onDataLoaded after casting the result to RCPDataSet.
                onDataLoaded((RCPDataSet) result, error);
            }
        });
    }

    private int getFixedSize() {
        return fixedSize;
    }

    private void submitFilters() {
        // Submitting while the configuration is still loading only shows a notice.
        if (loading) {
            ToastCell.show(this, "正在加载过滤条件数据...");
        } else {
            // Fields are gathered in display order: key, group, then bill state. A default
            // bill-state field is used when none was configured, and two fixed entries are
            // appended after them. The resulting list is serialized as JSON and becomes
            // report_filter_string.
            List<FilterField> allFilters = new ArrayList<>();
            if (keyFieldFilter != null) {
                allFilters.addAll(keyFieldFilter.getFilterFields());
            }
            if (groupConditionFilter != null) {
                allFilters.addAll(groupConditionFilter.getFilterFields());
                fixedSize = groupConditionFilter.getGroupCount();
            }
            if (billStateFilter != null) {
                allFilters.addAll(billStateFilter.getFilterFields());
            } else {
                allFilters.add(BillStateFilter.defaultBillStateField());
            }
            allFilters.add(new FilterField("[替换条件]", "0", " "));
            allFilters.add(new FilterField("[选择条件]", "0", " "));
            try {
                String str = JacksonMapper.getInstance().writeValueAsString(allFilters);
                openReportWithFilter(new Pair<CharSequence, String>("", str));
            } catch (JsonProcessingException e) {
                // A serialization failure only shows a notice, and the report is not opened.
                ToastCell.show(this, "解析过滤条件发生异常");
            }
        }
    }

    /**
     * Root page: the weighted RecyclerView fills the space above the action cell, and clicking the
     * action cell submits the filters.
     */
    class FilterPage extends BasePageView {

        private RecyclerView recyclerView;
        private FilterAdapter adapter;

        public FilterPage(Context context, PageDelegate delegate) {
            super(context, delegate);
            setBackgroundColor(0xFFF0F0F0);
            setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

            recyclerView = new RecyclerView(context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));
            ActionCell actionCell = new ActionCell(context);
            actionCell.updateColors();
            actionCell.setValue("查询");
            addView(actionCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            RxViewAction.clickNoDouble(actionCell).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    submitFilters();
                }
            });

            adapter = new FilterAdapter();
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void bindPage(final PageSource source, final Bundle bundle) {
            super.bindPage(source, bundle);
            if (source != null) {
                source.restoreParams(bundle);
            }
        }

        @Override
        public String getHeaderName() {
            return reportTitle;
        }

        @Override
        public boolean needBackButton() {
            // Always shows back, even on the root page, where back closes the activity.
            return true;
        }

        @Override
        public boolean needNextButton() {
            return false;
        }

        @Override
        public boolean isLocked() {
            // Returning false keeps the more item hidden on this page.
            return false;
        }

        @Override
        public void onShow() {
            // Rebuilds the list each time the root page is shown, so values chosen on an input
            // page appear on return.
            refreshList();
        }

        public void refreshList() {
            adapter.refreshAdapter();
        }
    }

    /**
     * Lays the three filter groups out in one list: each group takes the running row count and
     * returns the new total, so together they fill the list.
     */
    class FilterAdapter extends RecyclerView.Adapter {
        private int itemCount;

        /**
         * Must be called whenever a filter group is created or changes size; the item count is
         * computed here, not on demand.
         */
        public void refreshAdapter() {
            itemCount = 0;
            if (keyFieldFilter != null) {
                itemCount = keyFieldFilter.assignPositions(itemCount);
            }
            if (groupConditionFilter != null) {
                itemCount = groupConditionFilter.assignPositions(itemCount);
            }
            if (billStateFilter != null) {
                itemCount = billStateFilter.assignPositions(itemCount);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (keyFieldFilter != null) {
                type = keyFieldFilter.getItemViewType(position);
                if (type != -1) {
                    return type;
                }
            }
            if (groupConditionFilter != null) {
                type = groupConditionFilter.getItemViewType(position);
                if (type != -1) {
                    return type;
                }
            }
            if (billStateFilter != null) {
                type = billStateFilter.getItemViewType(position);
                if (type != -1) {
                    return type;
                }
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (keyFieldFilter != null) {
                keyFieldFilter.onBindViewHolder(holder, position, new PageAdapter.PageClickListener() {
                    @Override
                    public void onPageClick(PageSource source) {
                        onCellClick(source);
                    }
                });
            }
            if (groupConditionFilter != null) {
                groupConditionFilter.onBindViewHolder(holder, position, new PageAdapter.PageClickListener() {
                    @Override
                    public void onPageClick(PageSource source) {
                        onCellClick(source);
                    }
                });
            }
            if (billStateFilter != null) {
                billStateFilter.onBindViewHolder(holder, position, new PageAdapter.PageClickListener() {
                    @Override
                    public void onPageClick(PageSource source) {
                        onCellClick(source);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 103:
                case 100: {
                    view = new TextDetailCell(parent.getContext());
                    view.setBackgroundColor(0xffffffff);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new CellViewHolder(view);
                }
                case 102: {
                    view = new TextCheckCell(parent.getContext());
                    view.setBackgroundColor(0xffffffff);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new CellViewHolder(view);
                }
                case 101: {
                    view = new HeaderCell(parent.getContext());
                    view.setBackgroundColor(0xffffffff);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new CellViewHolder(view);
                }
                case 107: {
                    EmptyCell emptyCell = new EmptyCell(parent.getContext());
                    emptyCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    emptyCell.setHeight(AndroidUtilities.dp(16));
                    return new CellViewHolder(emptyCell);
                }
                case 104:
                case 109:
                case 105:
                case 108: {
                    view = new TextValueCell(parent.getContext());
                    view.setBackgroundColor(0xffffffff);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new CellViewHolder(view);
                }
                default: {

                    view = new TextDetailCell(parent.getContext());
                    view.setBackgroundColor(0xffffffff);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new CellViewHolder(view);
                }
            }


        }
    }

    /**
     * Plain holder; each filter group binds data into its item view.
     */
    static class CellViewHolder extends RecyclerView.ViewHolder {

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }
}
