/*
 * Shows one member's recent orders as a list grouped under create-time headers. onCreate reads the
 * user id from the intent extras and builds a frame that holds the list, a centred progress bar
 * and a hidden empty-state cell. It wraps the order adapter in a SectionHeaderAdapter and then
 * calls loadRecentOrders. That request sends "num" 10 and the user id to the facade "userorder"
 * handler, parses the reply on a computation thread and switches to the main thread. There the
 * orders either become sections or the empty cell is shown. onDestroy releases the connections
 * registered under this class key.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.entity.OrderEntity;
import com.welritor.erp.chain.im.adapter.SectionHeaderAdapter;
import com.welritor.erp.chain.im.cell.OrderCell;
import com.welritor.erp.chain.ui.cells.TextInfoCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecentOrderActivity extends LibDarkActionBarActivity {
    /**
     * Filled from the "userid" extra in onCreate and sent as "uid" in the order request.
     */
    private String userId;

    private OrderListAdapter orderAdapter;
    private SectionHeaderAdapter sectionAdapter;
    private ProgressBar loadingBar;
    private TextInfoCell emptyCell;

    /**
     * Switched on before each request and off in both the success and the error handler, so the
     * spinner never outlives a finished request.
     */
    private void setLoading(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the flat, sorted order list; the start positions that buildSections returns are
     * indexes into this same list.
     */
    private class OrderListAdapter extends BaseAdapter {
        /**
         * Refilled in place by buildSections; getCount, getItem and getView all read this list.
         */
        private List<OrderEntity> orders = new ArrayList<>();
        private Context context;

        public OrderListAdapter(Context context) {
            this.context = context;
        }

        // Sorts the orders newest first and returns one section per distinct create time
        public SectionHeaderAdapter.Section[] buildSections(List<OrderEntity> orders) {
            // Clearing first makes each load replace the previous orders rather than add to them;
            // a null or empty input leaves an empty list and yields zero sections.
            this.orders.clear();
            if (orders != null && orders.size() > 0) {
                this.orders.addAll(orders);
            }
            // The comparator compares the second order against the first, so the list ends up in
            // descending order of the create-time strings' natural (lexicographic) order.
            Collections.sort(this.orders, new Comparator<OrderEntity>() {

                @Override
                public int compare(OrderEntity orderEntity, OrderEntity orderEntity2) {
                    return orderEntity2.getCreatetime().compareTo(orderEntity.getCreatetime());
                }
            });
            List<SectionHeaderAdapter.Section> result = new ArrayList<>();
            List<OrderEntity> sections = new ArrayList<>();
            Map<String, List<OrderEntity>> datas = new LinkedHashMap<>();
            String lastTime = null;
            // Because the list is sorted, equal create times sit next to each other, so one pass
            // that starts a new group whenever the time changes builds every group; the
            // LinkedHashMap keeps the groups in sorted order.
            for (int i = 0; i < this.orders.size(); i++) {
                String createtime = this.orders.get(i).getCreatetime();
                // TextUtils.equals accepts the null lastTime on the first pass and returns false,
                // so the first order always opens a group.
                if (TextUtils.equals(lastTime, createtime)) {
                    sections.add(this.orders.get(i));
                } else {
                    sections = new ArrayList<>();
                    datas.put(createtime, sections);
                    sections.add(this.orders.get(i));
                    lastTime = createtime;
                }
            }
            // position is the flat index of each group's first order; for times A, A, B the
            // sections are (0, "A") and (2, "B").
            int position = 0;
            for (String key : datas.keySet()) {
                List<OrderEntity> items = datas.get(key);
                SectionHeaderAdapter.Section section = new SectionHeaderAdapter.Section(position, key);
                result.add(section);
                position += items.size();
            }
            return result.toArray(new SectionHeaderAdapter.Section[0]);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be cast safely because this adapter only ever creates OrderCell
            // views.
            View view = convertView;
            if (view == null) {
                view = new OrderCell(context);
            }
            OrderEntity orderEntity = orders.get(position);
            OrderCell cell = (OrderCell) view;
            cell.setData(orderEntity);
            return view;
        }
    }

    /**
     * Starts the asynchronous fetch; the result is applied later through orderAdapter and
     * sectionAdapter, so onCreate must create both before calling this.
     */
    public void loadRecentOrders() {
        setLoading(true);
        final Map mapData = new HashMap();
        mapData.put("num", 10);
        mapData.put("uid", userId);

        // The request is registered under RecentOrderActivity.class, the same key that onDestroy
        // passes when it releases connections.
        SimpleRxConnectManager.request(this, RecentOrderActivity.class,
                new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "userorder", mapData).withToken(AppFacadeToken.getInstance().getToken()),
                new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, List<OrderEntity>>() {
                            @Override
                            public List<OrderEntity> call(Pair<Message, Message> message) {
                                // A non-null second message marks a failed call; throwing here
                                // skips the success action and routes the message to the error
                                // action on the main thread.
                                if (message.second != null) {
                                    throw new RxException(message.second.msg);
                                }
                                // The response is read as a JSON array with one element per order;
                                // a null response gives an empty list, which shows the empty cell.
                                JsonNode ordersNode = (JsonNode) ((ResponseProtocol) message.first.protocol).getResponse();
                                List<OrderEntity> list = new ArrayList<OrderEntity>();
                                if (ordersNode != null) {
                                    for (int i = 0, size = ordersNode.size(); i < size; i++) {
                                        OrderEntity orderEntity = OrderEntity.jsonToEntity(ordersNode.get(i));
                                        list.add(orderEntity);
                                    }
                                }
                                return list;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<OrderEntity>>() {
                            @Override
                            public void call(List<OrderEntity> response) {
                                setLoading(false);
                                // Orders become sections on the adapter; an empty result only
                                // reveals the "no orders" cell.
                                if (response.size() > 0) {
                                    SectionHeaderAdapter.Section[] sections = orderAdapter.buildSections(response);
                                    sectionAdapter.setSections(sections);
                                } else {
                                    emptyCell.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                setLoading(false);
                                // The toast text begins with the throwable's toString, followed by
                                // the fixed message.
                                ToastCell.show(RecentOrderActivity.this, e+"加载订单发生异常...");
                            }
                        });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        userId = args.getString("userid");
        String userName = args.getString("username");

        ActionBarLayout.LinearLayoutContainer rootLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        rootLayout.addView(actionBar);
        setContentView(rootLayout, actionBar);
        actionBar.setTitle("最近订单");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled; any other id is ignored.
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout content = new FrameLayout(this);
        rootLayout.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ListView listView = new ListView(this);
        content.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        loadingBar = new ProgressBar(this);
        loadingBar.setVisibility(View.GONE);
        content.addView(loadingBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        emptyCell = new TextInfoCell(this);
        emptyCell.setValue("暂无订单", false);
        emptyCell.setVisibility(View.GONE);
        content.addView(emptyCell, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        orderAdapter = new OrderListAdapter(this);
        // The list view gets the section adapter, which wraps orderAdapter, so the headers and the
        // order rows come from one adapter.
        sectionAdapter = new SectionHeaderAdapter(this, orderAdapter);
        sectionAdapter.setPadding(16, 8, 0, 8);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });
        loadRecentOrders();
    }

    @Override
    protected void onDestroy() {
        // Outstanding requests keyed by this class are released before the superclass tears down
        // the activity.
        SimpleRxConnectManager.onConnectClientDestroy(RecentOrderActivity.class);
        super.onDestroy();
    }

}
