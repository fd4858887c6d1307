/*
 * Runs a re-count (复盘) session that steps through items one at a time. onCreate reads the bill,
 * unit, device and type arguments, adds previous and next arrows, and calls loadTable, which asks
 * CloudInventoryFacade's GetInventoryAgainSPList for the rows to recount. Each non-empty GUID in
 * column 0 of the reply goes into guidList, and when there is at least one an
 * InventoryAgainFragment opens on the first. The arrows and the fragment's item-done callback both
 * go through showItem, which bounds-checks the index, loads that GUID into the same fragment and
 * updates the "复盘 n/total" title.
 */
package com.welritor.erp.library.ui.inventory;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.WindowManager;
import android.widget.Toast;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.extend.utils.PowerManagerHandler;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.inventory.fragment.InventoryAgainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InventoryAgainActivity extends LibDarkActionBarActivity {
    /**
     * GUIDs in table-row order with empty ones skipped; currentIndex is a position in this list.
     */
    private List<String> guidList = new ArrayList<>();
    /**
     * Keyed by table row number rather than guidList position, so rows with an empty GUID leave
     * gaps; every entry starts false.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    private String cookie;
    private int method;
    private String type;
    private String accountCode;
    private String accountName;
    private String unitCode;
    private String unitName;
    private String billNo;
    private String deviceCode;

    private InventoryAgainFragment fragment;
    private PowerManagerHandler powerManagerHandler;
    private int currentIndex = 0;
    private ActionBarMenuItem prevItem;
    private ActionBarMenuItem nextItem;

    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        // Only cookie has no default; the other extras fall back to empty strings or 0.
        cookie = bundle.getString("cookie");
        accountCode = bundle.getString("account_code", "");
        accountName = bundle.getString("account_name", "");
        type = bundle.getString("TYPE", "");
        method = bundle.getInt("METHOD", 0);
        billNo = bundle.getString("BILLNO", "");
        deviceCode = bundle.getString("DEVICECODE", "");
        unitCode = bundle.getString("UNIT_CODE", "");
        unitName = bundle.getString("UNIT_NAME", "");
    }

    private void showItem(int index) {
        // Out-of-range indexes are ignored. For example, finishing the last of 5 items requests
        // index 5, so the last item and its title stay as they are.
        if (index < 0 || index >= guidList.size()) {
            return;
        }
        currentIndex = index;
        fragment.loadItem(currentIndex, guidList.get(currentIndex));
        updateTitle(currentIndex);
    }

    private void loadItems(RCPDataTable table) {
        // Fresh collections make a reload replace the earlier list instead of appending to it.
        guidList = new ArrayList<>();
        checkedItems = new SparseBooleanArray();
        if (table != null) {
            for (int row = 0, rowSize = table.RowsCount(); row < rowSize; row++) {
                String guid = CellFormatter.getCellValue(table, row, 0).toString();
                if (!TextUtils.isEmpty(guid)) {
                    guidList.add(guid);
                    checkedItems.append(row, false);
                }
            }
        }
    }

    private void loadTable() {
        needShowProgress("正在获取盘点表数据...");
        HashMap params = new HashMap<>();
        // PDBILLTYPE is sent only for the HEAD type, as the int method.
        if (TextUtils.equals(type, "HEAD")) {
            params.put("PDBILLTYPE", method);
        }
        params.put("DJBH", billNo);
        params.put("FDBS", unitCode);
        params.put("DEVICECODE", deviceCode);

        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "GetInventoryAgainSPList", params);
        protocol.withToken(new RCPProtocol.TokenListener() {
            @Override
            public String createToken() {
                return FacadeRequestHelper.getInstance().getServerUrl(cookie);
            }
        });
        Message message = new Message.MessageBuilder().withProtocol(protocol).withParser(new FacadeParser()).build();
        FacadeClient.requestFacade(this, message, new BaseClient.Callback() {
            @Override
            public void onResult(Message inMessage, Message errorMessage) {
                // On error the table stays null, loadItems leaves the list empty, and showFragment
                // adds nothing, so only the toast appears.
                needHideProgress();
                RCPDataTable table = null;
                if (errorMessage == null) {
                    table = (RCPDataTable) ((ResponseProtocol) inMessage.protocol).getResponse();
                } else {
                    Toast.makeText(InventoryAgainActivity.this, errorMessage.msg, Toast.LENGTH_SHORT).show();
                }
                loadItems(table);
                showFragment();
            }
        }, new SessionAuthHandler(this, cookie));
    }

    private void showFragment() {
        // Every load starts again at the first item.
        currentIndex = 0;

        if (guidList.size() > 0) {
            // A new fragment replaces any earlier one and gets the first GUID and index as
            // arguments; later items are loaded into it through loadItem.
            fragment = new InventoryAgainFragment();
            Bundle bundle = buildFragmentArgs();
            bundle.putString("cookie", cookie);
            bundle.putInt("StartIndex", currentIndex);
            bundle.putString("Guid", guidList.get(currentIndex));
            fragment.setArguments(bundle);
            fragment.setItemDoneListener(new InventoryAgainFragment.OnItemDoneListener() {
                @Override
                public void onItemDone(int index) {
                    // Moves on to the next item when the current one is done; moving past the end
                    // is ignored by showItem.
                    showItem(index + 1);
                }
            });

            getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, fragment).commit();
            updateTitle(currentIndex);
        }
    }

    private Bundle buildFragmentArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("account_code", accountCode);
        bundle.putString("account_name", accountName);
        bundle.putString("UNIT_CODE", unitCode);
        bundle.putString("UNIT_NAME", unitName);
        bundle.putString("BILLNO", billNo);
        bundle.putString("DEVICECODE", deviceCode);
        return bundle;
    }

    private void updateTitle(int index) {
        ActionBar actionBar = getMyActionBar();
        // Example: index 2 of a 5-item list shows "复盘 3/5".
        actionBar.setTitle(String.format("复盘 %d/%d", index + 1, guidList.size()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the window from resizing or panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        powerManagerHandler = new PowerManagerHandler();
        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);
        // Must run before loadTable, whose request uses the bill number, unit and device read
        // here.
        readArguments();

        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle("复盘");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    // Ids 0 and 1 match the arrow items added below; at either end of the list the
                    // press does nothing.
                    int nextIndex = currentIndex - 1;
                    if (nextIndex >= 0) {
                        showItem(nextIndex);
                    }
                } else if (id == 1) {
                    int nextIndex = currentIndex + 1;
                    if (nextIndex < guidList.size()) {
                        showItem(nextIndex);
                    }
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        prevItem = menu.addItem(0, R.drawable.ic_chevron_left_white_36dp);
        nextItem = menu.addItem(1, R.drawable.ic_chevron_right_white_36dp);

        // The fragment appears only once the server reply has been handled.
        loadTable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        powerManagerHandler.openLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        powerManagerHandler.closeLock(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
