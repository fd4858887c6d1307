/*
 * Lists the shipping orders waiting for one operator and shows two counters above the list:
 * pending, which is the list size, and today's shipped count. refresh starts two independent
 * facade requests; each parses its reply on a computation thread and updates the views on the main
 * thread. The two replies share todayCount, which the count request writes and showOrders reads
 * again, so the counter ends the same whichever reply arrives first. A refresh runs on each
 * resume, on each swipe, and on each shippingOrdersChanged notification while the screen is
 * resumed. Tapping an order opens its detail with the operator and the order guid.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.viewholder.PaddingDividerItemDecoration;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.model.ShippingOrderEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.ShippingChartCell;
import com.welritor.erp.chain.ui.cells.ShippingOrderCell;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.request.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShipOrderListActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate,
        SimpleRxConnectManager.IConnectClient {

    /**
     * Holds both counters; its visibility doubles as the loaded indicator, hidden while requests
     * run and shown when the order list is applied.
     */
    private LinearLayout chartContainer;
    private ShippingChartCell pendingChart, todayChart;
    private SwipeRefreshLayout refreshLayout;

    private OrderAdapter adapter;

    /**
     * Read from the "KEY_OPERATOR" extra; sent as the OPERATOR argument of both requests and to
     * the order detail.
     */
    private String operator;

    /**
     * Last shipped-today count; zero or less is shown as a dash placeholder instead of a number.
     */
    private int todayCount = 0;

    /**
     * Reads the "data" array of the reply and wraps each element in a ShippingOrderEntity;
     * {"data":[a,b]} gives two entities, and a missing "data" gives an empty list.
     */
    private List<ShippingOrderEntity> parseOrders(JsonNode responseNode) {
        List<ShippingOrderEntity> res = new ArrayList<>();
        JsonNode dataNode = responseNode.get("data");
        if (dataNode != null) {
            int size = dataNode.size();
            for (int i = 0; i < size; i++) {
                res.add(new ShippingOrderEntity(dataNode.get(i)));
            }
        }
        return res;
    }

    /**
     * Both requests start at once with no ordering between their replies. Only the order request's
     * callbacks clear the refreshing indicator.
     */
    private void refresh() {
        loadOrders();
        loadTodayCount();
    }

    private void setPendingValue(CharSequence value) {
        pendingChart.setValue(R.drawable.ic_local_shipping_grey600_24dp, "等待配送", value);
    }

    /**
     * The pending counter is the adapter size after setItems, so a null list shows "0". For
     * example, 3 orders with todayCount 5 show "3" and "5", while todayCount 0 shows "---".
     */
    private void showOrders(List<ShippingOrderEntity> items) {
        adapter.setItems(items);
        setListVisible(true);
        setPendingValue(String.valueOf(adapter.getItemCount()));
        setTodayValue(todayCount <= 0 ? "---" : String.valueOf(todayCount));
    }

    /**
     * Despite the name, only the counter row is toggled; the RecyclerView stays visible.
     */
    private void setListVisible(boolean visible) {
        chartContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the counters while loading. The token comes from AuthHeaderCache, unlike the template
     * screen.
     */
    private void loadOrders() {
        setRefreshing(true);
        setListVisible(false);
        Map<String, String> args = new HashMap<>();
        args.put("OPERATOR", operator);
        SimpleRxConnectManager.request(this,
                new FacadeProtocol(ServerConfig.getServerUrl(),
                        "handle",
                        "QueryNeedShippingOrders", args).withToken(AuthHeaderCache.getInstance().getHeader()),
                new RxAckDelegate() {

                    @Override
                    public void onResult(Observable<Pair<Message, Message>> observable) {
                        observable.observeOn(Schedulers.computation())
                                .map(new Func1<Pair<Message, Message>, List<ShippingOrderEntity>>() {
                                    @Override
                                    public List<ShippingOrderEntity> call(Pair<Message, Message> messageMessagePair) {
                                        if (messageMessagePair.second != null) {
                                            throw new RxException(messageMessagePair.second.msg);
                                        }
                                        JsonNode responseNode = ((ResponseProtocol<JsonNode>) messageMessagePair.first.protocol).getResponse();
                                        // ResponseParser reports a server-side failure as first ==
                                        // true with the message in second; that becomes an
                                        // RxException for the error action.
                                        Pair<Boolean, String> err = ResponseParser.parseResponse(responseNode);
                                        if (err.first) {
                                            throw new RxException(err.second);
                                        }
                                        return parseOrders(responseNode);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<ShippingOrderEntity>>() {
                                    @Override
                                    public void call(List<ShippingOrderEntity> orderEntities) {
                                        setRefreshing(false);
                                        showOrders(orderEntities);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // On failure the list is cleared, so pending reads "0",
                                        // the counters become visible again, and the error message
                                        // is toasted.
                                        setRefreshing(false);
                                        showOrders(null);
                                        Toast.makeText(ShipOrderListActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
    }

    private void setTodayValue(CharSequence value) {
        todayChart.setValue(R.drawable.ic_beenhere_grey600_24dp, "今日配送", value);
    }

    /**
     * Guarded so a call made before refreshLayout exists does nothing.
     */
    private void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Also hides the counters, but only loadOrders shows them again.
     */
    private void loadTodayCount() {
        setRefreshing(true);
        setListVisible(false);

        Map<String, String> args = new HashMap<>();
        args.put("OPERATOR", operator);
        SimpleRxConnectManager.request(this,
                new FacadeProtocol(ServerConfig.getServerUrl(),
                        "handle",
                        "QueryTodayShipOrderCount", args).withToken(AuthHeaderCache.getInstance().getHeader()),
                new RxAckDelegate() {

                    @Override
                    public void onResult(Observable<Pair<Message, Message>> observable) {
                        observable.observeOn(Schedulers.computation())
                                .map(new Func1<Pair<Message, Message>, Integer>() {
                                    @Override
                                    public Integer call(Pair<Message, Message> messageMessagePair) {
                                        if (messageMessagePair.second != null) {
                                            throw new RxException(messageMessagePair.second.msg);
                                        }
                                        JsonNode responseNode = ((ResponseProtocol<JsonNode>) messageMessagePair.first.protocol).getResponse();
                                        Pair<Boolean, String> err = ResponseParser.parseResponse(responseNode);
                                        if (err.first) {
                                            throw new RxException(err.second);
                                        }
                                        // The count is data[0].SHIPCOUNT. An empty or missing
                                        // "data" gives 0, and asInt(0) turns a non-numeric value
                                        // into 0. For example, {"data":[{"SHIPCOUNT":7}]} gives 7
                                        // and the counter shows "7".
                                        JsonNode node = responseNode.get("data");
                                        if (node != null && node.size() > 0) {
                                            JsonNode node0 = node.get(0);
                                            // A first element without SHIPCOUNT makes get return
                                            // null, which throws here and sends the request to the
                                            // error action, where the count becomes 0.
                                            int value = node0.get("SHIPCOUNT").asInt(0);
                                            return value;
                                        } else {
                                            return 0;
                                        }
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer aValue) {
                                        todayCount = aValue;
                                        setTodayValue(todayCount <= 0 ? "--" : String.valueOf(todayCount));
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Failures only reset the counter to the placeholder; no
                                        // message is shown, unlike the order request.
                                        todayCount = 0;
                                        setTodayValue(todayCount <= 0 ? "--" : String.valueOf(todayCount));
                                    }
                                });
                    }
                });

    }


    /**
     * runOnUiThread lets refresh touch views on the main thread whichever thread posts the
     * notification.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.shippingOrdersChanged) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Context and initiator class identify this activity to SimpleRxConnectManager as the owner of
     * its requests.
     */
    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return ShipOrderListActivity.class;
    }

    /**
     * getExtras() returns null for an intent without extras, and the next line dereferences it, so
     * callers must always start this screen with "KEY_OPERATOR" in its extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getExtras();
        operator = params.getString("KEY_OPERATOR");

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);
        // 0xFFF0F0F0 is an opaque light grey in ARGB, visible around the white counter row and the
        // cards.
        root.setBackgroundColor(0xFFF0F0F0);
        setContentView(root, actionBar);
        actionBar.setTitle("我的配送订单");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.HORIZONTAL);
        chartContainer.setBackgroundColor(0xFFFFFFFF);
        root.addView(chartContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        pendingChart = new ShippingChartCell(this);
        pendingChart.setValueTextColor(getResources().getColor(R.color.md_red_500));
        // Both counters have width 0 and weight 1, so they split the row equally.
        chartContainer.addView(pendingChart, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 16, 8, 8, 8));

        todayChart = new ShippingChartCell(this);
        todayChart.setValueTextColor(getResources().getColor(R.color.md_green_500));
        chartContainer.addView(todayChart, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 8, 8, 16, 8));

        // A swipe reruns both requests through refresh.
        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        root.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new PaddingDividerItemDecoration(AndroidUtilities.dp(8)));
        recyclerView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        refreshLayout.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);

        // The counters stay hidden until the first order list arrives; the data itself is first
        // requested in onResume.
        setListVisible(false);
    }

    @Override
    public void onDestroy() {
        // Tells the connect manager that this client is gone before the activity is torn down.
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The observer is registered only between onResume and onPause, so notifications arriving
        // in the background trigger no reload.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.shippingOrdersChanged);
        super.onPause();
    }

    @Override
    public void onResume() {
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.shippingOrdersChanged);
        super.onResume();
        // Reloads on every return to the screen, for example after coming back from an order's
        // detail.
        refresh();
    }

    /**
     * Keeps its own list; setItems copies the given items into it, and null empties it.
     */
    private class OrderAdapter extends RecyclerView.Adapter<OrderHolder> {

        private List<ShippingOrderEntity> items = new ArrayList<>();

        public void setItems(List<ShippingOrderEntity> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShippingOrderCell cell = new ShippingOrderCell(parent.getContext());
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new OrderHolder(cell);
        }

        @Override
        public void onBindViewHolder(OrderHolder holder, final int position) {
            ShippingOrderEntity item = items.get(position);
            ShippingOrderCell cell = (ShippingOrderCell) holder.itemView;
            cell.setValue(item);
            // The listener reads the entity from the adapter list at click time, using the
            // position captured at bind, and opens its detail with the operator and guid.
            RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                @Override
                public void call(Void v) {
                    ShippingOrderEntity entity = items.get(position);
                    ActivityNavigator.openShippingOrderInfo(ShipOrderListActivity.this, operator, entity.getGuid());
                }
            });
        }

    }

    /**
     * Only wraps the ShippingOrderCell, which binding reads back through itemView.
     */
    private static class OrderHolder extends RecyclerView.ViewHolder {
        public OrderHolder(View itemView) {
            super(itemView);
        }
    }

}
