/*
 * Shows a ranked list of goods sales. On create it sends one authenticated request with no
 * arguments and shows a single loading row. When the response arrives, the returned table is
 * parsed into GoodsSalesEntity objects on a computation thread and swapped into the list on the
 * main thread. The loading flag, the goodsSales list and the row-position fields are shared state:
 * updateItemPositions turns the first two into positions, and the inner RankListAdapter reads
 * those positions to pick a loading, data or empty cell.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.GoodsSalesEntity;
import com.welritor.erp.chain.ui.cells.GoodsSalesRankCell;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class POSGoodsSalesRankListActivity extends BaseGoodsSaleActivity {

    /**
     * True from the moment the request is sent until its handler runs; while it is true, the list
     * holds only the loading row.
     */
    private boolean loading = false;

    /**
     * Row count reported to the RecyclerView; only updateItemPositions changes it, so it stays
     * consistent with the index fields below.
     */
    private int itemCount;
    private RankListAdapter adapter;

    /**
     * Row positions, each -1 when that kind of row is absent; dataStart..dataEnd is an inclusive
     * range, and exactly one of the three kinds is present after each update.
     */
    private int loadingIndex;
    private int dataStart;
    private int dataEnd;
    private int emptyIndex;

    /**
     * Backing data for the data rows: the row at position p shows goodsSales.get(p - dataStart).
     * It is replaced only in onGoodsSales, on the main thread.
     */
    private List<GoodsSalesEntity> goodsSales = new ArrayList<>();

    private void loadGoodsSales() {
        // Set before sending, so that the updateItemPositions call that follows in onCreate lays
        // out the loading row.
        loading = true;

        ERPDelegate handler = new ERPDelegate() {
            @Override
            public void run(Object data, Exception error) {
                onResult((RCPDataTable) data, error);
            }

            private void onResult(RCPDataTable table, Exception error) {
                // Cleared on every outcome. On failure, goodsSales keeps its previous contents, so
                // the loading row gives way to the old data or the empty row before the error is
                // toasted.
                loading = false;
                if (error == null) {
                    showGoodsSales(table);
                } else {
                    updateItemPositions();
                    Toast.makeText(POSGoodsSalesRankListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        Map<String, Object> args = new HashMap<>();
        // args stays empty, so the call carries no filter parameters.
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create("CloudBaseFacade", "GetSubSalesGoodsBI", args);
        ERPRequestSender.sendRequest(POSGoodsSalesRankListActivity.this, protocol, handler);
    }

    private void showGoodsSales(RCPDataTable table) {
        // Parsing runs on the computation scheduler and the result is observed on the main thread,
        // because onGoodsSales mutates goodsSales and notifies the adapter.
        RxObservable.just(table).observeOn(Schedulers.computation()).map(new Func1<RCPDataTable, List<GoodsSalesEntity>>() {
            @Override
            public List<GoodsSalesEntity> call(RCPDataTable table) {
                return parseGoodsSales(table);
            }

            private List<GoodsSalesEntity> parseGoodsSales(RCPDataTable table) {
                List<GoodsSalesEntity> result = new ArrayList<>();
                // A null table or one with zero rows yields an empty list, which ends up as the
                // single empty-state row.
                if (table != null && table.RowsCount() > 0) {
                    for (int i = 0, size = table.RowsCount(); i < size; i++) {
                        // Each entity reads its own row by index, so on-screen order is table
                        // order; a 3-row table gives entities for rows 0, 1 and 2.
                        result.add(new GoodsSalesEntity(table, i));
                    }
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<GoodsSalesEntity>>() {
            @Override
            public void call(List<GoodsSalesEntity> items) {
                onGoodsSales(items);
            }

            private void onGoodsSales(List<GoodsSalesEntity> items) {
                // Cleared before adding, so a repeated load replaces the data instead of appending
                // to it.
                goodsSales.clear();
                if (items != null && items.size() > 0) {
                    goodsSales.addAll(items);
                }
                updateItemPositions();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            private void onError(Throwable throwable) {
                // A parse failure leaves goodsSales unchanged and only recomputes the rows;
                // loading was already cleared by the request handler.
                updateItemPositions();
                ToastCell.show(POSGoodsSalesRankListActivity.this, "数据解析错误");
            }
        });
    }

    /**
     * Recomputes the positions of the loading, data and empty rows
     * and refreshes the list.
     */
    private void updateItemPositions() {
        // Positions are handed out from 0. While loading: loadingIndex 0, itemCount 1. With 3
        // items: dataStart 0, dataEnd 2, itemCount 3. With no items: emptyIndex 0, itemCount 1.
        itemCount = 0;
        if (loading) {
            loadingIndex = itemCount++;
            dataStart = dataEnd = emptyIndex = -1;
        } else {
            loadingIndex = -1;
            if (goodsSales.size() > 0) {
                dataStart = itemCount;
                itemCount += goodsSales.size();
                dataEnd = itemCount - 1;
                emptyIndex = -1;
            } else {
                emptyIndex = itemCount++;
                dataStart = dataEnd = -1;
            }
        }

        // A full refresh is used because switching between loading, data and empty rows can move
        // every position.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited flag already holds false while the base
        // onCreate runs.
        resultsVisible = false;
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("商品销量排行");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 closes the screen; 0 is the search item added to the menu just below.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    Intent intent = new Intent(POSGoodsSalesRankListActivity.this, POSGoodsSaleSearchActivity.class);
                    startActivity(intent);
                }
            }
        });
        actionBar.createMenu().addItem(0, R.drawable.ic_search_white_24dp);

        // The adapter must exist before loadGoodsSales and updateItemPositions run, since
        // updateItemPositions calls notifyDataSetChanged on it.
        adapter = new RankListAdapter(this);
        resultList.setAdapter(adapter);

        loadGoodsSales();
        updateItemPositions();
    }

    @Override
    protected void onDestroy() {
        ConnectManager.getInstance().destroyInitiator(POSGoodsSalesRankListActivity.class);
        super.onDestroy();
    }

    /**
     * Maps positions to view type 0 (loading), 1 (data) or 2 (empty) using the activity's index
     * fields, and reads goodsSales directly for data rows.
     */
    class RankListAdapter extends RecyclerView.Adapter {

        private Context context;

        public RankListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCellViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindViewHolder((CellViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int i) {
            // Type 0 is also the fallback. Because absent rows use -1 and positions are never
            // negative, the data range check cannot match when dataStart and dataEnd are both -1.
            int viewType = 0;// loading
            if (i == loadingIndex) {
                viewType = 0;
            } else if (i >= dataStart && i <= dataEnd) {
                viewType = 1;
            } else if (i == emptyIndex) {
                viewType = 2;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * A view type other than 0, 1 or 2 leaves the holder null.
         */
        public CellViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
            CellViewHolder holder = null;
            if (viewType == 0) {
                LoadingCell uiCell = new LoadingCell(context);
                uiCell.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CellViewHolder(uiCell);
            } else if (viewType == 1) {
                GoodsSalesRankCell cellView = new GoodsSalesRankCell(context);
                cellView.setClickable(true);
                cellView.setBackgroundResource(R.drawable.list_selector);
                cellView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CellViewHolder(cellView);
            } else if (viewType == 2) {
                TextInfoCell uiCell = new TextInfoCell(context);
                uiCell.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CellViewHolder(uiCell);
            }

            return holder;
        }

        public void bindViewHolder(CellViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                LoadingCell uiCell = (LoadingCell) holder.itemView;

            } else if (type == 1) {
                GoodsSalesRankCell cellView = (GoodsSalesRankCell) holder.itemView;
                // Converts the adapter position to a goodsSales index; with dataStart 0, position
                // 2 maps to index 2.
                int dataIndex = position - dataStart;
                GoodsSalesEntity item = goodsSales.get(dataIndex);
                cellView.setValue(item, true);
                RxViewAction.clickNoDouble(cellView).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // 此处进入商品消费客户信息页
                        Intent intent=new Intent(POSGoodsSalesRankListActivity.this,CustomerBuyGoodsRankActivity.class);
                        intent.putExtra("goodsguid", "");
                        startActivity(intent);
                    }
                });
            } else if (type == 2) {
                TextInfoCell uiCell = (TextInfoCell) holder.itemView;
                uiCell.setText("暂无数据");
            }
        }
    }

    /**
     * Plain holder; bindViewHolder recovers the concrete cell by casting itemView according to the
     * view type.
     */
    class CellViewHolder extends RecyclerView.ViewHolder {
        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }
}
