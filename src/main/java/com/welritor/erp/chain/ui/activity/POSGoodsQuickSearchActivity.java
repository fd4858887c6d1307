/*
 * Product quick-search screen. A query can come from three sources: text typed into the input and
 * confirmed with the search button, a scan delivered through onScanData2, or a non-empty INPUTINFO
 * extra in the launching intent. Each is handed to an embedded POSGoodsQuickSearchFragment through
 * queryData. That fragment has its own input and automatic querying switched off, and its query
 * settings come from the bundle built by buildFragmentArguments.
 */
package com.welritor.erp.chain.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.ui.pos.POSGoodsQuickSearchFragment;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.extend.scanner.core.ScannerHelper;

public class POSGoodsQuickSearchActivity extends com.welritor.erp.library.bluetooth.ui.ScannerActivity {

    private POSGoodsQuickSearchFragment searchFragment;
    private ScannerInputView searchInput;

    /**
     * Forwards the text as a query to searchFragment, which onCreate assigns.
     */
    private void showMessage(String info) {
        searchFragment.queryData(info);
    }

    /**
     * Fixes the facade handler and the query type the fragment uses. The initial input is empty,
     * so nothing is pre-filled.
     */
    public Bundle buildFragmentArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("dataselect_name", "商品快查");
        bundle.putString("dataselect_handlername", "CloudPosFacade");
        bundle.putString("dataselect_querytype", "SearchMateriel");
        bundle.putString("dataselect_inputinfo", "");
        bundle.putString("dataselect_empty_text", "无该检索条件的商品信息");
        return bundle;
    }

    @Override
    protected void onScanData2(String data) {
        ScannerHelper.setScanInputData(searchInput, data);
        showMessage(data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        final String scanData;
        // An INPUTINFO key whose value is null or empty leaves nothing to replay. Only a non-empty
        // value triggers the delayed search below.
        if (bundle != null && bundle.containsKey("INPUTINFO")) {
            scanData = bundle.getString("INPUTINFO", "");
        } else {
            scanData = null;
        }
        // Keeps the window from resizing when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(Color.WHITE);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        View view = LayoutInflater.from(this).inflate(R.layout.activity_posgoodsquicksearch, null);
        container.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(container, actionBar);
        actionBar.setTitle("商品快查");
        // Menu item 0 is the camera button; the click handler below opens the scanner for it.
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

        searchInput = (ScannerInputView) findViewById(R.id.goods_search_input);
        searchInput.setBaseColor(0xff212121);
        searchInput.setPrimaryColor(ThemeColors.backgroundColor);
        searchInput.setFloatingLabel(0);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        searchInput.setMaxLines(1);
        searchInput.setSingleLine(true);
        searchInput.setHint("输入商品货号、名称、助记码检索");
        searchInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        bindInputField(searchInput);

        ImageButton searchButton = (ImageButton) findViewById(R.id.query_goods);
        searchButton.setImageResource(R.drawable.ic_search_grey600_24dp);
        searchButton.setBackgroundResource(R.drawable.list_selector);
        searchFragment = new POSGoodsQuickSearchFragment();
        // These switches and the arguments are set before the fragment is committed.
        searchFragment.enableInput(false);
        searchFragment.enableAutoTryQuery(false);
        searchFragment.setArguments(buildFragmentArguments());

        getSupportFragmentManager().beginTransaction().replace(R.id.goods_frame, searchFragment).commit();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button sends the input as it stands, including empty text.
                String search = searchInput.getText().toString();
                showMessage(search);
            }
        });
        // The initial query runs 1500 ms later on the UI thread rather than during onCreate;
        // commit() above only schedules the fragment transaction.
        if (!TextUtils.isEmpty(scanData)) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onScanData2(scanData);
                }
            }, 1500);
        }
    }
}
