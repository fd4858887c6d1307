/*
 * Feeds an expandable list of report menu entries, where each group is one report and the chart
 * variants of that report are its children. parseReportItems turns a result table into ReportItem
 * rows, and setItems groups them by key into groups and childItemsByKey. Every adapter callback
 * reads through getGroupItem, which switches between the full group list and filteredGroups.
 * applyFilter runs a name search through RxJava and publishes the matches on the main thread, and
 * release stops any later results from being applied.
 */
package com.welritor.erp.library.bi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.rx.RxObservable;
import com.welritor.erp.chain.ui.components.ChartMenuCell;
import com.welritor.erp.library.bi.cells.ReportMenuCell;
import com.welritor.erp.library.bi.model.ReportGroupMenuItem;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.common.CellFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ReportMenuAdapter extends BaseExpandableListAdapter {

    private final List<ReportGroupMenuItem> groups = new ArrayList<ReportGroupMenuItem>();
    /**
     * Holds the chart items for each group key, in input order; keys with only table items have no
     * entry, so their child count is 0.
     */
    private final HashMap<String, List<ReportItem>> childItemsByKey = new HashMap<String, List<ReportItem>>();
    private Context context;

    // search
    private boolean filtering = false;
    private CompositeSubscription subscriptions;
    /**
     * Holds the groups whose names matched the last search; while it is empty, the adapter shows
     * all groups.
     */
    private final List<ReportGroupMenuItem> filteredGroups = new ArrayList<ReportGroupMenuItem>();//父分组

    public ReportMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds menu items from rows with REPORTGUID, CHARTTYPE, NAME and chart column fields. A
     * CHARTTYPE of "-1" adds a table item every time. Any other value first adds one table item
     * for the guid if none is flagged yet, then adds a chart item carrying the scheme, chart type
     * and x/y column names. For rows (G1,"1") and (G1,"3"), the result is table G1, chart G1,
     * chart G1.
     */
    public static List<ReportItem> parseReportItems(RCPDataTable data) {
        List<ReportItem> items = new ArrayList<ReportItem>();
        int rowsCount = data == null ? 0 : data.RowsCount();
        HashMap<String, Boolean> flags = new HashMap<String, Boolean>();
        for (int i = 0; i < rowsCount; i++) {
            String guid = CellFormatter.getCellString(data, i, "REPORTGUID");
            String chartType = CellFormatter.getCellString(data, i, "CHARTTYPE");
            if (TextUtils.equals(chartType, "-1")) {
                items.add(new ReportItem(guid, "table", CellFormatter.getCellString(data, i, "NAME")));
                flags.put(guid, true);
            } else {
                if (!flags.containsKey(guid) || !flags.get(guid)) {
                    items.add(new ReportItem(guid, "table", CellFormatter.getCellString(data, i, "NAME")));
                    flags.put(guid, true);
                }
                ReportItem chartItem = new ReportItem(guid, "chart", CellFormatter.getCellString(data, i, "NAME"));
                chartItem.setChart(CellFormatter.getCellString(data, i, "SCHEMENAME"),
                        chartType,
                        CellFormatter.getCellString(data, i, "XCOLUMNNAME"),
                        CellFormatter.getCellString(data, i, "YCOLUMNNAME"));
                items.add(chartItem);
            }
        }
        return items;
    }

    /**
     * Matches the search as a case-sensitive substring of each group name in the full groups list,
     * skipping null names, and hands the matches to the main thread.
     */
    private Subscription filterAsync(final String constraint) {
        return RxObservable
                .just(constraint)
                .map(new Func1<String, List<ReportGroupMenuItem>>() {
                    @Override
                    public List<ReportGroupMenuItem> call(String search) {
                        List<ReportGroupMenuItem> found = new ArrayList<ReportGroupMenuItem>();
                        final int groupCount = groups.size();
                        for (int index = 0; index < groupCount; index++) {
                            String fileName = groups.get(index).name;
                            if (fileName != null && fileName.indexOf(search) >= 0) {
                                found.add(groups.get(index));
                            }
                        }
                        return found;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ReportGroupMenuItem>>() {
                               @Override
                               public void call(List<ReportGroupMenuItem> matches) {
                                   // filtering becomes true only in release, so results that
                                   // arrive after release are dropped instead of changing the
                                   // adapter.
                                   if (!filtering) {
                                       filteredGroups.clear();
                                       filteredGroups.addAll(matches);
                                       refreshView();
                                   }
                               }
                           },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed search clears the filter, which shows every group
                                // again.
                                if (!filtering) {
                                    filteredGroups.clear();
                                    refreshView();
                                }
                            }
                        });
    }

    private void unsubscribeFilter() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    private void refreshView() {
        notifyDataSetChanged();
    }

    /**
     * An empty filteredGroups counts as not filtering, so a search that matches nothing shows the
     * full list rather than an empty one.
     */
    private boolean isFiltering() {
        return filteredGroups.size() > 0;
    }

    public ReportGroupMenuItem getGroupItem(int index) {
        return isFiltering() ? filteredGroups.get(index) : groups.get(index);
    }

    public ReportItem getChildItem(int index, int childIndex) {
        ReportGroupMenuItem item = getGroupItem(index);
        // Returns null for a group without chart children; getChildView relies on the list asking
        // only for indexes below getChildrenCount.
        return childItemsByKey.containsKey(item.key) ? childItemsByKey.get(item.key).get(childIndex) : null;
    }

    public void release() {
        filtering = true;
        unsubscribeFilter();
    }

    /**
     * Null or empty text clears the filter at once. Other text starts an async search, and each
     * call adds another subscription to the shared composite.
     */
    public void applyFilter(String search) {
        if (search == null || search.length() == 0) {
            filteredGroups.clear();
            refreshView();
        } else {
            if (subscriptions == null) {
                subscriptions = new CompositeSubscription();
            }
            subscriptions.add(filterAsync(search));
        }
    }

    public void setItems(List<ReportItem> items) {
        // Pending searches are cancelled first, so a result computed over the old groups is not
        // written into filteredGroups after the reset.
        unsubscribeFilter();
        filteredGroups.clear();
        groups.clear();
        childItemsByKey.clear();

        if (items != null && items.size() > 0) {
            HashMap<String, ReportGroupMenuItem> map = new HashMap<String, ReportGroupMenuItem>();
            for (ReportItem item : items) {
                // The first item seen for a key sets the group's type, guid and name; later items
                // with that key only add children.
                if (!map.containsKey(item.key)) {
                    map.put(item.key, new ReportGroupMenuItem(item.key, item.type, item.guid, item.name));
                }
                // Only chart items become children; table items are never stored as children.
                if (TextUtils.equals("chart", item.type)) {
                    if (!childItemsByKey.containsKey(item.key)) {
                        childItemsByKey.put(item.key, new ArrayList<ReportItem>());
                    }
                    childItemsByKey.get(item.key).add(item);
                }
            }
            for (Map.Entry<String, ReportGroupMenuItem> entry : map.entrySet()) {
                groups.add(entry.getValue());
            }
        }
        // Groups with the same guid put a table group first. Otherwise groups sort by name in
        // descending order, so "B" comes before "A".
        Collections.sort(groups, new Comparator<ReportGroupMenuItem>() {
            @Override
            public int compare(ReportGroupMenuItem item1, ReportGroupMenuItem item2) {
                if (TextUtils.equals(item1.guid, item2.guid)) {
                    if (TextUtils.equals("table", item1.type)) {
                        return -1;
                    }
                    if (TextUtils.equals("table", item2.type)) {
                        return 1;
                    }
                }
                return item2.name.compareTo(item1.name);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupIndex, int childIndex) {
        return getChildItem(groupIndex, childIndex);
    }

    @Override
    public long getChildId(int groupIndex, int childIndex) {
        return childIndex;
    }

    @Override
    public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new ChartMenuCell(context);
        }
        ChartMenuCell menuCell = (ChartMenuCell) convertView;
        menuCell.setBackgroundColor(0xfff0f0f0);
        ReportItem item = getChildItem(groupIndex, childIndex);
        menuCell.setValue(item.schemeName, item.xColName, item.yColName, true);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupIndex) {
        String key = getGroupItem(groupIndex).key;
        return childItemsByKey.containsKey(key) ? childItemsByKey.get(key).size() : 0;
    }

    @Override
    public Object getGroup(int groupIndex) {
        return getGroupItem(groupIndex);
    }

    @Override
    public int getGroupCount() {
        return isFiltering() ? filteredGroups.size() : groups.size();
    }

    @Override
    public long getGroupId(int groupIndex) {
        return groupIndex;
    }

    @Override
    public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new ReportMenuCell(context);
        }
        ReportMenuCell menuCell = (ReportMenuCell) convertView;
        ReportGroupMenuItem item = getGroupItem(groupIndex);
        // Table groups get the table label and all others get the chart label. The expand
        // indicator shows only when the group is expanded and has children.
        String typeName = TextUtils.equals("table", item.type) ? "表格报表" : "图形报表";
        boolean hasChildren = getChildrenCount(groupIndex) > 0;
        menuCell.setValue(item.name, typeName, typeName, isExpanded && hasChildren, hasChildren, true);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the filter changes, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupIndex, int childIndex) {
        return true;
    }
}
