/*
 * Lists the node items of one bill table in sections and opens a node's detail when it is tapped.
 * The table comes from a DataTableProvider, which must be set before onActivityCreated, and is
 * looked up by the "billdatasourcecode" argument. BillJumpAdapter turns the table into items and
 * section headings, and SectionWrapperAdapter places those headings over the list.
 */
package com.welritor.erp.library.ui.bill;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.bill.adapter.BillJumpAdapter;

public class BillDescFragmentForTitle extends ListFragment {

    private String billDataSourceCode;

    private SectionWrapperAdapter sectionAdapter;
    private BillJumpAdapter nodeAdapter;

    private DataTableProvider dataSource;

    private void readArguments() {
        Bundle bundle = getArguments();
        billDataSourceCode = bundle.getString("billdatasourcecode", "");
    }

    /**
     * The node adapter builds items for the selected row and returns the sections that the wrapper
     * then shows.
     */
    private void updateSections(RCPDataTable table, int selected) {
        SectionWrapperAdapter.Section[] sections = nodeAdapter.loadItems(table, selected);
        sectionAdapter.setSections(sections);
    }

    private void setupAdapters() {
        nodeAdapter = new BillJumpAdapter(getActivity());
        sectionAdapter = new SectionWrapperAdapter(getActivity(), R.layout.list_item_section, android.R.id.text1, nodeAdapter);
        setListAdapter(sectionAdapter);
    }

    /**
     * Must be called before onActivityCreated, which loads the table from it.
     */
    public void setDataSource(DataTableProvider dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BillNodeItem item = nodeAdapter.getNode(i);
                BillUtils.openDetail(getActivity(), item);
            }
        });

        if (null != dataSource) {
            // The first load selects row 0; without a provider nothing is loaded.
            updateSections(dataSource.fetchTable(billDataSourceCode), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // Adapters are built in onCreate, so they exist before the list view is created.
        setupAdapters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_desc_title, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
