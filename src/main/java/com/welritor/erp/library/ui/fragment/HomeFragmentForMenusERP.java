/*
 * Fetches the menu subsystem list from a remote service, stores the returned rows in the local
 * database, and shows everything stored as a two-level expandable list. The fragment lifecycle
 * sets the order: onCreateView builds the views, onViewCreated attaches the adapter, and
 * onActivityCreated shows the spinner and starts loadMenus. When the result reaches onMenusLoaded,
 * saveMenus writes the rows and bindMenus rebuilds the tree from the database. The tree is rebuilt
 * from the database rather than from the response alone, so rows stored earlier still appear after
 * a later request.
 */
package com.welritor.erp.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.db.DBInterface;
import com.welritor.erp.library.db.entity.FunctionListEntity;
import com.welritor.erp.library.k.MenuActionFactory;
import com.welritor.erp.library.k.MenuProvider;
import com.welritor.erp.library.ui.menu.MenuBaseFragment;
import com.welritor.erp.library.utils.CellFormatter;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragmentForMenusERP extends MenuBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView listView;
    private FunctionListAdapter adapter;

    /**
     * Turns each table row into a FunctionListEntity and skips any row whose GUID matches the
     * fixed value, ignoring case. A null table counts as zero rows. The batch is written only when
     * it holds something, but bindMenus runs either way, so an empty response still shows the
     * menus stored earlier.
     */
    private void saveMenus(RCPDataTable table) {
        List<FunctionListEntity> data = new ArrayList<>();
        int count = table == null ? 0 : table.RowsCount();
        for (int i = 0; i < count; i++) {
            String guid = CellFormatter.getCellValueByName(table, i, "GUID").toString();
            String code = CellFormatter.getCellValueByName(table, i, "CODE").toString();
            String name = CellFormatter.getCellValueByName(table, i, "NAME").toString();
            String parent = CellFormatter.getCellValueByName(table, i, "").toString();
            // The timestamp is read once per row inside the loop, so rows in one batch can differ
            // by a few milliseconds.
            Long updated = System.currentTimeMillis();
            if (StringHelper.equalsIgnoreCase(guid, "662453-93498")) {
                continue;
            }
            FunctionListEntity entity = new FunctionListEntity();
            entity.setGuid(guid);
            entity.setCode(code);
            entity.setName(name);
            entity.setParentGuid(parent);
            entity.setUpdated(updated);
            data.add(entity);
        }
        if (data.size() > 0) {
            DBInterface.instance().insertOrUpdatedFunctionList(data);
        }
        bindMenus();
    }

    /**
     * Splits every stored row into groups and children. A row whose parent GUID is null or empty
     * becomes a group and gets an empty child list. Any other row is appended under its parent's
     * GUID. Example: A(parent ""), B(parent A) and C(parent X) give groups [A] and map {A:[B],
     * X:[C]}, so C is never shown because X is not a group. Group and child order follow the order
     * the database returns.
     */
    private void bindMenus() {
        List<FunctionListEntity> list = DBInterface.instance().loadAllFunctionListData();
        List<FunctionListEntity> functions = new ArrayList<>();
        HashMap<String, List<FunctionListEntity>> childrenMap = new HashMap<>();
        for (FunctionListEntity entity : list) {
            if (TextUtils.isEmpty(entity.getParentGuid())) {
                functions.add(entity);

                // Creating the key here means getChildren finds a list for every group, and
                // getChildrenCount returns 0 for a group with no children.
                if (!childrenMap.containsKey(entity.getGuid())) {
                    childrenMap.put(entity.getGuid(), new ArrayList<FunctionListEntity>());
                }
            } else {
                if (!childrenMap.containsKey(entity.getParentGuid())) {
                    childrenMap.put(entity.getParentGuid(), new ArrayList<FunctionListEntity>());
                }
                childrenMap.get(entity.getParentGuid()).add(entity);
            }
        }
        // setData copies into the adapter's own collections, so the local list and map are not
        // kept.
        adapter.setData(functions, childrenMap);
        adapter.notifyDataSetChanged();
        // Scrolls back to the top so the rebuilt list starts at its first group.
        listView.smoothScrollToPosition(0);
    }

    @Override
    protected HttpRequestParams buildRequestParams() {
        return new HttpRequestParams("CloudBaseFacade", "GetMenuSubSystem", "662453");
    }

    @Override
    protected void showProgress(boolean show) {
    }

    @Override
    protected void onMenusLoaded(boolean hasError, String errorMsg, RCPDataTable data) {
        // Stops the spinner started in onActivityCreated, on success and on error alike.
        refreshLayout.setRefreshing(false);
        if (hasError) {
            // On error only a toast appears, and the list keeps whatever was bound before.
            MessageDialogs.showShortToastMessage(getActivity(), errorMsg);
        } else {
            saveMenus(data);
        }
    }

    @Override
    protected MenuProvider createMenuHelper() {
        return new MenuActionFactory(getActivity());
    }

    @Override
    protected void showLoading(boolean show) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshLayout already exists here because onCreateView runs earlier in the fragment
        // lifecycle.
        refreshLayout.setRefreshing(true);
        loadMenus("GetMenuSubSystem");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        FrameLayout view = new FrameLayout(activity);

        // The refresh layout wraps the list, so the pull gesture and spinner sit over it.
        refreshLayout = new SwipeRefreshLayout(activity);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(activity, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        view.addView(refreshLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new ExpandableListView(activity);
        listView.setDrawSelectorOnTop(true);
        listView.setSelector(R.drawable.list_selector);
        // A null group indicator and zero-height dividers leave each row's look entirely to the
        // cell views.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Selecting the group that was just expanded brings it into view.
                listView.setSelectedGroup(groupPosition);
            }
        });
        refreshLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created only once listView exists, and bindMenus needs both of them.
        adapter = new FunctionListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Groups are held in a list, and children in a map keyed by the group's GUID. Positions double
     * as ids, which is why hasStableIds returns false.
     */
    class FunctionListAdapter extends BaseExpandableListAdapter {

        private List<FunctionListEntity> functions;
        private HashMap<String, List<FunctionListEntity>> childrenMap;

        /**
         * Looks up the group's GUID and returns null when the map has no entry for it.
         */
        private List<FunctionListEntity> getChildren(int groupPosition) {
            String guid = functions.get(groupPosition).getGuid();
            return childrenMap.containsKey(guid) ? childrenMap.get(guid) : null;
        }

        public FunctionListAdapter() {
            functions = new ArrayList<>();
            childrenMap = new HashMap<>();
        }

        public FunctionListEntity getEntity(int groupPosition) {
            return functions.get(groupPosition);
        }

        public FunctionListEntity getChildEntity(int groupPosition, int childPosition) {
            return getChildren(groupPosition).get(childPosition);
        }

        /**
         * Replaces the contents rather than the references, so the adapter always holds its own
         * collections.
         */
        public void setData(List<FunctionListEntity> data, HashMap<String, List<FunctionListEntity>> child) {
            functions.clear();
            childrenMap.clear();

            functions.addAll(data);
            childrenMap.putAll(child);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildEntity(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new cell is made only when the list has no view to recycle.
            if (convertView == null) {
                convertView = new TextInfoCell(getActivity());
            }

            FunctionListEntity entity = getChildEntity(groupPosition, childPosition);

            ((TextInfoCell) convertView).setText(entity.getName());
            // The layout params are set again on every bind, including on recycled cells.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<FunctionListEntity> children = getChildren(groupPosition);
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getEntity(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return functions.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextSettingsCell(getActivity());
            }
            ((TextSettingsCell) convertView).setText(functions.get(groupPosition).getName(), true);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
