/*
 * Shows orders as a vertical RecyclerView of OrderCell rows under a dark action bar titled as
 * order information. onCreate builds the layout and creates the inner OrderAdapter. It then fills
 * the adapter through loadOrders, which builds one OrderEntity with a goods name and order guid
 * and passes it to setOrders. The adapter keeps its own list and reports row clicks to an
 * OnOrderClickListener set after loading.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.entity.OrderEntity;
import com.welritor.erp.chain.im.cell.OrderCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class OrderManagerActivity extends LibDarkActionBarActivity {

    private OrderAdapter orderAdapter;

    /**
     * Must run after orderAdapter is assigned in onCreate, since it writes straight into the
     * adapter.
     */
    public void loadOrders() {
        List<OrderEntity> orders = new ArrayList<>();

        OrderEntity order = new OrderEntity();
        order.setGoodsname("阿司匹林");
        order.setOrderguid("fvfbh1552545645");
        orders.add(order);

        orderAdapter.setOrders(orders);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar);
        setContentView(contentView, actionBar);

        actionBar.setTitle("订单信息");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        contentView.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,LayoutHelper.MATCH_PARENT));

        // Created before loadOrders, which fills it. The click listener is set afterwards, but it
        // is read only when a cell is clicked, so rows bound earlier still report to it.
        orderAdapter = new OrderAdapter(this);
        recyclerView.setAdapter(orderAdapter);

        loadOrders();

        orderAdapter.setClickListener(new OnOrderClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        SimpleRxConnectManager.onConnectClientDestroy(OrderManagerActivity.class);
        super.onDestroy();
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        /**
         * Owned by the adapter: setOrders copies entries into it rather than keeping the caller's
         * list.
         */
        private List<OrderEntity> orders = new ArrayList<>();
        private OnOrderClickListener clickListener;
        private Context context;

        public OrderAdapter(Context context) {
            this.context = context;
        }

        /**
         * The view type is ignored, so every row is an OrderCell that fills the width and wraps
         * its own height.
         */
        public OrderViewHolder createHolder(ViewGroup viewGroup, int type) {
            OrderCell orderCell = new OrderCell(context);
            orderCell.setClickable(true);
            orderCell.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return new OrderViewHolder(orderCell);
        }

        /**
         * The position is captured when the row is bound and passed back to the listener on click;
         * clicks are dropped while no listener is set.
         */
        public void bindHolder(OrderViewHolder holder, final int position) {
            final OrderCell cell = (OrderCell) holder.itemView;
            cell.setData(orders.get(position));
            RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (clickListener != null) {
                        clickListener.onItemClick(cell, position);
                    }
                }
            });
        }

        public void setClickListener(OnOrderClickListener clickListener) {
            this.clickListener = clickListener;
        }


        /**
         * Clears first, so a null or empty argument leaves zero rows, then redraws every row.
         */
        public void setOrders(List<OrderEntity> orders) {
            this.orders.clear();
            if (orders != null && orders.size() > 0) {
                this.orders.addAll(orders);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        /**
         * onBindViewHolder and onCreateViewHolder only forward to bindHolder and createHolder.
         */
        @Override
        public void onBindViewHolder(OrderViewHolder viewHolder, int i) {
            bindHolder(viewHolder, i);
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public OrderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnOrderClickListener {
        void onItemClick(View view, int position);
    }

}
