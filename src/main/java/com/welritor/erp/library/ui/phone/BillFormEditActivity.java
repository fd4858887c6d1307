/*
 * Lets the user create or edit a bill on a phone: onCreate reads the intent extras, builds the
 * action bar and shows a blocking progress dialog, then requests edit data from the
 * CloudBaseFacade service. When the data set arrives, showEditFragment shows it in an EditFragment
 * and registers two commands, save and exit, with a BillCommandManager, and the overflow menu is
 * built from that manager's list. Menu taps are queued through the manager, and an approved save
 * gathers the changed data and sends it back. A successful save opens BillFormDetailActivity and
 * closes this screen. The cookie key chosen from the extras goes to every request sender call, to
 * the command manager and to the edit fragment.
 */
package com.welritor.erp.library.ui.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welritor.rcp.RCPDataSet;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.RCPConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.library.R;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.request.RCPTokenProtocol;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.bill.BillCommandManager;
import com.welritor.erp.library.ui.bill.BillConfig;
import com.welritor.erp.library.ui.bill.edit.EditFragment;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.MessageDialogs;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillFormEditActivity extends CustomBaseDarkActivity {

    /**
     * Default cookie key, replaced in readIntentExtras only when the extras contain "cookie_key".
     */
    protected String cookieKey = "facade_app";
    /**
     * Filled by readIntentExtras before anything else in onCreate; an empty billGuid marks a new
     * bill, as isNewBill checks.
     */
    protected String billGuid, templateGuid, title;
    /**
     * Stays null until the edit data has loaded, so menu taps before that do nothing and onDestroy
     * skips cancelAll.
     */
    private BillCommandManager menuPresenter;

    /**
     * Shown by loadData and dismissed either when the data set arrives or when the edit-data
     * request fails.
     */
    protected ProgressDialog loadingDialog;

    /**
     * Null until showEditFragment runs; saveBill uses it, and the save command that leads there is
     * only registered in showEditFragment.
     */
    protected EditFragment editFragment;

    /**
     * Created once in onCreate; rebuildActionMenu clears and refills it.
     */
    private ActionBarMenu actionBarMenu;

    /**
     * Subclasses may supply another layout, but it must provide R.id.action_bar and the
     * R.id.frame_container that showEditFragment fills.
     */
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    /**
     * Called from a successful edit-data reply; commitAllowingStateLoss lets the fragment
     * transaction go through even if the reply arrives after the activity state was saved.
     */
    protected void showEditFragment(RCPDataSet dataSet) {
        this.loadingDialog.dismiss();
        this.editFragment = new EditFragment();

        Bundle bundle = new Bundle();
        bundle.putString("cookie_key", cookieKey);
        bundle.putString("TITLE", title);
        editFragment.setArguments(bundle);

        // The fragment gets the cookie key and title as arguments, but the data set is bound
        // directly.
        editFragment.bindData(dataSet);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frame_container, editFragment).commitAllowingStateLoss();

        BillConfig configInfo = new BillConfig();
        // The command manager is configured with nothing but the template guid.
        configInfo.templateGuid = templateGuid;

        menuPresenter = new BillCommandManager(this, cookieKey, configInfo);


        List<BillCommandManager.BillCommand> commands = new ArrayList<BillCommandManager.BillCommand>();
        // Id 0 is save and id 1 is exit, labelled "保存" (save) and "不保存,关闭" (close without saving);
        // neither checks rights nor asks for confirmation, and their command names are what
        // dispatchMenuItem matches on.
        commands.add(new BillCommandManager.BillCommand(0, "保存", "保存").setCheckRight(false).setCommandName("保存()").setConfirm(false));
        commands.add(new BillCommandManager.BillCommand(1, "退出", "不保存,关闭").setCheckRight(false).setCommandName("退出()").setConfirm(false));
        menuPresenter.setCommands(commands, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 0 may carry a text to toast; both 0 and 1 end by rebuilding the action menu
                // from the manager's command map.
                switch (msg.what) {
                    case 0: {
                        String text = msg.obj == null ? null : msg.obj.toString();
                        if (!TextUtils.isEmpty(text)) {
                            MessageDialogs.showShortToast(BillFormEditActivity.this, text);
                        }
                        rebuildActionMenu();
                        break;
                    }
                    case 1: {

                        rebuildActionMenu();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Forwards an action-bar item id to the command manager's queue; the handler then gets what 0
     * with a text to show, or what 1 with the command id in arg1 and a result code in arg2.
     */
    private void dispatchMenuItem(int itemId) {

        if (menuPresenter != null) {
            menuPresenter.enqueue(itemId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int code = msg.what;
                    int commanderId = msg.arg1;
                    int resultCode = msg.arg2;
                    String result = msg.obj == null ? "" : msg.obj.toString();

                    // Looked up by the id in arg1 so its command name can pick the action below.
                    BillCommandManager.BillCommand command = menuPresenter.findCommand(commanderId);
                    switch (code) {
                        case 0: {
                            if (!TextUtils.isEmpty(result)) {
                                MessageDialogs.showShortToast(BillFormEditActivity.this, result);
                            }
                            break;
                        }
                        case 1: {
                            // result code 0 means the command may run
                            if (resultCode == 0) {
                                String commandName = command.commandName;
                                // Matching is by command name, so only the two commands registered
                                // in showEditFragment trigger anything; any other name is ignored.
                                if (TextUtils.equals("保存()", commandName)) {
                                    saveBill();
                                } else if (TextUtils.equals("退出()", commandName)) {
                                    confirmClose();
                                }
                            } else if (!TextUtils.isEmpty(result)) {
                                MessageDialogs.showShortToast(BillFormEditActivity.this, result);
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Any "ERROR" key, even one with a null value, counts as a failed save; on success the map is
     * expected to carry BILLTEMPLATEGUID and GUID for the detail screen.
     */
    private void handleSaveResult(HashMap<String, String> response) {
        if (!response.containsKey("ERROR")) {
            showSaveSuccess(response);
        } else {
            showSaveError(response.get("ERROR"));
        }
    }

    /**
     * Replaces all items with one overflow item (id 999), and each registered command adds itself
     * to it; SparseArray.valueAt walks keys in ascending order, so save (0) comes before exit (1).
     */
    private void rebuildActionMenu() {
        actionBarMenu.clearItems();
        ActionBarMenuItem actionMenu = actionBarMenu.addItem(999, R.drawable.ic_more_vert_white_24dp);
        if (this.menuPresenter != null) {
            SparseArray<BillCommandManager.BillCommand> commands = menuPresenter.getCommandMap();
            final int length = commands.size();
            for (int i = 0; i < length; i++) {
                BillCommandManager.BillCommand command = commands.valueAt(i);
                command.addToMenu(actionMenu);
            }
        }

    }

    /**
     * Sends a request whose reply is parsed into a string map and routed to handleSaveResult; a
     * null protocol sends nothing.
     */
    protected final void executeRequest(RCPTokenProtocol protocol) {

        if (protocol != null) {
            RCPConnect connect = new RCPConnect.Builder(BillFormEditActivity.class)
                    .withProtocol(protocol)
                    .withParser(new FacadeParser())
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(com.welritor.android.network.Message request, com.welritor.android.network.Message response) {
                            // A null response message means success, and the parsed map is read
                            // from the request's own protocol; otherwise response.msg is toasted.
                            if (response == null) {
                                ResponseProtocol<HashMap<String, String>> protocol = (ResponseProtocol<HashMap<String, String>>) request.protocol;
                                HashMap<String, String> result = protocol.getResponse();
                                handleSaveResult(result);
                            } else {
                                ToastCell.show(BillFormEditActivity.this, response.msg);
                            }
                        }
                    }).build();
            ERPRequestSender.sendRequest(BillFormEditActivity.this, cookieKey, connect);
        }
    }

    /**
     * The server message is appended straight after the fixed text "保存失败，请重试！" (save failed,
     * please retry).
     */
    protected void showSaveError(String message) {
        ToastCell.show(this, "保存失败，请重试！" + message);
    }

    /**
     * Opens the detail screen with upper-case keys, subtitle "新增" (new) for a new bill or "修改"
     * (edit) otherwise, then finishes so back does not return to the form.
     */
    protected void showSaveSuccess(HashMap<String, String> response) {
        ToastCell.show(this, "保存成功");

        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("SUBTITLE", this.isNewBill() ? "新增" : "修改");
        bundle.putString("BILLTEMPLATEGUID", response.get("BILLTEMPLATEGUID"));
        bundle.putString("GUID", response.get("GUID"));

        Intent intent = new Intent(this, BillFormDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    /**
     * The extras bundle must be present; a missing title, template guid or bill guid becomes an
     * empty string.
     */
    protected void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();

        if (bundle.containsKey("cookie_key")) {
            cookieKey = bundle.getString("cookie_key", "facade_app");
        }
        title = bundle.getString("title", "");
        templateGuid = bundle.getString("billtemplate_guid", "");
        billGuid = bundle.getString("bill_guid", "");
    }

    protected void loadData() {
        // The dialog is shown before the request so it covers the whole wait for the reply.
        loadingDialog.show();
        requestEditData();
    }

    protected void requestEditData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("BILLTEMPLATEGUID", templateGuid);
        // GUID is sent only for an existing bill; a null or empty bill guid leaves it out, which
        // is the new-bill case.
        if (billGuid != null && billGuid.length() > 0) {
            params.put("GUID", billGuid);
        }

        RCPTokenProtocol protocol = RCPTokenProtocol.create(
                cookieKey,
                "CloudBaseFacade",
                "GetBillFormEditDataSource",
                params
        );
        RCPConnect connect = new RCPConnect.Builder(BillFormEditActivity.class)
                .withProtocol(protocol)
                .withParser(new FacadeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(com.welritor.android.network.Message request, com.welritor.android.network.Message response) {

                        // On failure the dialog is dismissed here, because showEditFragment, which
                        // normally dismisses it, is not reached.
                        if (response == null) {
                            ResponseProtocol<RCPDataSet> protocol = (ResponseProtocol<RCPDataSet>) request.protocol;
                            RCPDataSet dataSet = protocol.getResponse();
                            showEditFragment(dataSet);
                        } else {
                            loadingDialog.dismiss();
                            ToastCell.show(BillFormEditActivity.this, response.msg);
                        }
                    }
                }).build();
        ERPRequestSender.sendRequest(this, cookieKey, connect);
    }

    protected boolean isNewBill() {
        // Null and empty both count as new.
        return TextUtils.isEmpty(this.billGuid);
    }

    protected void saveBill() {
        // Nothing is sent when the edit fragment's check fails.
        boolean saveOk = this.editFragment.checkDataSafe();
        if (saveOk) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // BILLSTATE is 0 for a new bill and 1 for an existing one, e.g. bill guid "" gives 0.
            params.put("BILLSTATE", this.isNewBill() ? 0 : 1);
            params.put("BILLTEMPLATEGUID", this.templateGuid);
            try {
                RCPDataSet dataSet = this.editFragment.getChangedDataSet();
                params.put("BILLSOURCE", dataSet);
            } catch (ParseException ex) {
                MessageDialogs.showErrorDialog(this, "数据类型异常", ex.getMessage());
                return;
            }

            RCPTokenProtocol protocol = RCPTokenProtocol.create(
                    cookieKey,
                    "CloudBaseFacade",

                    "BillFormEditSave",
                    params
            );

            executeRequest(protocol);
        }
    }

    /**
     * Both the exit command and the back key land here; only "关闭" (close) finishes and drops
     * unsaved changes, while "取消" (cancel) just closes the dialog.
     */
    protected void confirmClose() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("是否确定关闭,已经修改的数据不会被保存.")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        confirmClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: the title feeds the action bar and the guids feed loadData at the end of
        // onCreate.
        readIntentExtras();

        setContentView(getLayoutId(), R.id.action_bar);
        ActionBar actionBar = this.getMyActionBar();
        setActionBarTitle(actionBar, title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is treated like back, so it also asks for confirmation; every other id,
                // including the overflow item and command items, goes to dispatchMenuItem.
                if (id == -1) {
                    onBackPressed();
                } else {
                    dispatchMenuItem(id);
                }
            }
        });

        // Created empty; it gets items only when the command handler calls rebuildActionMenu.
        actionBarMenu = actionBar.createMenu();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在获取数据...");
        loadingDialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user. It is dismissed in showEditFragment or when
        // the edit-data request fails.
        loadingDialog.setCancelable(false);

        loadData();
    }

    @Override
    public void onDestroy() {
        // Pending commands are cancelled before teardown; the manager only exists if the edit data
        // loaded.
        if (this.menuPresenter != null) {
            this.menuPresenter.cancelAll();
        }

        super.onDestroy();
    }
}
