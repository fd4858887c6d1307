/*
 * Shows the rows of one bill table as cards in a RecyclerView, with a spinner that chooses which
 * summable column titles the cards. The table is handed over with withTable and given to the
 * adapter in onActivityCreated. Each adapter change rebuilds the spinner's summary columns and
 * hides it when there are none. Tapping a card that is not a tip builds node items from that row
 * and opens BillFormDetailNodeActivity with them and the "title" argument. From onCreate to
 * onDestroy the fragment observes billTipStateChanged and asks the adapter to refresh its tip
 * state.
 */
package com.welritor.erp.library.ui.bill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.viewholder.PaddingDividerItemDecoration;
import com.welritor.erp.extend.view.CardViewListener;
import com.welritor.erp.library.R;
import com.welritor.erp.library.callback.NotificationCenter2;
import com.welritor.erp.library.ui.bill.summary.SummaryAdapter;
import com.welritor.erp.library.ui.bill.summary.SummaryColumn;
import com.welritor.erp.library.ui.bill.summary.SummaryHelper;
import com.welritor.erp.library.ui.phone.BillFormDetailNodeActivity;

import java.util.ArrayList;
import java.util.List;

public class BillDetailContentWithAmountFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerView recyclerView;
    private BillDetailPreviewAdapter adapter;

    private View amountContainer;
    private Spinner amountSpinner;
    private SummaryAdapter amountAdapter;

    private String title;
    private RCPDataTable table;

    /**
     * Summary columns are rebuilt from the adapter's table with no extra source, and the spinner
     * row is hidden when there are none.
     */
    private void refreshAmountVisibility() {
        if (amountAdapter != null) {
            List<SummaryColumn> values = SummaryHelper.loadSummariesFromSource(adapter.getBillTable(), null);
            amountAdapter.setItems(values);
            amountAdapter.notifyDataSetChanged();
            amountContainer.setVisibility(amountAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stores the table and returns this fragment so it can be chained; the table is only used once
     * onActivityCreated runs.
     */
    public BillDetailContentWithAmountFragment withTable(RCPDataTable table) {
        this.table = table;
        return this;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.billTipStateChanged) {
            if (null != adapter) {
                adapter.refreshTipState();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.setTable(table);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so each observer registration has a matching
        // removal.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.billTipStateChanged);
        title = getArguments().getString("title");

        amountAdapter = new SummaryAdapter(getActivity());

        adapter = new BillDetailPreviewAdapter(getActivity()).setCardListener(new CardViewListener() {
            @Override
            public void onCardViewClicked(int position) {
                // Tip cards are skipped; other card positions go through toDetailPosition to get
                // the table row that the node items are built from.
                if (!adapter.isTipPosition(position)) {
                    int billPosition = adapter.toDetailPosition(position);
                    ArrayList<BillNodeItem> items = BillUtils.createNodeItemsFromRow(adapter.getBillTable(), billPosition);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putParcelableArrayList("items", items);
                    Intent intent = new Intent(getActivity(), BillFormDetailNodeActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Every full data change of the card adapter refreshes the amount spinner.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshAmountVisibility();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_detail_content_with_amount, container, false);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new PaddingDividerItemDecoration(AndroidUtilities.dp(8)));

        amountContainer = view.findViewById(R.id.amount_container);
        amountSpinner = (Spinner) view.findViewById(R.id.amount);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    SummaryColumn column = amountAdapter.getEntry(position);
                    if (column != null) {
                        // A summable column becomes the card title column; a column that is not
                        // summable sets it to null before the cards are redrawn.
                        String amountKey = column.isSummable() ? column.getName() : null;
                        adapter.setTitleColumn(amountKey);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.billTipStateChanged);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both adapters exist from onCreate and are attached here once the views are in place.
        recyclerView.setAdapter(adapter);
        amountSpinner.setAdapter(amountAdapter);
    }
}
