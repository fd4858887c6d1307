/*
 * Shows the device's ERP authorization state and the company ERP configuration as one list, and
 * lets the user check, request or annotate that authorization. onCreate registers for three
 * notifications, builds the list and calls checkAuth, whose server reply sets authState or
 * infoText. Every state change ends in refreshRows, which recomputes the row indices (-1 when
 * hidden) and rowCount. The inner SettingsAdapter picks a cell by comparing each position with
 * those indices. refreshRows calls adapter.notifyDataSetChanged, so it must not run before
 * onCreate has created the adapter.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.LibLightActionBarActivity;
import com.welritor.erp.library.ui.auth.AuthCommitInfoActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.push.PushService;

import java.util.Map;

public class ERPSettingActivity extends LibLightActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Re-read from SessionManager under "facade_app" each time the authorized layout is built;
     * when null, the config rows show "未配置" and a server URL tap does nothing.
     */
    protected FacadesEntity facade;
    /**
     * RESULT string from the server, or null before a reply. checkAuth keeps only "-1", "0" or
     * "1", but submitAuth stores any result, and unknown values render as "异常".
     */
    protected String authState;
    /**
     * True while checkAuth is in flight; the list then shows only the progress row, and action bar
     * item 0 is ignored.
     */
    private boolean loading = false;

    private ListView listView;
    /**
     * Number of visible rows, rebuilt by refreshRows and returned by getCount; every row index
     * below is either -1 or a distinct value taken from this counter.
     */
    private int rowCount;
    private int infoRow;
    private int progressRow;
    private int headerRow;
    private int serverUrlRow;
    private int dbRow;
    private int operatorRow;
    private int configTipRow;
    private int authStatusRow;
    private int attachRow;
    private int requestAuthRow;
    private int authTipRow;
    private int checkAuthRow;

    private SettingsAdapter adapter;

    /**
     * Message shown in the info row; while non-empty it takes the place of the status and config
     * rows.
     */
    private String infoText;
    /**
     * Free text returned by AuthCommitInfoActivity; it is shown in the attach row and sent as
     * COMMENT by submitAuth, and stays null until the user sets it.
     */
    private String comment;

    /**
     * Clears the previous state and sets loading, which collapses the list to the progress row
     * until the reply arrives.
     */
    private void checkAuth() {
        authState = null;
        infoText = null;
        setLoading(true);
        FacadeArgs.MapBuilder builder = new FacadeArgs.MapBuilder();
        Map<String, String> args = builder.build();
        args.put("APPID", PackageNameHelper.getPackageName(ERPSettingActivity.this));
        // Of the returned pair, second is sent as the device ID and first as the fingerprint text.
        Pair<String, String> fingerID = UniqueCode.createNewFingerID(ERPSettingActivity.this);
        args.put("DEVICEID", fingerID.second);
        args.put("FINGERIDTEXT", fingerID.first);
        args.put("PUSHTOKEN", PushService.getPushToken(ERPSettingActivity.this));

        // Calls "handle"/"checkDeviceAuth" on the configured server, authenticated with the
        // current facade token.
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "checkDeviceAuth", args);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(ERPSettingActivity.class)
                .withProtocol(protocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message response, Message error) {
                        // Loading is cleared first, so the list leaves the progress state
                        // whichever branch follows.
                        setLoading(false);
                        if (error == null) {
                            ResponseProtocol responseProtocol = (ResponseProtocol) response.protocol;
                            try {
                                JsonNode body = (JsonNode) responseProtocol.getResponse();
                                // A missing RESULT field makes get return null, and the resulting
                                // exception lands in the catch below as "解析数据异常".
                                String result = body.get("RESULT").asText();
                                // "-1": not applied, "0": waiting for review, "1": authorized
                                if (TextUtils.equals("-1", result) || TextUtils.equals("0", result) || TextUtils.equals("1", result)) {
                                    // Config is synced only when the state changes to "1" and
                                    // AuthPreferences holds no auth timestamp yet.
                                    if (!TextUtils.equals(result, authState)) {
                                        if (TextUtils.equals("1", result) && !AuthPreferences.hasAuthTimestamp()) {
                                            syncConfig();
                                        }
                                    }
                                    authState = result;
                                    refreshRows();
                                } else {
                                    // Any other code hides the status rows by clearing authState;
                                    // "2" is shown as a rejection, and any other value is shown as
                                    // it came.
                                    authState = null;
                                    if (TextUtils.equals("2", result)) {
                                        setInfoText("拒绝");
                                    } else {
                                        setInfoText(result);
                                    }
                                }
                            } catch (Exception ex) {
                                setInfoText("解析数据异常");
                            }
                        } else {
                            // Network failures go to the info row rather than a toast, so they
                            // stay visible until the next check.
                            setInfoText("检测授权异常:" + error.msg);
                        }
                    }
                }).build();
        ConnectManager.getInstance().request(ERPSettingActivity.this, connect);
    }

    /**
     * Both setters rebuild the rows at once, so a state change is visible without any other call.
     */
    private void setInfoText(String text) {
        this.infoText = text;
        refreshRows();
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        refreshRows();
    }

    /**
     * Blocks the screen with a progress dialog and sends a fuller device description than
     * checkAuth, plus the user's comment.
     */
    private void submitAuth() {
        needShowProgress("正在提交设备授权申请...");
        FacadeArgs.MapBuilder builder = new FacadeArgs.MapBuilder();
        Map<String, String> args = builder.build();
        args.put("APPID", PackageNameHelper.getAppPackageName());
        Pair<String, String> fingerID = UniqueCode.createNewFingerID(ERPSettingActivity.this);
        args.put("DEVICEID", fingerID.second);
        args.put("FINGERIDTEXT", fingerID.first);
        args.put("DEVICEOS", "Android");
        // Sends the API level, e.g. "Android 30" when SDK_INT is 30.
        args.put("DEVICEOSVERSION", "Android " + Build.VERSION.SDK_INT);
        args.put("DEVICEINFO", Build.MANUFACTURER + " " + Build.MODEL);
        args.put("PUSHTOKEN", PushService.getPushToken(ERPSettingActivity.this));
        args.put("COMMENT", comment);

        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "SubmitDeviceAuth", args);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(ERPSettingActivity.class)
                .withProtocol(protocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message response, Message error) {
                        // The progress dialog is hidden before either outcome is handled.
                        needHideProgress();
                        if (error == null) {
                            ResponseProtocol responseProtocol = (ResponseProtocol) response.protocol;
                            try {
                                JsonNode body = (JsonNode) responseProtocol.getResponse();
                                String result = body.get("RESULT").asText();
                                // Stored without validation. For example, "2" makes refreshRows
                                // show the status, attach and request rows, and the status cell
                                // reads "异常".
                                authState = result;
                                if (TextUtils.equals("1", authState)) {
                                    syncConfig();
                                }
                                refreshRows();
                            } catch (Exception ex) {
                                // Failures here are reported by toast only and leave the list as
                                // it was.
                                Toast.makeText(ERPSettingActivity.this, "解析数据异常", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ERPSettingActivity.this, error.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).build();
        ConnectManager.getInstance().request(ERPSettingActivity.this, connect);
    }

    /**
     * Loads the app module config. The callback always posts erpConfigLoaded, whatever the result,
     * shows info if non-empty, and rebuilds the rows so facade is re-read.
     */
    private void syncConfig() {
        AppModuleManager.loadConfig(this, new AuthPreferences.AuthCallback() {

            @Override
            public void onResult(boolean result, String info) {
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.erpConfigLoaded);
                if (!TextUtils.isEmpty(info)) {
                    ToastCell.show(ERPSettingActivity.this, info);
                }
                refreshRows();
            }
        });
    }

    /**
     * Example with authState "-1", no infoText and not loading: authStatus 0, attach 1,
     * requestAuth 2, authTip 3, header 4, serverUrl 5, db 6, operator 7, configTip 8, rowCount 9.
     * With "1", checkAuth takes position 1 instead of the attach and request rows, so rowCount is
     * 8.
     */
    private void refreshRows() {
        rowCount = 0;
        // While loading, the only row is the progress row, so rowCount is 1.
        if (loading) {
            progressRow = rowCount++;
            infoRow = -1;
            authStatusRow = -1;
            checkAuthRow = -1;
            attachRow = -1;
            requestAuthRow = -1;
            authTipRow = -1;
            headerRow = -1;
            serverUrlRow = -1;
            dbRow = -1;
            operatorRow = -1;
            configTipRow = -1;
        } else {
            progressRow = -1;
            if (!TextUtils.isEmpty(infoText)) {
                infoRow = rowCount++;
            } else {
                infoRow = -1;
            }
            if (!TextUtils.isEmpty(authState)) {
                // Status and config rows appear only when no info text is shown.
                if (infoRow == -1) {
                    authStatusRow = rowCount++;

                    // Authorized or pending devices can only re-check; others get the attach and
                    // request rows.
                    if (TextUtils.equals("1", authState) || TextUtils.equals("0", authState)) {
                        checkAuthRow = rowCount++;
                        attachRow = -1;
                        requestAuthRow = -1;
                    } else {
                        checkAuthRow = -1;
                        attachRow = rowCount++;
                        requestAuthRow = rowCount++;
                    }
                    // Re-read on every rebuild so that config changes announced by notifications
                    // reach the config rows.
                    facade = SessionManager.getInstance().getFacade("facade_app");
                    authTipRow = rowCount++;
                    headerRow = rowCount++;
                    serverUrlRow = rowCount++;
                    dbRow = rowCount++;
                    operatorRow = rowCount++;
                    configTipRow = rowCount++;
                } else {
                    authTipRow = -1;
                    headerRow = -1;
                    serverUrlRow = -1;
                    dbRow = -1;
                    operatorRow = -1;
                    configTipRow = -1;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // A config or token change only needs a rebuild, which re-reads facade; an auth change
        // needs a new query to the server.
        if (id == NotificationCenter2.facadeConfigChanged || id == NotificationCenter2.facadeTokenChanged) {
            refreshRows();
        } else if (id == NotificationCenter2.deviceAuthChanged) {
            checkAuth();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the attach-row launch; the text comes back under the same key it was
        // sent with. Only a redraw is needed because the row layout does not depend on comment.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            comment = data.getStringExtra("argument_key_text");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy; each id is matched in didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.facadeConfigChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.facadeTokenChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.deviceAuthChanged);

        ActionBarLayout.LinearLayoutContainer view = new ActionBarLayout.LinearLayoutContainer(this);

        final ActionBar actionBar = new ActionBar(this);
        view.addView(actionBar);
        setContentView(view, actionBar);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_black_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back arrow; item 0 also leaves, but only when no check is loading.
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0 && !loading) {
                    onBackPressed();
                }
            }
        });
        setActionBarTitle(actionBar, "企业ERP信息");
        actionBar.createMenu();

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        view.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hidden rows hold -1, which never equals a list position, so only visible rows
                // can match.
                if (position == checkAuthRow) {
                    checkAuth();
                } else if (position == requestAuthRow) {
                    submitAuth();
                } else if (position == attachRow) {
                    // Opens the comment editor with the current text; request code 0 is read back
                    // in onActivityResult.
                    Intent intent = new Intent(ERPSettingActivity.this, AuthCommitInfoActivity.class);
                    Bundle args = new Bundle();
                    args.putString("argument_key_text", comment);
                    intent.putExtras(args);
                    startActivityForResult(intent, 0);
                } else if (position == serverUrlRow) {
                    String url = facade == null ? null : facade.getUrl();
                    // The server URL opens in an external viewer only when one is configured and
                    // non-empty.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }
        });

        // The adapter must exist before refreshRows; checkAuth then switches the list to the
        // progress row.
        adapter = new SettingsAdapter(this);
        listView.setAdapter(adapter);

        refreshRows();
        checkAuth();
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.facadeConfigChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.facadeTokenChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.deviceAuthChanged);
        super.onDestroy();
    }

    /**
     * Holds no data of its own; it reads the outer activity's row indices, authState, infoText,
     * comment and facade at draw time.
     */
    class SettingsAdapter extends BaseFragmentAdapter {
        private Context context;

        public SettingsAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the ListView consult isEnabled per position, so tips and headers cannot
            // be tapped.
            return false;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        /**
         * Items have no backing objects; clicks are resolved by position against the row indices.
         */
        @Override
        public Object getItem(int i) {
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
            // The ListView recycles views per type, so a convertView always has the cell class
            // created for this type and the casts hold.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new TextInfoPrivacyCell(context);
                }
                TextInfoPrivacyCell privacyCell = (TextInfoPrivacyCell) convertView;
                // Type 0 is also the fallback for any position that matches no other index, which
                // covers authTipRow and configTipRow.
                privacyCell.setBackgroundColor(0xfff0f0f0);
                if (position == authTipRow) {
                    privacyCell.setText("取得授权后可以使用ERP相关功能");
                } else if (position == configTipRow) {
                    privacyCell.setText("企业ERP配置信息由企业管理员指定\n\n点击 ERP应用服务器地址 可以查看应用服务器网络测试页");
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new LoadingCell(context);
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new TextInfoCell(context);
                }
                TextInfoCell infoCell = (TextInfoCell) convertView;
                if (position == infoRow) {
                    infoCell.setText(infoText);
                }
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) convertView;
                if (position == authStatusRow) {
                    // Status and attach rows use dark text; the two action rows use red.
                    textCell.setTextColor(0xff212121);
                    if (TextUtils.equals("-1", authState)) {
                        textCell.setTextAndValue("授权状态", "未申请授权", true);
                    } else if (TextUtils.equals("1", authState)) {
                        textCell.setTextAndValue("授权状态", "已授权", true);
                    } else if (TextUtils.equals("0", authState)) {
                        textCell.setTextAndValue("授权状态", "等待管理员审核", true);
                    } else {
                        textCell.setTextAndValue("授权状态", "异常", true);
                    }
                } else if (position == attachRow) {
                    textCell.setTextColor(0xff212121);
                    // A null comment is shown as an empty value.
                    String textValue = comment == null ? "" : comment;
                    textCell.setTextAndValue("附加信息", textValue, true);
                } else if (position == requestAuthRow) {
                    textCell.setTextColor(0xffe51c23);
                    textCell.setText("请求授权", true);
                } else if (position == checkAuthRow) {
                    textCell.setTextColor(0xffe51c23);
                    textCell.setText("检测授权", true);
                }
            } else if (type == 4) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                HeaderCell headerCell = (HeaderCell) convertView;
                if (position == headerRow) {
                    headerCell.setText("企业ERP配置信息");
                }
            } else if (type == 5) {
                if (convertView == null) {
                    convertView = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell detailSettingsCell = (TextDetailSettingsCell) convertView;
                if (position == serverUrlRow) {
                    String textValue = facade == null ? "未配置" : facade.getUrl();
                    detailSettingsCell.setTextAndValue("ERP应用服务器地址", textValue, true);
                } else if (position == dbRow) {
                    String textValue = facade == null ? "未配置" : facade.getDbName();
                    detailSettingsCell.setTextAndValue("ERP数据中心", textValue, true);
                } else if (position == operatorRow) {
                    // The operator name is the first element of the facade's token pair; without a
                    // facade the row reads "未配置".
                    Pair<String, String> token = facade == null ? null : facade.handleToken();
                    String textValue = token == null ? "未配置" : token.first;
                    detailSettingsCell.setTextAndValue("ERP操作人员", textValue, true);
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Order matters only for clarity, since visible indices are distinct; unmatched
            // positions return 0, the tip type.
            if (position == progressRow) {
                return 1;
            }
            if (position == infoRow) {
                return 2;
            }
            if (position == authStatusRow || position == attachRow || position == requestAuthRow || position == checkAuthRow) {
                return 3;
            }
            if (position == headerRow) {
                return 4;
            }

            if (position == serverUrlRow || position == dbRow || position == operatorRow) {
                return 5;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover types 0 to 5 returned by getItemViewType; a new cell type needs this
            // count raised.
            return 6;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, even when rowCount is 0.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Exactly the rows handled in the onCreate click listener; serverUrlRow stays tappable
            // even without a facade, where the tap does nothing.
            if (position == attachRow || position == requestAuthRow || position == checkAuthRow || position == serverUrlRow) {
                return true;
            }
            return false;
        }
    }
}
