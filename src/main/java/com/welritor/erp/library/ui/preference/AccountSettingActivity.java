/*
 * Shows an account settings screen as a list whose rows appear or hide according to the login
 * state and the terminal authorization state. onCreate builds the views and starts a silent login.
 * A successful login triggers the CheckTerminalAuth request. An authorized result triggers loading
 * the ERP server address, and a non-empty address then loads the facade name. Each state setter
 * calls rebuildRows, which renumbers the row index fields that AccountAdapter and the click
 * listener compare positions against. Picking a server from the facade list registers the terminal
 * with that server, and sets serverChanged so that leaving the screen asks the user to log in
 * again.
 */
package com.welritor.erp.library.ui.preference;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.GreySectionCell;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.AccountUtils;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.account.FacadeLoader;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.account.LoginLauncher;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.HashMap;

public class AccountSettingActivity extends Activity {

    /**
     * Action codes dispatched by runAction; each one maps to exactly one loader method.
     */
    private static final int ACTION_LOGIN_CHECK = 0;
    private static final int ACTION_AUTH_CHECK = 1;
    private static final int ACTION_SERVER_LOAD = 2;
    private static final int ACTION__FACADE_NAME_LOAD = 3;

    /**
     * Busy flags, each set before its request starts and cleared first in its callback. The
     * adapter reads them to show "加载中..." and the dialog methods read them to ignore taps while a
     * request is running.
     */
    private boolean loggingIn = false;
    private boolean checkingAuth = false;
    private boolean loadingServer = false;
    private boolean registeringTerminal = false;

    /**
     * UNKNOWN means no stored account or no stored password. OFFLINE means an account exists but
     * the last silent login did not succeed.
     */
    private static final int LOGIN_STATE_UNKNOWN = 0;
    private static final int LOGIN_STATE_ONLINE = 1;
    private static final int LOGIN_STATE_OFFLINE = 2;
    private int loginState = LOGIN_STATE_UNKNOWN;

    /**
     * Filled from the CheckTerminalAuth response: "1" gives AUTHORIZED, "0" gives UN_AUTHORIZE,
     * and anything else or a request error gives UNKNOWN.
     */
    private static final int AUTH_STATE_UNKNOWN = 0;
    private static final int AUTH_STATE_AUTHORIZED = 1;
    private static final int AUTH_STATE_UN_AUTHORIZE = 2;
    private int authState = AUTH_STATE_UNKNOWN;

    /**
     * Set once a server with a non-empty MAINKEY is picked and never cleared in this class, so
     * from then on the back key always shows the re-login prompt.
     */
    private boolean serverChanged = false;

    private ListView listView;
    private AccountAdapter adapter;
    /**
     * serverAddress is null until the first load finishes; facadeName keeps its last value when
     * the address comes back empty.
     */
    private String serverAddress, facadeName;

    /**
     * Row fields hold list positions assigned by rebuildRows, or -1 for a hidden row. Because -1
     * never equals a real position, comparisons against hidden rows never match. Until the first
     * rebuildRows, rowCount is 0 and the list is empty.
     */
    private int rowCount;
    private int rowAccountTitle;
    private int rowLoginStatus;
    private int rowAccountName;
    private int rowChangeAccount;
    private int rowLogoutAccount;
    private int rowAuthStatus;
    private int rowAuthNote;
    private int rowAccountNote;
    private int rowDeviceTitle;
    private int rowDeviceId;

    private int rowErpTitle;
    private int rowErpServer;
    private int rowErpFacade;

    /**
     * Numbers the rows from zero in a fixed order, appending each section only if it is visible.
     * Example: when offline this gives title 0, name 1, status 2 and note 3, so rowCount is 4.
     * When online, not logging in and authorized, the same rows run 0 to 5, the device section
     * takes 6 to 9 and the ERP section takes 10 to 12, so rowCount is 13.
     */
    private void rebuildRows() {
        rowCount = 0;

        //账号信息
        rowAccountTitle = rowCount++;
        rowAccountName = rowCount++;
        rowLoginStatus = rowCount++;
        // Change and logout rows only appear once a login has finished and succeeded, so they are
        // never tappable while loggingIn is true.
        if (!loggingIn && loginState == LOGIN_STATE_ONLINE) {//在线
            rowChangeAccount = rowCount++;
            rowLogoutAccount = rowCount++;
        } else {
            rowChangeAccount = -1;
            rowLogoutAccount = -1;
        }
        rowAccountNote = rowCount++;

        //终端授权信息
        buildAuthRows();

        //服务器配置
        buildServerRows();

        // Needs adapter to be set, which onCreate does before the first runAction.
        adapter.notifyDataSetChanged();
    }

    /**
     * Continues counting from the current rowCount, so it must run after the account rows have
     * been numbered.
     */
    private void buildAuthRows() {
        if (loginState == LOGIN_STATE_ONLINE) {//在线
            rowDeviceTitle = rowCount++;
            rowDeviceId = rowCount++;
            rowAuthStatus = rowCount++;
            rowAuthNote = rowCount++;
        } else {
            rowDeviceTitle = -1;
            rowDeviceId = -1;
            rowAuthStatus = -1;
            rowAuthNote = -1;
        }
    }

    /**
     * Visibility here depends only on authState, not on loginState.
     */
    private void buildServerRows() {
        if (authState == AUTH_STATE_AUTHORIZED) {//已授权
            rowErpTitle = rowCount++;
            rowErpServer = rowCount++;
            rowErpFacade = rowCount++;
        } else {
            rowErpTitle = -1;
            rowErpServer = -1;
            rowErpFacade = -1;
        }
    }

    //静默方式登录,检查是否已登录
    public void autoLogin() {
        // With no stored account, or a password that decrypts to empty, the state becomes UNKNOWN
        // without any network call. Otherwise a login runs with the stored name and password.
        Account account = AccountUtils.getAuthAccount(this);
        if (account == null) {
            setLoginState(LOGIN_STATE_UNKNOWN);
        } else {
            String password = AccountUtils.decryptPassword(this, account);
            if (TextUtils.isEmpty(password)) {
                setLoginState(LOGIN_STATE_UNKNOWN);
            } else {
                loggingIn = true;
                FacadeLogin.login(account.name, password, new LoginCallback() {
                    @Override
                    public void onSuccess(String message) {
                        // loggingIn is cleared before refreshLoginState so that the rebuilt rows
                        // show the real state instead of "加载中...".
                        loggingIn = false;
                        refreshLoginState(true);
                    }

                    @Override
                    public void onError(String error, String message) {
                        loggingIn = false;
                        MessageDialogs.showShortToastMessage(AccountSettingActivity.this, message);
                        refreshLoginState(false);
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        loggingIn = false;
                        MessageDialogs.showShortToastMessage(AccountSettingActivity.this, message);
                        refreshLoginState(false);
                    }
                }, false);
            }
        }
    }

    /**
     * A failed login maps to OFFLINE while an account is still stored, and to UNKNOWN if it has
     * gone in the meantime.
     */
    private void refreshLoginState(boolean online) {
        setLoginState(online ? LOGIN_STATE_ONLINE : (AccountUtils.getAuthAccount(this) == null ? LOGIN_STATE_UNKNOWN : LOGIN_STATE_OFFLINE));
    }

    /**
     * The auth check is started before rebuildRows, and checkAuth sets checkingAuth synchronously,
     * so the newly visible auth rows first render as loading.
     */
    private void setLoginState(int state) {
        loginState = state;
        if (loginState == LOGIN_STATE_ONLINE) {
            runAction(ACTION_AUTH_CHECK);
        }
        rebuildRows();
    }

    /**
     * Codes other than the four constants are ignored.
     */
    private void runAction(int action) {
        switch (action) {
            case ACTION_AUTH_CHECK:
                checkAuth();
                break;
            case ACTION_LOGIN_CHECK:
                autoLogin();
                break;
            case ACTION_SERVER_LOAD:
                fetchServerAddress();
                break;
            case ACTION__FACADE_NAME_LOAD:
                loadFacadeName();
                break;
        }
    }

    /**
     * The rows are rebuilt first so the server row leaves its loading text at once. The facade
     * name is only reloaded for a non-empty address.
     */
    private void setServerAddress(String address) {
        serverAddress = address;
        rebuildRows();
        if (!TextUtils.isEmpty(serverAddress)) {
            runAction(ACTION__FACADE_NAME_LOAD);
        }
    }

    /**
     * An authorized state starts the server load, which sets loadingServer, before rows are
     * rebuilt, so the new server row first shows loading.
     */
    private void setAuthState(int state) {
        authState = state;
        if (authState == AUTH_STATE_AUTHORIZED) {/* 已授权 */
            runAction(ACTION_SERVER_LOAD);
        }
        rebuildRows();
    }

    /**
     * Ignored during a silent login. Confirming opens the login screen via LoginLauncher with
     * true.
     */
    private void showSwitchAccountDialog() {
        if (loggingIn) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("账户信息")
                .setMessage("已配置账户信息，是否更换另一个账户？")
                .setPositiveButton("更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginLauncher.launchLogin(AccountSettingActivity.this, true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Confirming makes the same LoginLauncher call as the switch dialog; no account data is
     * removed in this class.
     */
    private void showLogoutDialog() {
        if (loggingIn) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("账户信息")
                .setMessage("是否注销当前用户？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginLauncher.launchLogin(AccountSettingActivity.this, true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Does nothing while an auth check is running or when already authorized. In the UNKNOWN state
     * it opens the request dialog, where a result of "1" re-checks the status and any other result
     * marks the terminal UN_AUTHORIZE. In the UN_AUTHORIZE state a tap only re-checks.
     */
    private void showAuthRequestDialog() {
        if (checkingAuth) {
            //正在获取授权状态,不能弹出授权对话框
        } else {
            if (authState == AUTH_STATE_UNKNOWN) {/*未知状态*/
                ServerAuthorizeDialog dialog = new ServerAuthorizeDialog(this);
                dialog.setResultCallback(new ServerAuthorizeDialog.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (TextUtils.equals(result, "1")) {
                            runAction(ACTION_AUTH_CHECK);
                        } else {
                            setAuthState(AUTH_STATE_UN_AUTHORIZE);
                        }
                    }
                });
                dialog.show();
            } else if (authState == AUTH_STATE_UN_AUTHORIZE) {/* 未授权 */
                runAction(ACTION_AUTH_CHECK);
            }
        }
    }

    /**
     * Ignored while the server address is loading or a registration is running, so two
     * registrations cannot overlap.
     */
    private void showFacadeList() {
        if (loadingServer) {
            return;
        }
        if (registeringTerminal) {
            return;
        }
        AppFacadeListFragment fragment = new AppFacadeListFragment();
        fragment.setListener(new PreferenceSingChoiceListDialogFragment.SelectionListener() {
            @Override
            public void onItemSelected(Bundle extras) {
                handleExtras(extras);
            }
        });
        fragment.show(getFragmentManager(), "FacadeURLList");
    }

    /**
     * Sends the device ID and package name to CheckTerminalAuth with no parser. The response
     * object is cast straight to String.
     */
    private void checkAuth() {
        checkingAuth = true;
        String deviceID = DeviceIdProvider.getDeviceId(this);
        HashMap<String, String> bodyData = new HashMap<>();
        bodyData.put("DEVICEID", deviceID);
        bodyData.put("PACKAGE", PackageNameHelper.getPackageName(this));
        FacadeClient.requestFacade(this, FacadeLogin.buildAuthMessage(
                        "CheckTerminalAuth",
                        bodyData,
                        null),
                new BaseClient.Callback() {

                    @Override
                    public void onResult(Message response, Message error) {
                        checkingAuth = false;
                        if (error == null) {
                            String result = (String) ((ResponseProtocol) response.protocol).getResponse();
                            // This local shadows the field; the field is only written through
                            // setAuthState, which also triggers the server load and the row
                            // rebuild.
                            int authState;
                            if (TextUtils.equals(result, "1")) {
                                authState = AUTH_STATE_AUTHORIZED;
                            } else if (TextUtils.equals(result, "0")) {
                                authState = AUTH_STATE_UN_AUTHORIZE;
                            } else {
                                authState = AUTH_STATE_UNKNOWN;
                            }
                            setAuthState(authState);
                        } else {
                            setAuthState(AUTH_STATE_UNKNOWN);
                        }
                    }
                },
                FacadeLogin.createAuthTokenHandler(this)
        );
    }

    /**
     * The handler's msg.what values mean: 0 is an address in msg.obj, 1 is no address, and 2 is an
     * error text in msg.obj, which is shown as a toast. Any other value only clears loadingServer,
     * without rebuilding rows.
     */
    private void fetchServerAddress() {
        loadingServer = true;
        FacadeLoader.loadFacadeUrl(this, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                loadingServer = false;
                switch (msg.what) {
                    case 0: {
                        setServerAddress(msg.obj.toString());
                        break;
                    }
                    case 1: {
                        setServerAddress("");
                        break;
                    }
                    case 2:
                        MessageDialogs.showShortToastMessage(AccountSettingActivity.this, msg.obj.toString());
                        setServerAddress("");
                        break;
                }
            }
        });
    }

    /**
     * Reads the cached "facade_app" entry from SessionManager, so no network request is made. For
     * example, dbName "A" and dbNumber "01" give "A(01)", and a missing entry gives an empty
     * string.
     */
    private void loadFacadeName() {
        FacadesEntity entity = SessionManager.getInstance().getFacade("facade_app");
        facadeName = entity != null ? String.format("%s(%s)", entity.getDbName(), entity.getDbNumber()) : "";
        rebuildRows();
    }

    /**
     * An empty or missing MAINKEY only shows a toast. serverChanged is set before the request, so
     * even a failed registration still causes the re-login prompt on back.
     */
    private void handleExtras(Bundle extras) {
        String mainKey = extras.getString("MAINKEY", "");
        if (TextUtils.isEmpty(mainKey)) {
            MessageDialogs.showShortToastMessage(this, "无效的应用服务器配置,请重新选择!");
        } else {
            serverChanged = true;
            registerTerminal(mainKey);
        }
    }

    /**
     * Sends device ID, package and the chosen server GUID to SetTerminalAppServer, parsing the
     * reply as a JSON string. A non-empty reply is treated as an error text and shown. An empty
     * reply clears remember-me and reloads the server address.
     */
    private void registerTerminal(String guid) {
        registeringTerminal = true;
        HashMap<String, String> bodyData = new HashMap<>();
        bodyData.put("DEVICEID", DeviceIdProvider.getDeviceId(this));
        bodyData.put("APPPACKAGE", PackageNameHelper.getPackageName(this));
        bodyData.put("APPSERVERGUID", guid);

        JsonParser jsonParser = new JsonParser(new TypeToken<String>() {
        });

        FacadeClient.requestFacade(this, FacadeLogin.buildAuthMessage(
                        "SetTerminalAppServer",
                        bodyData,
                        jsonParser),
                new BaseClient.Callback() {

                    @Override
                    public void onResult(Message response, Message error) {
                        registeringTerminal = false;
                        if (error == null) {
                            String result = (String) ((ResponseProtocol) response.protocol).getResponse();
                            if (!TextUtils.isEmpty(result)) {
                                Toast.makeText(AccountSettingActivity.this, result, Toast.LENGTH_SHORT).show();
                            } else {
                                FacadeLogin.clearRememberMe();
                                onTerminalRegistered();
                            }
                        } else {
                            Toast.makeText(AccountSettingActivity.this, "设置ERP应用服务器地址失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                FacadeLogin.createAuthTokenHandler(this)
        );
    }

    /**
     * Reloading the address also refreshes the facade name when the new address is non-empty.
     */
    private void onTerminalRegistered() {
        runAction(ACTION_SERVER_LOAD);
    }

    /**
     * After a server change the activity is not finished here. The OK button opens the login
     * screen with false, and dismissing the dialog leaves the user on this screen.
     */
    @Override
    public void onBackPressed() {
        if (serverChanged) {
            new AlertDialog.Builder(this)
                    .setMessage("ERP应用服务器地址改变,需要重新登录")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginLauncher.launchLogin(AccountSettingActivity.this, false);
                        }
                    })
                    .create()
                    .show();
        } else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stacks the action bar above a white frame that holds the list.
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.WHITE);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView = new ListView(this);
        // Dividers are removed because the cells draw their own separators and section
        // backgrounds.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        setContentView(container);
        actionBar.setBackgroundResource(R.color.theme_primary);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("账户");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The action bar back button (id -1) goes through onBackPressed, so the
                // serverChanged prompt is shown there as well.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
        // Only rows that isEnabled reports as enabled reach this listener. Hidden rows are -1, so
        // they never match a position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the user name does the same as the change-account row.
                if (position == rowAccountName) {
                    showSwitchAccountDialog();
                } else if (position == rowChangeAccount) {
                    showSwitchAccountDialog();
                } else if (position == rowLogoutAccount) {
                    showLogoutDialog();
                } else if (position == rowDeviceId) {
                    showAuthRequestDialog();
                } else if (position == rowErpServer) {
                    showFacadeList();
                }
            }
        });
        // The adapter must exist before the login check, because setLoginState can call
        // rebuildRows synchronously, and rebuildRows notifies the adapter.
        adapter = new AccountAdapter(this);
        listView.setAdapter(adapter);
        runAction(ACTION_LOGIN_CHECK);
    }

    /**
     * Reads the activity's row indices and state fields directly, so it only reflects the state as
     * of the last rebuildRows or notify.
     */
    private class AccountAdapter extends BaseFragmentAdapter {

        private Context context;

        public AccountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Matches the five positions that the click listener handles, so headers, notes, status
         * and facade rows cannot be selected.
         */
        @Override
        public boolean isEnabled(int position) {
            return position == rowAccountName
                    || position == rowChangeAccount
                    || position == rowLogoutAccount
                    || position == rowDeviceId
                    || position == rowErpServer;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        /**
         * Rows are drawn from activity state, not from item objects, so no item is returned.
         */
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

        /**
         * getItemViewType picks the cell class, so a recycled convertView is always of the
         * matching class and the cast is valid.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                HeaderCell cell = (HeaderCell) convertView;
                if (position == rowAccountTitle) {
                    cell.setText("云帆移动管理平台账户");
                } else if (position == rowDeviceTitle) {
                    cell.setText("设备授权信息");
                } else if (position == rowErpTitle) {
                    cell.setText("ERP应用服务器配置");
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell cell = (TextSettingsCell) convertView;
                // The color is reset on every bind because the change and logout rows set red, and
                // recycled cells would otherwise keep that color.
                cell.setTextColor(0xff212121);
                if (position == rowAccountName) {
                    if (loggingIn) {
                        cell.setTextAndValue("用户名", "加载中...", true);
                    } else {
                        // The account is read again on each bind, so the name follows any account
                        // change made after a login.
                        Account authAccount = AccountUtils.getAuthAccount(context);
                        cell.setTextAndValue("用户名", authAccount == null ? "" : authAccount.name, true);
                    }
                } else if (position == rowLoginStatus) {
                    if (loggingIn) {
                        cell.setTextAndValue("状态", "加载中...", true);
                    } else if (loginState == LOGIN_STATE_UNKNOWN) {
                        cell.setTextAndValue("状态", "未知", true);
                    } else if (loginState == LOGIN_STATE_ONLINE) {
                        cell.setTextAndValue("状态", "在线", true);
                    } else if (loginState == LOGIN_STATE_OFFLINE) {
                        cell.setTextAndValue("状态", "离线", true);
                    } else {
                        cell.setTextAndValue("状态", "未知", true);
                    }
                } else if (position == rowAuthStatus) {
                    if (checkingAuth) {
                        cell.setTextAndValue("授权状态", "加载中...", true);
                    } else if (authState == AUTH_STATE_UNKNOWN) {
                        cell.setTextAndValue("状态", "未申请授权", true);
                    } else if (authState == AUTH_STATE_AUTHORIZED) {
                        cell.setTextAndValue("状态", "已授权", true);
                    } else if (authState == AUTH_STATE_UN_AUTHORIZE) {
                        cell.setTextAndValue("状态", "未授权", true);
                    } else {
                        cell.setTextAndValue("状态", "未申请授权", true);
                    }
                } else if (position == rowChangeAccount) {
                    cell.setTextColor(0xffdb5151);
                    cell.setText("更换授权用户", true);
                } else if (position == rowLogoutAccount) {
                    cell.setTextColor(0xffdb5151);
                    cell.setText("注销授权用户", true);
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new GreySectionCell(context);
                }
                GreySectionCell cell = (GreySectionCell) convertView;
                if (position == rowAccountNote) {
                    cell.setText("该账户为云帆cf100管理平台账户");
                } else if (position == rowAuthNote) {
                    // The note is left blank while checking; otherwise UNKNOWN and any other value
                    // fall through to the apply-for-authorization hint.
                    if (checkingAuth) {
                        cell.setText("");
                    } else if (authState == AUTH_STATE_AUTHORIZED) {
                        cell.setText("已授权,可信任设备");
                    } else if (authState == AUTH_STATE_UN_AUTHORIZE) {
                        cell.setText("已申请授权,请等待管理员审批");
                    } else {
                        cell.setText("未申请授权,点击【设备ID】行可申请授权");
                    }
                }
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell cell = (TextDetailSettingsCell) convertView;
                cell.setMultilineDetail(true);
                if (position == rowDeviceId) {
                    cell.setTextAndValue("设备ID", DeviceIdProvider.getDeviceId(context), true);
                } else if (position == rowErpServer) {
                    if (loadingServer) {
                        cell.setTextAndValue("ERP应用服务器地址", "加载中...", true);
                    } else {
                        // Before the first load serverAddress is null and is passed as it is.
                        cell.setTextAndValue("ERP应用服务器地址", serverAddress, true);
                    }
                } else if (position == rowErpFacade) {
                    cell.setTextAndValue("ERP应用帐套", facadeName, true);
                }
            }
            return convertView;
        }

        /**
         * The three section titles are not listed and fall through to type 0.
         */
        @Override
        public int getItemViewType(int i) {
            if (i == rowAccountName
                    || i == rowLoginStatus
                    || i == rowAuthStatus
                    || i == rowChangeAccount
                    || i == rowLogoutAccount) {
                return 1;
            } else if (i == rowAccountNote
                    || i == rowAuthNote) {
                return 2;
            } else if (i == rowDeviceId
                    || i == rowErpServer
                    || i == rowErpFacade) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values that getItemViewType returns, 0 to 3, so
            // that views are recycled by type.
            return 4;
        }

        /**
         * Reports non-empty even when rowCount is 0.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }
    }

}
