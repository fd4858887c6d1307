/*
 * Shows this device's ERP authorization state in a single list and, once that state is known, the
 * configured ERP server details; it also lets the user re-check or request authorization.
 * checkDeviceAuth and submitDeviceAuth call the facade service and store the outcome in authResult
 * or errorInfo. Every change then goes through refreshItems, which recomputes the row indexes from
 * loading, errorInfo and authResult and notifies SettingAdapter. The adapter maps each position
 * back to a cell only by comparing it with those row fields, so the fields and itemCount are the
 * state the two share. Notifications about the server URL, database or handler token trigger the
 * same rebuild.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welritor.android.common.UniqueCode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.AppNotificationCenter;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OERPSettingActivity extends BaseActionBarActivityWithAnalytics implements NotificationCenter.NotificationCenterDelegate {

    private ListView listView;
    private SettingAdapter adapter;
    /**
     * True while a status check is in flight. It blocks a second checkDeviceAuth, and it makes
     * refreshItems lay out nothing but the loading row.
     */
    private boolean loading = false;

    private String errorInfo;
    /**
     * Holds the server's RESULT string. Of the values checkDeviceAuth receives, only "-1", "0" and
     * "1" are kept as a status; any other value is routed to showMessage as error text.
     */
    private String authResult;

    /**
     * Re-read from SessionManager only when refreshItems lays out the configuration rows. When it
     * is null, each detail cell shows 未配置.
     */
    private FacadesEntity facadeEntity;

    /**
     * Row positions assigned by refreshItems. A value of -1 means the row is absent; no ListView
     * position equals -1, so the adapter's comparisons skip that row.
     */
    private int itemCount;
    private int loadingRow;
    private int shadowRow;
    private int headerRow;
    private int errorInfoRow;
    private int authStatusRow;
    private int authRequestRow;
    private int authCheckRow;
    private int infoTextRow;
    private int serverUrlRow;
    private int dbNameRow;
    private int operatorRow;

    /**
     * Queries the server for this device's authorization using the package name and device id.
     * Both results are cleared first, so a failed check shows an error and a retry row rather than
     * the previous status.
     */
    private void checkDeviceAuth() {
        if (!loading) {
            authResult = null;
            errorInfo = null;
            setLoading(true);
            Map<String, Object> params = new FacadeArgs.MapBuilder().build();
            params.put("APPID", PackageNameHelper.getAppPackageName());
            params.put("DEVICEID", UniqueCode.createOld(OERPSettingActivity.this));
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "checkDeviceAuth", params);
            protocol.withToken(AppFacadeToken.getInstance().getToken());
            FacadeClient.request(this, new Message.MessageBuilder().withProtocol(protocol).build(), new FacadeClient.FacadeCallback() {

                @Override
                public void onResult(Message message, Message error) {
                    // Loading is cleared before the outcome is stored, so the loading row goes
                    // away at once; the refresh that follows the outcome then draws the result.
                    setLoading(false);
                    if (error == null) {
                        ResponseProtocol protocol = (ResponseProtocol) message.protocol;
                        try {
                            JSONObject jsonObject = new JSONObject((String) protocol.getResponse());
                            String result = jsonObject.getString("RESULT");
                            if (!TextUtils.equals(result, authResult) && TextUtils.equals("1", result) && !AuthPreferences.hasAuthTimestamp()) {
                                // newly authorized: no further action is taken here
                            }
                            authResult = result;
                            // A RESULT such as "2" falls to showMessage. Because authResult is
                            // then non-empty, the list collapses to that single error row.
                            if (TextUtils.equals("-1", authResult) || TextUtils.equals("0", authResult) || TextUtils.equals("1", authResult)) {
                                refreshItems();
                            } else {
                                showMessage(authResult);
                            }
                        } catch (Exception ignored) {
                            // A parse failure leaves authResult null, since it was cleared at the
                            // start. The list therefore shows this message followed by the 检测授权
                            // row for a retry; a transport error below takes the same path.
                            showMessage("解析数据异常");
                        }
                    } else {
                        showMessage(error.msg);
                    }
                }

                @Override
                public void onTokenTimeout(Message message) {
                    // A token timeout ends the same way as an error: a message row plus the retry
                    // row.
                    setLoading(false);
                    showMessage("请求被拒绝,请稍后重试");
                }
            });
        }
    }

    /**
     * errorInfo is reset only when a new status check starts. While it and authResult are both
     * non-empty, the list shows only the error row.
     */
    private void showMessage(String message) {
        errorInfo = message;
        refreshItems();
    }

    /**
     * Every loading change rebuilds the rows, because while loading is set the loading row
     * replaces the whole list.
     */
    private void setLoading(boolean load) {
        loading = load;
        refreshItems();
    }

    /**
     * Sends an authorization request with the package, device id, OS level and maker/model. It
     * uses a progress dialog instead of the loading row and does not consult the loading flag.
     */
    private void submitDeviceAuth() {
        needShowProgress("正在提交设备授权申请...");
        Map<String, Object> args = new FacadeArgs.MapBuilder().build();
        args.put("APPID", PackageNameHelper.getAppPackageName());
        args.put("DEVICEID", UniqueCode.createOld(this));
        args.put("DEVICEOS", "Android");
        args.put("DEVICEOSVERSION", "Android " + Build.VERSION.SDK_INT);
        args.put("DEVICEINFO", Build.MANUFACTURER + " " + Build.MODEL);
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "SubmitDeviceAuth", args);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        FacadeClient.request(this, new Message.MessageBuilder().withProtocol(protocol).build(), new FacadeClient.FacadeCallback() {
            @Override
            public void onResult(Message message, Message error) {
                needHideProgress();
                if (error == null) {
                    ResponseProtocol responseProtocol = (ResponseProtocol) message.protocol;
                    try {
                        JSONObject jsonObject = new JSONObject((String) responseProtocol.getResponse());
                        // The RESULT replaces authResult directly. For example, "0" shows the
                        // 已申请未审核 status and swaps 请求授权 for 检测授权.
                        authResult = jsonObject.getString("RESULT");
                        if (TextUtils.equals("1", authResult)) {
                            // authorized: no further action is taken here
                        }
                        refreshItems();
                    } catch (JSONException e) {
                        showMessage("解析返回数据异常");
                    }
                } else {
                    // Failures here only raise a toast, so the rows shown stay as they were.
                    Toast.makeText(OERPSettingActivity.this, error.msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onTokenTimeout(Message message) {
                needHideProgress();
                Toast.makeText(OERPSettingActivity.this, "请求被拒绝,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every row is reset to -1 before assignment, so a position from the previous layout cannot
     * still match. Traced outcomes: while loading there is 1 row. An error with no status gives 2
     * rows (message, 检测授权). A status with no error gives 8 rows (status, action, shadow, header,
     * URL, database, operator, note). With both empty there are 0 rows.
     */
    private void refreshItems() {
        loadingRow = -1;
        errorInfoRow = -1;
        authStatusRow = -1;
        authCheckRow = -1;
        authRequestRow = -1;
        shadowRow = -1;
        headerRow = -1;
        serverUrlRow = -1;
        dbNameRow = -1;
        operatorRow = -1;
        infoTextRow = -1;
        itemCount = 0;

        if (loading) {
            loadingRow = itemCount++;
        } else {
            if (!TextUtils.isEmpty(errorInfo)) {
                errorInfoRow = itemCount++;
            }
            if (!TextUtils.isEmpty(authResult)) {
                if (errorInfoRow == -1) {
                    authStatusRow = itemCount++;
                    // Status "1" or "0" offers 检测授权; any other status offers 请求授权.
                    if (TextUtils.equals("1", authResult) || TextUtils.equals("0", authResult)) {
                        authCheckRow = itemCount++;
                    } else {
                        authRequestRow = itemCount++;
                    }
                    // Fetched at this point so the detail rows reflect settings changed since the
                    // last layout.
                    facadeEntity = SessionManager.getInstance().getFacade("facade_app");
                    shadowRow = itemCount++;
                    headerRow = itemCount++;
                    serverUrlRow = itemCount++;
                    dbNameRow = itemCount++;
                    operatorRow = itemCount++;
                    infoTextRow = itemCount++;
                }
            } else if (errorInfoRow != -1) {
                authCheckRow = itemCount++;
            }
        }
        // Needs adapter to exist; onCreate creates it before the first call.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Each of these three events can change the configuration rows. The rebuild also refetches
        // the facade whenever those rows are laid out.
        if (id == AppNotificationCenter.updateDbInfo
                || id == AppNotificationCenter.updateServerUrl
                || id == AppNotificationCenter.updateHandlerToken) {
            refreshItems();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each observer added here is removed in onDestroy, and the two sets must stay in step.
        AppNotificationCenter.getInstance().addObserver(this, AppNotificationCenter.updateHandlerToken);
        AppNotificationCenter.getInstance().addObserver(this, AppNotificationCenter.updateDbInfo);
        AppNotificationCenter.getInstance().addObserver(this, AppNotificationCenter.updateServerUrl);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
        actionBar.setTitle("企业ERP信息");
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the two action rows react to clicks; their positions come from the latest
                // refreshItems.
                if (position == authCheckRow) {
                    checkDeviceAuth();
                } else if (position == authRequestRow) {
                    submitDeviceAuth();
                }
            }
        });
        adapter = new SettingAdapter(this);
        listView.setAdapter(adapter);
        // Both calls need the adapter set above. checkDeviceAuth immediately switches the list to
        // the loading row.
        refreshItems();
        checkDeviceAuth();
    }

    @Override
    public void onDestroy() {
        AppNotificationCenter.getInstance().removeObserver(this, AppNotificationCenter.updateHandlerToken);
        AppNotificationCenter.getInstance().removeObserver(this, AppNotificationCenter.updateDbInfo);
        AppNotificationCenter.getInstance().removeObserver(this, AppNotificationCenter.updateServerUrl);
        super.onDestroy();
    }

    class SettingAdapter extends BaseFragmentAdapter {
        private Context context;

        public SettingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the action rows are clickable. Because areAllItemsEnabled returns false, the
            // ListView consults this for every row.
            return position == authRequestRow || position == authCheckRow;
        }

        @Override
        public int getCount() {
            // Reads the count set by refreshItems, which finishes assigning rows before it calls
            // notifyDataSetChanged.
            return itemCount;
        }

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
            // Cells are reused per view type, so a recycled convertView can still carry an earlier
            // row's text until a branch below sets it again.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new ShadowSectionCell(context);
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new LoadingCell(context);
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new TextInfoCell(context);
                }
                TextInfoCell cell = (TextInfoCell) convertView;
                if (position == errorInfoRow) {
                    cell.setText(errorInfo);
                } else if (position == infoTextRow) {
                    cell.setText("企业ERP配置信息由企业管理员指定");
                }
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) convertView;
                if (position == authStatusRow) {
                    textCell.setTextColor(0xff212121);
                    // Any value other than "-1" or "1", including "0", is shown as applied but not
                    // reviewed.
                    if (TextUtils.equals("-1", authResult)) {
                        textCell.setTextAndValue("授权状态", "未申请授权", true);
                    } else if (TextUtils.equals("1", authResult)) {
                        textCell.setTextAndValue("授权状态", "已授权", true);
                    } else {
                        textCell.setTextAndValue("授权状态", "已申请未审核", true);
                    }
                } else if (position == authRequestRow) {
                    textCell.setTextColor(0xffe51c23);
                    textCell.setText("请求授权", true);
                } else if (position == authCheckRow) {
                    textCell.setTextColor(0xffe51c23);
                    textCell.setText("检测授权", true);
                }
            } else if (type == 4) {
                if (convertView == null) {
                    convertView = new HeaderCell(context);
                }
                HeaderCell cell = (HeaderCell) convertView;
                if (position == headerRow) {
                    cell.setText("企业ERP配置信息");
                }
            } else if (type == 5) {
                if (convertView == null) {
                    convertView = new TextDetailSettingsCell(context);
                }
                TextDetailSettingsCell cell = (TextDetailSettingsCell) convertView;
                if (position == serverUrlRow) {
                    cell.setTextAndValue("ERP应用服务器地址", facadeEntity == null ? "未配置" : facadeEntity.getUrl(), true);
                } else if (position == dbNameRow) {
                    cell.setTextAndValue("ERP数据中心", facadeEntity == null ? "未配置" : facadeEntity.getDbName(), true);
                } else if (position == operatorRow) {
                    // The operator name is the first element of the facade's handle token. If
                    // either the facade or the token is missing, the cell shows 未配置.
                    Pair<String, String> handleToken = facadeEntity == null ? null : facadeEntity.handleToken();
                    cell.setTextAndValue("ERP操作人员", handleToken == null ? "未配置" : handleToken.first, true);
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int i) {
            // Type 1 is loading, 2 is info text, 3 is status and actions, 4 is the header and 5 is
            // detail values. The shadow row falls through to 0.
            if (i == loadingRow) {
                return 1;
            } else if (i == errorInfoRow || i == infoTextRow) {
                return 2;
            } else if (i == authStatusRow || i == authRequestRow || i == authCheckRow) {
                return 3;
            } else if (i == headerRow) {
                return 4;
            } else if (i == serverUrlRow || i == dbNameRow || i == operatorRow) {
                return 5;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must exceed the largest type getItemViewType returns, which is 5, because ListView's
            // recycler expects every type to be below this count.
            return 6;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when there are zero rows, so an empty view attached to the
            // ListView is never shown.
            return false;
        }
    }
}
