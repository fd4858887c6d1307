/*
 * Shows an RCPDataTable through BillDetailAdapter, which is built in onCreate and fed the table
 * and position in onActivityCreated. The layout adds an empty-text view for when the list has
 * nothing to show.
 */
package com.welritor.erp.library.ui.phone;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.bill.BillDetailAdapter;
import com.welritor.rcp.RCPDataTable;

/**
 * List page over one table. dataTable and position are handed in by setData and must be set
 * before onActivityCreated passes them to the adapter.
 */
public class BillFormDetailHead extends ListFragment {
    private BillDetailAdapter adapter;
    private int position;
    private RCPDataTable dataTable;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate made the adapter, so the stored table and position reach it here.
        adapter.setData(dataTable, position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BillDetailAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_billdetail_head, container, false);
        view.setBackgroundColor(0xffffffff);
        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        // Attached inside the layout's android.R.id.empty view, which ListFragment shows when the
        // adapter has no items.
        inflater2.inflate(R.layout.empty_text, (ViewGroup) view.findViewById(android.R.id.empty), true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only stores the values; a call after onActivityCreated does not reach the adapter until that
     * method runs again.
     */
    public void setData(RCPDataTable dataTable, int position) {
        this.dataTable = dataTable;
        this.position = position;
    }
}
