/*
 * Shows and manages this device's authorization against the configured ERP server as a list
 * screen. onCreate reads the launch flags, builds the action bar and list, computes the rows and
 * starts checkAuthorization; the check and submit requests write authStatus or infoText and then
 * call updateRows, which renumbers every row and refreshes SettingsAdapter. The adapter maps each
 * position to a cell purely by comparing it with those row-index fields, so the fields and
 * itemCount are the shared state between the activity and its adapter. Broadcasts for config, auth
 * changes or check requests also re-render or re-check, and leaving the screen reports RESULT_OK
 * only when the device is authorized and a usable facade exists.
 */
package com.welritor.erp.library.ui.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.HelperTextCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XAuthDelegate;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.library.R;
import com.welritor.erp.library.callback.NotificationCenter2;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.LibLightActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.push.PushService;

import java.util.Map;

public class ERPSettingActivity extends LibLightActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Server status string: "-1", "0" or "1" after a successful check, any returned value after a
     * submit, or null while checking or after a bad reply; the status row labels any other value
     * as an error.
     */
    protected String authStatus;
    /**
     * Set by updateRows only when a status row is built, otherwise null; confirmExit and the
     * detail rows read it.
     */
    protected FacadesEntity facade;
    private ListView listView;
    private SettingsAdapter adapter;
    /**
     * Each row field holds a list position, or -1 when that row is not shown; -1 can never equal a
     * real position, so equality tests against it in the adapter and click handler simply fail.
     */
    private int loadingRow, infoRow, authStatusRow, checkAuthRow, remarkRow, requestAuthRow, alternateRow, tipRow, headerRow, serverUrlRow, dbNameRow, operatorRow;
    private int adminNoteRow, bottomShadowRow, switchAccountRow;
    /**
     * Number of rows counted by the last updateRows, returned by the adapter's getCount.
     */
    private int itemCount;
    private String infoText, remark;
    private ActionBarMenuItem doneMenuItem;
    /**
     * Launch flags from the intent extras "FromSetting" and "FromChain"; together they decide
     * which action rows, tip or alternate row, done button and footer appear.
     */
    private boolean fromSettings = false;
    private boolean fromChain = false;

    /**
     * While true, updateRows shows only the loading row plus the footer, and the done menu item is
     * ignored.
     */
    private boolean loading = false;

    /**
     * Clears stored authorization, then finishes with RESULT_CANCELED and puts the given action in
     * the "return_action" extra for the caller.
     */
    private void exitWithAction(int action) {
        AuthPreferences.resetAuth();
        Intent intent = new Intent();
        intent.putExtra("return_action", action);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Storing the text and re-rendering go together; with non-empty text updateRows shows the info
     * row and no longer places the status block.
     */
    private void setInfoText(String text) {
        infoText = text;
        updateRows();
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        updateRows();
    }

    /**
     * Status, info text and the loading flag are cleared before sending so the screen shows only
     * the spinner until the reply or the unAuth callback turns loading off again.
     */
    private void checkAuthorization() {
        authStatus = null;
        infoText = null;

        setLoading(true);

        // The request carries the app id, the old device id, the new device id with its
        // fingerprint text, and the push token, and is sent with the cached auth header.
        Map<Object, Object> params = new FacadeArgs.MapBuilder().build();
        params.put("APPID", PackageNameHelper.getPackageNameOrEmpty(this));
        Pair<String, String> device = UniqueCode.createOldFingerID(this);
        params.put("DEVICEID", device.second);
        device = UniqueCode.createNewFingerID(this);
        params.put("NEWDEVICEID", device.second);
        params.put("FINGERIDTEXT", device.first);
        params.put("PUSHTOKEN", PushService.getPushToken(this));
        XProtocol request = new XProtocol(ServerAddress.getServerUrl(), "handle", "checkDeviceAuth", params);
        request.withToken(AuthHeaderCache.getInstance().getHeader());

        XConnectionManager.getInstance().sendAuthRequest(requestTag, request, new XAuthDelegate() {
            @Override
            public void run(JsonNode value, Exception ex) {
                // Loading is turned off first, before the reply is inspected, so every branch
                // below ends with the spinner gone.
                setLoading(false);
                if (ex == null) {
                    try {
                        // A missing RESULT makes value.get return null, so asText throws and the
                        // catch below reports a parse error.
                        String authStatus = value.get("RESULT").asText();
                        if (TextUtils.equals("-1", authStatus) || TextUtils.equals("0", authStatus) || TextUtils.equals("1", authStatus)) {
                            // Preferences are synced only when the reply is "1", differs from the
                            // stored status and no auth timestamp is saved yet, which avoids a
                            // repeat sync for an already synced device.
                            if (!TextUtils.equals(authStatus, ERPSettingActivity.this.authStatus) && TextUtils.equals("1", authStatus) && !AuthPreferences.hasAuthTimestamp()) {
                                loadAuthState();
                            }
                            ERPSettingActivity.this.authStatus = authStatus;
                            updateRows();
                        } else {
                            // Any other result, for example "2", clears the status and shows it
                            // inside the error text; because infoText is then non-empty, the
                            // status block is not laid out.
                            ERPSettingActivity.this.authStatus = null;
                            setInfoText(String.format("检测授权状态异常(%s)", authStatus));
                        }
                    } catch (Exception jex) {
                        setInfoText("解析数据异常");
                    }
                } else {
                    setInfoText("检测授权异常:" + ex.getMessage());
                }
            }

            @Override
            public void unAuth() {
                setLoading(false);
                setInfoText("检测授权异常:账户鉴权异常，请点击切换医药365授权账户重新登录");
            }
        });
    }

    /**
     * Sends an authorization application for this device, showing a progress dialog until the
     * reply arrives.
     */
    private void submitAuthRequest() {
        needShowProgress("正在提交设备授权申请...");
        Map<Object, Object> params = new FacadeArgs.MapBuilder().build();
        // Unlike the check call, the app id comes from getAppPackageName, and OS, version and
        // device model plus the user's remark are added; remark may still be null if the user
        // never edited it.
        params.put("APPID", PackageNameHelper.getAppPackageName());
        Pair<String, String> device = UniqueCode.createOldFingerID(ERPSettingActivity.this);
        params.put("DEVICEID", device.second);
        device = UniqueCode.createNewFingerID(ERPSettingActivity.this);
        params.put("NEWDEVICEID", device.second);
        params.put("FINGERIDTEXT", device.first);
        params.put("DEVICEOS", "Android");
        params.put("DEVICEOSVERSION", "Android " + Build.VERSION.SDK_INT);
        params.put("DEVICEINFO", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("PUSHTOKEN", PushService.getPushToken(this));
        params.put("COMMENT", remark);

        XProtocol request = new XProtocol(ServerAddress.getServerUrl(), "handle", "SubmitDeviceAuth",
                params);
        request.withToken(AuthHeaderCache.getInstance().getHeader());
        // Sent through sendXRequest, so unlike the check there is no separate unAuth callback;
        // failures arrive only as ex.
        XConnectionManager.getInstance().sendXRequest(requestTag, request, new XDelegate() {
            @Override
            public void run(JsonNode value, Exception ex) {
                needHideProgress();
                if (ex == null) {
                    // A missing RESULT or an explicit JSON null is read as "0". Unlike the check call, any
                    // returned value is stored as the status.
                    String authStatus = value.path("RESULT").asText("0");
                    ERPSettingActivity.this.authStatus = authStatus;
                    if (TextUtils.equals("1", ERPSettingActivity.this.authStatus)) {
                        loadAuthState();
                    }
                    updateRows();
                } else {
                    // On failure only a toast is shown; the status field keeps its earlier value.
                    ToastCell.show(ERPSettingActivity.this, "申请设备授权异常!");
                }
            }

        });
    }

    /**
     * Syncs device authorization into local preferences from getServerAddress, which subclasses
     * can override; any non-empty message from the callback is toasted before re-rendering.
     */
    private void loadAuthState() {
        AuthPreferences.syncDeviceAuth(this, getServerAddress(), new AuthPreferences.AuthCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastCell.show(ERPSettingActivity.this, message);
                }
                updateRows();
            }
        });
    }

    // Recomputes the list row positions from the current loading and authorization state
    private void updateRows() {
        // The facade is cleared first and fetched again only when the status block is built, so it
        // stays null whenever that block is hidden.
        facade = null;
        itemCount = 0;
        // While loading, only the loading row is placed, at position 0; every other content row is
        // hidden, but the footer rows below are still appended.
        if (loading) {
            loadingRow = itemCount++;
            infoRow = -1;
            authStatusRow = -1;
            checkAuthRow = -1;
            remarkRow = -1;
            requestAuthRow = -1;
            alternateRow = -1;
            tipRow = -1;
            headerRow = -1;
            serverUrlRow = -1;
            dbNameRow = -1;
            operatorRow = -1;
            adminNoteRow = -1;
        } else {
            loadingRow = -1;
            // Example with no info text, status "-1" and neither flag set: status 0, remark 1,
            // request 2, tip 3, header 4, server URL 5, database 6, operator 7, admin note 8,
            // shadow 9, switch account 10, so itemCount is 11.
            if (!TextUtils.isEmpty(infoText)) {
                infoRow = itemCount++;
            } else {
                infoRow = -1;
            }
            if (!TextUtils.isEmpty(authStatus)) {
                // The status block is laid out only when no info text is shown.
                if (infoRow == -1) {
                    authStatusRow = itemCount++;
                    // An authorized or pending device gets the check row; any other status gets
                    // the remark and request rows instead, and both groups are left out when
                    // opened from settings.
                    if (TextUtils.equals("1", authStatus) || TextUtils.equals("0", authStatus)) {
                        checkAuthRow = fromSettings ? -1 : itemCount++;
                        remarkRow = -1;
                        requestAuthRow = -1;
                    } else {
                        checkAuthRow = -1;
                        remarkRow = fromSettings ? -1 : itemCount++;
                        requestAuthRow = fromSettings ? -1 : itemCount++;
                    }
                    facade = SessionManager.getInstance().getFacade("facade_app");
                    // Opened from settings or a chain, an alternate row takes the tip's place; the
                    // tip points at the done button, which exists only when neither flag is set.
                    if (fromSettings || fromChain) {
                        alternateRow = itemCount++;
                        tipRow = -1;
                    } else {
                        alternateRow = -1;
                        tipRow = itemCount++;
                    }
                    headerRow = itemCount++;
                    serverUrlRow = itemCount++;
                    dbNameRow = itemCount++;
                    operatorRow = itemCount++;
                    adminNoteRow = itemCount++;
                } else {
                    alternateRow = -1;
                    tipRow = -1;
                    headerRow = -1;
                    serverUrlRow = -1;
                    dbNameRow = -1;
                    operatorRow = -1;
                    adminNoteRow = -1;
                }
            }

        }
        // The shadow and switch-account footer rows are added only for a plain launch and always
        // come last.
        if (fromSettings || fromChain) {
            bottomShadowRow = -1;
            switchAccountRow = -1;
        } else {
            bottomShadowRow = itemCount++;
            switchAccountRow = itemCount++;
        }
        // Must run after all indices are set, since the adapter reads them directly while building
        // views.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets RESULT_OK only for status "1" with a facade that has a URL, a database number and a
     * token whose first part is non-empty; otherwise the activity finishes with the default
     * result.
     */
    protected void confirmExit() {
        if (TextUtils.equals("1", authStatus)) {
            if (facade != null && !TextUtils.isEmpty(facade.getUrl()) && !TextUtils.isEmpty(facade.getDbNumber())) {
                Pair<String, String> token = facade.handleToken();
                if (token != null && !TextUtils.isEmpty(token.first)) {
                    setResult(RESULT_OK);
                }
            }
            finish();
        } else {
            // For any status other than "1" the user must confirm leaving; the dialog's exit
            // button only finishes, and cancel keeps the screen open.
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                    .setMessage("设备未获取授权,是否退出应用?")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }

    protected String getServerAddress() {
        return ServerAddress.getServerUrl();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Config or auth change broadcasts only re-render from current state, while a check
        // request starts a new server check.
        if (id == NotificationCenter2.erpConfigChanged || id == NotificationCenter2.deviceAuthChanged) {
            updateRows();
        } else if (id == NotificationCenter2.deviceAuthCheckRequested) {
            checkAuthorization();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the remark editor started from the remark row; its text is stored and
        // shown in the remark row.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            remark = data.getStringExtra("argument_key_text");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // A plain launch goes through confirmExit so the caller gets a result; from settings the
        // screen just closes.
        if (!fromSettings) {
            confirmExit();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each observer added here is removed in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.erpConfigChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.deviceAuthChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.deviceAuthCheckRequested);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);

        Intent intent = getIntent();
        // The flags must be read before updateRows runs, because they decide which rows exist.
        fromSettings = intent.getBooleanExtra("FromSetting", false);
        fromChain = intent.getBooleanExtra("FromChain", false);

        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);

        // The back arrow appears only when opened from settings; 0 leaves no back image.
        actionBar.setBackButtonImage(fromSettings ? R.drawable.ic_arrow_back_black_24dp : 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back arrow and 0 the done item; done is ignored while a check is in
                // progress so the user cannot leave on a stale status.
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    if (loading) {
                        return;
                    }
                    onBackPressed();
                }
            }
        });
        setActionBarTitle(actionBar, "企业ERP信息");

        ActionBarMenu menu = actionBar.createMenu();
        if (!fromSettings && !fromChain) {
            doneMenuItem = menu.addItem(0, R.drawable.ic_done_black_24dp);
        }

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are matched against the current row indices, so rows that are hidden
                // (-1) can never be hit.
                if (position == checkAuthRow) {
                    checkAuthorization();
                } else if (position == requestAuthRow) {
                    submitAuthRequest();
                } else if (position == switchAccountRow) {
                    // Only the dialog's negative button switches the account, clearing
                    // authorization and closing the screen; the positive button just dismisses.
                    new AlertDialog.Builder(ERPSettingActivity.this).setTitle("提示").setMessage("是否确定切换医药365账号?").setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitWithAction(RESULT_CANCELED);
                        }
                    }).create().show();
                } else if (position == remarkRow) {
                    Intent intent = new Intent(ERPSettingActivity.this, AuthCommitInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("argument_key_text", remark);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });

        // The adapter must exist before updateRows, which notifies it, and the initial check calls
        // updateRows again through setLoading.
        adapter = new SettingsAdapter(this);
        listView.setAdapter(adapter);

        updateRows();
        checkAuthorization();
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.erpConfigChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.deviceAuthChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.deviceAuthCheckRequested);
        super.onDestroy();
    }

    /**
     * Renders rows purely from the activity's row-index fields, itemCount and shared state; it
     * holds no data of its own.
     */
    class SettingsAdapter extends BaseFragmentAdapter {
        private Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the check, request, remark and switch-account rows are clickable; headers, info
            // and detail rows are not.
            return position == checkAuthRow || position == requestAuthRow || position == remarkRow || position == switchAccountRow;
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
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each view type reuses convertView only when it is non-null, and cells are then
            // filled according to which row-index field the position matches.
            int viewType = getItemViewType(position);
            // Type 0 covers the bottom shadow and any position no other field claims, such as the
            // alternate row.
            if (viewType == 0) {
                if (convertView == null) {
                    convertView = new ShadowSectionCell(context);
                }
            } else if (viewType == 1) {
                if (convertView == null) {
                    convertView = new LoadingCell(context);
                }
            } else if (viewType == 2) {
                if (convertView == null) {
                    convertView = new TextInfoCell(context);
                }
                TextInfoCell textInfoCell = (TextInfoCell) convertView;

                if (position == infoRow) {
                    textInfoCell.setText(infoText);
                } else if (position == adminNoteRow) {
                    textInfoCell.setText("企业ERP配置信息由企业管理员指定");
                }
            } else if (viewType == 3) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) convertView;
                if (position == authStatusRow) {
                    textCell.setTextColor(0xff212121);
                    // "-1" means not applied, "1" authorized, "0" waiting for administrator
                    // review, and any other value is shown as an error.
                    if (TextUtils.equals("-1", authStatus)) {
                        textCell.setTextAndValue("授权状态", "未申请授权", true);
                    } else if (TextUtils.equals("1", authStatus)) {
                        textCell.setTextAndValue("授权状态", "已授权", true);
                    } else if (TextUtils.equals("0", authStatus)) {
                        textCell.setTextAndValue("授权状态", "等待管理员审核", true);
                    } else {
                        textCell.setTextAndValue("授权状态", "异常", true);
                    }
                } else if (position == remarkRow) {
                    textCell.setTextColor(0xff212121);
                    textCell.setTextAndValue("附加信息", remark == null ? "" : remark, true);
                } else if (position == requestAuthRow) {
                    // Action rows use red text, while the status and remark rows reset to dark
                    // text because recycled cells may keep an earlier color.
                    textCell.setTextColor(0xffe51c23);
                    textCell.setText("请求授权", true);
                } else if (position == checkAuthRow) {
                    textCell.setTextColor(0xffe51c23);
                    textCell.setText("检测授权", true);
                } else if (position == switchAccountRow) {
                    textCell.setTextColor(0xffe51c23);
                    textCell.setText("切换医药365授权账户", true);
                }
            } else if (viewType == 4) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                HeaderCell headerCell = (HeaderCell) convertView;

                if (position == headerRow) {
                    headerCell.setText("企业ERP配置信息");
                }
            } else if (viewType == 5) {
                if (convertView == null) {
                    convertView = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell textDetailCell = (TextDetailSettingsCell) convertView;

                if (position == serverUrlRow) {
                    // The detail rows fall back to a not-configured label when no facade was
                    // found; the operator row uses the first part of the facade token.
                    textDetailCell.setTextAndValue("ERP应用服务器地址", facade == null ? "未配置" : facade.getUrl(), true);
                } else if (position == dbNameRow) {
                    textDetailCell.setTextAndValue("ERP数据中心", facade == null ? "未配置" : facade.getDbName(), true);
                } else if (position == operatorRow) {
                    Pair<String, String> token = facade == null ? null : facade.handleToken();
                    textDetailCell.setTextAndValue("ERP操作人员", token == null ? "未配置" : token.first, true);
                }
            } else if (viewType == 6) {
                if (convertView == null) {
                    convertView = new HelperTextCell(context);
                    // The gray background is set only when the cell is created, so recycled helper
                    // cells keep it.
                    convertView.setBackgroundColor(0xfff0f0f0);
                }
                HelperTextCell textCell = (HelperTextCell) convertView;

                if (position == tipRow) {
                    // the "#" placeholder is replaced by the done icon
                    SpannableString sp = new SpannableString("小提示:点击右上角 # 进行下一步操作");
                    ImageSpan span = new ImageSpan(context, R.drawable.ic_ab_done_gray);
                    // Index 10 is the single "#" character in the text, so the span covers exactly
                    // that character.
                    sp.setSpan(span, 10, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textCell.setText(sp);
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int i) {
            // Checks run in a fixed order, so a position matching several fields takes the first
            // match; -1 fields never match a real position.
            if (i == loadingRow) {
                return 1;
            } else if (i == infoRow || i == adminNoteRow) {
                return 2;
            } else if (i == authStatusRow || i == remarkRow || i == requestAuthRow || i == checkAuthRow || i == switchAccountRow) {
                return 3;
            } else if (i == headerRow) {
                return 4;
            } else if (i == serverUrlRow || i == dbNameRow || i == operatorRow) {
                return 5;
            } else if (i == tipRow) {
                return 6;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, which are 0
            // through 6, or the list's view recycling breaks.
            return 7;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when itemCount is zero.
            return false;
        }
    }
}
