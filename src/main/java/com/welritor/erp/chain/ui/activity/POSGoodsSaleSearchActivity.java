/*
 * Product sales search screen built on BaseGoodsSaleActivity. onSearch downloads the sales table
 * from the server, and showGoodsSales filters it by the keyword on the device. Each search then
 * installs a new RecyclerView adapter on resultList.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.db.entity.GoodsSalesEntity;
import com.welritor.erp.chain.ui.cells.GoodsSalesRankCell;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品销量搜索
 */
public class POSGoodsSaleSearchActivity extends BaseGoodsSaleActivity {

    /**
     * Sends GetSubSalesGoodsBI to CloudBaseFacade with an empty parameter map and lists the rows
     * whose name or code contains the keyword. An exception gives a short toast.
     */
    @Override
    protected void onSearch(final String search) {
        HashMap<String, Object> requestParams = new HashMap<>();
        // The keyword is never sent, so every search fetches the same full table.
        ERPRequestSender.sendRequest(this, AuthenticatedERPProtocol.create("CloudBaseFacade", "GetSubSalesGoodsBI", requestParams), new ERPDelegate<RCPDataTable>() {
            @Override
            public void run(RCPDataTable rcpDataTable, Exception e) {
                if (e != null) {
                    Toast.makeText(POSGoodsSaleSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    showGoodsSales(rcpDataTable, search);
                }
            }
        });
    }

    /**
     * One GoodsSalesRankCell per matching row, as the ranking list shows them; with none, a single
     * 暂无数据 row.
     */
    private void showGoodsSales(RCPDataTable table, String search) {
        final List<GoodsSalesEntity> goodsSales = new ArrayList<>();
        // A null table yields no rows, which leaves only the 暂无数据 row. Matching uses
        // String.contains, which is case-sensitive and matches every row for an empty keyword, so
        // an empty search lists everything.
        for (int i = 0; table != null && i < table.RowsCount(); i++) {
            GoodsSalesEntity item = new GoodsSalesEntity(table, i);
            if (item.getGoodsName().contains(search) || item.getGoodsCode().contains(search)) {
                goodsSales.add(item);
            }
        }
        // A fresh adapter per search captures its own final list, so the items never change under
        // an adapter.
        resultList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // With a single view type, the cell class is chosen by whether the list is empty.
                // That cannot change for this adapter, so every holder matches the cast in
                // onBindViewHolder.
                View cell = goodsSales.isEmpty() ? new TextInfoCell(parent.getContext()) : new GoodsSalesRankCell(parent.getContext());
                cell.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (goodsSales.isEmpty()) {
                    ((TextInfoCell) holder.itemView).setText("暂无数据");
                } else {
                    ((GoodsSalesRankCell) holder.itemView).setValue(goodsSales.get(position), true);
                }
            }

            @Override
            public int getItemCount() {
                // One row is kept for the placeholder when nothing matched.
                return goodsSales.isEmpty() ? 1 : goodsSales.size();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already true while the base class's onCreate
        // runs.
        resultsVisible = true;
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getMyActionBar();
        mActionBar.setTitle("商品销量搜索");
        mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
    }
}
