/*
 * Drives the command menu of one bill: it loads the command list from the server, checks the
 * user's right to a chosen command, runs that command, and reports each stage to the registered
 * BillCommandListener objects. loadCommands fills commandItems, keyed by row index. checkRight
 * takes that index and asks the server; on approval it either runs a server procedure or tells
 * listeners the command is ready. executeCommand then takes the bundle built by the command
 * dialogs and posts the matching facade action. setBillInfo must be called first, because every
 * request reads billInfo.
 */
package com.welritor.erp.library.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welritor.erp.library.l.b.ListenerRegistry;
import com.welritor.erp.library.http.ErpRequests;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.ui.bill.BillConfig;
import com.welritor.erp.library.ui.phone.BillCommandForCorrectActivity;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;
import com.welritor.rcp.utils.StringHelper;

import java.util.HashMap;

public class BillCommandController extends ListenerRegistry<Object, BillCommandListener> {
    /**
     * Commands from the last load, keyed by row index, which is also the index checkRight expects.
     * The same instance is handed to listeners and is cleared and refilled on each load, so a
     * listener that holds it sees the new contents.
     */
    private SparseArray<CommandMenuItem> commandItems = new SparseArray<>();
    private BillConfig billInfo;

    /**
     * Holds one request per kind. loadRequest, execRequest and checkRequest cancel their previous
     * request before storing a new one.
     */
    private FacadeRetryRequest loadRequest;
    private FacadeRetryRequest execRequest;
    private FacadeRetryRequest commandRequest;
    private FacadeRetryRequest checkRequest;

    public BillCommandController(Context context) {
        super(context);
    }

    /**
     * Items that have a stored procedure run it on the server and report back through
     * onCommandResult. Items without one are passed to listeners through onCommandReady.
     */
    private void dispatchCommand(CommandMenuItem item) {
        if (!StringHelper.isNullOrEmpty(item.getCommandProc())) {
            execProc(item);
        } else {
            notifyCommandReady(item);
        }
    }

    private void notifyResult(CommandMenuItem commandMenuItem, int statusCode, String statusText) {
        for (BillCommandListener listener : getListeners()) {
            listener.onCommandResult(commandMenuItem, statusCode, statusText);
        }
    }

    /**
     * Sends the facade action named by CommandMenuFactory.getActionName. An exec value with no
     * mapping gives null; then no request is sent and no listener is told anything.
     */
    private void postCommand(final CommandMenuItem item, HashMap<String, Object> params) {
        String actionName = CommandMenuFactory.getActionName(item);
        if (!StringHelper.isNullOrEmpty(actionName)) {
            HttpRequestParams requestParams = new HttpRequestParams("CloudBaseFacade", actionName, params);
            commandRequest = ErpRequests.request(getContext(), "facade_app", requestParams, new Listener() {
                public void onPostResult(String commandResult) {
                    // An empty response is reported as code 0; any text is reported as code 1,
                    // with that text as the message.
                    notifyResult(item, TextUtils.isEmpty(commandResult) ? 0 : 1, commandResult);
                }

                @Override
                public void onError(NetroidError error) {
                    // Errors from the request are reported as code 1 with the error message.
                    notifyResult(item, 1, error.getMessage());
                }

                @Override
                public void onSuccess(Object response) {
                    onPostResult((String) response);
                }
            });
        }
    }

    /**
     * A null table, as on the error path, gives zero rows. Listeners therefore still receive an
     * empty, non-null array along with the error flag.
     */
    private void onCommandsLoaded(RCPDataTable table, boolean isError, String message) {
        commandItems.clear();
        int commandCount = table == null ? 0 : table.RowsCount();
        for (int index = 0; index < commandCount; index++) {
            // The row index serves as both the key and the item id; for example, the third row
            // gets key 2.
            commandItems.append(index, CommandMenuItem.fromTable(table, index));
        }
        for (BillCommandListener listener : getListeners()) {
            listener.onCommandsLoaded(isError, message, commandItems);
        }
    }

    /**
     * Maps the bill's toolArea to the facade method that returns its commands: 0 gives the main
     * method and 1 the detail method. 2 and any other value give an empty name, and then
     * loadCommands sends no request and notifies no listener.
     */
    private String getToolConfigName(int toolArea) {
        String method = "";
        switch (toolArea) {
            case 0:
                method = "GetBillFormToolConfigForMain";
                break;
            case 1:
                method = "GetBillFormToolConfigForDetail";
                break;
            case 2:
                method = "";
                break;
        }
        return method;
    }

    private void notifyCommandReady(CommandMenuItem menuItem) {
        for (BillCommandListener listener : getListeners()) {
            listener.onCommandReady(menuItem);
        }
    }

    /**
     * Acts only for the exec value 批改(). It opens BillCommandForCorrectActivity with the bill's
     * title, template GUID, data source code and bill GUID as extras.
     */
    private void openCorrectActivity(CommandMenuItem item) {
        if (TextUtils.equals(item.CommandExec, "批改()")) {
            Intent intent = new Intent(getContext(), BillCommandForCorrectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", billInfo.title);
            bundle.putString("billtemplate_guid", billInfo.billTemplateGuid);
            bundle.putString("billdatasource_code", billInfo.billDataSourceCode);
            bundle.putString("bill_guid", billInfo.billGuid);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    private void execProc(final CommandMenuItem item) {
        if (!StringHelper.isNullOrEmpty(item.getCommandProc())) {
            Context context = getContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("PROCNAME", item.getCommandProc());
            params.put("BILLTEMPLATEGUID", billInfo.billTemplateGuid);
            params.put("BILLGUID", billInfo.billGuid);
            HttpRequestParams requestParams = new HttpRequestParams("CloudBaseFacade", "ExecBillTemplateCommandMenuProc", params);
            // Only one procedure call stays pending; starting another cancels the earlier one.
            if (execRequest != null) {
                execRequest.cancel();
            }
            execRequest = ErpRequests.request(getContext(), "facade_app", requestParams, new Listener() {
                public void onProcResult(HashMap<String, Object> result) {
                    // Expects RETURNMSG and RETURNVALUE in the response map. A missing key, or a
                    // RETURNVALUE that is not an integer, throws here instead of reaching
                    // listeners.
                    String returnMsg = result.get("RETURNMSG").toString();
                    int returnValue = Integer.parseInt(result.get("RETURNVALUE").toString());
                    // The server's own return value becomes the result code, whereas postCommand
                    // only ever produces 0 or 1.
                    notifyResult(item, returnValue, returnMsg);
                }

                @Override
                public void onError(NetroidError error) {
                    notifyResult(item, 1, error.getMessage());
                }

                @Override
                public void onSuccess(Object response) {
                    onProcResult((HashMap) response);
                }
            });
        }
    }

    /**
     * index is a key of commandItems from the last load; an unknown index does nothing. If the
     * server answers with an empty string, the right is granted and the command is dispatched; any
     * other text is reported as code 1.
     */
    public void checkRight(final int index) {
        final CommandMenuItem item = commandItems.get(index);
        if (item != null) {
            Context context = getContext();
            // A newer check cancels the previous one, so only the latest request remains pending.
            if (checkRequest != null) {
                checkRequest.cancel();
            }
            MessageDialogs.showShortToast(context, "检测用户权限...");
            HashMap<String, Object> params = new HashMap<>();
            params.put("COMMANDNAME", item.CommandName);
            // Reads the right model from billInfo, so setBillInfo must have been called.
            params.put("RIGHTMODEL", billInfo.rightModel);
            HttpRequestParams requestParams = new HttpRequestParams("CloudBaseFacade", "CheckBillCommandMenuRight", params);
            checkRequest = ErpRequests.request(getContext(), "facade_app", requestParams, new Listener() {
                public void onRightResult(String commandResult) {
                    if (TextUtils.isEmpty(commandResult)) {
                        dispatchCommand(item);
                    } else {
                        notifyResult(item, 1, commandResult);
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    notifyResult(item, 1, error.getMessage());
                }

                @Override
                public void onSuccess(Object response) {
                    onRightResult((String) response);
                }
            });
        }
    }

    /**
     * Reads the bundle the command dialogs send to their handler. For 驳回() it posts the typed
     * reason along with the bill keys. For 批改() it opens an activity instead of posting. Every
     * other exec value posts only the template GUID and bill GUID.
     */
    public void executeCommand(Bundle bundle) {
        CommandMenuItem item = (CommandMenuItem) bundle.getSerializable("MESSAGE_OBJ_KEY_MENUITEM");
        if (StringHelper.equals(item.CommandExec, "驳回()")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("BILLTEMPLATEGUID", billInfo.billTemplateGuid);
            map.put("BILLGUID", billInfo.billGuid);
            map.put("REJECTREASON", bundle.getString("MESSAGE_OBJ_KEY_REJECTREASON"));
            postCommand(item, map);
        } else if (TextUtils.equals(item.CommandExec, "批改()")) {
            openCorrectActivity(item);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("BILLTEMPLATEGUID", billInfo.billTemplateGuid);
            map.put("BILLGUID", billInfo.billGuid);
            postCommand(item, map);
        }
    }

    public void setBillInfo(BillConfig billInfo) {
        this.billInfo = billInfo;
    }

    /**
     * An empty template GUID is rejected at once with the error flag and a null array, unlike the
     * request error path, which passes an empty array.
     */
    public void loadCommands() {
        if (StringHelper.isNullOrEmpty(billInfo.billTemplateGuid)) {
            for (BillCommandListener listener : getListeners()) {
                listener.onCommandsLoaded(true, "单据模板GUID不能为空", null);
            }
        } else {
            String method = getToolConfigName(billInfo.toolArea);
            if (!TextUtils.isEmpty(method)) {
                Context context = getContext();
                String templateGuid = billInfo.billTemplateGuid;
                HttpRequestParams params = new HttpRequestParams("CloudBaseFacade", method, templateGuid);
                // A reload cancels any load still pending, so only the latest load remains
                // outstanding.
                if (loadRequest != null) {
                    loadRequest.cancel();
                }
                loadRequest = ErpRequests.request(context, "facade_app", params, new Listener() {
                    public void onTableLoaded(RCPDataTable table) {
                        onCommandsLoaded(table, false, null);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        onCommandsLoaded(null, true, error.getMessage());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        onTableLoaded((RCPDataTable) response);
                    }
                });
            }
        }
    }
}
