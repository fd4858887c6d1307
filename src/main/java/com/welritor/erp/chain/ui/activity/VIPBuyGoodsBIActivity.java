/*
 * Shows a list of caption/value rows for one VIP code, fetched from the ERP backend. onCreate
 * builds the action bar, a SwipeRefreshLayout around a ListView, and the adapter, then calls
 * loadData. A pull to refresh calls loadData again. On success, bindTable turns the returned table
 * into entities on a computation thread and hands them to the adapter on the main thread. The
 * spinner is switched on before each request and off when that request's callback runs.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.model.VIPBuyGoodsBIEntity;
import com.welritor.erp.chain.ui.cells.VIPBuyGoodsBICell;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VIPBuyGoodsBIActivity extends LibDarkActionBarActivity {

    private SwipeRefreshLayout refreshLayout;
    private BuyGoodsAdapter adapter;
    private String vipCode;

    /**
     * The callback turns the spinner off on both success and failure. A failure shows the
     * exception message as a toast and leaves the current rows in place.
     */
    private void loadData() {
        setRefreshing(true);
        HashMap<String, String> parms = new HashMap<>();
        // The value is the "vipcode" intent extra read in onCreate; getStringExtra returns null
        // when that extra is absent, and HashMap accepts the null.
        parms.put("VIPCODE", vipCode);
        AuthenticatedERPProtocol request = AuthenticatedERPProtocol.create("CloudBaseFacade", "GetVIPBuyGoodsBI", parms);
        ERPRequestSender.sendRequest(this, request, new ERPDelegate<RCPDataTable>() {
            @Override
            public void run(RCPDataTable dataTable, Exception exception) {
                setRefreshing(false);
                if (exception == null) {
                    bindTable(dataTable);
                } else {
                    Toast.makeText(VIPBuyGoodsBIActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * hasRows is computed once on the calling thread, so a null table or one with zero rows maps
     * to an empty list and the adapter shows its placeholder row. For example, a table with 3 rows
     * yields entities built from rows 0, 1 and 2 in that order.
     */
    private void bindTable(final RCPDataTable dataTable) {
        final boolean hasRows = dataTable != null && dataTable.RowsCount() > 0;
        // observeOn affects only the steps after it. The map runs on the computation scheduler,
        // while both subscribe actions run on the main thread, where touching the adapter and
        // calling notifyDataSetChanged belongs.
        RxObservable.just(dataTable)
                .observeOn(Schedulers.computation())
                .map(new Func1<RCPDataTable, List<VIPBuyGoodsBIEntity>>() {
                    @Override
                    public List<VIPBuyGoodsBIEntity> call(RCPDataTable dataTable) {
                        List<VIPBuyGoodsBIEntity> entities = new ArrayList<VIPBuyGoodsBIEntity>();
                        if (hasRows) {
                            int size = dataTable.RowsCount();
                            for (int i = 0; i < size; i++) {
                                entities.add(new VIPBuyGoodsBIEntity(dataTable, i));
                            }
                        }
                        return entities;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<VIPBuyGoodsBIEntity>>() {
                    @Override
                    public void call(List<VIPBuyGoodsBIEntity> entities) {
                        adapter.setEntities(entities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached if building any entity throws. Passing null empties the list, so
                        // getCount becomes 1 and the "no data" row replaces any stale rows.
                        adapter.setEntities(null);
                        ToastCell.show(VIPBuyGoodsBIActivity.this, "数据解析错误");
                    }
                });
    }

    private void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before loadData runs at the end of onCreate, because the request parameters
        // use it.
        vipCode = getIntent().getStringExtra("vipcode");

        // 设置布局管理器
        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);

        // 设置标题栏
        ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar);
        setContentView(linearLayoutContainer, actionBar);

        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(this, refreshLayout);
        linearLayoutContainer.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Each pull sends a new request, and each request's callback separately turns the spinner
        // off when it returns.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        actionBar.setTitle("会员购买商品习惯");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is acted on, and it closes the activity; every other id is ignored.
                if (id == -1) {
                    finish();
                }
            }
        });
        // 创建主界面内容
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDrawSelectorOnTop(true);
        refreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Both refreshLayout and adapter must exist before loadData is called, since setRefreshing
        // and the result callbacks use them.
        adapter = new BuyGoodsAdapter(this);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void onDestroy() {
        ConnectManager.getInstance().destroyInitiator(VIPBuyGoodsBIActivity.class);
        super.onDestroy();
    }

    class BuyGoodsAdapter extends BaseAdapter {

        /**
         * Final and owned by the adapter. setEntities copies elements in, so later changes to the
         * caller's list do not reach the displayed rows.
         */
        private final List<VIPBuyGoodsBIEntity> entities = new ArrayList<>();
        private Context context;

        public BuyGoodsAdapter(Context context) {
            this.context = context;
        }

        public void setEntities(List<VIPBuyGoodsBIEntity> entities) {
            this.entities.clear();
            if (entities != null) {
                this.entities.addAll(entities);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        // Always at least one row: the "no data" placeholder when empty
        @Override
        public int getCount() {
            return entities.size() > 0 ? entities.size() : 1;
        }

        @Override
        public Object getItem(int i) {
            return entities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The type is chosen per list, not per row. With 5 entities, positions 0 to 4 are type
            // 0 and each is bound to entity i. With none, position 0 is type 1 and shows the text
            // placeholder.
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new VIPBuyGoodsBICell(context);
                }
                VIPBuyGoodsBIEntity entity = entities.get(i);
                ((VIPBuyGoodsBICell) view).setValue(entity.getCaption(), entity.getValue(), true);
            } else if (type == 1) {
                if (view == null) {
                    view = new TextInfoCell(context);
                }
                ((TextInfoCell) view).setText("暂无数据");
            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            // The answer depends only on whether the list is empty, so all visible rows share one
            // type at any moment.
            if (entities != null && entities.size() > 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let ListView keep recycled VIPBuyGoodsBICell and TextInfoCell views apart,
            // so the casts in getView always receive a view of the matching class.
            return 2;
        }
    }
}
