/*
 * Shows a list of featured goods that is always filled from local storage, never from the network
 * response directly. On creation the stored goods appear first; loadPrimeGoods then asks the
 * server and hands the parsed entities to MessageController.updatePrimeGoodsData. The activity
 * redraws the list from storage when a CACHED_GOODS_CHANGED notification arrives and asks the
 * server again on PRIME_GOODS_REFRESH, a pull to refresh, or a successful return from the add
 * screen. When opened with "is_only_select", tapping a row returns that item's fields to the
 * caller and closes the screen.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.PrimeGoodsEntity;
import com.welritor.erp.chain.im.cell.PrimeGoodsCell;
import com.welritor.erp.chain.im.cell.PrimeGoodsEmptyCell;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PrimeGoodsActivity extends BaseActionBarActivityWithAnalytics implements NotificationCenter.NotificationCenterDelegate,
        SimpleRxConnectManager.IConnectClient {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;

    private GoodsAdapter goodsAdapter;

    /**
     * Read from the "is_only_select" extra in onCreate. While false, row taps do nothing, because
     * returnSelectedGoods checks this flag.
     */
    private boolean onlySelect = false;

    /**
     * CACHED_GOODS_CHANGED only re-reads storage; PRIME_GOODS_REFRESH goes back to the server.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.CACHED_GOODS_CHANGED) {
            showCachedGoods();
        } else if (id == NotificationCenter2.PRIME_GOODS_REFRESH) {
            loadPrimeGoods();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one passed to openAddPrimeGoodsForResult by the add button.
        // Only RESULT_OK leads to a new server load.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                loadPrimeGoods();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode the caller receives an explicit RESULT_CANCELED. The action bar's back
        // item (id -1) finishes without setting any result.
        if (onlySelect) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            onlySelect = bundle.getBoolean("is_only_select", false);
        }
        // Both observers are registered before the first load and removed again in onDestroy.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.CACHED_GOODS_CHANGED);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.PRIME_GOODS_REFRESH);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        frameLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        recyclerView = new RecyclerView(this);
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(container, actionBar);

        addButton = new FloatingActionButton(this);
        addButton.setImageResource(R.drawable.ic_add_white_24dp);
        addButton.setRippleColor(R.color.theme_accent);
        frameLayout.addView(addButton, LayoutHelper.createFrame(56, 56, Gravity.RIGHT | Gravity.BOTTOM, 16, 16, 16,
                16));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAddPrimeGoodsForResult(PrimeGoodsActivity.this, 0, 1);
            }
        });

        actionBar.setTitle("精选商品");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPrimeGoods();
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration());

        goodsAdapter = new GoodsAdapter(this);
        recyclerView.setAdapter(goodsAdapter);
        // Stored goods are shown at once, and the server request below only changes the list
        // through storage.
        showCachedGoods();

        loadPrimeGoods();
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.CACHED_GOODS_CHANGED);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.PRIME_GOODS_REFRESH);
        super.onDestroy();
    }

    /**
     * Turns the spinner on and sends the shop's org guid, the session token and the last time
     * recorded in storage. On the io scheduler, an error message in the pair's second element is
     * thrown as an RxException, which ends in the error callback. Otherwise the response JsonNode
     * is read as an array and each element becomes a PrimeGoodsEntity. Both callbacks run on the
     * main thread and stop the spinner.
     */
    private void loadPrimeGoods() {
        setRefreshing(true);
        long time = MessagesStorage.getInstance().getPrimeGoodsLastTime();
        Map<String, Object> param = new HashMap<>();
        param.put("orgguid", CompanyPrefs.getShopOrgGuid());
        param.put("uid", ClientUserManager.getInstance().getSessionToken());
        param.put("time", time);

        SimpleRxConnectManager.request(this,
                new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "selective", param)
                        .withToken(AppFacadeToken.getInstance().getToken()), new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> ackResultObservable) {
                        ackResultObservable.observeOn(Schedulers.io())
                                .map(new Func1<Pair<Message, Message>, List<PrimeGoodsEntity>>() {
                                    @Override
                                    public List<PrimeGoodsEntity> call(Pair<Message, Message> result) {
                                        if (result.second != null) {
                                            throw new RxException(result.second.msg);
                                        } else {
                                            ResponseProtocol response = (ResponseProtocol) result.first.protocol;
                                            JsonNode data = (JsonNode) response.getResponse();
                                            // A null response body gives size 0, so an empty list
                                            // is still passed on to updatePrimeGoodsData.
                                            int size = data == null ? 0 : data.size();
                                            List<PrimeGoodsEntity> entities = new ArrayList<>();
                                            for (int i = 0; i < size; i++) {
                                                JsonNode node = data.get(i);
                                                PrimeGoodsEntity entity = PrimeGoodsEntity.jsonToEntity(node);
                                                entities.add(entity);
                                            }
                                            return entities;
                                        }
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<PrimeGoodsEntity>>() {
                                    @Override
                                    public void call(List<PrimeGoodsEntity> result) {
                                        setRefreshing(false);
                                        // The adapter is not touched here; the screen changes only
                                        // when storage is read again through showCachedGoods.
                                        MessageController.getInstance().updatePrimeGoodsData(result);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        setRefreshing(false);
                                        // The toast shows the server's message for an error reply,
                                        // or the message of any other exception thrown in the
                                        // chain.
                                        ToastCell.show(PrimeGoodsActivity.this, throwable.getMessage());
                                    }
                                });
                    }
                }
        );
    }

    /**
     * Only acts in select mode. It puts the guid, name, user price, icon URL and the "SHARE"
     * property into the result intent, then finishes.
     */
    private void returnSelectedGoods(PrimeGoodsEntity entity) {
        if (onlySelect) {
            Intent intent = new Intent();

            intent.putExtra("GOODS_ID", entity.getGuid());
            intent.putExtra("GOODS_NAME", entity.getName());
            intent.putExtra("GOODS_PRICE", entity.getUserPrice());
            intent.putExtra("GOODS_ICON", entity.getIconUrl());
            intent.putExtra("GOODS_SHARE", entity.getProperty("SHARE"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setRefreshing(boolean value) {
        refreshLayout.setRefreshing(value);
    }

    /**
     * These two methods identify this activity to SimpleRxConnectManager.request as the client
     * making the call.
     */
    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return PrimeGoodsActivity.class;
    }

    private void showCachedGoods() {
        List<PrimeGoodsEntity> entities = MessagesStorage.getInstance().loadAllPrimeGoods();
        goodsAdapter.setGoods(entities);
    }

    /**
     * The adapter owns its own list; setGoods copies the given items into it rather than keeping
     * the caller's list.
     */
    class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {
        private final List<PrimeGoodsEntity> goods = new ArrayList<>();

        private Context context;

        public GoodsAdapter(Context context) {
            this.context = context;
        }

        public PrimeGoodsEntity getItem(int position) {
            return goods.get(position);
        }

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCell(parent, viewType);
        }

        /**
         * View type 0 is a clickable goods row and type 1 is an empty filler cell. Any other type
         * returns null.
         */
        private GoodsViewHolder createCell(ViewGroup parent, int viewType) {
            GoodsViewHolder result = null;
            if (viewType == 0) {
                PrimeGoodsCell view = new PrimeGoodsCell(parent.getContext());
                view.setBackgroundResource(R.drawable.list_selector);
                view.setClickable(true);
                view.setFocusable(true);
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                result = new GoodsViewHolder(view);
            } else if (viewType == 1) {
                result = new GoodsViewHolder(new PrimeGoodsEmptyCell(parent.getContext()));
            }
            return result;
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, final int position) {
            bindCell(holder, position);
        }

        /**
         * Only goods rows are bound; filler cells keep whatever they show by themselves. The click
         * handler looks the item up again by position when it fires.
         */
        private void bindCell(GoodsViewHolder holder, final int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                PrimeGoodsEntity item = getItem(position);
                PrimeGoodsCell view = (PrimeGoodsCell) holder.itemView;
                view.setValue(item.getIconUrl(), item.getName(), item.getMarketPrice(), item.getUserPrice());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnSelectedGoods(getItem(position));
                    }
                });
            }
        }

        /**
         * A null or empty list leaves the adapter empty. Either way every row is redrawn.
         */
        public void setGoods(List<PrimeGoodsEntity> items) {
            this.goods.clear();
            if (items != null && items.size() > 0) {
                this.goods.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Adds one filler row when count + 1 is a multiple of 3. For example, 2 goods give 3 rows
         * and 5 goods give 6. For 3 goods, 3 rows; for 0 goods, 0 rows, because (0 + 1) % 3 is 1.
         */
        @Override
        public int getItemCount() {
            int count = goods.size();
            count = (count + 1) % 3 == 0 ? count + 1 : count;
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end of the goods list can only be the filler row added by
            // getItemCount.
            if (position >= goods.size()) {
                return 1;
            }
            return 0;
        }
    }


    static class GoodsViewHolder extends RecyclerView.ViewHolder {

        public GoodsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Draws a light grey line along the bottom and right edge of every child that is on screen,
     * using its current X and Y, so the lines follow rows as they move. onDrawOver paints them on
     * top of the children.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {

        final Paint dividerPaint;

        public DividerDecoration() {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffdcdcdc);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                float xEnd = child.getX() + child.getWidth();
                float yEnd = child.getY() + child.getHeight();

                //bottom
                c.drawLine(child.getX(), yEnd, child.getX() + child.getWidth(), yEnd, dividerPaint);
                //right
                c.drawLine(xEnd, child.getY(), xEnd, child.getY() + child.getHeight(), dividerPaint);
            }
        }
    }
}
