/*
 * Lets the user search goods by name and pick one. Depending on the integer "flag" extra read in
 * onCreate, the picked item's name is either returned to the caller or submitted to the server's
 * selected-goods list. Pressing search calls loadGoods, which posts a goods_list request. The
 * reply is parsed into GoodsItem objects on an io thread, then stored on the main thread in the
 * shared goods list behind a section header row. refreshRows turns the loading flag and the goods
 * list into the row layout (loadingRow, noResultRow, itemCount) that GoodsAdapter reads, so every
 * change to either must be followed by it.
 */
package com.welritor.erp.chain.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.GreySectionCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.navigation.SpanUtils;
import com.welritor.erp.chain.im.cell.ProductSimpleCell;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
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

/**
 * Implements IConnectClient so SimpleRxConnectManager requests can be tied to this activity;
 * onDestroy detaches it again.
 */
public class AddPrimeGoodsActivity extends BaseActionBarActivityWithAnalytics implements SimpleRxConnectManager.IConnectClient {

    /**
     * Adapter position of the spinner row, or -1 when absent; like noResultRow and itemCount it is
     * assigned only in refreshRows.
     */
    private int loadingRow;
    /**
     * Adapter position of the "no results" text row, or -1 when absent.
     */
    private int noResultRow;
    /**
     * Row count reported to the RecyclerView: 1 while loading, 1 when loaded with nothing,
     * otherwise goods.size().
     */
    private int itemCount;

    private LinearLayout emptyLayout;
    private RecyclerView listView;
    private GoodsAdapter adapter;

    /**
     * Rows indexed directly by adapter position: when not empty, index 0 is a section header
     * (viewType 2) and the rest are products (viewType 3). It is replaced only in loadGoods'
     * main-thread subscribers.
     */
    private final List<GoodsItem> goods = new ArrayList<>();

    /**
     * 0 returns the tapped item's name to the caller, 1 submits the item to the server; read from
     * the "flag" extra with 0 as the default.
     */
    private int mode;//当前的添加模式 0：新建用药提醒时添加精选药品 1：直接向精选药品中添加

    class GoodsAdapter extends RecyclerView.Adapter {
        private Context context;

        public GoodsAdapter(Context context) {
            this.context = context;
        }

        /**
         * View types: 0 loading spinner, 1 text info row, 2 grey section header, 3 product cell;
         * any other type leaves the holder null.
         */
        private GoodsViewHolder onCreateCell(ViewGroup parent, int viewType) {
            GoodsViewHolder viewHolder = null;
            if (viewType == 0) {
                LoadingCell view = new LoadingCell(parent.getContext());
                viewHolder = new GoodsViewHolder(view);
            } else if (viewType == 1) {
                TextInfoCell cell = new TextInfoCell(parent.getContext());
                cell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cell.setClickable(true);
                cell.setBackgroundResource(R.drawable.list_selector);
                viewHolder = new GoodsViewHolder(cell);
            } else if (viewType == 2) {
                GreySectionCell cell = new GreySectionCell(parent.getContext());
                viewHolder = new GoodsViewHolder(cell);
            } else if (viewType == 3) {
                ProductSimpleCell cell = new ProductSimpleCell(parent.getContext());
                cell.setLayoutParams(LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cell.setClickable(true);
                cell.setBackgroundResource(R.drawable.list_selector);
                viewHolder = new GoodsViewHolder(cell);
            }
            return viewHolder;
        }

        /**
         * Positions index goods directly, because refreshRows never shows goods rows alongside the
         * loading or no-result row; returns null only when goods is empty.
         */
        GoodsItem getGoodsItem(int index) {
            return goods.size() > 0 ? goods.get(index) : null;
        }

        /**
         * Type 1 gets text only for the no-result row, section headers show the item's name, and
         * product cells show icon, name, the PZWH attribute and a price span built from
         * MARKETPRICE and USERPRICE.
         */
        public void bindCell(GoodsViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                TextInfoCell textCell = (TextInfoCell) holder.itemView;
                if (position == noResultRow) {
                    textCell.setText("无搜索结果");
                    textCell.setOnClickListener(null);
                }
            } else if (viewType == 2) {
                GreySectionCell sectionCell = (GreySectionCell) holder.itemView;
                GoodsItem goodsItem = getGoodsItem(position);
                sectionCell.setText(goodsItem.name);
            }

            if (viewType == 3) {
                ProductSimpleCell cell = (ProductSimpleCell) holder.itemView;
                final GoodsItem goodsItem = getGoodsItem(position);
                CharSequence priceSpan = SpanUtils.priceSpan(goodsItem.getAttribute("MARKETPRICE"), goodsItem.getAttribute("USERPRICE"));
                cell.setValue(goodsItem.icon, goodsItem.name, goodsItem.getAttribute("PZWH"), priceSpan, true);
                // The item is re-read by the captured position at click time, so the click acts on
                // whatever goods holds at that index when tapped.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoodsItem goodsItem = getGoodsItem(position);
                        // Returns the name under the "name" extra with RESULT_OK; setResult does
                        // not start the intent's target class, it only carries the data back to
                        // the caller.
                        if (mode == 0) {//0,直接返回药品信息
                            Intent intent = new Intent(AddPrimeGoodsActivity.this,UseGrugRemindActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("name",goodsItem.name);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {//1,提交到服务器
                            addToPrimeGoods(goodsItem.guid);
                        }

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int i) {
            // Special rows are checked first, and every other position is looked up in goods by
            // its viewType.
            if (i == loadingRow) {
                return 0;
            } else if (i == noResultRow) {
                return 1;
            } else {
                return goods.get(i).viewType;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCell((GoodsViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateCell(parent, viewType);
        }
    }

    /**
     * Example: while loading, itemCount is 1 and loadingRow is 0; loaded with a header plus 5
     * products, goods.size() is 6, itemCount is 6 and both special rows are -1; loaded with
     * nothing, itemCount is 1 and noResultRow is 0. It needs adapter, so it must not run before
     * onCreate creates it.
     */
    private void refreshRows() {
        itemCount = 0;
        if (loading) {
            loadingRow = itemCount++;
            noResultRow = -1;
        } else {
            loadingRow = -1;
            if (goods.size() > 0) {
                noResultRow = -1;
                itemCount += goods.size();
            } else {
                noResultRow = itemCount++;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The list is made visible before the request starts, so the loading row set by loadGoods can
     * be seen.
     */
    private void searchGoods(String search) {
        showResultList(true);
        loadGoods(search);
    }

    /**
     * The hide branch acts only when useEmptyLayout is true; otherwise show(false) leaves the list
     * as it is.
     */
    private void showResultList(boolean show) {
        if (show) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            if (useEmptyLayout) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both the back press and the action bar's home item (-1) end here with RESULT_CANCELED and no
     * data.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Posts goods_list for the shop org with the search text and an empty order_by. The reply Pair
     * carries the response in first and an error in second.
     */
    private void loadGoods(String search) {
        setLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("orgguid", CompanyPrefs.getShopOrgGuid());
        params.put("search", search);
        params.put("order_by", "");
        SimpleRxConnectManager.request(
                this,
                new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "goods_list", params)
                        .withToken(AppFacadeToken.getInstance().getToken()),
                new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> remote) {
                        remote.observeOn(rx.schedulers.Schedulers.io()).map(new Func1<Pair<Message, Message>, List<GoodsItem>>() {
                            @Override
                            public List<GoodsItem> call(Pair<Message, Message> response) {
                                // An error reply is turned into an exception so that the error
                                // subscriber clears the list.
                                if (response.second != null) {
                                    throw new RxException("添加精选商品失败!");
                                }
                                JsonNode root = ((ResponseProtocol<JsonNode>) response.first.protocol).getResponse();

                                List<GoodsItem> list = new ArrayList<>();

                                // A null response counts as an empty array; each element is read
                                // for GUID, ICON, NAME, MARKETPRICE, USERPRICE and PZWH.
                                int size = root == null ? 0 : root.size();
                                for (int i = 0; i < size; i++) {
                                    JsonNode node = root.get(i);
                                    GoodsItem item = new GoodsItem(node.get("GUID").asText(), node.get("ICON").asText(), node.get("NAME").asText());
                                    item.withAttribute("MARKETPRICE", node.get("MARKETPRICE").asText())
                                            .withAttribute("USERPRICE", node.get("USERPRICE").asText())
                                            .withAttribute("PZWH", node.get("PZWH").asText())
                                            .withViewType(3);
                                    list.add(item);
                                }
                                return list;
                            }
                        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<List<GoodsItem>>() {
                            @Override
                            public void call(List<GoodsItem> goodsItems) {
                                // Loading is cleared first, then goods is replaced. The header is
                                // added only when there are results, so an empty reply leads
                                // refreshRows to show the no-result row.
                                setLoading(false);
                                goods.clear();
                                if (goodsItems != null && goodsItems.size() > 0) {
                                    goods.add(new GoodsItem("", "", "相关商品").withViewType(2));
                                    goods.addAll(goodsItems);
                                }
                                refreshRows();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Any failure, including the error reply thrown above, ends in the
                                // no-result row because goods is left empty.
                                setLoading(false);
                                goods.clear();
                                refreshRows();
                            }
                        });
                    }
                }
        );

    }

    /**
     * False in the shown code, so onCreate never creates emptyLayout and showResultList(false)
     * does nothing.
     */
    private boolean useEmptyLayout = false;
    /**
     * When true, refreshRows shows only the spinner row, whatever goods holds.
     */
    private boolean loading = false;

    /**
     * Each change rebuilds the rows; loadGoods sets it before the request and clears it in both
     * subscribers.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        refreshRows();
    }

    /**
     * Posts add_selective with the shop org, the goods guid and the user's session token as uid,
     * showing progress until a reply or an error arrives.
     */
    private void addToPrimeGoods(final String goodsguid) {
        needShowProgress("正在添加到精选商品...");
        HashMap<String, String> params = new HashMap<>();
        params.put("orgguid", CompanyPrefs.getShopOrgGuid());
        params.put("goodsguid", goodsguid);
        params.put("uid", ClientUserManager.getInstance().getSessionToken());
        SimpleRxConnectManager.request(
                this,
                new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "add_selective", params)
                        .withToken(AppFacadeToken.getInstance().getToken()),
                new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> remote) {
                        remote.observeOn(Schedulers.io()).map(new Func1<Pair<Message, Message>, Boolean>() {
                            @Override
                            public Boolean call(Pair<Message, Message> response) {
                                if (response.second != null) {//error
                                    return false;
                                }
                                JsonNode root = ((ResponseProtocol<JsonNode>) response.first.protocol).getResponse();
                                // The server answers 1 for success; any other value, like an error
                                // reply, maps to false.
                                int result = root.intValue();//return 1 add success else failed
                                return result == 1;
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                needHideProgress();
                                if (aBoolean) {
                                    ToastCell.show(AddPrimeGoodsActivity.this, "已添加到精选商品");
                                    // On success, listeners are told through NotificationCenter2
                                    // and the activity stays open, so more items can be added.
                                    NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.notificationName);
                                } else {
                                    ToastCell.show(AddPrimeGoodsActivity.this, "未能成功添加到精选商品");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                needHideProgress();
                                ToastCell.show(AddPrimeGoodsActivity.this, "未能成功添加到精选商品");
                            }
                        });
                    }
                }
        );

    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {

        public GoodsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One list row, either a product or a section header. Its viewType must be set to 2 or 3
     * before it enters goods, since the default 0 would make the adapter build a LoadingCell.
     */
    static class GoodsItem {
        public final String guid;
        public final String icon;
        public final String name;

        /**
         * Extra string fields keyed by the response field names that loadGoods reads.
         */
        private Map<String, String> attributes = new HashMap<>();
        public int viewType = 0;

        public GoodsItem(String guid, String icon, String name) {
            this.guid = guid;
            this.icon = icon;
            this.name = name;
        }

        public GoodsItem withViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public GoodsItem withAttribute(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        /**
         * Returns null for an absent key.
         */
        public String getAttribute(String key) {
            return attributes.containsKey(key) ? attributes.get(key) : null;
        }
    }

    /**
     * IConnectClient hooks: SimpleRxConnectManager gets this activity as its context and as the
     * initiator class.
     */
    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return AddPrimeGoodsActivity.class;
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "flag" extra means mode 0, so the pick is returned to the caller.
        mode = getIntent().getIntExtra("flag", 0);//获取当前的添加模式

        ActionBarLayout.LinearLayoutContainer content = new ActionBarLayout.LinearLayoutContainer(this);

        final ActionBar actionBar = new ActionBar(this);
        content.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(this);
        if (useEmptyLayout) {
            emptyLayout = new LinearLayout(this);
            emptyLayout.setOrientation(LinearLayout.VERTICAL);
            frameLayout.addView(emptyLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        listView = new RecyclerView(this);
        frameLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        content.addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content, actionBar);

        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsAdapter(this);
        listView.setAdapter(adapter);

        // canCollapseSearch below returns false, so the field stays open; results appear only
        // after search is pressed.
        ActionBarMenuItem searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true, true);
        searchItem.getSearchField().setHint("输入商品名称,比如:阿司匹林");
        searchItem.setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public boolean canCollapseSearch() {
                return false;
            }

            @Override
            public void onSearchCollapse() {
                showResultList(true);
            }

            @Override
            public void onSearchExpand() {
                showResultList(false);
            }

            @Override
            public void onSearchPressed(EditText editText) {
                String valueText = editText.getText().toString().trim();
                // Blank or whitespace-only input is ignored, and the text is trimmed, so " x "
                // searches for "x".
                if (!valueText.equals("") && valueText != null) {
                    searchGoods(valueText);
                }
            }

            @Override
            public void onTextChanged(EditText editText) {
                // Clearing the field calls showResultList(false), which has an effect only when
                // useEmptyLayout is true.
                if (editText.getText().length() <= 0) {
                    showResultList(false);
                }
            }
        });
        actionBar.setTitle("搜索");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    cancelAndFinish();
                }
            }
        });
        actionBar.openSearchField("");
        if (useEmptyLayout) {
        }
        // With useEmptyLayout false, this resolves to showResultList(true).
        boolean haveRights = true;
        showResultList(useEmptyLayout ? false : haveRights);
    }

    @Override
    public void onDestroy() {
        // Cancels FacadeClient requests for this activity and detaches it from
        // SimpleRxConnectManager before the base teardown.
        FacadeClient.cancel(this);
        SimpleRxConnectManager.onConnectClientDestroy(this);
        super.onDestroy();
    }
}
