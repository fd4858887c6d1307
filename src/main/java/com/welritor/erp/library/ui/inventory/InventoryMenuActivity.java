/*
 * Drives an inventory home screen: it looks up the inventory server, loads a configuration that
 * sets the inventory type and which of six function menus appear, then shows a settings-style list
 * of operator, bill or scope, device activation and the menu grid. Loading runs as a chain:
 * loadServerUrl hands the resolved cookie to setCookie, which fetches the config, and applyConfig
 * then loads the operator, rebuilds the rows and queries the device code. A menu tap passes
 * canStartAction, then a server permission check, and then, for non-"HEAD" types, a bill number
 * fetch before the chosen action runs. The action opens a screen or dialog fragment with
 * buildArguments. refreshRows recomputes every row position from the shared state fields, and the
 * adapter maps positions back to cells only through those positions.
 */
package com.welritor.erp.library.ui.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.android.ui.cells.TextSettingSelectCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeConnector;
import com.welritor.erp.library.db.entity.LoginInfo;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.TwoColumnMenuLayout;
import com.welritor.erp.library.ui.inventory.fragment.InventoryCompletedFragment;
import com.welritor.erp.library.ui.inventory.fragment.InventorySpotCheckCompleteFragment;
import com.welritor.erp.library.utils.DataFormatUtils;
import com.welritor.extend.scanner.core.ScannerHelper;
import com.welritor.extend.scanner.core.ScannerManager;
import com.welritor.extend.scanner.core.ScannerNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also listens for scanner type changes so that the scanner service binding follows the current
 * scanner type.
 */
public class InventoryMenuActivity extends LibDarkActionBarActivity implements ScannerNotification.NotificationCenterDelegate {

    /**
     * Adapter whose rows come from the index fields below. It must exist before refreshRows runs,
     * because refreshRows notifies it.
     */
    private InventoryMenuAdapter menuAdapter;

    private ListView listView;

    /**
     * List positions assigned by refreshRows. A value of -1 means the row is absent, and it can
     * never equal a real position, which always starts at 0.
     */
    private int loadingIndex;
    private int infoIndex;

    private int infoHeaderIndex;
    private int operatorIndex;
    private int method_index;
    private int billNoIndex;
    private int scopeIndex;
    private int noteIndex;
    private int shadowIndex;
    private int deviceHeaderIndex;
    private int deviceIndex;
    private int activateIndex;
    private int spacerIndex;
    private int settingsIndex;

    private int functionSpacerIndex;
    private int functionHeaderIndex;
    private int menuIndex;

    /**
     * Row total that refreshRows counts up and getCount returns.
     */
    private int itemCount;

    /**
     * Server key delivered by the server lookup. Every facade request resolves its URL, token and
     * session from it, so requests only make sense after setCookie.
     */
    private String cookie;
    private String accountCode;
    private String accountName;

    /**
     * When true, refreshRows shows a single loading row. A non-empty errorMessage instead shows a
     * single info row that holds the message.
     */
    private boolean serverLoading = false;
    private String errorMessage;

    /**
     * Keys 0 to 5 match the menu ids used by buildMenuCells and startMenuItem. An empty array
     * means no usable config was received.
     */
    private final SparseBooleanArray enabledMenus = new SparseBooleanArray();

    /**
     * Compared with "HEAD" by isHeadType. Head mode selects by method and bill; any other value
     * selects by scope.
     */
    private String inventoryType;
    /**
     * Index of the choice picked in the method dialog, 0 or 1. It is sent to the pickers, to the
     * server and to the launched screens.
     */
    private int inventoryMethod = 0;

    private String unit_code; //盘点范围管理户
    private String unit_name;

    private String billNo;  //盘点单号
    private String billName; //盘点方案名称

    /**
     * Code the server assigned to this device. Menus stay hidden and no action can start while it
     * is empty.
     */
    private String deviceCode;
    private boolean deviceCodeLoading;

    /**
     * Keeps the action awaiting the asynchronous permission and bill callbacks, so those callbacks
     * know what to run.
     */
    private ActionHolder actionHolder = new ActionHolder();
    /**
     * These two flags are true while their request is in flight. canStartAction rejects new menu
     * taps while either is set.
     */
    private boolean rightChecking = false;

    private boolean billNoFetching = false;

    /**
     * Cells handed to the menu grid row. buildMenuCells rebuilds this list from enabledMenus.
     */
    private final List<TwoColumnMenuLayout.MenuItem2> menuCells = new ArrayList<>();
    private Object layoutLock = new Object();
    /**
     * Pending server lookup, kept so onDestroy can cancel it.
     */
    FacadeConnector serverLookup;

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Rebinds the scanner service on a type change, so the binding uses the newly selected
        // scanner.
        if (id == ScannerNotification.scannerTypeChanged) {
            ScannerManager.getInstance().unBindScannerService(this);
            ScannerManager.getInstance().bindScannerService(this);
        }
    }

    /**
     * Request code 0 comes from pickScope and 1 from pickBillNo. A cancelled result leaves the
     * current selection unchanged. The bill picker also returns a scope, so both are replaced
     * together.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                unit_code = data.getStringExtra("UNIT_CODE");
                unit_name = data.getStringExtra("UNIT_NAME");
                refreshRows();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                billNo = data.getStringExtra("BILL_NO");
                billName = data.getStringExtra("BILL_NAME");
                unit_code = data.getStringExtra("UNIT_CODE");
                unit_name = data.getStringExtra("UNIT_NAME");
                refreshRows();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding and observer set up here are released in onDestroy.
        ScannerManager.getInstance().bindScannerService(this);
        ScannerNotification.getInstance().addObserver(this, ScannerNotification.scannerTypeChanged);

        ActionBarLayout.LinearLayoutContainer fragmentView = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        fragmentView.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(0xffffffff);
        fragmentView.addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));

        setContentView(fragmentView, actionBar);

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title", "");
        actionBar.setTitle(title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // An id of -1 is the action bar's back item.
                if (id == -1) {
                    finish();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the method row opens a two-choice dialog. The tapped index becomes
                // inventoryMethod.
                if (position == method_index) {
                    new AlertDialog.Builder(InventoryMenuActivity.this)
                            .setTitle("盘点方式")
                            .setItems(new String[]{"总部盘点", "门店盘点"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Switching method clears the scope and bill, since they were
                                    // picked for the other method. Picking the same choice keeps
                                    // them.
                                    if (inventoryMethod != which) {
                                        unit_code = null;
                                        unit_name = null;
                                        billNo = null;
                                        billName = null;
                                    }
                                    inventoryMethod = which;
                                    // Only redraws the existing rows, so cell texts such as the
                                    // method value pick up the new state.
                                    menuAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create().show();
                } else if (position == billNoIndex) {
                    pickBillNo();
                } else if (position == scopeIndex) {
                    pickScope();
                } else if (position == activateIndex) {
                    // A device that already has a code asks for confirmation before it registers
                    // again.
                    if (!TextUtils.isEmpty(deviceCode)) {
                        confirmReactivate();
                    } else {
                        activateDevice();
                    }
                } else if (position == settingsIndex) {
                    openScannerSettings();
                }
            }
        });
        menuAdapter = new InventoryMenuAdapter(this);
        listView.setAdapter(menuAdapter);
        // Menu cells are built before any config arrives, so with enabledMenus still empty all six
        // appear until applyConfig rebuilds them.
        buildMenuCells();
        loadServerUrl();
    }

    @Override
    protected void onDestroy() {
        // Cancels a lookup still running, so its handler does not act on a destroyed activity.
        if (serverLookup != null) {
            serverLookup.cancel();
        }
        ScannerNotification.getInstance().removeObserver(this, ScannerNotification.scannerTypeChanged);
        ScannerManager.getInstance().unBindScannerService(this);
        super.onDestroy();
    }

    /**
     * Maps a grid menu id (0 to 5) to its action and label. The label is used in toasts and sent
     * to the server. An id outside 0 to 5 leaves both null, so nothing runs.
     */
    private void startMenuItem(int index) {
        if (canStartAction()) {
            ActionRunnable actionRunnable = null;
            String label = null;
            if (index == 0) {
                actionRunnable = new OpenInventoryAction();
                label = "盘点";
            } else if (index == 1) {
                actionRunnable = new OpenCompletedFragmentAction();
                label = "盘点完成";
            } else if (index == 2) {
                actionRunnable = new OpenAgainTableAction();
                label = "复盘表";
            } else if (index == 3) {
                actionRunnable = new OpenAgainAction();
                label = "复盘";
            } else if (index == 4) {
                actionRunnable = new OpenSpotCheckAction();
                label = "抽盘";
            } else if (index == 5) {
                actionRunnable = new OpenSpotCheckCompleteAction();
                label = "抽盘完成";
            }
            // The action does not run here. It first goes through the permission check, and the
            // server's answer decides.
            if (!TextUtils.isEmpty(label) && actionRunnable != null) {
                MenuAction action = new MenuAction(label, actionRunnable);
                checkRightAndRun(action);
            }
        }
    }

    /**
     * Single-slot holder for the action awaiting a callback. runCurrent dereferences current
     * directly, so callers set it first, as checkRightAndRun and fetchBillNoAndRun do.
     */
    public class ActionHolder {
        private MenuAction current;

        public MenuAction getCurrent() {
            return current;
        }

        public void setCurrent(MenuAction current) {
            this.current = current;
        }

        public void runCurrent() {
            this.current.run();
        }
    }

    /**
     * Asks the server whether the operator may use the menu named by the label. The action is
     * stored before the request, so onRightChecked can retrieve it. rightChecking blocks further
     * taps until the callback clears it.
     */
    private void checkRightAndRun(final MenuAction menuAction) {
        rightChecking = true;
        needShowProgress("检测权限中...");
        actionHolder.setCurrent(menuAction);
        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "CheckInventoryRight",
                menuAction.label).withToken(new RCPProtocol.TokenListener() {
            @Override
            public String createToken() {
                // The token supplied for the request is the server URL that FacadeRequestHelper
                // holds for this cookie.
                return FacadeRequestHelper.getInstance().getServerUrl(cookie);
            }
        });
        Message request = new Message.MessageBuilder().withProtocol(protocol).withParser(new FacadeParser()).build();
        BaseClient.Callback callback = new BaseClient.Callback() {
            @Override
            public void onResult(Message response, Message error) {
                // The flag and progress are cleared on both success and error, so a failed check
                // does not leave the screen locked.
                rightChecking = false;
                needHideProgress();
                if (error == null) {
                    ResponseProtocol protocol = (ResponseProtocol) response.protocol;
                    // Boolean.valueOf is true only for the string "true", ignoring case. Any other
                    // text, or null, counts as no permission.
                    boolean flag = Boolean.valueOf((String) protocol.getResponse());
                    onRightChecked(flag);
                } else {
                    Toast.makeText(InventoryMenuActivity.this, error.msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        FacadeClient.requestFacade(this, request, callback, new SessionAuthHandler(this, cookie));
    }

    /**
     * Reads the stored action and does nothing if none is set. A denied permission shows a toast
     * that names the label.
     */
    private void onRightChecked(boolean flag) {
        MenuAction action = actionHolder.getCurrent();
        if (action != null) {
            if (!flag) {
                Toast.makeText(this, String.format("无权限操作 [%s]", action.label), Toast.LENGTH_SHORT).show();
            } else {
                runAction(action);
            }
        }
    }

    /**
     * Head types need a bill picked by the user before the stored action runs. Other types ask the
     * server for the bill number that matches the scope and menu.
     */
    private void runAction(MenuAction action) {
        if (isHeadType()) {
            if (!TextUtils.isEmpty(billNo)) {
                actionHolder.runCurrent();
            } else {
                Toast.makeText(this, "请选择盘点方案...", Toast.LENGTH_SHORT).show();
            }
        } else {
            fetchBillNoAndRun(action);
        }
    }

    /**
     * Fetches a bill number for the action's menu and scope (FDBS). setBillNo runs the action only
     * when a non-empty number comes back. On error the bill is cleared to null, which also shows
     * the not-found toast.
     */
    private void fetchBillNoAndRun(final MenuAction action) {
        billNoFetching = true;
        needShowProgress(String.format("正在请求服务器执行 [%s] 操作", action.label));
        actionHolder.setCurrent(action);
        HashMap<String, Object> param = new HashMap<>();
        // PDBILLTYPE is sent only for head types. runAction calls this method only for non-head
        // types.
        if (isHeadType()) {
            param.put("PDBILLTYPE", inventoryMethod);
        }
        param.put("MENU", action.label);
        param.put("FDBS", unit_code);
        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "GetInventoryBillNo",
                param).withToken(new RCPProtocol.TokenListener() {
            @Override
            public String createToken() {
                return FacadeRequestHelper.getInstance().getServerUrl(cookie);
            }
        });
        Message request = new Message.MessageBuilder().withProtocol(protocol).withParser(new FacadeParser()).build();
        BaseClient.Callback callback = new BaseClient.Callback() {
            @Override
            public void onResult(Message response, Message error) {
                billNoFetching = false;
                needHideProgress();
                if (error == null) {
                    ResponseProtocol protocol = (ResponseProtocol) response.protocol;
                    setBillNo((String) protocol.getResponse());
                } else {
                    Toast.makeText(InventoryMenuActivity.this, error.msg, Toast.LENGTH_SHORT).show();
                    setBillNo(null);
                }
            }
        };
        FacadeClient.requestFacade(this, request, callback, new SessionAuthHandler(this, cookie));
    }

    /**
     * Runs the checks in order: a bill for head types or a scope otherwise, then a device code,
     * then no permission check in flight, then no bill fetch in flight. Only the first failing
     * check shows its toast. Example: a non-head type with a scope but no device code shows only
     * the device toast and returns false.
     */
    private boolean canStartAction() {
        boolean flag = false;
        if (isHeadType()) {
            if (!TextUtils.isEmpty(billNo)) {
                flag = true;
            } else {
                Toast.makeText(this, "请选择盘点方案", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!TextUtils.isEmpty(unit_code)) {
                flag = true;
            } else {
                Toast.makeText(this, "请选择盘点范围", Toast.LENGTH_SHORT).show();
            }
        }
        if (flag) {
            flag = false;
            if (!TextUtils.isEmpty(deviceCode)) {
                flag = true;
            } else {
                Toast.makeText(this, "盘点机未激活", Toast.LENGTH_SHORT).show();
            }
        }
        if (flag) {
            flag = false;
            if (!rightChecking) {
                flag = true;
            } else {
                Toast.makeText(this, "有正在执行的操作，请稍后...", Toast.LENGTH_SHORT).show();
            }
        }
        if (flag) {
            flag = false;
            if (!billNoFetching) {
                flag = true;
            } else {
                Toast.makeText(this, "有正在执行的操作，请稍后...", Toast.LENGTH_SHORT).show();
            }
        }
        return flag;
    }

    /**
     * Collects the current selection at call time. Actions call it when they run, so launched
     * screens always get the state as it was after any bill fetch.
     */
    private Bundle buildArguments() {
        Bundle args = new Bundle();
        args.putString("cookie", cookie);
        args.putString("account_code", accountCode);
        args.putString("account_name", accountName);
        args.putString("TYPE", inventoryType);
        args.putInt("METHOD", inventoryMethod);
        args.putString("UNIT_CODE", unit_code);
        args.putString("UNIT_NAME", unit_name);
        args.putString("BILLNO", billNo);
        args.putString("DEVICECODE", deviceCode);
        // the completion dialog reads them as an inventory bill
        args.putBundle("inventory_bill_entity", new InventoryBillArgs.InventoryBillArgsBuilder().setBillNo(billNo).setBillName(billName)
                .setScopeCode(unit_code).setScopeName(unit_name).setType(inventoryType).setMode(inventoryMethod).setDeviceCode(deviceCode).build());
        return args;
    }

    /**
     * Assigns every row position in order, so each visible row gets the next integer and absent
     * rows get -1. Example for a head type with both bill and device set: headers and rows take 0
     * to 10 (method 2, bill 3, settings 10), and the function spacer, header and menu take 11, 12
     * and 13, so itemCount is 14. A non-head type uses one scope row instead of the method and
     * bill rows, which gives 13.
     */
    private void refreshRows() {
        synchronized (layoutLock) {
            itemCount = 0;
            // While loading, only the loading row exists, so no other row index can match a
            // position.
            if (serverLoading) {
                loadingIndex = itemCount++;
                infoIndex = -1;
                billNoIndex = -1;
                infoHeaderIndex = -1;
                operatorIndex = -1;
                method_index = -1;
                scopeIndex = -1;
                noteIndex = -1;
                shadowIndex = -1;
                deviceHeaderIndex = -1;
                deviceIndex = -1;
                activateIndex = -1;
                spacerIndex = -1;
                settingsIndex = -1;
                functionSpacerIndex = -1;
                functionHeaderIndex = -1;
                menuIndex = -1;
            } else if (!TextUtils.isEmpty(errorMessage)) {
                loadingIndex = -1;
                infoIndex = itemCount++;
                billNoIndex = -1;
                infoHeaderIndex = -1;
                operatorIndex = -1;
                method_index = -1;
                scopeIndex = -1;
                noteIndex = -1;
                shadowIndex = -1;
                deviceHeaderIndex = -1;
                deviceIndex = -1;
                activateIndex = -1;
                spacerIndex = -1;
                settingsIndex = -1;
                functionSpacerIndex = -1;
                functionHeaderIndex = -1;
                menuIndex = -1;
            } else {
                loadingIndex = -1;
                infoIndex = -1;
                infoHeaderIndex = itemCount++;
                operatorIndex = itemCount++;
                if (isHeadType()) {
                    method_index = itemCount++;
                    billNoIndex = itemCount++;
                    scopeIndex = -1;
                } else {
                    method_index = -1;
                    billNoIndex = -1;
                    scopeIndex = itemCount++;
                }
                noteIndex = itemCount++;
                shadowIndex = itemCount++;
                deviceHeaderIndex = itemCount++;
                deviceIndex = itemCount++;
                activateIndex = itemCount++;
                spacerIndex = itemCount++;
                settingsIndex = itemCount++;
                // The function rows appear only once the type's required selection (bill for head,
                // scope otherwise) and a device code are both present. This matches the first
                // checks in canStartAction.
                if (isHeadType()) {
                    if (!TextUtils.isEmpty(billNo) && !TextUtils.isEmpty(deviceCode)) {
                        functionSpacerIndex = itemCount++;
                        functionHeaderIndex = itemCount++;
                        menuIndex = itemCount++;
                    } else {
                        functionSpacerIndex = -1;
                        functionHeaderIndex = -1;
                        menuIndex = -1;
                    }
                } else {
                    if (!TextUtils.isEmpty(unit_code) && !TextUtils.isEmpty(deviceCode)) {
                        functionSpacerIndex = itemCount++;
                        functionHeaderIndex = itemCount++;
                        menuIndex = itemCount++;
                    } else {
                        functionSpacerIndex = -1;
                        functionHeaderIndex = -1;
                        menuIndex = -1;
                    }
                }
            }
            // Notifies inside the lock, so the adapter sees a complete set of indices.
            menuAdapter.notifyDataSetChanged();
        }
    }

    private boolean isHeadType() {
        return TextUtils.equals(inventoryType, "HEAD");
    }

    /**
     * Getting the cookie starts the config load, which is the next step of the loading chain.
     */
    private void setCookie(String cookie) {
        this.cookie = cookie;
        loadInventoryConfig();
    }

    /**
     * Rebuilds the rows, because the device code decides whether the function rows appear and what
     * the activate row says.
     */
    private void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
        refreshRows();
    }

    /**
     * Runs the stored action when a bill number arrives. An empty result only shows a toast, and
     * billNo stays empty.
     */
    private void setBillNo(String billNo) {
        this.billNo = billNo;
        if (TextUtils.isEmpty(this.billNo)) {
            Toast.makeText(this, "未查询到盘点方案", Toast.LENGTH_SHORT).show();
        } else {
            actionHolder.runCurrent();
        }
    }

    /**
     * A null error together with load=false shows the normal rows.
     */
    private void setLoading(boolean load, String error) {
        this.serverLoading = load;
        this.errorMessage = error;
        refreshRows();
    }

    /**
     * Parses a config of the form TYPE[...]. The text before the first "[" becomes the type, and
     * the first value from DataFormatUtils.extractBracketValues lists menus by the numbers 1 to 6.
     * For example, if that value is "1,3", keys 0 and 2 become true and the fill loop sets 1, 3, 4
     * and 5 false. If no number matches, all six are false and the grid ends up empty.
     */
    private void applyConfig(String config) {
        enabledMenus.clear();
        String type = null;
        if (!TextUtils.isEmpty(config)) {
            int index = config.indexOf("[");
            // An index of 0 (the config starts with "[") or -1 (no "[") leaves type null. The
            // whole config then becomes inventoryType and enabledMenus stays empty, so
            // buildMenuCells shows every menu.
            if (index > 0) {
                type = config.substring(0, index);
                ArrayList<String> values = DataFormatUtils.extractBracketValues(config);
                if (values != null && values.size() > 0) {
                    String enabledString = values.get(0);
                    if (!TextUtils.isEmpty(enabledString)) {
                        String[] indexes = enabledString.split(",");
                        for (String i : indexes) {
                            if (TextUtils.equals("1", i)) {
                                enabledMenus.append(0, true);
                            } else if (TextUtils.equals("2", i)) {
                                enabledMenus.append(1, true);
                            } else if (TextUtils.equals("3", i)) {
                                enabledMenus.append(2, true);
                            } else if (TextUtils.equals("4", i)) {
                                enabledMenus.append(3, true);
                            } else if (TextUtils.equals("5", i)) {
                                enabledMenus.append(4, true);
                            } else if (TextUtils.equals("6", i)) {
                                enabledMenus.append(5, true);
                            }
                        }
                        // Fills the missing keys with false, so a parsed config always yields six
                        // entries and buildMenuCells takes the filtered branch.
                        for (int k = 0; k < 6; k++) {
                            if (enabledMenus.indexOfKey(k) < 0) {
                                enabledMenus.append(k, false);
                            }
                        }
                    }
                }
            }
        }
        // The order matters: the cells must match the new flags before refreshRows places the menu
        // row. loadDeviceCode comes last, and its reply refreshes the rows again.
        inventoryType = TextUtils.isEmpty(type) ? config : type;
        buildMenuCells();
        loadOperator();
        refreshRows();
        loadDeviceCode();
    }

    private void openScannerSettings() {
        ScannerHelper.openScannerSetting(this);
    }

    /**
     * Registers this device's id with the server. The reply becomes the device code. On error the
     * code is cleared, which hides the function rows.
     */
    private void activateDevice() {
        needShowProgress("正在激活盘点设备...");
        String deviceId = DeviceIdProvider.getDeviceId(InventoryMenuActivity.this);

        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "RegistInventoryDevice",
                deviceId).withToken(new RCPProtocol.TokenListener() {
            @Override
            public String createToken() {
                return FacadeRequestHelper.getInstance().getServerUrl(cookie);
            }
        });
        Message request = new Message.MessageBuilder().withProtocol(protocol).withParser(new FacadeParser()).build();
        BaseClient.Callback callback = new BaseClient.Callback() {
            @Override
            public void onResult(Message response, Message error) {
                needHideProgress();
                if (error == null) {
                    ResponseProtocol protocol = (ResponseProtocol) response.protocol;
                    setDeviceCode((String) protocol.getResponse());
                } else {
                    Toast.makeText(InventoryMenuActivity.this, error.msg, Toast.LENGTH_SHORT).show();
                    setDeviceCode(null);
                }
            }
        };
        FacadeClient.requestFacade(this, request, callback, new SessionAuthHandler(this, cookie));
    }

    /**
     * Re-registration needs an explicit choice: the dialog cannot be cancelled, and only the first
     * button re-activates.
     */
    private void confirmReactivate() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage("是否重新激活该盘点机设备?")
                .setPositiveButton("重新激活", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activateDevice();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Opens the scope picker with request code 0. onActivityResult reads UNIT_CODE and UNIT_NAME
     * from the result.
     */
    private void pickScope() {
        Intent intent = new Intent(InventoryMenuActivity.this, InventoryScopeSelectActivity.class);
        Bundle args = new Bundle();
        args.putString("cookie_key", cookie);
        args.putString("unit_code", unit_code);
        args.putString("TYPE", inventoryType);
        args.putInt("METHOD", inventoryMethod);
        intent.putExtras(args);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the bill picker with request code 1. Its result sets the bill and the scope together.
     */
    private void pickBillNo() {
        Intent intent = new Intent(InventoryMenuActivity.this, InventoryBillNoSelectActivity.class);
        Bundle args = new Bundle();
        args.putString("cookie_key", cookie);
        args.putString("billno", billNo);
        args.putString("TYPE", inventoryType);
        args.putInt("METHOD", inventoryMethod);
        intent.putExtras(args);
        startActivityForResult(intent, 1);
    }

    /**
     * Rebuilds the grid cells from enabledMenus. The cell id passed to each MenuItem2 is the key
     * that startMenuItem later receives.
     */
    private void buildMenuCells() {
        menuCells.clear();
        // A non-empty array always holds all six keys once applyConfig has filled them, so each
        // flag lookup here reads a stored value.
        if (enabledMenus.size() > 0) {
            if (enabledMenus.get(0)) {
                menuCells.add(new TwoColumnMenuLayout.MenuItem2(0, R.drawable.ic_inventory_pd, "盘点"));
            }
            if (enabledMenus.get(1)) {
                menuCells.add(new TwoColumnMenuLayout.MenuItem2(1, R.drawable.ic_inventory_pd_complete, "盘点完成"));
            }
            if (enabledMenus.get(2)) {
                menuCells.add(new TwoColumnMenuLayout.MenuItem2(2, R.drawable.ic_inventory_fp, "复盘表"));
            }
            if (enabledMenus.get(3)) {
                menuCells.add(new TwoColumnMenuLayout.MenuItem2(3, R.drawable.ic_inventory_fp_complete, "复盘"));
            }
            if (enabledMenus.get(4)) {
                menuCells.add(new TwoColumnMenuLayout.MenuItem2(4, R.drawable.ic_inventory_cp, "抽盘"));
            }
            if (enabledMenus.get(5)) {
                menuCells.add(new TwoColumnMenuLayout.MenuItem2(5, R.drawable.ic_inventory_cp_complete, "抽盘完成"));
            }
        } else {
            // no configuration received: show every menu
            menuCells.add(new TwoColumnMenuLayout.MenuItem2(0, R.drawable.ic_inventory_pd, "盘点"));
            menuCells.add(new TwoColumnMenuLayout.MenuItem2(1, R.drawable.ic_inventory_pd_complete, "盘点完成"));
            menuCells.add(new TwoColumnMenuLayout.MenuItem2(2, R.drawable.ic_inventory_fp, "复盘表"));
            menuCells.add(new TwoColumnMenuLayout.MenuItem2(3, R.drawable.ic_inventory_fp_complete, "复盘"));
            menuCells.add(new TwoColumnMenuLayout.MenuItem2(4, R.drawable.ic_inventory_cp, "抽盘"));
            menuCells.add(new TwoColumnMenuLayout.MenuItem2(5, R.drawable.ic_inventory_cp_complete, "抽盘完成"));
        }
    }

    /**
     * Starts the server lookup and shows the loading row meanwhile. Handler message 0 carries the
     * cookie and continues the chain. Message 1 carries an error text, which is shown as the info
     * row.
     */
    private void loadServerUrl() {
        setLoading(true, null);
        serverLookup = FacadeConnector.create(this, "facade_app", "facade_inventory", new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0: {
                        setLoading(false, null);
                        setCookie(msg.obj.toString());
                        break;
                    }
                    case 1:
                        setLoading(false, msg.obj.toString());
                        break;
                }
            }
        });
        serverLookup.connect("CloudInventoryFacade", "GetInventoryServerUrl", null);
    }

    /**
     * Shows the loading row again while the config request runs. On success the loading row is
     * cleared before applyConfig lays out the normal rows. On failure the error message is shown.
     */
    private void loadInventoryConfig() {
        setLoading(true, null);
        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "GetInventoryConfig",
                null).withToken(new RCPProtocol.TokenListener() {
            @Override
            public String createToken() {
                return FacadeRequestHelper.getInstance().getServerUrl(cookie);
            }
        });
        Message request = new Message.MessageBuilder().withProtocol(protocol).withParser(new FacadeParser()).build();
        BaseClient.Callback callback = new BaseClient.Callback() {
            @Override
            public void onResult(Message response, Message error) {
                if (error == null) {
                    setLoading(false, null);
                    ResponseProtocol protocol = (ResponseProtocol) response.protocol;
                    applyConfig((String) protocol.getResponse());
                } else {
                    setLoading(false, error.msg);
                }
            }
        };
        FacadeClient.requestFacade(this, request, callback, new SessionAuthHandler(this, cookie));
    }

    /**
     * Reads the operator from the session stored under the cookie. A missing session or login
     * leaves both fields null, so the operator row shows no value.
     */
    private void loadOperator() {
        SessionEntity session = SessionManager.getInstance().getSession(cookie);
        LoginInfo account = null;
        if (session != null) {
            account = session.getLoginInfo();
        }
        if (account != null) {
            this.accountCode = account.OperatorCode;
            this.accountName = account.OperatorName;
        } else {
            this.accountCode = null;
            this.accountName = null;
        }
    }

    /**
     * Looks up the code the server has for this device id. While the request runs, the device row
     * shows its loading text. A failure shows a toast and clears the code.
     */
    private void loadDeviceCode() {
        deviceCodeLoading = true;
        String deviceId = DeviceIdProvider.getDeviceId(InventoryMenuActivity.this);
        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie), "CloudInventoryFacade", "GetInventoryDeviceCode",
                deviceId).withToken(new RCPProtocol.TokenListener() {
            @Override
            public String createToken() {
                return FacadeRequestHelper.getInstance().getServerUrl(cookie);
            }
        });
        Message request = new Message.MessageBuilder().withProtocol(protocol).withParser(new FacadeParser()).build();
        BaseClient.Callback callback = new BaseClient.Callback() {
            @Override
            public void onResult(Message response, Message error) {
                deviceCodeLoading = false;
                if (error == null) {
                    ResponseProtocol protocol = (ResponseProtocol) response.protocol;
                    setDeviceCode((String) protocol.getResponse());
                } else {
                    Toast.makeText(InventoryMenuActivity.this, error.msg, Toast.LENGTH_SHORT).show();
                    setDeviceCode(null);
                }
            }
        };
        FacadeClient.requestFacade(this, request, callback, new SessionAuthHandler(this, cookie));
    }

    /**
     * Draws rows by matching each position against the activity's index fields. Any position that
     * matches none of them becomes a shadow cell.
     */
    private class InventoryMenuAdapter extends BaseFragmentAdapter {

        private Context context;

        public InventoryMenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Only the method, scope, bill, activate and settings rows react to taps. The -1 indices
         * match no position.
         */
        @Override
        public boolean isEnabled(int position) {
            return position == method_index || position == scopeIndex || position == billNoIndex || position == activateIndex
                    || position == settingsIndex;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View v = null;
            // The loading cell needs no data, so a new one is returned as soon as it is created.
            if (type == 0) {
                if (convertView == null) {
                    convertView = new LoadingCell(context);
                    return convertView;
                }
                v = convertView;
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new TextInfoPrivacyCell(context);
                }
                v = convertView;
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) v;
                // The same cell type also serves noteIndex, but there it uses type 5.
                if (position == infoIndex) {
                    cell.setText(errorMessage);
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                v = convertView;
                HeaderCell cell = (HeaderCell) v;
                if (position == infoHeaderIndex) {
                    cell.setText("盘点信息");
                } else if (position == deviceHeaderIndex) {
                    cell.setText("盘点机");
                } else if (position == functionHeaderIndex) {
                    cell.setText("功能");
                }
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                v = convertView;
                TextSettingsCell cell = (TextSettingsCell) v;
                cell.setTextColor(0xff212121);
                if (position == operatorIndex) {
                    cell.setTextAndValue("操作人员", accountName, true);
                } else if (position == deviceIndex) {
                    // The loading state takes priority, then an empty code shows a prompt to
                    // activate, otherwise the code itself.
                    if (deviceCodeLoading) {
                        cell.setTextAndValue("盘点机编号", "加载中...", true);
                    } else if (TextUtils.isEmpty(deviceCode)) {
                        cell.setTextAndValue("盘点机编号", "请激活...", true);
                    } else {
                        cell.setTextAndValue("盘点机编号", deviceCode, true);
                    }
                } else if (position == activateIndex) {
                    cell.setTextColor(0xffdb5151);
                    if (TextUtils.isEmpty(deviceCode)) {
                        cell.setText("激活盘点机设备", true);
                    } else {
                        cell.setText("重置盘点机设备", true);
                    }
                } else if (position == settingsIndex) {
                    cell.setText("设置", true);
                }
            } else if (type == 4) {
                if (convertView == null) {
                    convertView = new ShadowSectionCell(context);
                }
                v = convertView;
            } else if (type == 5) {
                if (convertView == null) {
                    convertView = new TextInfoPrivacyCell(context);
                }
                v = convertView;
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) v;
                if (position == noteIndex) {
                    cell.setText("开始盘点前,必须选择此次盘点的盘点范围");
                }
            } else if (type == 6) {
                if (convertView == null) {
                    convertView = new TwoColumnMenuLayout(context);
                }
                v = convertView;
                TwoColumnMenuLayout menu = (TwoColumnMenuLayout) v;
                // The grid gets the current cells and a listener that passes the cell's menu id to
                // startMenuItem.
                if (position == menuIndex) {
                    menu.setItems(menuCells);
                    menu.setMenuCellListener(new TwoColumnMenuLayout.OnMenuCellClickListener() {
                        @Override
                        public void onItemClick(int itemId) {
                            startMenuItem(itemId);
                        }
                    });
                }
            } else if (type == 7) {
                if (convertView == null) {
                    convertView = new TextSettingSelectCell(context);
                }
                v = convertView;
                TextSettingSelectCell cell = (TextSettingSelectCell) v;
                if (position == method_index) {
                    // Method 1 shows the second dialog choice, and any other value shows the
                    // first.
                    String value = inventoryMethod == 1 ? "门店盘点" : "总部盘点";
                    cell.setTextAndValue("盘点方式", value, true, true);
                } else if (position == billNoIndex) {
                    if (TextUtils.isEmpty(billNo)) {
                        cell.setTextAndValue("盘点方案", "请选择...", true, true);
                    } else {
                        // Shows the bill name, or falls back to the bill number when the name is
                        // empty.
                        cell.setTextAndValue("盘点方案", TextUtils.isEmpty(billName) ? billNo : billName, true, true);
                    }
                } else if (position == scopeIndex) {
                    if (TextUtils.isEmpty(unit_code)) {
                        cell.setTextAndValue("盘点范围", "请选择...", true, false);
                    } else {
                        cell.setTextAndValue("盘点范围", unit_name, true, false);
                    }
                }
            }
            return v;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == loadingIndex) {
                return 0;
            } else if (position == infoIndex) {
                return 1;
            } else if (position == infoHeaderIndex || position == functionHeaderIndex || position == deviceHeaderIndex) {
                return 2;
            } else if (position == operatorIndex || position == deviceIndex || position == activateIndex || position == settingsIndex) {
                return 3;
            } else if (position == noteIndex) {
                return 5;
            } else if (position == menuIndex) {
                return 6;
            } else if (position == method_index || position == billNoIndex || position == scopeIndex) {
                return 7;
            }
            return 4;
        }

        @Override
        public int getViewTypeCount() {
            return 8;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * Pairs the label sent to the server and shown in toasts with the runnable that opens the
     * screen. A null runner makes run do nothing.
     */
    private class MenuAction {
        public final String label;
        private ActionRunnable runner;

        public MenuAction(String label, ActionRunnable runner) {
            this.label = label;
            this.runner = runner;
        }

        public void run() {
            if (runner != null) {
                runner.run();
            }
        }
    }

    private interface ActionRunnable {
        void run();
    }

    /**
     * Each open action builds its arguments when it runs. This one opens the inventory screen.
     */
    private class OpenInventoryAction implements ActionRunnable {

        @Override
        public void run() {
            Intent intent = new Intent(InventoryMenuActivity.this, InventoryActivity.class);
            intent.putExtras(buildArguments());
            startActivity(intent);
        }
    }

    private class OpenSpotCheckAction implements ActionRunnable {
        @Override
        public void run() {
            Intent intent = new Intent(InventoryMenuActivity.this, InventorySpotCheckActivity.class);
            intent.putExtras(buildArguments());
            startActivity(intent);
        }
    }

    private class OpenAgainAction implements ActionRunnable {


        @Override
        public void run() {
            Intent intent = new Intent(InventoryMenuActivity.this, InventoryAgainActivity.class);
            intent.putExtras(buildArguments());
            startActivity(intent);
        }
    }

    private class OpenAgainTableAction implements ActionRunnable {

        @Override
        public void run() {
            Intent intent = new Intent(InventoryMenuActivity.this, InventoryAgainTableActivity.class);
            intent.putExtras(buildArguments());
            startActivity(intent);
        }
    }

    /**
     * Shows the completion screen as a dialog fragment under a fixed tag. buildArguments also
     * includes the inventory bill bundle, which the dialog reads.
     */
    private class OpenCompletedFragmentAction implements ActionRunnable {
        @Override
        public void run() {
            InventoryCompletedFragment fragment = new InventoryCompletedFragment();
            fragment.setArguments(buildArguments());
            fragment.show(getSupportFragmentManager(), "inventory_complete");
        }
    }

    /**
     * Same as the completion action, for the spot-check completion dialog with its own tag.
     */
    private class OpenSpotCheckCompleteAction implements ActionRunnable {
        @Override
        public void run() {
            InventorySpotCheckCompleteFragment fragment = new InventorySpotCheckCompleteFragment();
            fragment.setArguments(buildArguments());
            fragment.show(getSupportFragmentManager(), "inventory_spotcheck_complete");
        }
    }
}
