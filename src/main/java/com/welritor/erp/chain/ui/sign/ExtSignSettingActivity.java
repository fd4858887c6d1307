/*
 * Shows the attendance settings list: device ID rows and, once loaded, the configured GPS address
 * and coordinates, plus a row for collecting a new GPS position. refreshRows rebuilds the row
 * indexes from the loading and configLoaded flags, and SettingAdapter maps each position back to a
 * view type by comparing it with those indexes, so every state change must go through refreshRows.
 * loadConfig fetches GetDepartSignInfo into the address, latitude and longitude fields. Tapping
 * the collect row opens LocationActivity, and submitGps posts the returned place to GpsUphold.
 */
package com.welritor.erp.chain.ui.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoPrivacyCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.ui.activity.BaseListActivity;
import com.welritor.erp.chain.ui.sign.cell.ShadowDividingCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.Map;

public class ExtSignSettingActivity extends BaseListActivity {

    /**
     * Number of rows shown. Each index field below is set by refreshRows, and a hidden row holds
     * -1, which matches no position.
     */
    private int rowCount;
    private int deviceHeaderRow;
    private int deviceIdRow;
    private int deviceRegisteredRow;
    private int gpsHeaderRow;
    private int addressRow;
    private int gpsLongitudeRow;
    private int gpsLatitudeRow;
    private int collectGpsRow;
    private int gpsNoticeRow;
    private int shadowRow;
    private int loadingRow;

    private SettingAdapter adapter;

    /**
     * Display strings for the configured place, set in the loadConfig callback, which first fills
     * them with the unconfigured text and "0".
     */
    private String address;
    private String latitude;
    private String longitude;

    /**
     * loading hides the GPS rows and shows a spinner row. configLoaded becomes true only after a
     * request without an exception, and the GPS rows need it while loading is false.
     */
    private boolean loading = false;
    private boolean configLoaded = false;

    /**
     * Holds no data of its own and reads the activity's index and value fields on every bind.
     */
    private class SettingAdapter extends BaseFragmentAdapter {

        private Context context;

        public SettingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Only the collect row is clickable; while the GPS rows are hidden, collectGpsRow is -1
         * and no row is enabled.
         */
        @Override
        public boolean isEnabled(int i) {
            return i == collectGpsRow;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Shown indexes are distinct, so each position matches at most one branch;
         * deviceRegisteredRow and gpsNoticeRow fall through to type 3.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == deviceHeaderRow || position == gpsHeaderRow) {
                return 0;
            } else if (position == loadingRow) {
                return 4;
            } else if (position == shadowRow) {
                return 1;
            } else if (position == deviceIdRow || position == addressRow || position == gpsLongitudeRow || position == gpsLatitudeRow || position == collectGpsRow) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the types 0 to 4 returned by getItemViewType so recycled views are kept
            // apart by type.
            return 5;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Views are reused by type across rows, so each bind resets the colors and text that
         * another row may have set.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new HeaderCell(context);
                }
                HeaderCell headerCell = (HeaderCell) view;
                headerCell.setTextColor(0xfff9a825);
                if (i == deviceHeaderRow) {
                    headerCell.setText("考勤设备信息");
                } else if (i == gpsHeaderRow) {
                    headerCell.setText("考勤GPS信息");
                }
            } else if (type == 1) {
                if (view == null) {
                    view = new ShadowDividingCell(context);
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) view;
                // Reset to black because the collect row turns the text red, and a recycled cell
                // would otherwise keep that color.
                textCell.setTextColor(0xff000000);
                textCell.setValueTextColor(0x8a000000);
                if (i == deviceIdRow) {
                    textCell.setText(DeviceIdHelper.getDeviceId(), true);
                } else if (i == addressRow) {
                    // The GPS rows exist only after the callback has set address, latitude and
                    // longitude, so these hold at least the defaults.
                    textCell.setText(address, true);
                } else if (i == gpsLongitudeRow) {
                    textCell.setTextAndValue("GPS经度", longitude, true);
                } else if (i == gpsLatitudeRow) {
                    textCell.setTextAndValue("GPS纬度", latitude, true);
                } else if (i == collectGpsRow) {
                    textCell.setTextColor(0xffdb5151);
                    textCell.setText("采集考勤GPS信息", true);
                }
            } else if (type == 3) {
                if (view == null) {
                    view = new TextInfoPrivacyCell(context);
                }
                TextInfoPrivacyCell privacyCell = (TextInfoPrivacyCell) view;
                if (i == gpsNoticeRow) {
                    privacyCell.setText("采集考勤GPS信息,会上传到服务器等待管理员审核.请遵守公司规章制度,切勿随意采集上传GPS信息.");
                } else if (i == deviceRegisteredRow) {
                    privacyCell.setText("该设备ID已经注册");
                }
            } else if (type == 4) {
                if (view == null) {
                    view = new LoadingCell(context);
                }
            }
            return view;
        }
    }

    /**
     * Rebuilds the layout from scratch on each call. Loaded and idle gives 10 rows: 0 device
     * header, 1 ID, 2 registered, 3 shadow, 4 GPS header, 5 address, 6 longitude, 7 latitude, 8
     * collect and 9 notice. While loading, rows 0 to 2 plus loadingRow 3 give 4; idle but not
     * loaded gives 3.
     */
    private void refreshRows() {
        rowCount = 0;
        deviceHeaderRow = rowCount++;
        deviceIdRow = rowCount++;
        deviceRegisteredRow = rowCount++;

        if (loading) {
            loadingRow = rowCount++;
        } else {
            loadingRow = -1;
        }

        if (!loading && configLoaded) {
            shadowRow = rowCount++;
            gpsHeaderRow = rowCount++;
            addressRow = rowCount++;
            gpsLongitudeRow = rowCount++;
            gpsLatitudeRow = rowCount++;
            collectGpsRow = rowCount++;
            gpsNoticeRow = rowCount++;
        } else {
            shadowRow = -1;
            gpsHeaderRow = -1;
            addressRow = -1;
            gpsLongitudeRow = -1;
            gpsLatitudeRow = -1;
            collectGpsRow = -1;
            gpsNoticeRow = -1;
        }

        // Needs the adapter, so onCreate creates it before the first refreshRows.
        adapter.notifyDataSetChanged();
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        refreshRows();
    }

    private void loadConfig() {
        final String serverPath = SignHelper.getSignServerPath();
        // Without a server path no request is made; the toast is the only feedback and the rows
        // are left unchanged.
        if (TextUtils.isEmpty(serverPath)) {
            ToastCell.show(this, "获取系统配置路径失败");
            return;
        }
        // configLoaded is cleared after setLoading, but the GPS rows are hidden anyway because
        // they need loading to be false.
        setLoading(true);
        configLoaded = false;

        Map<String, Object> parameters = new FacadeArgs.MapBuilder()
                .build();
        XProtocol protocol = new XProtocol(serverPath, "handle", "GetDepartSignInfo", parameters)
                .withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(this.requestTag, protocol, new XDelegate() {
            @Override
            public void run(JsonNode response, Exception ex) {
                // This refresh runs before configLoaded and the values are updated; the
                // refreshRows call at the end is what shows the GPS rows.
                setLoading(false);
                // The defaults stay when the reply is null or empty, and with no exception the GPS
                // rows still appear and show them.
                address = "未配置";
                latitude = "0";
                longitude = "0";
                if (ex == null) {

                    // Set for any reply without an exception, including a null or empty one.
                    configLoaded = true;
                    if (response != null) {
                        if (response.size() > 0) {
                            address = response.get("ADDRESS").asText();
                            latitude = response.get("LAT").asText();
                            longitude = response.get("LONG").asText();
                        }
                    }
                } else {
                    // On an exception configLoaded stays false, so only the device rows remain.
                    ToastCell.show(ExtSignSettingActivity.this, "获取考勤配置信息异常！原因：" + ex.getMessage());
                }
                refreshRows();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the startActivityForResult call in the collect-row click. A
        // missing name or coordinate is read as an empty string or 0.0 and is still submitted.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle dataBundle = data.getExtras();
                if (dataBundle != null) {
                    String addressName = dataBundle.getString("result_name", "");
                    double latitude = dataBundle.getDouble("result_lat", 0.0D);
                    double longitude = dataBundle.getDouble("result_lon", 0.0D);
                    submitGps(addressName, latitude, longitude);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getMyActionBar();
        setActionBarColor(actionBar, 0xfff9a825);
        actionBar.setTitle("考勤设置");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        setRefreshEnabled(false);

        // Created before refreshRows, which calls notifyDataSetChanged on it.
        adapter = new SettingAdapter(this);

        ListView listView = getListView();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compared with the current index; while the GPS rows are hidden, collectGpsRow is
                // -1 and no position matches.
                if (position == collectGpsRow) {
                    Bundle bundle = new Bundle();
                    bundle.putString("target_word", "药");
                    bundle.putInt("search_bound", 1000);
                    bundle.putBoolean("is_return", true);
                    bundle.putString("Title", "采集考勤GPS信息");
                    Intent locationIntent = new Intent(ExtSignSettingActivity.this, LocationActivity.class);
                    locationIntent.putExtras(bundle);
                    startActivityForResult(locationIntent, 0);
                }
            }
        });

        refreshRows();

        // The list first shows the device rows, then loadConfig switches it to the loading layout.
        loadConfig();
    }

    /**
     * Posts the chosen place with its coordinates as strings; for example, a latitude of 31.5 is
     * sent as "31.5".
     */
    private void submitGps(String address, double latitude, double longitude) {
        String serverPath = SignHelper.getSignServerPath();
        if (TextUtils.isEmpty(serverPath)) {
            ToastCell.show(ExtSignSettingActivity.this, "获取系统配置路径失败");
        } else {
            // Paired with needHideProgress at the start of the callback, which runs on success and
            // on failure alike.
            needShowProgress("正在提交GPS信息");
            Map<String, Object> parameters = new FacadeArgs.MapBuilder()
                    .put("ADDRESSNAME", address)
                    .put("LAT", String.valueOf(latitude))
                    .put("LONG", String.valueOf(longitude))
                    .build();
            XProtocol protocol = new XProtocol(serverPath, "handle", "GpsUphold", parameters)
                    .withToken(AppFacadeToken.getInstance().getToken());
            XConnectionManager.getInstance().sendXRequest(ExtSignSettingActivity.this.requestTag, protocol, new XDelegate() {
                @Override
                public void run(JsonNode response, Exception ex) {
                    needHideProgress();
                    String error = null;
                    // A transport exception or a non-empty ERROR field means failure; an ERROR
                    // field that holds an empty string counts as success.
                    if (ex != null) {
                        error = ex.getMessage();
                    } else if (response != null) {
                        if (response.has("ERROR")) {
                            error = response.get("ERROR").asText();
                        }
                    }
                    if (!TextUtils.isEmpty(error)) {
                        ToastCell.show(ExtSignSettingActivity.this, "提交失败,请稍后再试!");
                    } else {
                        ToastCell.show(ExtSignSettingActivity.this, "提交成功!");
                    }
                    // Only the row layout is refreshed; address, latitude and longitude keep the
                    // values from the last loadConfig.
                    refreshRows();
                }
            });
        }
    }
}
