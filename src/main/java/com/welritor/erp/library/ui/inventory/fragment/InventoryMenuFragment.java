/*
 * Drives the inventory start menu. The user first picks a store range through a search dialog, and
 * the device gets its inventory-machine code from the CloudInventoryFacade service or is
 * registered there. Each menu button then runs two server calls in turn: CheckInventoryRight and
 * then GetInventoryBillNo. After both succeed, the fragment opens an activity or dialog fragment,
 * filled from buildArguments. actionHolder carries the chosen item across these async callbacks.
 * The busy flag and the progress bar's visibility block a new operation while one is running.
 * onCreate must run before the view methods, because it sets cookie and actionHolder, and
 * onDestroy cancels any request still held.
 */
package com.welritor.erp.library.ui.inventory.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.network.BaseClient;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.RCPProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.bluetooth.BluetoothPreferenceActivity;
import com.welritor.erp.library.db.entity.LoginInfo;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.session.FacadeRequestHelper;
import com.welritor.erp.library.session.FacadeUrls;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.inventory.DataSelectDialogHelper;
import com.welritor.erp.library.ui.inventory.InventoryActivity;
import com.welritor.erp.library.ui.inventory.InventoryAgainActivity;
import com.welritor.erp.library.ui.inventory.InventoryAgainTableActivity;
import com.welritor.erp.library.ui.inventory.InventorySpotCheckActivity;
import com.welritor.erp.library.ui.rmwidget.DataLoadListener;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;
import java.util.List;

public class InventoryMenuFragment extends Fragment {

    private TextView deviceCodeText;

    private EditText unitInput;
    private TextView progressText;
    private ProgressDialog progressDialog;
    private View registDeviceButton;
    private TextView devicePromptText;

    private View progressBar;

    private String operatorCode;
    private String operatorName;
    private String unitCode, unitName;
    private String billNo;
    private String deviceCode;
    /**
     * True only while the CheckInventoryRight request is in flight; set in checkRightAndRun and
     * cleared in both of its callbacks.
     */
    private boolean busy = false;

    /**
     * Holds the menu item being processed, so the right-check and bill-number callbacks can find
     * it later; set again by requestBillNo with the same item.
     */
    private ActionHolder actionHolder;

    /**
     * Session key passed to every request and to the data-select dialog; read from the fragment
     * arguments in onCreate, defaulting to "facade_app".
     */
    private String cookie;

    /**
     * The four request handles are kept only so onDestroy can cancel whichever are still pending.
     */
    private FacadeRetryRequest registDeviceRequest;
    private Message deviceCodeRequest;
    private FacadeRetryRequest billNoRequest;
    private FacadeRetryRequest rightRequest;

    /**
     * Maps a menu button id to a label and an action. The label is shown in toasts and is also
     * sent to the server as the right key and the MENU value.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String label = null;
            MenuAction action = null;
            // canStartOperation shows its own toast when it refuses, so nothing more is needed
            // here.
            if (canStartOperation()) {
                int id = view.getId();
                if (id == R.id.inventory_menu_pandian) {
                    label = "盘点";
                    action = new InventoryAction();
                } else if (id == R.id.inventory_menu_pandian_completed) {
                    label = "盘点完成";
                    action = new CompletedAction();
                } else if (id == R.id.inventory_menu_fupan_table) {
                    label = "复盘表";
                    action = new AgainTableAction();
                } else if (id == R.id.inventory_menu_fupan) {
                    label = "复盘";
                    action = new AgainAction();
                } else if (id == R.id.inventory_menu_choupan) {
                    label = "抽盘";
                    action = new SpotCheckAction();
                } else if (id == R.id.inventory_menu_choupan_completed) {
                    label = "抽盘完成";
                    action = new SpotCheckCompleteAction();
                }
                // An id not matched above leaves label null and action null, so the click is
                // ignored.
                if (!TextUtils.isEmpty(label) && action != null) {
                    InventoryMenuFragment.this.checkRightAndRun(new MenuItem2(label, action));
                }
            }
        }
    };

    private void bindProgressViews(View view) {
        progressBar = view.findViewById(R.id.progressbar);
        progressText = (TextView) view.findViewById(R.id.progressbar_text);
    }

    /**
     * The progress bar shown here also acts as the in-flight marker for the bill-number request:
     * canStartOperation refuses while it is visible, and only the callbacks of requestBillNo hide
     * it.
     */
    private void executeMenuItem(MenuItem2 item) {
        showProgress(String.format("正在请求服务器执行 [%s] 操作", item.label));
        requestBillNo(item);
    }

    private void showProgress(String text) {
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(text);
    }

    /**
     * rightResult comes from Boolean.valueOf on the server text, so only "true" in any letter case
     * grants access; "1", "yes" or null count as no right. A null held item makes this a no-op.
     */
    private void onRightChecked(boolean rightResult) {
        MenuItem2 item = actionHolder.getAction();
        if (item != null) {
            if (!rightResult) {
                Toast.makeText(getActivity(), String.format("无权限操作 [%s]", item.label), Toast.LENGTH_SHORT).show();
            } else {
                executeMenuItem(item);
            }
        }
    }

    private void loadLoginInfo() {
        // The session is looked up under the fixed key "facade_app", not under cookie. With no
        // session or login info, both operator fields stay null and are passed on as null by
        // buildArguments.
        SessionEntity entity = SessionManager.getInstance().getSession("facade_app");
        LoginInfo loginInfo = entity == null ? null : entity.getLoginInfo();
        if (loginInfo != null) {
            operatorCode = loginInfo.OperatorCode;
            operatorName = loginInfo.OperatorName;
        }
    }

    private void bindViews(View view) {
        unitInput = (EditText) view.findViewById(R.id.inventory_unit_input);
        view.findViewById(R.id.inventory_search_unit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed text is read before selectAll, so the next keystroke replaces the old
                // search term instead of appending to it.
                String inputUnit = InventoryMenuFragment.this.unitInput.getText().toString();
                unitInput.selectAll();
                searchUnit(inputUnit);
            }
        });

        deviceCodeText = (TextView) view.findViewById(R.id.inventory_menu_device_code);
        devicePromptText = (TextView) view.findViewById(R.id.inventory_device_prompt);
        registDeviceButton = view.findViewById(R.id.inventory_menu_regist_device);
        registDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code means the device was never activated, so it registers at once; an
                // existing code first asks for confirmation before re-registering.
                if (TextUtils.isEmpty(deviceCode)) {
                    registDevice();
                } else {
                    confirmRegistDevice();
                }
            }
        });

        view.findViewById(R.id.inventory_menu_device_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceSettings();
            }
        });
    }

    /**
     * Sends the menu label as MENU and the chosen unitCode as FDBS. An empty reply means no
     * inventory plan was found, and the action is not run. A non-empty reply is stored in billNo
     * before runAction, so buildArguments hands it to the opened screen. Both outcomes hide the
     * progress bar first.
     */
    private void requestBillNo(final MenuItem2 menuItem) {
        actionHolder.setAction(menuItem);
        HashMap<String, Object> body = new HashMap<>();
        body.put("MENU", menuItem.label);
        body.put("FDBS", unitCode);

        HttpRequestParams params = new HttpRequestParams("CloudInventoryFacade", "GetInventoryBillNo", body);
        billNoRequest = ErpRequests
                .request(getActivity(), cookie, params, new Listener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        hideProgress();
                        billNo = s;
                        if (TextUtils.isEmpty(billNo)) {
                            Toast.makeText(getActivity(), "未查询到盘点方案", Toast.LENGTH_SHORT).show();
                        } else {
                            actionHolder.runAction();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        hideProgress();
                        MessageDialogs.showExceptionToast(getActivity(), error);
                    }
                });
    }

    /**
     * Normalizes null to "" so that the device check in canStartOperation and refreshDeviceViews
     * see one "not activated" value, then updates the device views.
     */
    private void setDeviceCode(String deviceCode) {
        if (TextUtils.isEmpty(deviceCode)) {
            this.deviceCode = "";
        } else {
            this.deviceCode = deviceCode;
        }
        refreshDeviceViews();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressText.setText("");
    }

    private void bindMenuClicks(View view) {
        view.findViewById(R.id.inventory_menu_pandian).setOnClickListener(menuClickListener);
        view.findViewById(R.id.inventory_menu_pandian_completed).setOnClickListener(menuClickListener);
        view.findViewById(R.id.inventory_menu_fupan_table).setOnClickListener(menuClickListener);
        view.findViewById(R.id.inventory_menu_fupan).setOnClickListener(menuClickListener);
        view.findViewById(R.id.inventory_menu_choupan).setOnClickListener(menuClickListener);
        view.findViewById(R.id.inventory_menu_choupan_completed).setOnClickListener(menuClickListener);
    }

    /**
     * Shows a cancelable progress dialog and sets busy, which stays true until one of the two
     * callbacks runs. The item's label is the only request parameter.
     */
    private void checkRightAndRun(final MenuItem2 item) {
        progressDialog = ProgressDialog.show(getActivity(), null, "检测权限中...", true, true);
        busy = true;
        actionHolder.setAction(item);
        HttpRequestParams params = new HttpRequestParams("CloudInventoryFacade", "CheckInventoryRight", item.label);
        rightRequest = ErpRequests.request(getActivity(), cookie, params, new Listener<String>() {
            @Override
            public void onSuccess(String s) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                busy = false;
                boolean result = Boolean.valueOf(s);
                onRightChecked(result);
            }

            @Override
            public void onError(NetroidError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                busy = false;
                MessageDialogs.showExceptionToast(getActivity(), error);
            }
        });
    }

    /**
     * setDeviceCode already refreshes the device views; the second refresh repeats the same text
     * updates.
     */
    private void onDeviceCodeLoaded(String deviceCode) {
        setDeviceCode(deviceCode);
        refreshDeviceViews();
    }

    /**
     * An empty search term only shows a toast. Otherwise it opens the generic data-select dialog
     * with the handler "CloudInventoryFacade" and the query type "InventoryDataSelectForUnit",
     * filtered by the typed text.
     */
    private void searchUnit(String unitName) {
        if (TextUtils.isEmpty(unitName)) {
            Toast.makeText(getActivity(), "请输入门店检索条件", Toast.LENGTH_SHORT).show();
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("dataselect_name", "盘点范围选择");
            arguments.putString("dataselect_handlername", "CloudInventoryFacade");
            arguments.putString("dataselect_querytype", "InventoryDataSelectForUnit");
            arguments.putString("dataselect_inputinfo", unitName);

            DataSelectDialogHelper.show(getFragmentManager(), cookie, arguments, new DataLoadListener() {
                @Override
                public void onMessage(String message) {
                    MessageDialogs.showShortToastMessage(getActivity(), message);
                }

                @Override
                public boolean onDataLoaded(List<Bundle> data) {
                    // Only the first returned row is used: its "范围编号" value becomes unitCode,
                    // which later requests send as FDBS, and its "范围名称" value is shown in the
                    // input.
                    Bundle item = data.get(0);
                    unitCode = item.getString("范围编号");
                    InventoryMenuFragment.this.unitName = item.getString("范围名称");
                    unitInput.setText(InventoryMenuFragment.this.unitName);
                    unitInput.clearFocus();
                    return true;
                }
            });
        }
    }

    private boolean isProgressVisible() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    private void openDeviceSettings() {
        Intent intent = new Intent(getActivity(), BluetoothPreferenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.inventory_menu_device_setting));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must choose either
     * to re-activate or to cancel.
     */
    private void confirmRegistDevice() {
        new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage("是否重新激活该盘点机设备?")
                .setPositiveButton("重新激活", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        registDevice();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Sends the device id to RegistInventoryDevice, and the reply becomes the new device code. On
     * error the old code is kept and only a toast is shown.
     */
    private void registDevice() {
        String deviceId = getDeviceId();
        HttpRequestParams params = new HttpRequestParams("CloudInventoryFacade", "RegistInventoryDevice", deviceId);
        registDeviceRequest = ErpRequests.request(getActivity(), cookie, params, new Listener<String>() {
            @Override
            public void onSuccess(String s) {
                setDeviceCode(s);
            }

            @Override
            public void onError(NetroidError error) {
                MessageDialogs.showExceptionToast(getActivity(), error);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the store range is chosen, then
     * the device is activated, then no right check is running, then no bill-number request is
     * running. For example, with no unit chosen, only the "choose store" toast appears, even if
     * the device is also unregistered.
     */
    private boolean canStartOperation() {
        boolean result = false;
        if (TextUtils.isEmpty(unitCode)) {
            Toast.makeText(getActivity(), "请选择盘点门店", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(deviceCode)) {
            Toast.makeText(getActivity(), "盘点机未激活", Toast.LENGTH_SHORT).show();
        } else if (busy) {
            Toast.makeText(getActivity(), "有正在执行的操作，请稍后...", Toast.LENGTH_SHORT).show();
        } else if (isProgressVisible()) {
            Toast.makeText(getActivity(), "有正在执行的操作，请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private String getDeviceId() {
        return DeviceIdProvider.getDeviceId(getActivity());
    }

    /**
     * Builds the RCP message by hand instead of through ErpRequests. The token listener supplies
     * the server URL for cookie, and SessionAuthHandler is passed for session handling.
     */
    private void fetchDeviceCode() {
        devicePromptText.setText("正在获取该设备的盘点机编号");
        String deviceId = getDeviceId();

        RCPProtocol protocol = new RCPProtocol(FacadeUrls.resolveUrl(cookie),
                "CloudInventoryFacade",
                "GetInventoryDeviceCode",
                deviceId);
        protocol = protocol.withToken(new RCPProtocol.TokenListener() {
            @Override
            public String createToken() {
                return FacadeRequestHelper.getInstance().getServerUrl(cookie);
            }
        });

        Message request = new Message.MessageBuilder()
                .withProtocol(protocol)
                .withParser(new FacadeParser<String>())
                .build();
        deviceCodeRequest = request;

        FacadeClient.requestFacade(getActivity(), request, new BaseClient.Callback() {
            @Override
            public void onResult(Message requestProtocol, Message responseBody) {
                // A null responseBody is treated as success, and the device code is read from the
                // request's own protocol object. Otherwise the server message is toasted and the
                // code is cleared to "".
                if (responseBody == null) {
                    String value = (String) ((ResponseProtocol) requestProtocol.protocol).getResponse();
                    onDeviceCodeLoaded(value);
                } else {
                    Toast.makeText(getActivity(), responseBody.msg, Toast.LENGTH_SHORT).show();
                    onDeviceCodeLoaded(null);
                }
            }
        }, new SessionAuthHandler(getActivity(), cookie));
    }

    /**
     * The prompt text tells the user what a tap on the register button will do: activate when no
     * code is held, reset when one is.
     */
    private void refreshDeviceViews() {
        deviceCodeText.setText(deviceCode);
        if (TextUtils.isEmpty(deviceCode)) {
            devicePromptText.setText("点击激活该盘点设备");
        } else {
            devicePromptText.setText("点击重置该盘点设备");
        }
    }

    /**
     * Takes a snapshot of the current fields, so values changed later do not reach a screen
     * already opened. The bundle keys are the ones the launched activities and dialogs read.
     */
    protected Bundle buildArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("cookie", cookie);
        bundle.putString("account_code", operatorCode);
        bundle.putString("account_name", operatorName);
        bundle.putString("UNIT_CODE", unitCode);
        bundle.putString("UNIT_NAME", unitName);
        bundle.putString("BILLNO", billNo);
        bundle.putString("DEVICECODE", deviceCode);
        return bundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Login info is loaded before any menu action can run, so buildArguments has the operator
        // fields. The views are refreshed once with no code while the device-code request is
        // pending.
        loadLoginInfo();
        refreshDeviceViews();
        fetchDeviceCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with an arguments bundle, because getArguments() is
        // dereferenced directly.
        cookie = getArguments().getString("cookie", "facade_app");
        // Created here, before any view or click listener exists, because every menu path reads
        // actionHolder.
        actionHolder = new ActionHolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_menu, container, false);
        bindProgressViews(view);
        bindViews(view);
        bindMenuClicks(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (registDeviceRequest != null) {
            registDeviceRequest.cancel();
        }
        if (deviceCodeRequest != null) {
            deviceCodeRequest.cancel();
        }
        if (billNoRequest != null) {
            billNoRequest.cancel();
        }
        if (rightRequest != null) {
            rightRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * runAction dereferences the held item without a null check; it is called only from the
     * bill-number success path, after requestBillNo has set the item.
     */
    public class ActionHolder {
        private MenuItem2 menuItem;

        public MenuItem2 getAction() {
            return menuItem;
        }

        public void setAction(MenuItem2 action) {
            this.menuItem = action;
        }

        public void runAction() {
            menuItem.run();
        }
    }

    private interface MenuAction {
        void run();
    }

    /**
     * Pairs the label used for server calls and toasts with the action run after the bill number
     * arrives; run does nothing when the action is null.
     */
    private class MenuItem2 {
        public final String label;
        private MenuAction action;

        public MenuItem2(String label, MenuAction action) {
            this.label = label;
            this.action = action;
        }

        public void run() {
            if (action != null) {
                action.run();
            }
        }
    }

    /**
     * Each activity action below uses FLAG_ACTIVITY_SINGLE_TOP and the same argument bundle; they
     * differ only in the activity class they start.
     */
    private class InventoryAction implements MenuAction {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), InventoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(buildArguments());
            getActivity().startActivity(intent);
        }
    }

    private class AgainTableAction implements MenuAction {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), InventoryAgainTableActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(buildArguments());
            getActivity().startActivity(intent);
        }
    }

    private class AgainAction implements MenuAction {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), InventoryAgainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(buildArguments());
            getActivity().startActivity(intent);
        }
    }

    private class SpotCheckAction implements MenuAction {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), InventorySpotCheckActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(buildArguments());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Unlike the activity actions, the two "completed" actions show a dialog fragment over this
     * screen, tagged so the fragment manager can find it.
     */
    private class CompletedAction implements MenuAction {
        @Override
        public void run() {
            InventoryCompletedFragment inventoryCompletedFragment = new InventoryCompletedFragment();
            inventoryCompletedFragment.setArguments(buildArguments());
            inventoryCompletedFragment.show(getFragmentManager(), "inventory_complete");
        }
    }

    private class SpotCheckCompleteAction implements MenuAction {
        @Override
        public void run() {
            InventorySpotCheckCompleteFragment inventorySpotCheckCompleteFragment = new InventorySpotCheckCompleteFragment();
            inventorySpotCheckCompleteFragment.setArguments(buildArguments());
            inventorySpotCheckCompleteFragment.show(getFragmentManager(), "inventory_spotcheck_complete");
        }
    }

}
