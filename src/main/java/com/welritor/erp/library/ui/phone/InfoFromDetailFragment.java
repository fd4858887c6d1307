/*
 * Shows an RCPDataTable as a grouped list with section headers. The caller first gives the table
 * and group index through setTable. onCreate builds a TableColumnAdapter and wraps it in a
 * GroupListAdapter. onActivityCreated then asks the column adapter for sections and hands them to
 * the group adapter.
 */
package com.welritor.erp.library.ui.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.GroupListAdapter;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.widget.GroupListView;
import com.welritor.rcp.RCPDataTable;

public class InfoFromDetailFragment extends ListFragment {
    /**
     * These fields are held until onActivityCreated binds them, so setTable must be called before
     * that.
     */
    private RCPDataTable table;
    private int groupIndex;
    private GroupListAdapter adapter;
    private TableColumnAdapter headerProvider;

    /**
     * The column adapter takes the table and group index and returns the sections that the group
     * adapter is given.
     */
    private void bindTable(RCPDataTable table, int groupIndex) {
        SectionWrapperAdapter.Section[] sections = headerProvider.setData(table, groupIndex);
        adapter.setSections(sections);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindTable(table, groupIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerProvider = new TableColumnAdapter(getActivity());
        // The column adapter is passed into the group adapter together with a header layout and
        // its text view id.
        adapter = new GroupListAdapter(getActivity(),
                R.layout.list_item_schedule_header,
                R.id.list_item_schedule_header_textview,
                headerProvider);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_with_empty_sync, container, false);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inflated layout must supply a GroupListView as its list, or this cast fails.
        GroupListView listView = (GroupListView) getListView();
        listView.setGroupSectionResourceId(R.layout.list_item_schedule_header);
    }

    /**
     * Only stores the values; binding happens in onActivityCreated, so a later call does not
     * rebind by itself.
     */
    public void setTable(RCPDataTable table, int groupIndex) {
        this.table = table;
        this.groupIndex = groupIndex;
    }
}
