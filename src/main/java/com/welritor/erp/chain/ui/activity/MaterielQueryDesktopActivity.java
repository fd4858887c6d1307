/*
 * Shows a quick-lookup screen made of a search box that also takes scanned codes, a tip line and a
 * 12-column grid of query tiles. Typed text sent by the search button and scanned codes both
 * arrive in onScanData2, which opens the quick goods search. loadItems fills the items list that
 * the adapter shares. Tapping a tile goes through the AppIconProvider listener to openTarget,
 * which starts the tile's target activity with extras built from the tile and cookieKey.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.appicon.model.AppIconItem;
import com.welritor.erp.chain.ui.appicon.provider.AppIconProvider;
import com.welritor.erp.library.bluetooth.ui.ScannerActivity;
import com.welritor.erp.library.ui.components.InputInfoLayout;
import com.welritor.erp.library.ui.grid.SpanConfig;
import com.welritor.extend.scanner.core.ScannerHelper;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import me.drakeet.multitype.MultiTypePool;

import rx.functions.Action1;

public class MaterielQueryDesktopActivity extends ScannerActivity {

    private RecyclerView recyclerView;
    private SpanCountAdapter adapter;
    /**
     * The same list instance is handed to SpanCountAdapter, so loadItems edits it in place and
     * then notifies the adapter instead of replacing it.
     */
    private final Items items = new Items();
    private InputInfoLayout searchLayout;
    private TextInfoPrivacyCell tipCell;

    /**
     * Session key passed on to the tiles' targets as COOKIEKEY; it stays "facade_app" unless the
     * launching intent carries TARGET_COOKIE_KEY.
     */
    private String cookieKey = "facade_app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras the default above is kept, and with extras but no TARGET_COOKIE_KEY the
        // same default is used.
        if (bundle != null) {
            cookieKey = bundle.getString("TARGET_COOKIE_KEY", "facade_app");
        }
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(0xfff0f0f0);

        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        actionBar.setTitle("商品快查");

        // Menu item id 0 is the camera button; the click handler below maps that id to the QR
        // scanner and id -1 to closing the screen.
        actionBar.createMenu().addItem(0, R.drawable.ic_camera_alt_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    openQrScanner();
                }
            }
        });

        searchLayout = new InputInfoLayout(this);
        searchLayout.setBackgroundColor(Color.WHITE);
        searchLayout.scannerInputView.setHint("输入商品货号、名称、助记码检索");
        root.addView(searchLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        bindInputField(searchLayout.scannerInputView);
        RxViewAction.clickNoDouble(searchLayout.searchBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Typed text takes the same path as a scanned code, so an empty box does nothing.
                onScanData2(searchLayout.scannerInputView.getText().toString());
            }
        });

        tipCell = new TextInfoPrivacyCell(this);
        tipCell.setBackgroundColor(0xfff0f0f0);
        tipCell.setText("小提示：输入商品货号、助记码快速查询商品。点击右上角的相机按钮可以扫描商品条码检索!");
        root.addView(tipCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.WHITE);
        root.addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        recyclerView = new RecyclerView(this);
        // The grid has 12 spans per row and each item takes as many as its span count, e.g. tiles
        // with span count 4 give three per row and tiles with 6 give two.
        GridLayoutManager layout = new GridLayoutManager(this, 12);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is only assigned further down; this works because span sizes are asked
                // for only after the adapter is set and holds items.
                return adapter.spanCountAt(position);
            }
        });
        recyclerView.setLayoutManager(layout);

        container.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 8, 8, 8, 8));

        adapter = new SpanCountAdapter(items);
        // Global pool registrations are applied first, then this screen's pool with its
        // AppIconItem provider is added.
        adapter.applyGlobalMultiTypePool();
        adapter.registerAll(createMultiTypePool());
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set because loadItems calls notifyDataSetChanged on it.
        loadItems();
    }

    @Override
    protected void onScanData2(String barCode) {
        // Null or empty codes are ignored; otherwise the code is echoed into the search box and
        // the quick search opens with it.
        if (!TextUtils.isEmpty(barCode)) {
            ScannerHelper.setScanInputData(searchLayout.scannerInputView, barCode);
            ActivityNavigator.openPosGoodsQuickSearch(this, barCode);
        }
    }

    /**
     * Rebuilds the five fixed tiles; every tile targets MaterielQueryActivity and they differ only
     * by key, caption, subtitle and highlight flag, which openTarget turns into extras.
     */
    private void loadItems() {
        items.clear();
        items.add(new AppIconItem("MATERIEL_QUERY_SPPH", R.drawable.ic_home_default, "商品排行", "查询近期销售商品排行榜", MaterielQueryActivity.class.getName()).setHighlighted(true));
        items.add(new AppIconItem("MATERIEL_QUERY_KCCX", R.drawable.ic_home_default, "库存查询", "查询品种即时库存", MaterielQueryActivity.class.getName()));
        items.add(new AppIconItem("MATERIEL_QUERY_XPHD", R.drawable.ic_home_default, "新品活动", "近期新品活动", MaterielQueryActivity.class.getName()).setHighlighted(true));
        items.add(new AppIconItem("MATERIEL_QUERY_QHPZ", R.drawable.ic_home_default, "缺货品种", "缺货品种查询", MaterielQueryActivity.class.getName()));
        items.add(new AppIconItem("MATERIEL_QUERY_XQPZ", R.drawable.ic_home_default, "效期品种", "查询所属门店近效期品种", MaterielQueryActivity.class.getName()).setHighlighted(true));
        adapter.notifyDataSetChanged();
    }

    class SpanCountAdapter extends MultiTypeAdapter {

        public SpanCountAdapter(List<?> items) {
            super(items);
        }

        /**
         * Each item must implement SpanConfig or the cast fails; the value is that item's share of
         * the 12 grid spans.
         */
        public int spanCountAt(int position) {
            return ((SpanConfig) items.get(position)).getSpanCount();
        }

    }

    private MultiTypePool createMultiTypePool() {
        MultiTypePool multiTypePool = new MultiTypePool();

        // One provider serves every AppIconItem and routes each tile tap to openTarget.
        AppIconProvider luaItemProvider = new AppIconProvider();
        luaItemProvider.setListener(new AppIconProvider.AppIconClickListener() {
            @Override
            public void onAppIconClick(AppIconItem iconItem) {
                openTarget(iconItem);
            }
        });
        multiTypePool.register(AppIconItem.class, luaItemProvider);

        return multiTypePool;
    }

    /**
     * Tiles with an empty target are ignored; otherwise the target class name becomes an explicit
     * component and the tile's key and caption go in as QUERY_CODE, QUERY_NAME and
     * ACTIONBAR_TITLE. For example the tile keyed MATERIEL_QUERY_KCCX is not highlighted and sends
     * no INPUTINFO, while the three highlighted tiles also send INPUTINFO set to "*".
     */
    private void openTarget(AppIconItem iconItem) {
        if (!TextUtils.isEmpty(iconItem.target)) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTIONBAR_TITLE", iconItem.caption);
            bundle.putString("COOKIEKEY", cookieKey);
            bundle.putString("QUERY_CODE", iconItem.key);
            bundle.putString("QUERY_NAME", iconItem.caption);
            if (iconItem.getHighlighted()) {
                bundle.putString("INPUTINFO", "*");
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this, iconItem.target));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
