/*
 * Drives the attendance screen: buttons start a sign-in or sign-out, today's records come from
 * SignHelper's local store and are refreshed remotely, and tapped records can be withdrawn. A
 * sign-in or sign-out must first pass checkSignReady. Then requestLocation marks that mode as
 * locating and registers a location listener, whose callbacks go through handleLocation to
 * sendSignIn or sendSignOut, each posting an AddsignNew request with coordinates and device info.
 * Button progress states double as the busy flag, and a response carrying a CODE triggers
 * refreshRecords(true). SignStateEvent posts from RxBus redraw the list from local data, and an
 * action_from extra can start a sign-in or sign-out as soon as the screen opens.
 */
package com.welritor.erp.chain.ui.sign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.chatuidemo.core.RxBusCenter;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.widget.ProgressFabTextButton;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.db.entity.ExtSignEntity;
import com.welritor.erp.chain.navigation.AppInfo;
import com.welritor.erp.chain.navigation.CalendarUtils;
import com.welritor.erp.chain.navigation.DeviceCheck;
import com.welritor.erp.chain.ui.sign.adapter.SignHistoryAdapter;
import com.welritor.erp.chain.ui.sign.cell.AlertDialogCell;
import com.welritor.erp.chain.ui.sign.event.SignStateEvent;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ExtSignActivity extends SignMapActivity {

    /**
     * Key under which the RxBus subscription is registered with RxBusCenter, generated once per
     * instance so subscribe and unsubscribe address only this activity's entry.
     */
    private final int classGuid;
    private SignHistoryAdapter recordAdapter;
    private RecyclerView recyclerView;
    private TextView dayText;
    private ProgressFabTextButton signInButton;
    private ProgressFabTextButton signOutButton;
    private ProgressFabTextButton outsideButton;

    /**
     * Sign server path, reloaded by loadConfig before every request and checked for emptiness by
     * checkSignReady before any sign starts.
     */
    private String serverUrl;

    /**
     * True from requestLocation until handleLocation runs; a second tap while it is true is
     * refused with a toast instead of registering another listener.
     */
    private boolean locating = false;
    /**
     * Action requested by the launching intent: 0 starts a sign-in and 1 a sign-out once onCreate
     * finishes, while -1 (the default) does nothing; every button click sets it back to -1.
     */
    private int actionFrom = -1;
    private AlertDialog.Builder dialogBuilder;

    public ExtSignActivity() {
        super();
        this.classGuid = RxBusCenter.generateClassGuid();
    }

    /**
     * Re-reads the path on each call; an empty result only shows a toast and leaves serverUrl
     * empty, which checkSignReady then rejects on the next click.
     */
    private void loadConfig() {
        serverUrl = SignHelper.getSignServerPath();
        if (TextUtils.isEmpty(serverUrl)) {
            ToastCell.show(this, "获取系统配置路径失败");
        }
    }

    /**
     * Today's locally stored records are shown immediately; needRemote additionally asks
     * SignHelper to sync history from the server, which is skipped when reacting to a sign state
     * event.
     */
    private void refreshRecords(boolean needRemote) {
        List<ExtSignEntity> records = SignHelper.queryToday();
        showRecords(records);
        if (needRemote) {
            SignHelper.syncSignHistory(this);
        }
    }

    /**
     * Modes 0 and 1 passed to requestLocation are the values setLocating and handleLocation branch
     * on to pick the sign-in or sign-out button and request.
     */
    private void startSignIn() {
        requestLocation(0);
    }

    private void startSignOut() {
        requestLocation(1);
    }

    /**
     * Opens the outdoor sign screen for a result with request code 2.
     */
    private void startOutsideSign() {
        AppInfo.startSignOutdoorForResult(this, "外勤签到", true, 2);
    }

    /**
     * Records without a GUID are ignored because the cancel request identifies the record only by
     * that GUID; the request itself is sent only after the user confirms.
     */
    private void confirmCancel(final ExtSignEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getGuid())) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(String.format("是否撤销此次%s", entity.getTypeName()));
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelSign(entity);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
    }

    /**
     * Sends CancleSign with the record GUID. The reply is read as plain text: an empty string
     * means success and triggers a refresh including a remote sync, while any other text is
     * reported as a failure.
     */
    private void cancelSign(final ExtSignEntity entity) {
        loadConfig();

        needShowProgress("正在进行撤销...");

        final HashMap<String, Object> params = new HashMap<>();
        params.put("GUID", entity.getGuid());

        XProtocol xProtocol = new XProtocol(serverUrl, "handle", "CancleSign", params)
                .withToken(AppFacadeToken.getInstance().getToken());
        // requestGuid tags this request together with the screen's other requests so onDestroy can
        // cancel them all at once.
        XConnectionManager.getInstance().sendXRequest(requestGuid, xProtocol, new XDelegate() {
            @Override
            public void run(JsonNode data, Exception error) {
                // Progress is hidden before branching so it disappears on success, server failure
                // and transport error alike.
                needHideProgress();
                if (error == null) {
                    String errorText = data.asText();
                    if (TextUtils.isEmpty(errorText)) {
                        Toast.makeText(ExtSignActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                        refreshRecords(true);
                    } else {
                        Toast.makeText(ExtSignActivity.this, String.format("撤销失败:%s", data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ExtSignActivity.this, String.format("撤销失败,原因:%s", error.getMessage()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * TYPE 0 marks a sign-in; sendSignOut builds identical parameters with TYPE 1. The sign-in
     * button shows progress until the response arrives, and that progress state also makes
     * checkSignReady refuse further signs meanwhile.
     */
    private void sendSignIn(double lon, double lat, float accuracy, String address) {
        loadConfig();

        setSignInProgress(true);

        final HashMap<String, Object> params = new HashMap<>();
        params.put("TYPE", "0");
        params.put("DEVICETYPE", "android");
        params.put("DEVICEID", DeviceIdHelper.getDeviceId());
        params.put("LAT", lat);
        params.put("LONG", lon);
        params.put("ACCURACY", accuracy);
        params.put("ATTACH", "");
        params.put("ADDRESS", address);
        params.put("LOG", AppInfo.getAppInfoJson());
        XProtocol xProtocol = new XProtocol(serverUrl, "handle", "AddsignNew", params)
                .withToken(AppFacadeToken.getInstance().getToken());

        XConnectionManager.getInstance().sendXRequest(requestGuid, xProtocol, new XDelegate() {
            @Override
            public void run(JsonNode data, Exception error) {
                // Progress is cleared first, so the button becomes usable again on every outcome.
                setSignInProgress(false);
                if (error == null) {
                    // An ERROR field is toasted whenever present, independently of CODE, so a
                    // reply can produce both an error toast and the CODE handling below.
                    if (data.has("ERROR")) {
                        String errorText = data.get("ERROR").asText();
                        Toast.makeText(ExtSignActivity.this, String.format("签到失败,原因:%s", errorText), Toast.LENGTH_SHORT).show();
                    }
                    // With a CODE, 0 reports success and 1001 opens the GPS dialog, and the
                    // records are refreshed for any code value; a reply without CODE is reported
                    // as failed for an unknown reason.
                    if (data.has("CODE")) {
                        int code = data.get("CODE").asInt();
                        if (code == 0) {
                            //签到成功
                            Toast.makeText(ExtSignActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                        } else if (code == 1001) {
                            //GPS坐标问题
                            showGpsDialog();
                        }
                        refreshRecords(true);
                    } else {
                        Toast.makeText(ExtSignActivity.this, String.format("签到失败:%s", "原因未知"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ExtSignActivity.this, String.format("签到失败,原因:%s", error.getMessage()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same request as sendSignIn except TYPE 1, with progress shown on the sign-out button and the
     * same ERROR and CODE handling in the callback.
     */
    private void sendSignOut(double lon, double lat, float accuracy, String address) {
        loadConfig();

        setSignOutProgress(true);

        final HashMap<String, Object> params = new HashMap<>();
        params.put("TYPE", "1");
        params.put("DEVICETYPE", "android");
        params.put("DEVICEID", DeviceIdHelper.getDeviceId());
        params.put("LAT", lat);
        params.put("LONG", lon);
        params.put("ACCURACY", accuracy);
        params.put("ATTACH", "");
        params.put("ADDRESS", address);
        params.put("LOG", AppInfo.getAppInfoJson());
        XProtocol xProtocol = new XProtocol(serverUrl, "handle", "AddsignNew", params)
                .withToken(AppFacadeToken.getInstance().getToken());

        XConnectionManager.getInstance().sendXRequest(requestGuid, xProtocol, new XDelegate() {
            @Override
            public void run(JsonNode data, Exception error) {
                setSignOutProgress(false);
                if (error == null) {
                    if (data.has("ERROR")) {
                        String errorText = data.get("ERROR").asText();
                        Toast.makeText(ExtSignActivity.this, String.format("签退失败:%s", errorText), Toast.LENGTH_SHORT).show();
                    }
                    if (data.has("CODE")) {
                        int code = data.get("CODE").asInt();
                        if (code == 0) {
                            //签退成功
                            Toast.makeText(ExtSignActivity.this, "签退成功", Toast.LENGTH_SHORT).show();
                        } else if (code == 1001) {
                            //GPS坐标问题
                            showGpsDialog();
                        }
                        refreshRecords(true);
                    } else {
                        Toast.makeText(ExtSignActivity.this, String.format("签退失败:%s", "未知原因"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ExtSignActivity.this, String.format("签退失败,原因:%s", error.getMessage()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shown for CODE 1001. The dialog cannot be cancelled by back or an outside touch, so the user
     * must press the left button, which only dismisses, or the right one, which opens
     * ExtSignSettingActivity and then dismisses.
     */
    private void showGpsDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        final AlertDialogCell dialogCell = new AlertDialogCell(this);
        final AlertDialog dialog = dialogBuilder.create();
        dialogCell.setContent("提示", "请联系管理员,维护部门GPS信息", "取消", "去维护");
        dialogCell.setOnBtnClickListener(new AlertDialogCell.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                startActivity(new Intent(ExtSignActivity.this, ExtSignSettingActivity.class));
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(dialogCell);
        dialog.show();
    }

    private void setSignInProgress(boolean isProgress) {
        signInButton.showProgress(isProgress);
    }

    private void setSignOutProgress(boolean isProgress) {
        signOutButton.showProgress(isProgress);
    }

    /**
     * Stores the locating flag and mirrors it on the matching button's progress; modes other than
     * 0 and 1 change only the flag.
     */
    private void setLocating(int mode, boolean locate) {
        locating = locate;
        if (mode == 0) {
            setSignInProgress(locating);
        } else if (mode == 1) {
            setSignOutProgress(locating);
        }
    }

    /**
     * Replaces the adapter's items wholesale and replays the list's layout animation on every
     * refresh.
     */
    private void showRecords(List<ExtSignEntity> entities) {
        recordAdapter.setItems(entities);
        recordAdapter.notifyDataSetChanged();

        recyclerView.startLayoutAnimation();
    }

    private void requestLocation(final int mode) {
        // Guard against overlapping location requests; the flag is set before the listener is
        // registered so a quick second tap is already refused.
        if (locating) {
            Toast.makeText(this, " -,-!! 努力联系卫星定位中...", Toast.LENGTH_SHORT).show();
            return;
        }
        setLocating(mode, true);
        // Both callbacks route to handleLocation with the mode captured here, so either kind of
        // fix clears the locating state and sends the request for that mode.
        setListener(new LocationListener() {
            @Override
            public void onLocation(AMapLocation location) {
                handleLocation(mode, location);
            }

            @Override
            public void onLocationUpdate(AMapLocation location) {
                handleLocation(mode, location);
            }
        });
    }

    /**
     * Locating state is cleared before the null check so a missing location still re-enables the
     * button; a non-null fix forwards its longitude, latitude, accuracy and address to the request
     * for the given mode.
     */
    private void handleLocation(int mode, AMapLocation location) {
        setLocating(mode, false);
        if (location != null) {
            double lon = location.getLongitude();
            double lat = location.getLatitude();
            float accuracy = location.getAccuracy();
            String address = location.getAddress();
            if (mode == 0) {
                sendSignIn(lon, lat, accuracy, address);
            } else if (mode == 1) {
                sendSignOut(lon, lat, accuracy, address);
            }
        } else {
            Toast.makeText(this, "未能获取定位信息,请稍后重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks in order that a server path is known, that no button is showing progress, then the
     * device state; the first failing check shows its own toast and the result stays false.
     */
    private boolean checkSignReady() {
        boolean ok = false;
        if (TextUtils.isEmpty(serverUrl)) {
            ToastCell.show(this, "未获取到有效的签到服务器信息!");
        } else if (signInButton.isProgress() || signOutButton.isProgress() || outsideButton.isProgress()) {
            ToastCell.show(this, "正在处理中...");
        } else {
            ok = checkDeviceState();
        }
        return ok;
    }

    /**
     * Refuses signing when mock locations are enabled, the app fails its tamper check, location
     * permission is missing, or the device is an emulator; tests run in that order and only the
     * first failure is toasted.
     */
    private boolean checkDeviceState() {
        boolean canSign = false;
        if (DeviceCheck.isMockLocationEnabled(this)) {
            //开启模拟定位
            Toast.makeText(this, "请关闭开发者模式中的 [模拟位置].", Toast.LENGTH_SHORT).show();
        } else if (DeviceCheck.isAppTampered(this)) {
            //应用被篡改
            Toast.makeText(this, "此应用安全性检测异常.", Toast.LENGTH_SHORT).show();
        } else if (!DeviceCheck.hasLocationPermission(this)) {
            //未开启定位权限
            Toast.makeText(this, "未检测定位权限", Toast.LENGTH_SHORT).show();
        } else if (AndroidUtilities.isEmulator(this)) {
            //模拟器设备
            Toast.makeText(this, "不支持模拟器设备使用此功能", Toast.LENGTH_SHORT).show();
        } else {
            canSign = true;
        }
        return canSign;
    }

    /**
     * Any existing entry for classGuid is removed first so repeated calls, including the
     * resubscribe from the error handler, leave one subscription. Events are delivered on the main
     * thread because refreshRecords updates views.
     */
    private void subscribeSignState() {
        unsubscribeSignState();
        Subscription subscription = RxBus.getDefault().toObservable(SignStateEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // false redraws from local data only, so an event does not start another
                        // remote sync.
                        refreshRecords(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error terminates an Rx subscription, so the handler subscribes again
                        // to keep receiving sign state events.
                        subscribeSignState();
                    }
                });
        RxBusCenter.add(classGuid, subscription);
    }

    private void unsubscribeSignState() {
        RxBusCenter.remove(classGuid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request codes 0 and 1 with RESULT_OK and non-null data are handled; absent
        // coordinate extras default to 0, and the CameraPath extra is passed in the address
        // position.
        if ((requestCode == 0 || requestCode == 1) && resultCode == RESULT_OK && intent != null) {
            double lon = intent.getDoubleExtra("LocationLon", 0);
            double lat = intent.getDoubleExtra("LocationLat", 0);
            float accuracy = intent.getFloatExtra("LocationAccuracy", 0);
            String path = intent.getStringExtra("CameraPath");
            if (requestCode == 0) {
                sendSignIn(lon, lat, accuracy, path);
            } else if (requestCode == 1) {
                sendSignOut(lon, lat, accuracy, path);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra, actionFrom stays -1 and the screen stays idle after setup.
        if (intent != null && intent.hasExtra("action_from")) {
            actionFrom = intent.getIntExtra("action_from", -1);
        }
        setContentView(R.layout.ww_activity_ext_sign, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        setActionBarColor(actionBar, -415707);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("考勤");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back item; 1 and 2 match the menu items added below, opening history
                // and settings.
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    startActivity(new Intent(ExtSignActivity.this, ExtSignHistoryActivity.class));
                } else if (id == 2) {
                    startActivity(new Intent(ExtSignActivity.this, ExtSignSettingActivity.class));
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(1, R.drawable.ic_access_time_white_24dp);
        menu.addItem(2, R.drawable.ic_assistant_photo_white_24dp);

        dayText = (TextView) findViewById(R.id.now_day);
        dayText.setText(CalendarUtils.newInstance().formatNow());
        signInButton = (ProgressFabTextButton) findViewById(R.id.now_sign_in);
        signInButton.setText("签到");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFrom = -1;
                if (checkSignReady()) {
                    startSignIn();
                }
            }
        });
        signOutButton = (ProgressFabTextButton) findViewById(R.id.now_sign_out);
        signOutButton.setText("签退");
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFrom = -1;
                if (checkSignReady()) {
                    startSignOut();
                }
            }
        });
        outsideButton = (ProgressFabTextButton) findViewById(R.id.now_work_outside);
        outsideButton.setText("外勤");
        outsideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFrom = -1;
                if (checkSignReady()) {
                    startOutsideSign();
                }
            }
        });
        outsideButton.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.now_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new SignHistoryAdapter();
        recordAdapter.setListener(new SignHistoryAdapter.ItemClickListener() {
            @Override
            public void onCancelClick(int position) {
                // Only cancellable rows open the confirmation, but the list is redrawn in either
                // case.
                if (recordAdapter.isCancellable(position)) {
                    ExtSignEntity entity = recordAdapter.getItem(position);
                    confirmCancel(entity);
                }
                recordAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(recordAdapter);

        // Order matters: serverUrl must be loaded before the checkSignReady calls below, and the
        // adapter must exist before refreshRecords reaches showRecords.
        loadConfig();
        subscribeSignState();
        refreshRecords(true);

        // Launch actions run only after views, adapter, config and subscription are ready, and
        // still pass through checkSignReady.
        if (actionFrom == 0) {
            if (checkSignReady()) {
                ToastCell.show(this, "正在签到...");
                startSignIn();
            }
        } else if (actionFrom == 1) {
            if (checkSignReady()) {
                ToastCell.show(this, "正在签退...");
                startSignOut();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every pending request tagged with requestGuid and removes the RxBus subscription
        // before the superclass teardown.
        XConnectionManager.getInstance().cancelRequestsForGuid(requestGuid);
        unsubscribeSignState();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The date label is refreshed on each resume so it stays current if the day changed while
        // the screen was in the background.
        dayText.setText(CalendarUtils.newInstance().formatNow());
    }

}
