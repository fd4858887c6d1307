/*
 * Searches VIP members by text typed in the search box, or automatically by a primary id passed in
 * the intent. Matches appear above two fixed new-card actions in a 12-span grid. onCreate reads
 * the extras, builds the views and calls ensureLoggedIn. onLoggedIn marks the screen ready, which
 * enables typed searches and starts the primary-id search. search sends QueryCustomerVIP, and
 * showSearchResult parses the rows off the main thread into resultSection. refreshItems then
 * rebuilds the shared items list from resultSection and actionSection and notifies the adapter.
 * When started with a primary id, the first match opens and this activity finishes.
 */
package com.welritor.erp.chain.ui.member;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welritor.android.AndroidUtilities;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.activity.ERPActivity;
import com.welritor.erp.chain.ui.dashboard.items.SelectableItem;
import com.welritor.erp.chain.ui.member.items.CardIconItem;
import com.welritor.erp.chain.ui.member.items.HeaderItem;
import com.welritor.erp.chain.ui.member.items.VipCardItem;
import com.welritor.erp.chain.ui.member.providers.CardIconProvider;
import com.welritor.erp.chain.ui.member.providers.HeaderProvider;
import com.welritor.erp.chain.ui.member.providers.TextInfoProvider;
import com.welritor.erp.chain.ui.member.providers.VipCardProvider;
import com.welritor.erp.chain.web.WebActivityLauncher;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.ui.components.SearchInputTextView;
import com.welritor.erp.library.ui.grid.SpanConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import me.drakeet.multitype.MultiTypePool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CustomerVIPSearchActivity extends ERPActivity {

    private SearchInputTextView searchInput;

    private RecyclerView resultView;
    private SpanAdapter adapter;
    /**
     * Backing list handed to the adapter once. refreshItems clears and refills it in place, so the
     * adapter keeps the same list object.
     */
    private final Items items = new Items();

    private ResultSection resultSection;
    private ActionSection actionSection;

    private ProgressBar progressBar;

    /**
     * Set only in onLoggedIn. Until then, typed searches are refused.
     */
    private boolean ready = false;

    //带主键进入时：自动查询并打开第一条会员信息
    private boolean fromPrimary=false;
    /**
     * Id searched automatically after login when fromPrimary is set; taken from the "primary_id"
     * extra, empty if that key is missing.
     */
    private String primaryId;
    //查询请求是否已返回
    private boolean searchLoaded=false;

    /**
     * Converts each table row into an ERPVIPEntity on the computation scheduler, then updates the
     * UI on the main thread. hasRows is computed on the calling thread before the hop.
     */
    private void showSearchResult(RCPDataTable dataTable) {
        final boolean hasRows = dataTable != null && dataTable.RowsCount() > 0;
        RxObservable.just(dataTable)
                .observeOn(Schedulers.computation())
                .map(new Func1<RCPDataTable, List<ERPVIPEntity>>() {
                    @Override
                    public List<ERPVIPEntity> call(RCPDataTable dataTable) {
                        // Stays null rather than an empty list when there are no rows; setEntities
                        // and the vipCount check both treat null as zero results.
                        List<ERPVIPEntity> results = null;
                        if (hasRows) {
                            results = new ArrayList<>();
                            int rowCount = dataTable == null ? 0 : dataTable.RowsCount();
                            for (int i = 0; i < rowCount; i++) {
                                results.add(new ERPVIPEntity(dataTable, i));
                            }
                        }
                        return results;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ERPVIPEntity>>() {
                    @Override
                    public void call(List<ERPVIPEntity> results) {
                        setLoading(false);
                        int vipCount = results == null ? 0 : results.size();
                        resultSection.setEntities(results);
                        //带主键进入时直接打开第一条会员信息
                        if (fromPrimary&&vipCount>0){
                            openMemberInfo(results.get(0));
                        }
                        refreshItems();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception thrown while building entities ends here: the spinner goes
                        // off, results are cleared, the list is redrawn and the error is toasted.
                        setLoading(false);
                        resultSection.setEntities((List<ERPVIPEntity>) null);
                        refreshItems();
                        ToastCell.show(CustomerVIPSearchActivity.this, "数据解析错误" + throwable);
                    }
                });
    }

    /**
     * Opens the detail screen built from the entity's arguments. Card taps also lead here, so in
     * primary-id mode tapping any card closes this screen too.
     */
    private void  openMemberInfo(ERPVIPEntity entity){
        ActivityNavigator.openCustomerVipInfo(CustomerVIPSearchActivity.this,CustomerVIPInfoActivity.createArguments(entity));

        if (fromPrimary){
            finish();
        }
    }

    /**
     * Clears old results and redraws before sending, so stale cards vanish while the new query
     * runs. The key goes out as INPUTINFO with VERSION set to v2.
     */
    private void search(final String key) {
        searchLoaded=false;
        resultSection.setEntities((List<ERPVIPEntity>) null);
        refreshItems();
        setLoading(true);
        Map<String, Object> params = new HashMap<>();
        params.put("INPUTINFO", key);
        params.put("VERSION", "v2");
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(getFacadeCookie(), "CloudBaseFacade", "QueryCustomerVIP", params);
        ERPRequestSender.sendRequest(this, getFacadeCookie(), requestTag, protocol, new ERPDelegate() {
            public void onResult(RCPDataTable dataTable,Exception e) {
                searchLoaded=true;
                if (e == null) {
                    showSearchResult(dataTable);
                } else {
                    // On request failure the results stay cleared, so the list keeps its
                    // no-results row while the message is toasted.
                    setLoading(false);
                    ToastCell.show(CustomerVIPSearchActivity.this, e.getMessage());
                }
            }

            @Override
            public void run(Object result, Exception e) {
                // The result is cast to RCPDataTable; a result of any other type throws
                // ClassCastException.
                onResult((RCPDataTable) result, e);
            }
        });
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the whole list in a fixed order: the results header, up to three cards or a
     * no-results row, then the new-card header and two action cards. With two matches that is 1 +
     * 2 + 1 + 2 = 6 items, and the last two are the action cards that SpacingDecoration pads.
     */
    private void refreshItems() {
        items.clear();
        resultSection.addResults(items);
        actionSection.addActions(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps each item class to the provider that draws it. VIP card taps open member details, and
     * action-card taps branch on which.
     */
    private MultiTypePool createTypePool() {
        MultiTypePool typePool = new MultiTypePool();
        typePool.register(HeaderItem.class, new HeaderProvider());
        typePool.register(SelectableItem.class, new TextInfoProvider());
        typePool.register(VipCardItem.class, new VipCardProvider(new VipCardProvider.OnVipCardClickListener() {
            @Override
            public void onVipCardClick(ERPVIPEntity entity) {
                openMemberInfo(entity);
            }
        }));
        typePool.register(CardIconItem.class, new CardIconProvider(new CardIconProvider.CardClickListener() {
            @Override
            public void onCardClick(int which) {
                // The values 0 and 1 match the type fields that ActionSection gives its online and
                // ERP action cards.
                if (which == 0){
                    // Opens a web page titled for a new electronic member card, with the current
                    // token as its query parameter.
                    String webUrl = String.format("https://qr.service.example/member/Qrcode?token=%s", AppFacadeToken.getInstance().getToken());
                    WebActivityLauncher.startWebActivity(CustomerVIPSearchActivity.this, webUrl, "新办电子会员卡", null);
                }
                if (which == 1){
                    //添加开卡界面
                    startActivity(new Intent(CustomerVIPSearchActivity.this,NewMemberCardForERPActivity.class));
                }
            }
        }));
        return typePool;
    }

    /**
     * Runs only in primary-id mode, and only with a non-empty id.
     */
    private void searchByPrimaryId(){
        if (fromPrimary&&!TextUtils.isEmpty(primaryId)){
            search(primaryId);
        }
    }

    @Override
    protected void onLoggedIn() {
        // ready is set before the search starts, because typed searches check it too.
        ready = true;
        searchByPrimaryId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are optional; without them fromPrimary stays false and primaryId stays null.
        final Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            fromPrimary=bundle.getBoolean("from_primary",false);
            primaryId=bundle.getString("primary_id","");
        }

        resultSection = new ResultSection();
        actionSection = new ActionSection();

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar);
        setContentView(contentView, actionBar);
        actionBar.setTitle("会员管理");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        searchInput = new SearchInputTextView(this);
        searchInput.setDelegate(new SearchInputTextView.Delegate() {
            @Override
            public boolean onSearchPressed(String text) {
                // Returns false for empty text or before login, which tells the search view that
                // the press was not handled.
                if (ready && !TextUtils.isEmpty(text)) {
                    search(text);
                    return true;
                }
                return false;
            }
        });
        contentView.addView(searchInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        searchInput.inputEditText.setHint("输入手机、会员卡号或姓名拼音");

        FrameLayout fragmentView = new FrameLayout(this);
        contentView.addView(fragmentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        resultView = new RecyclerView(this);
        // Twelve spans per row; each item's width in spans comes from its SpanConfig through the
        // adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 12);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.spanCountAt(position);
            }
        });
        resultView.setLayoutManager(gridLayoutManager);
        resultView.addItemDecoration(new SpacingDecoration(AndroidUtilities.dp(16)));
        fragmentView.addView(resultView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        fragmentView.addView(progressBar, LayoutHelper.createFrame(40, 40, Gravity.CENTER_HORIZONTAL, 0, 48, 0, 0));

        // The adapter must exist before the grid lays out, because the span lookup calls
        // adapter.spanCountAt.
        adapter = new SpanAdapter(items);
        adapter.applyGlobalMultiTypePool();
        adapter.registerAll(createTypePool());
        resultView.setAdapter(adapter);

        ensureLoggedIn();
        // Draws the starting list, the no-results row plus the two actions, before any search
        // returns.
        refreshItems();
    }

    @Override
    public void onDestroy() {
        ConnectManager.getInstance().destroyInitiator(CustomerVIPSearchActivity.class);
        super.onDestroy();
    }

    public abstract class BaseSection {

    }

    public class ResultSection extends BaseSection {

        /**
         * Owned copy. setEntities clears and refills it rather than keeping the caller's list.
         */
        private List<ERPVIPEntity> entities = new ArrayList<>();

        /**
         * Null or empty input just leaves the list cleared.
         */
        public void setEntities(List<ERPVIPEntity> entities) {
            this.entities.clear();
            if (entities != null && entities.size() > 0) {
                this.entities.addAll(entities);
            }
        }

        public void addResults(Items items) {
            items.add(new HeaderItem("检索结果"));
            if (entities != null && entities.size() > 0) {
                // At most three cards are shown; five matches give three cards, and the other two
                // are not listed.
                int count = entities.size() > 3 ? 3 : entities.size();
                for (int i = 0; i < count; i++) {
                    items.add(new VipCardItem(entities.get(i)));
                }
            } else {
                items.add(new SelectableItem("无检索结果"));
            }
        }
    }

    public class ActionSection extends BaseSection {

        public void addActions(Items items) {
            items.add(new HeaderItem("新开会员卡"));
            CardIconItem onlineItem = new CardIconItem(R.drawable.ic_member_card_online, "新办电子会员卡", "新办微信、支付宝电子会员");
            // The type values 0 and 1 are the ones the card click handler checks.
            onlineItem.type=0;
            items.add(onlineItem);
            CardIconItem erpItem =new CardIconItem(R.drawable.ic_member_card_erp, "新办ERP实体卡", "新办ERP会员实体卡激活");
            erpItem.type=1;
            items.add(erpItem);
        }
    }

    class SpanAdapter extends MultiTypeAdapter {

        public SpanAdapter(List<?> items) {
            super(items);
        }

        public int spanCountAt(int position) {
            // Every item in the list must implement SpanConfig; otherwise this cast throws
            // ClassCastException during layout.
            SpanConfig spanConfig = (SpanConfig) items.get(position);
            return spanConfig.getSpanCount();
        }
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int count = state.getItemCount();
            if (resultView.getChildLayoutPosition(view) == count - 2) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            }
            if (resultView.getChildLayoutPosition(view) == count - 1) {
                outRect.left = spacing / 2;
                outRect.right = spacing;
            }
        }
    }
}
