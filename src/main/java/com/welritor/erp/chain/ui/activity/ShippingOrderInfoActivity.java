/*
 * Shows one order awaiting delivery and lets the courier start or finish delivering it. onResume
 * and pull-to-refresh call loadOrderInfo, which sends the order GUID from the launching intent to
 * the server, parses the reply off the main thread and stores it in orderInfo. refreshRowLayout
 * then turns orderInfo into a numbered list of rows that ShippingOrderAdapter maps to cell types.
 * shippingState, set by updateShippingState, decides whether the bottom button sends the start
 * request or the complete request. On success, each request's result handler updates the state and
 * the entity locally, then rebuilds the rows.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.H3HeaderCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.model.ShippingOrderInfoEntity;
import com.welritor.erp.chain.navigation.MoneyHelper;
import com.welritor.erp.chain.ui.cells.OrderNoDateCell;
import com.welritor.erp.chain.ui.cells.OrderNoSureGoodsCell;
import com.welritor.erp.chain.ui.cells.ShippingOrderAddressCell;
import com.welritor.erp.chain.ui.cells.ShippingOrderCell;
import com.welritor.erp.chain.ui.cells.ShippingOrderGoodsCell;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.request.ResponseParser;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 待配送订单详情界面
 */

public class ShippingOrderInfoActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate, SimpleRxConnectManager.IConnectClient {


    /**
     * Intent extra key for the order GUID read in onCreate; the operator extra is read with the
     * literal key "KEY_OPERATOR" instead of a constant.
     */
    private static final String KEY_ORDER_GUID = "KEY_ORDER_GUID";
    /**
     * Response field that holds the payload: parseOrderInfo builds the entity from it, and both
     * shipping requests look inside it for RETURNMESSAGE.
     */
    private static final String KEY_DATA = "data";

    /**
     * View type ids returned by getItemViewType and switched on by both createItemView and
     * bindItemView, so a type's cell class and its binding code must stay in step.
     */
    private static final int VIEW_TYPE_ORDER_DATE = 0;
    private static final int VIEW_TYPE_ADDRESS = 1;
    private static final int VIEW_TYPE_TIP = 2;
    private static final int VIEW_TYPE_GOODS = 3;
    private static final int VIEW_TYPE_CONFIRM_GOODS = 4;
    private static final int VIEW_TYPE_SHADOW = 5;
    private static final int VIEW_TYPE_HEADER = 6;
    private static final int VIEW_TYPE_TEXT_SETTINGS = 7;
    private static final int VIEW_TYPE_EMPTY = 8;

    /**
     * Pull-to-refresh wrapper around the list; setRefreshing drives its spinner together with the
     * refreshing flag.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Strip laid over the bottom of the content; updateShippingState sets its background to match
     * whether the button is shown.
     */
    private LinearLayout bottomBar;
    private TextView actionButton;
    private ShippingOrderAdapter adapter;

    /**
     * Sent as OPERATOR with both the start and the complete shipping requests.
     */
    private String operator;
    private String orderGuid;

    /**
     * True from the start of loadOrderInfo until its success or error handler runs; onResume
     * checks it so that a load already in flight is not started twice.
     */
    private boolean refreshing = false;
    /**
     * Null until the first load succeeds and again after a failed load. refreshRowLayout makes
     * zero rows while it is null, which keeps the bind code, which dereferences it without checks,
     * from running.
     */
    private ShippingOrderInfoEntity orderInfo;

    /**
     * Chooses which request the bottom button sends: SHIPPING sends complete, any other value
     * sends start.
     */
    private ShippingOrderInfoEntity.ShippingState shippingState;

    /**
     * Total number of list rows, computed by refreshRowLayout and returned by getItemCount; it is
     * 0 while orderInfo is null.
     */
    private int rowCount;

    /**
     * Row positions assigned in order by refreshRowLayout. navigateRow and payStatusRow are -1
     * when their row is left out, and since positions are never negative, -1 matches nothing.
     */
    private int orderNoDateRow;
    /**
     * Gets its own position, but getItemViewType has no case for it, so this row falls through and
     * is drawn as a section shadow.
     */
    private int orderStatusRow;
    private int receiverHeaderRow;
    private int customerRow;
    private int addressRow;
    private int navigateRow;
    private int tipRow;
    private int goodsHeaderRow;
    /**
     * Goods occupy positions firstGoodsRow through lastGoodsRow inclusive; with no goods,
     * lastGoodsRow is firstGoodsRow - 1, so the range is empty.
     */
    private int firstGoodsRow;
    private int lastGoodsRow;
    private int confirmTipRow;
    private int totalRow;
    private int amountRow;
    private int payStatusRow;
    private int emptyRow;

    /**
     * Plain holder; the cell itself is itemView, and bindItemView casts it back to the class that
     * createItemView chose for that type.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter that has no data of its own: it reads rowCount, the row fields and orderInfo from
     * the enclosing activity, so refreshRowLayout must run before notifyDataSetChanged for it to
     * see a consistent layout.
     */
    class ShippingOrderAdapter extends RecyclerView.Adapter {

        private Context context;

        public ShippingOrderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            bindItemView(itemViewHolder, position);
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * Checks the position against the row fields in order, and anything unmatched is a shadow.
         * Example with GPS and paid flags present and two goods: 0 date, 1 status (shadow), 2
         * header, 3 customer, 4 address, 5 navigate, 6 tip, 7 goods header, 8–9 goods, 10 confirm
         * tip, 11 total header, 12 amount, 13 pay status, 14 empty.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == orderNoDateRow) {
                return VIEW_TYPE_ORDER_DATE;
            } else if (position == addressRow) {
                return VIEW_TYPE_ADDRESS;
            } else if (position == tipRow || position == confirmTipRow) {
                return VIEW_TYPE_TIP;
            } else if (position >= firstGoodsRow && position <= lastGoodsRow) {
                return VIEW_TYPE_GOODS;
            } else if (position == receiverHeaderRow || position == goodsHeaderRow || position == totalRow) {
                return VIEW_TYPE_HEADER;
            } else if (position == customerRow || position == amountRow || position == navigateRow || position == payStatusRow) {
                return VIEW_TYPE_TEXT_SETTINGS;
            } else if (position == emptyRow) {
                return VIEW_TYPE_EMPTY;
            }
            return VIEW_TYPE_SHADOW;
        }

        /**
         * Builds a fresh cell for the given type, with full width and wrap-content height, and
         * most types get a white background; any type outside the switch returns null instead of a
         * holder.
         */
        private ItemViewHolder createItemView(ViewGroup parent, int viewType) {

            View cell = null;
            switch (viewType) {
                case VIEW_TYPE_ORDER_DATE:
                    cell = new OrderNoDateCell(context);
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setLayoutParams(LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    break;
                case VIEW_TYPE_ADDRESS:
                    cell = new ShippingOrderAddressCell(context);
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setLayoutParams(LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    break;
                case VIEW_TYPE_TIP:
                    TextInfoPrivacyCell privacyCell = new TextInfoPrivacyCell(context);
                    privacyCell.setLayoutParams(LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    cell = privacyCell;
                    break;
                case VIEW_TYPE_GOODS:
                    cell = new ShippingOrderGoodsCell(context);
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case VIEW_TYPE_CONFIRM_GOODS:
                    cell = new OrderNoSureGoodsCell(context);
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setLayoutParams(LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    break;
                case VIEW_TYPE_SHADOW:
                    cell = new ShadowSectionCell(parent.getContext());
                    cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case VIEW_TYPE_HEADER:
                    cell = new H3HeaderCell(parent.getContext());
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case VIEW_TYPE_TEXT_SETTINGS:
                    cell = new TextSettingsCell(parent.getContext());
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case VIEW_TYPE_EMPTY:
                    cell = new EmptyCell(parent.getContext());
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                default:
                    return null;
            }
            return new ItemViewHolder(cell);
        }

        /**
         * Works out the type again from the position, so the cast below matches the cell that
         * createItemView built for that same type.
         */
        private void bindItemView(ItemViewHolder holder, int position) {
            View itemView = holder.itemView;
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_ORDER_DATE:
                    OrderNoDateCell orderNoDateCell = (OrderNoDateCell) (itemView);
                    // Order number, order date and status all come from orderInfo; the labels are
                    // formatted in around the values.
                    orderNoDateCell.setValue(String.format("订单编号 %s", orderInfo.getOrderSN()), String.format("订单日期 %s", orderInfo.getOrderDate()), orderInfo.getOrderStatus());
                    break;
                case VIEW_TYPE_ADDRESS:
                    ShippingOrderAddressCell addressCell = (ShippingOrderAddressCell) (itemView);
                    if (position == addressRow) {
                        addressCell.setTextAndIcon(orderInfo.getOrderAddress(), 0, true);
                    }
                    break;
                case VIEW_TYPE_TIP:
                    TextInfoPrivacyCell textInfoPrivacyCell = (TextInfoPrivacyCell) (itemView);
                    if (position == tipRow) {
                        textInfoPrivacyCell
                                .setText("小提示：点击收货人姓名和手机号一行，可以进行更多的操作，比如：拨打收货人联系电话或发送短信息通知收货人。");
                    } else if (position == confirmTipRow) {
                        textInfoPrivacyCell
                                .setText("配送前，请仔细核对配送货物清单的数量是否正确。");
                    }
                    break;
                case VIEW_TYPE_GOODS:
                    ShippingOrderGoodsCell goodsCell = (ShippingOrderGoodsCell) (itemView);
                    if (position >= firstGoodsRow && position <= lastGoodsRow) {
                        // Goods rows are offset from firstGoodsRow; for example, position 9 with
                        // firstGoodsRow 8 binds goods item 1.
                        int index = position - firstGoodsRow;
                        ShippingOrderInfoEntity.OrderGoodsItem goodsItem = orderInfo.getGoodsItem(index);

                        String detail = String.format("规格 %s", goodsItem.GG);

                        // Quantity text is a reduced "x" (0.7 relative size) followed by the
                        // count, for example a quantity of 3 shows as "x3".
                        SpannableStringBuilder quantityBuilder = new SpannableStringBuilder();
                        SpannableString x = new SpannableString("x");
                        TextSpannableStringUtils.setRelativeSizeSpan(x, 0.7f, 0, x.length());
                        quantityBuilder.append(x);
                        quantityBuilder.append(goodsItem.quantity + "");

                        goodsCell.setValue(goodsItem.PM, detail, quantityBuilder, true);
                    }
                    break;
                case VIEW_TYPE_HEADER:
                    H3HeaderCell h3HeaderCell = (H3HeaderCell) (itemView);
                    // The colour is set on every bind because header holders are reused across the
                    // receiver, goods and total headers.
                    h3HeaderCell.setTextColor(0xff8a8a8a);
                    if (position == receiverHeaderRow) {
                        h3HeaderCell.setText("收货信息");
                    } else if (position == goodsHeaderRow) {
                        // The title count comes from getShippingGoodsCount, while the number of
                        // goods rows comes from getGoodsItemsCount in refreshRowLayout.
                        h3HeaderCell.setText(String.format("货物清单(共%d个商品)", orderInfo.getShippingGoodsCount()));
                    } else if (position == totalRow) {
                        h3HeaderCell.setText("合计");
                    }
                    break;
                case VIEW_TYPE_TEXT_SETTINGS:
                    TextSettingsCell textSettingsCell = (TextSettingsCell) (itemView);
                    // Size and colour are reset on every bind because one holder type serves the
                    // customer, amount, pay status and navigate rows, and the navigate row changes
                    // the text colour.
                    textSettingsCell.setClickable(true);
                    textSettingsCell.setTextSize(18);
                    textSettingsCell.setValueTextSize(18);
                    textSettingsCell.setTextColor(0xff212121);
                    if (position == customerRow) {
                        // The customer row shows the name and phone text built by
                        // ShippingOrderCell, plus a more-options icon.
                        textSettingsCell.setTextAndIcon(ShippingOrderCell.createCustomerInfo(orderInfo.getOrderCustomerName(), orderInfo.getCustomerPhone()), R.drawable.ic_more_vert_grey600_24dp, true);
                        // Tapping the customer row opens the call/SMS dialog; clickNoDouble is the
                        // click wrapper used throughout this screen.
                        RxViewAction.clickNoDouble(textSettingsCell).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                showContactDialog();
                            }
                        });
                    } else if (position == amountRow) {
                        textSettingsCell.setTextAndValue("订单金额", MoneyHelper.formatMoney(orderInfo.getShippingGoodsAmount()), true);
                    } else if (position == payStatusRow) {
                        // Paid shows in the theme's primary text colour and unpaid shows in red;
                        // the text and colour both follow orderInfo.isPay.
                        SpannableString statusValue = new SpannableString(orderInfo.isPay ? "已付款" : "未付款");
                        TextSpannableStringUtils.setForegroundColorSpan(statusValue, orderInfo.isPay ? ThemeColors.textPrimaryColor : Color.RED, 0, statusValue.length());
                        textSettingsCell.setTextAndValue("订单付款状态", statusValue, true);
                    } else if (position == navigateRow) {
                        textSettingsCell.setTextColor(ThemeColors.textPrimaryColor);
                        textSettingsCell.setText("导航到订单配送位置", true);
                        RxViewAction.clickNoDouble(textSettingsCell).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Passes the order's lat and lng strings as given to
                                // navigateToOrder.
                                navigateToOrder(ShippingOrderInfoActivity.this, orderInfo.lat, orderInfo.lng);
                            }
                        });
                    }
                    break;
                case VIEW_TYPE_EMPTY:
                    EmptyCell emptyCell = (EmptyCell) (itemView);
                    // An 80 dp blank row at the end, the same 80 used for the bottom bar's height,
                    // so the last real rows can scroll clear of the bar that overlays the list.
                    emptyCell.setHeight(AndroidUtilities.dp(80));
                    break;
                case VIEW_TYPE_SHADOW:
                    break;
            }
        }
    }

    /**
     * Builds the entity from the "data" child of the whole response, which has already passed
     * ResponseParser's check in loadOrderInfo.
     */
    private ShippingOrderInfoEntity parseOrderInfo(JsonNode jsonNode) {
        JsonNode node = jsonNode.get(KEY_DATA);
        return new ShippingOrderInfoEntity(node);
    }

    /**
     * Shows the spinner and a progress message, then asks the server for the order by GUID.
     * Success stores the entity and rebuilds the rows; any failure shows the message and closes
     * the screen.
     */
    private void loadOrderInfo() {
        setRefreshing(true);
        needShowProgress("正在获取订单详细信息...");

        // Anonymous HashMap subclass filled by an instance initializer; it carries the single
        // ORDERGUID parameter.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("ORDERGUID", orderGuid);
            }
        };
        // Calls the server's "handle" endpoint with the action name and parameters, and attaches
        // the cached auth header as the token.
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(),
                "handle",
                "QueryNeedShippingOrderInfo",
                params)
                .withToken(AuthHeaderCache.getInstance().getHeader());

        SimpleRxConnectManager.request(this, protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                // Parsing runs on the computation scheduler. A non-null second element of the pair
                // is a transport error, and throwing RxException there sends control to the error
                // action below.
                observable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, ShippingOrderInfoEntity>() {
                            @Override
                            public ShippingOrderInfoEntity call(Pair<Message, Message> result) {
                                if (result.second != null) {
                                    throw new RxException(result.second.msg);
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) result.first.protocol;
                                JsonNode response = (JsonNode) responseProtocol.getResponse();
                                // A first value of true means the server reported a failure, and
                                // the second value carries its message.
                                Pair<Boolean, String> parseResult = ResponseParser.parseResponse(response);
                                if (parseResult.first) {
                                    throw new RxException(parseResult.second);
                                }
                                return parseOrderInfo(response);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ShippingOrderInfoEntity>() {
                            @Override
                            public void call(ShippingOrderInfoEntity orderInfo) {
                                // Runs on the main thread. The state is set before the rows are
                                // rebuilt, so the button and the list reflect the same loaded
                                // order.
                                setRefreshing(false);
                                needHideProgress();
                                ShippingOrderInfoActivity.this.orderInfo = orderInfo;
                                updateShippingState(orderInfo.getShippingState());
                                refreshRowLayout();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Clears the data and rebuilds to zero rows before finishing, so
                                // no bind runs against stale data while the activity closes.
                                setRefreshing(false);
                                needHideProgress();
                                ToastCell.show(ShippingOrderInfoActivity.this, throwable.getMessage());
                                orderInfo = null;
                                refreshRowLayout();
                                finish();
                            }
                        });


            }
        });
    }

    /**
     * Closes this screen whenever the finishShippingOrderInfo notification is posted; the observer
     * is added in onCreate and removed in onDestroy.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.finishShippingOrderInfo) {
            finish();
        }
    }

    /**
     * SimpleRxConnectManager.IConnectClient callbacks: this activity is both the context and the
     * initiator for its requests.
     */
    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return ShippingOrderInfoActivity.class;
    }

    /**
     * The launching intent must carry extras, since the bundle is used without a null check. The
     * view tree is an action bar over a grey frame that holds the refreshable list and, overlaid
     * at the bottom, the action bar strip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.finishShippingOrderInfo);

        Bundle bundle = getIntent().getExtras();
        operator = bundle.getString("KEY_OPERATOR");
        orderGuid = bundle.getString(KEY_ORDER_GUID);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);

        actionBar.setTitle("订单详情");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled, and it finishes the activity.
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout contentContainer = new FrameLayout(this);
        contentContainer.setBackgroundColor(0xfff0f0f0);
        container.addView(contentContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        // Pull-to-refresh reloads the whole order.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrderInfo();
            }
        });

        contentContainer.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        // Added after the refresh layout in the same FrameLayout, so it draws over the bottom of
        // the list, anchored at the bottom.
        contentContainer.addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 80, Gravity.CENTER_VERTICAL | Gravity.BOTTOM));

        actionButton = new TextView(this);
        actionButton.setClickable(true);
        actionButton.setText("开始配送");
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        actionButton.setSingleLine(true);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setEllipsize(TextUtils.TruncateAt.END);
        actionButton.setTextColor(0xffffffff);
        actionButton.setBackgroundResource(R.drawable.btn_primary);
        // The button fills the bar's width by weight 1, is 48 high and has side margins of 16 and
        // 8.
        bottomBar.addView(actionButton, LayoutHelper.createLinear(0, 48, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 8, 0));

        RxViewAction.clickNoDouble(actionButton)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void empty) {
                        // The state at the time of the tap decides the request: SHIPPING asks to
                        // complete, anything else asks to start.
                        if (shippingState == ShippingOrderInfoEntity.ShippingState.SHIPPING) {
                            requestCompleteShipping();
                        } else {
                            requestStartShipping();
                        }
                    }
                });

        // The adapter must exist before refreshRowLayout calls notifyDataSetChanged, and
        // actionButton must exist before updateShippingState.
        adapter = new ShippingOrderAdapter(this);
        listView.setAdapter(adapter);

        // NONE hides the button until the first load reports the real state.
        updateShippingState(ShippingOrderInfoEntity.ShippingState.NONE);
        refreshRowLayout();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.finishShippingOrderInfo);
        super.onDestroy();
    }

    /**
     * Runs after onCreate and on every return to the foreground, so the order is reloaded each
     * time unless a load is still in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!refreshing) {
            loadOrderInfo();
        }
    }

    /**
     * Keeps the refreshing flag and the visible spinner in step; both load handlers clear them.
     */
    private void setRefreshing(boolean refresh) {
        refreshing = refresh;
        refreshLayout.setRefreshing(refresh);
    }

    /**
     * Hands out positions one after another while orderInfo is set, and leaves rowCount at 0 when
     * it is null. The adapter is notified in both cases.
     */
    private void refreshRowLayout() {
        rowCount = 0;
        if (orderInfo != null) {
            orderNoDateRow = rowCount++;
            orderStatusRow = rowCount++;
            receiverHeaderRow = rowCount++;
            customerRow = rowCount++;
            addressRow = rowCount++;
            // The navigate row exists only when the order has GPS parameters; without it, every
            // later row moves up by one.
            navigateRow = orderInfo.hasGPSParam ? rowCount++ : -1;
            tipRow = rowCount++;
            goodsHeaderRow = rowCount++;
            firstGoodsRow = rowCount;
            // Reserves one row per goods item; for example, firstGoodsRow 8 with 2 items gives
            // lastGoodsRow 9 and confirmTipRow 10.
            rowCount += orderInfo.getGoodsItemsCount();
            lastGoodsRow = rowCount - 1;
            confirmTipRow = rowCount++;
            totalRow = rowCount++;
            amountRow = rowCount++;
            // The pay status row exists only when the order carries the paid flag.
            payStatusRow = orderInfo.hasIsPayParam ? rowCount++ : -1;
            emptyRow = rowCount++;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty or null result means success: the state moves to SHIPPING, the entity is updated in
     * place and the rows are rebuilt. Any other text is shown as a toast and nothing changes.
     */
    private void onStartShippingResult(String result) {
        if (TextUtils.isEmpty(result)) {
            ToastCell.show(ShippingOrderInfoActivity.this, "开始配送订单");
            updateShippingState(ShippingOrderInfoEntity.ShippingState.SHIPPING);
            orderInfo.changeStartShipping();
            refreshRowLayout();
        } else {
            ToastCell.show(ShippingOrderInfoActivity.this, result);
        }
    }

    /**
     * The dialog title shows the customer's name and phone. Item 0 dials the phone, and the other
     * item opens an SMS prefilled with the order number.
     */
    private void showContactDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format("%s %s", orderInfo.getOrderCustomerName(), orderInfo.getCustomerPhone()));
        builder.setItems(new CharSequence[]{"拨打电话联系收货人", "短信息联系收货人"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    MoneyHelper.dial(ShippingOrderInfoActivity.this, orderInfo.getCustomerPhone());
                } else {
                    String sms = String.format("您的订单[%s]:", orderInfo.getOrderSN());
                    MoneyHelper.sendSms(ShippingOrderInfoActivity.this, orderInfo.getCustomerPhone(), sms);
                }
            }
        });
        builder.create().show();
    }

    /**
     * On success (empty or null result) the state moves to COMPLETE, which hides the button, and
     * the entity and rows are refreshed; any other text is only shown as a toast.
     */
    private void onCompleteShippingResult(String result) {
        if (TextUtils.isEmpty(result)) {
            ToastCell.show(ShippingOrderInfoActivity.this, "完成配送订单");
            updateShippingState(ShippingOrderInfoEntity.ShippingState.COMPLETE);
            orderInfo.changeCompleteShipping();
            refreshRowLayout();
        } else {
            ToastCell.show(ShippingOrderInfoActivity.this, result);
        }
    }

    /**
     * Sends ORDERGUID and OPERATOR, plus NOTIFYPHONE when the loaded order has a non-empty
     * customer phone; the map below reduces the reply to an error text or null.
     */
    private void requestStartShipping() {
        needShowProgress("正在请求开始配送订单...");

        Map<String, String> params = new HashMap<String, String>() {
            {
                put("ORDERGUID", orderGuid);
                put("OPERATOR", operator);
            }
        };
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getCustomerPhone())) {
            params.put("NOTIFYPHONE", orderInfo.getCustomerPhone());
        }
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(),
                "handle",
                "PrepareShippingOrderQueue",
                params)
                .withToken(AuthHeaderCache.getInstance().getHeader());

        SimpleRxConnectManager.request(this, protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, String>() {
                            @Override
                            public String call(Pair<Message, Message> result) {
                                // Returns the first error found: the transport message, the
                                // parser's failure message, or any RETURNMESSAGE under data. Null
                                // only when none is present, and onStartShippingResult reads null
                                // as success.
                                String error = null;
                                if (result.second != null) {
                                    error = result.second.msg;
                                    return error;
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) result.first.protocol;
                                JsonNode response = (JsonNode) responseProtocol.getResponse();
                                Pair<Boolean, String> parseResult = ResponseParser.parseResponse(response);
                                if (parseResult.first) {
                                    error = parseResult.second;
                                    return error;
                                }
                                if (response.has(KEY_DATA)) {
                                    JsonNode node = response.get(KEY_DATA);
                                    if (node.has("RETURNMESSAGE")) {
                                        return node.get("RETURNMESSAGE").asText();
                                    }
                                }
                                return error;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String error) {
                                needHideProgress();
                                onStartShippingResult(error);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                needHideProgress();
                                // Errors thrown in the chain reach the same handler as their
                                // message, so they are handled as a failure text unless that
                                // message is empty.
                                onStartShippingResult(throwable.getMessage());
                            }
                        });
            }
        });
    }

    /**
     * Same flow as requestStartShipping with the complete action, but it never adds NOTIFYPHONE.
     */
    private void requestCompleteShipping() {
        needShowProgress("正在请求完成配送订单...");

        Map<String, String> params = new HashMap<String, String>() {
            {
                put("ORDERGUID", orderGuid);
                put("OPERATOR", operator);
            }
        };
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(),
                "handle",
                "CompleteShippingOrderQueue",
                params)
                .withToken(AuthHeaderCache.getInstance().getHeader());

        SimpleRxConnectManager.request(this, protocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.computation())
                        .map(new Func1<Pair<Message, Message>, String>() {
                            // Same reduction as in the start request: any transport error, parser
                            // failure or RETURNMESSAGE text becomes the result, and null means
                            // success.
                            @Override
                            public String call(Pair<Message, Message> result) {
                                String error = null;
                                if (result.second != null) {
                                    error = result.second.msg;
                                    return error;
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) result.first.protocol;
                                JsonNode response = (JsonNode) responseProtocol.getResponse();
                                Pair<Boolean, String> parseResult = ResponseParser.parseResponse(response);
                                if (parseResult.first) {
                                    error = parseResult.second;
                                    return error;
                                }
                                if (response.has(KEY_DATA)) {
                                    JsonNode node = response.get(KEY_DATA);
                                    if (node.has("RETURNMESSAGE")) {
                                        return node.get("RETURNMESSAGE").asText();
                                    }
                                }
                                return error;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String error) {
                                needHideProgress();
                                onCompleteShippingResult(error);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                needHideProgress();
                                onCompleteShippingResult(throwable.getMessage());
                            }
                        });
            }
        });
    }

    /**
     * Uses the app's name as the source, an empty location name so no poiname is added, and the
     * fixed dev "0" and style "2" values.
     */
    public static void navigateToOrder(Context context, String lat, String lng) {
        String applicationName = context.getString(R.string.app_name);
        openAmapNavigation(context, applicationName, "", lat, lng, "0", "2");
    }

    /**
     * Builds a navi URI with query parameters appended as given, then sends a VIEW intent to that
     * one package.
     */
    public static void openAmapNavigation(Context context, String applicationName, String locationName, String lat, String lng, String dev, String style) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("androidamap://navi?sourceApplication=").append(applicationName);
        if (!TextUtils.isEmpty(locationName)) {
            stringBuffer.append("&poiname=").append(locationName);
        }
        stringBuffer.append("&lat=").append(lat)
                .append("&lon=").append(lng)
                .append("&dev=").append(dev)
                .append("&style=").append(style);
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
            // Limits the intent to that package; if no activity there handles it, startActivity
            // throws and the catch below only prints the trace.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SHIPPING shows the button as "配送完成"; COMPLETE and NONE hide it; any other state shows
     * "开始配送". The strip is grey when the button is visible and transparent when it is hidden.
     */
    public void updateShippingState(ShippingOrderInfoEntity.ShippingState state) {
        shippingState = state;
        if (state == ShippingOrderInfoEntity.ShippingState.SHIPPING) {
            actionButton.setText("配送完成");
            actionButton.setVisibility(View.VISIBLE);
            bottomBar.setBackgroundColor(0xfff0f0f0);
        } else if (state == ShippingOrderInfoEntity.ShippingState.COMPLETE
                || state == ShippingOrderInfoEntity.ShippingState.NONE) {
            actionButton.setText("开始配送");
            actionButton.setVisibility(View.GONE);
            bottomBar.setBackgroundColor(Color.TRANSPARENT);
        } else {
            actionButton.setText("开始配送");
            actionButton.setVisibility(View.VISIBLE);
            bottomBar.setBackgroundColor(0xfff0f0f0);
        }
    }
}
