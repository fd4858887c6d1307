/*
 * Shows one bill data table as a list with a header view, and a slide-up panel that lists the node
 * items of the tapped row. A spinner picks which summable column the rows show as their amount.
 * The table comes from a DataTableProvider, which must be set before onActivityCreated, and is
 * looked up by the "billdatasourcecode" argument. Views are built in onCreateView and adapters in
 * onViewCreated, then onActivityCreated attaches the panel and spinner adapters and loads the
 * table. Every change of the section adapter clears the panel list and rebuilds the spinner's
 * summary columns from the current table.
 */
package com.welritor.erp.library.ui.bill;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.welritor.rcp.RCPDataTable;
import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.adapter.SectionWrapperAdapter;
import com.welritor.erp.library.ui.bill.adapter.BillDetailAmountAdapter;
import com.welritor.erp.library.ui.bill.adapter.BillJumpAdapter;
import com.welritor.erp.library.ui.bill.summary.SummaryAdapter;
import com.welritor.erp.library.ui.bill.summary.SummaryColumn;
import com.welritor.erp.library.ui.bill.summary.SummaryHelper;
import com.welritor.erp.library.ui.widget.ListViewForSildingLayout;
import com.welritor.erp.library.ui.widget.SlidingUpPanelLayout;

import java.util.List;

public class BillDescFragmentForContent extends ListFragment {

    private String billDataSourceCode;

    private SlidingUpPanelLayout slidingLayout;

    private SectionWrapperAdapter sectionAdapter;
    /**
     * Holds the current table; the section adapter wraps it, and the panel and spinner read their
     * data from it.
     */
    private BillDetailAmountAdapter contentDataSource;

    private ListViewForSildingLayout contentList;
    private BillJumpAdapter nodeAdapter;

    private View amountContainer;
    private Spinner amountSpinner;
    private SummaryAdapter amountAdapter;

    private DataTableProvider dataSource;
    private FrameLayout headerContainer;

    private void readArguments() {
        Bundle bundle = getArguments();
        // Falls back to an empty code when the argument is missing.
        billDataSourceCode = bundle.getString("billdatasourcecode", "");
    }

    /**
     * A panel height of 0 keeps the panel fully hidden until showPanel; it is dragged by the node
     * list container.
     */
    private void setupSlidingPanel(View content) {
        slidingLayout = (SlidingUpPanelLayout) content.findViewById(R.id.sliding_layout);
        slidingLayout.setSlidingEnabled(true);
        slidingLayout.setPanelHeight(0);
        slidingLayout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
        View dragView = content.findViewById(R.id.content_node_list_container);
        slidingLayout.setDragView(dragView);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelExpanded(View panel) {
            }
        });
    }

    /**
     * The old header is removed before a new one is built from the table, so the list only ever
     * holds one header.
     */
    private void updateContent(RCPDataTable content) {
        contentDataSource.setTable(content);
        //填充ListHeaderView
        if (null != headerContainer) {
            headerContainer.removeAllViews();
            View headerView = contentDataSource.buildHeader(headerContainer);
            headerContainer.addView(headerView);
        }
        sectionAdapter.setSections(new SectionWrapperAdapter.Section[0]);
    }

    private void setupAdapters() {
        contentDataSource = new BillDetailAmountAdapter(getActivity());
        sectionAdapter = new SectionWrapperAdapter(getActivity(), R.layout.list_item_section, android.R.id.text1, contentDataSource);
        setListAdapter(sectionAdapter);
    }

    /**
     * Choosing a summable column makes its name the amount column; a column that is not summable
     * sets it to null. The list is then redrawn.
     */
    private void setupAmountSpinner(View view) {
        amountContainer = view.findViewById(R.id.content_group_list_amount_container);
        amountSpinner = (Spinner) view.findViewById(R.id.content_group_list_amount);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (contentDataSource != null) {
                    SummaryColumn column = amountAdapter.getEntry(position);
                    if (column != null) {
                        String amountKey = column.isSummable() ? column.getName() : null;
                        contentDataSource.setAmountColumn(amountKey);
                        contentDataSource.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Taps on the panel list open that node's detail. Dragging the panel by its handle is allowed
     * only while the node list reports that it is at its top.
     */
    private void setupContentList(View view) {
        contentList = (ListViewForSildingLayout) view.findViewById(R.id.content_node_list);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BillNodeItem item = nodeAdapter.getNode(position);
                BillUtils.openDetail(getActivity(), item);
            }
        });
        contentList.setListViewForSildingListener(new ListViewForSildingLayout.SlidingListener() {
            @Override
            public void onSlide(boolean isTop) {
                slidingLayout.setDragViewTouchEnabled(isTop);
            }
        });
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
        // The panel starts collapsed each time the activity is created.
        slidingLayout.collapsePanel();
        nodeAdapter = new BillJumpAdapter(getActivity());
        contentList.setAdapter(nodeAdapter);

        amountAdapter = new SummaryAdapter(getActivity());
        amountSpinner.setAdapter(amountAdapter);

        // Whenever the section data changes, the panel is reset with no table and row -1. The
        // spinner is refilled from the summary columns of the current table and hidden when there
        // are none.
        sectionAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (nodeAdapter != null) {
                    nodeAdapter.loadItems(null, -1);
                    nodeAdapter.notifyDataSetChanged();
                }
                if (amountAdapter != null) {
                    List<SummaryColumn> values = SummaryHelper.loadSummaries(contentDataSource.getTable());
                    amountAdapter.setItems(values);
                    amountAdapter.notifyDataSetChanged();
                    amountContainer.setVisibility(amountAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
        // Without a provider nothing is loaded and the list stays empty.
        if (null != dataSource) {
            updateContent(dataSource.fetchTable(billDataSourceCode));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_desc_content, container, false);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        //创建一个ListHeaderView
        headerContainer = new FrameLayout(getActivity());
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerContainer.setBackgroundResource(R.color.bg_content_default);
        // The header is added as not selectable, but it still takes list position 0, which the row
        // click handler allows for.
        listView.addHeaderView(headerContainer, null, false);

        setupSlidingPanel(view);
        setupAmountSpinner(view);
        setupContentList(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // ListView click positions count header views. Subtracting one maps index 1 to row
                // 0, and a tap on the header gives -1, which is ignored. A valid row fills the
                // panel, scrolls it to the top and shows it.
                int position = index;
                if (getListView().getHeaderViewsCount() > 0) {
                    position--;
                }
                if (position >= 0) {
                    nodeAdapter.loadItems(contentDataSource.getTable(), position);
                    nodeAdapter.notifyDataSetChanged();
                    contentList.smoothScrollToPosition(0);
                    slidingLayout.showPanel();
                }
            }
        });
        // Adapters are created here, after the view exists and before onActivityCreated registers
        // the observer on sectionAdapter.
        setupAdapters();
    }
}
