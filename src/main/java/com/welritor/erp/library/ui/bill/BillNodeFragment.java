/*
 * Shows a list of BillNodeItem objects passed in the fragment arguments under the key "items". The
 * adapter is created in onCreate, attached to the RecyclerView in onViewCreated and filled in
 * onActivityCreated. That order matters, because onActivityCreated calls adapter.setItems on the
 * adapter made in onCreate.
 */
package com.welritor.erp.library.ui.bill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.erp.extend.widget.LineItemDecoration;
import com.welritor.erp.library.R;

import java.util.ArrayList;

public class BillNodeFragment extends Fragment {

    private RecyclerView recyclerView;
    private BillNodeAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without an "items" argument the adapter is never given items.
        if (bundle != null && bundle.containsKey("items")) {
            ArrayList<BillNodeItem> items = bundle.getParcelableArrayList("items");
            adapter.setItems(items);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BillNodeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bill_node, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout must contain a RecyclerView with the id android.R.id.list.
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new LineItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
