/*
 * Shows a searchable, expandable menu of BI reports for one target cookie and opens a filter
 * screen for the report the user picks. onCreate restores the cookie and builds the adapter,
 * onCreateView builds every view in code, onViewCreated attaches the adapter, and
 * onActivityCreated starts the first load through resetMenus. loadMenus sends a "bi.loadbimenus"
 * request to the "CloudBI" service, and its callback passes the returned table to setReportTable,
 * which fills the adapter and toggles the empty label. Search text filters the loaded items
 * locally without a new request. Swipe-to-refresh repeats the clear-and-reload cycle.
 */
package com.welritor.erp.library.bi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.bi.adapter.ReportMenuAdapter;
import com.welritor.erp.library.bi.model.ReportGroupMenuItem;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.base.ERPFragment;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class BIReportMenuFragment extends ERPFragment {

    private MaterialEditText searchEdit;
    private ImageButton searchButton;
    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView listView;
    /**
     * Created in onCreate, before any view exists, and released in onDestroy, so it outlives the
     * views rebuilt in onCreateView.
     */
    private ReportMenuAdapter adapter;
    private TextView emptyView;

    /**
     * Called with null both by resetMenus and on a failed request to clear the list; the empty
     * label follows adapter.isEmpty() after the new items are set.
     */
    private void setReportTable(RCPDataTable table) {
        List<ReportItem> list = ReportMenuAdapter.parseReportItems(table);
        adapter.setItems(list);
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Works on items already in the adapter. The keyboard is hidden only for a non-empty filter,
     * so clearing the field, which calls this with "", leaves the keyboard open for further
     * typing.
     */
    private void filterReports(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            AndroidUtilities.hideKeyboard(searchEdit);
        }
        if (adapter != null) {
            adapter.applyFilter(filter);
        }
    }

    /**
     * Both controls are disabled while a menu request is in flight and enabled again in the
     * callback.
     */
    private void setSearchEnabled(boolean value) {
        searchEdit.setEnabled(value);
        searchButton.setEnabled(value);
    }

    private void setRefreshing(boolean value) {
        refreshLayout.setRefreshing(value);
    }

    /**
     * Clearing first keeps a stale menu from showing while the reload runs.
     */
    private void resetMenus() {
        setReportTable(null);
        loadMenus();
    }

    /**
     * The request carries an empty parameter map; the fragment itself goes to sendRequest as the
     * fourth argument, which is the same object later passed to cancelRequest in onDestroy.
     */
    protected void loadMenus() {
        setSearchEnabled(false);
        setRefreshing(true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create(getTargetCookie(), "CloudBI", "bi.loadbimenus", map);
        ERPRequestSender.sendRequest(this.getActivity(), getTargetCookie(), request, this, new ERPDelegate() {
            public void handleResult(RCPDataTable result, Exception error) {
                // Search and the spinner are reset on success and on error alike, so a failed load
                // does not leave the screen locked.
                setSearchEnabled(true);
                setRefreshing(false);
                if (error == null) {
                    setReportTable(result);
                } else {
                    setReportTable(null);
                    // The list is cleared before the toast, so the empty label appears together
                    // with the error message.
                    ToastCell.show(getActivity(), error.getMessage());
                }
            }

            @Override
            public void run(Object result, Exception error) {
                // The untyped result is cast to RCPDataTable before the typed handler runs.
                handleResult((RCPDataTable) result, error);
            }
        });
    }

    protected void openReport(ReportItem reportItem) {
        Intent intent = new Intent(getActivity(), ReportFilterActivity.class);
        Bundle bundle = new Bundle();
        // The cookie is passed on so the filter screen targets the same server as this menu.
        bundle.putString("TARGET_COOKIE_KEY", getTargetCookie());
        bundle.putString("report_title", reportItem.name);
        bundle.putParcelable("report", reportItem);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because onCreateView has already run, and loadMenus touches
        // searchEdit and refreshLayout.
        resetMenus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        restoreTargetCookie(bundle);
        // The adapter exists before the views, so onViewCreated can attach it at once.
        adapter = new ReportMenuAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        FrameLayout fragmentView = new FrameLayout(activity);

        FrameLayout header = new FrameLayout(activity);
        header.setFocusable(false);
        header.setFocusableInTouchMode(true);
        // The header is 64dp tall; the refresh layout below uses the same 64dp as its top margin.
        fragmentView.addView(header, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 64, Gravity.TOP));

        searchEdit = new MaterialEditText(activity);
        searchEdit.setBaseColor(0xff212121);
        searchEdit.setPrimaryColor(getResources().getColor(R.color.theme_primary_text));
        searchEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchEdit.setMaxLines(1);
        searchEdit.setSingleLine(true);
        searchEdit.setHint("搜索");
        searchEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The keyboard shows a search action; the listener below also accepts Done and Next.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done and Next all submit the current text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    String keywords = searchEdit.getText().toString();
                    filterReports(keywords);
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied field triggers filtering; other edits wait for the keyboard
                // action or the button.
                if (TextUtils.isEmpty(editable)) {
                    filterReports("");
                }
            }
        });
        // The 64dp right margin leaves room for the 56dp-wide search button at the right edge, so
        // an 8dp gap separates them.
        header.addView(searchEdit, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 8, 64, 8));

        searchButton = new ImageButton(activity);
        searchButton.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchButton.setBackgroundResource(R.drawable.list_selector);
        // Filters with the full current text, the same as the keyboard action.
        RxViewAction.clickNoDouble(searchButton).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                String keywords = searchEdit.getText().toString();
                filterReports(keywords);
            }
        });
        header.addView(searchButton, LayoutHelper.createFrame(56, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 0, 8));

        refreshLayout = new SwipeRefreshLayout(activity);
        // The 64dp top margin places the list directly below the header.
        FrameLayout.LayoutParams fparams = LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, 64, 0, 0);
        fragmentView.addView(refreshLayout, fparams);

        listView = new ExpandableListView(activity);
        listView.setDrawSelectorOnTop(true);
        listView.setSelector(R.drawable.list_selector);
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ReportGroupMenuItem item = adapter.getGroupItem(groupPosition);
                // chart groups expand to show their children; any other group opens directly
                if (!TextUtils.equals("chart", item.type)) {
                    // A one-off ReportItem is built from the group's guid, type and name;
                    // returning true consumes the click so the group does not expand.
                    openReport(new ReportItem(item.guid, item.type, item.name));
                    return true;
                }
                // Returning false lets the list expand or collapse the chart group as usual.
                return false;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                ReportGroupMenuItem item = adapter.getGroupItem(groupPosition);
                if (TextUtils.equals("chart", item.type)) {
                    // The expanded chart group is moved to the top so its children are visible.
                    listView.setSelectedGroup(groupPosition);
                }
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ReportItem data = adapter.getChildItem(groupPosition, childPosition);
                openReport(data);
                // Every child opens its report, and the click is marked as handled.
                return true;
            }
        });
        refreshLayout.addView(listView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture only triggers the reload; loadMenus turns the spinner on
                // itself and the callback turns it off.
                resetMenus();
            }
        });

        emptyView = new TextView(activity);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("无可查看的报表");
        // Stays hidden until setReportTable finds the adapter empty; it is added after the refresh
        // layout, so it draws above the list.
        emptyView.setVisibility(View.GONE);
        fragmentView.addView(emptyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The null check keeps this safe if onCreate never assigned the adapter.
            adapter.release();
        }
        // Cancels requests tied to this fragment, the same object handed to sendRequest in
        // loadMenus.
        XConnectionManager.getInstance().cancelRequest(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached here because listView exists only after onCreateView returns.
        listView.setAdapter(adapter);
    }

}
