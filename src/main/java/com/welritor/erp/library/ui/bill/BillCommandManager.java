/*
 * Runs bill menu commands one at a time, in the order they are queued, and reports each step to a
 * caller's Handler. enqueue adds a PendingCommand, and the queue head is driven through
 * checkAndExecute. That path runs an optional server right check, then either a stored procedure
 * (execProc) or a facade call chosen by command name (submitCommand), with confirmation dialogs
 * where the command's confirm flag asks for them. Every path ends in finishCommand, which drops
 * the head and starts the next entry. The queue, the command map and the three live connections
 * are shared by all of these methods and are not synchronized.
 */
package com.welritor.erp.library.ui.bill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welritor.android.network.Message;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RCPConnect;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.library.R;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.request.RCPTokenProtocol;
import com.welritor.erp.library.ui.phone.BillCommandForCorrectActivity;
import com.welritor.erp.library.utils.DateConverter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BillCommandManager {
    /**
     * FIFO of queued commands; only the head is ever started, so at most one command is in the ING
     * state at a time.
     */
    private final LinkedList<PendingCommand> pending = new LinkedList<>();
    /**
     * Registered commands keyed by menuId; each pending entry resolves its BillCommand through
     * this map.
     */
    private final SparseArray<BillCommand> commands = new SparseArray<>();
    private Context context;
    private final String appCode;
    private final BillConfig billParams;
    /**
     * One live request per kind: right check, facade call and procedure call. Starting a new
     * request of a kind cancels the previous one of that kind first.
     */
    private Connect checkRightConnect, invokeConnect, execConnect;

    public BillCommandManager(Context context, String appCode, BillConfig billParams) {
        this.context = context;
        this.appCode = appCode;
        this.billParams = billParams;
    }

    /**
     * Maps a command name to the facade method to invoke, for example "审核()" gives
     * "Command_Audit". Any other name, "批改()" included, gives null, and invokeFacade then
     * completes the command with code 1 and sends no request.
     */
    private String getCommandCode(BillCommand command) {
        final String commandName = command.commandName;
        String commandCode = null;
        if (TextUtils.equals(commandName, "新增()")) {
            commandCode = "Command_Add";
        } else if (TextUtils.equals(commandName, "审核()")) {
            commandCode = "Command_Audit";
        } else if (TextUtils.equals(commandName, "删除()")) {
            commandCode = "Command_Delete";
        } else if (TextUtils.equals(commandName, "放弃()")) {
            commandCode = "Command_Giveup";
        } else if (TextUtils.equals(commandName, "修改()")) {
            commandCode = "Command_Modify";
        } else if (TextUtils.equals(commandName, "通过()")) {
            commandCode = "Command_OverPass";
        } else if (TextUtils.equals(commandName, "驳回()")) {
            commandCode = "Command_Reject";
        } else if (TextUtils.equals(commandName, "反审()")) {
            commandCode = "Command_UnAudit";
        }
        return commandCode;
    }

    /**
     * Marks the command as running (handler what=3), then either goes straight to confirmation or
     * first asks the server whether the current user may run it.
     */
    private void checkAndExecute(final PendingCommand pendingCommand) {
        pendingCommand.start(3, null);
        BillCommand command = getCommand(pendingCommand);

        if (!command.checkRight) {
            confirmThenExecute(pendingCommand);
        } else {
            if (checkRightConnect != null) {
                checkRightConnect.cancel();
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("COMMANDNAME", command.displayName);
            map.put("RIGHTMODEL", billParams.rightModel);
            RCPTokenProtocol protocol = RCPTokenProtocol.create(appCode, "CloudBaseFacade", "CheckBillCommandMenuRight", map);

            // The request is tagged with this class so cancelAll can cancel it through
            // ConnectManager.
            checkRightConnect = new RCPConnect.Builder(BillCommandManager.class)
                    .withProtocol(protocol)
                    .withParser(new FacadeParser<String>())
                    .withDelegate(new Connect.AckDelegate() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResult(Message request, Message response) {
                            // A null response is the success branch: the parsed result is read
                            // back from the request's protocol. A non-null response carries an
                            // error text, which ends the command with code 0.
                            if (response == null) {
                                ResponseProtocol<String> data = (ResponseProtocol<String>) request.protocol;
                                String str = data.getResponse();
                                // An empty answer means the right check passed; any other text is
                                // passed on with code 0 and the command stops.
                                if (TextUtils.isEmpty(str)) {
                                    confirmThenExecute(pendingCommand);
                                } else {
                                    completeWithMessage(pendingCommand, 0, str);
                                }
                            } else {
                                completeWithMessage(pendingCommand, 0, response.msg);
                            }
                        }
                    }).build();
            ERPRequestSender.sendRequest(context, appCode, checkRightConnect);
        }
    }

    private void completeWithCode(PendingCommand pendingCommand, int eventCommand) {
        finishCommand(pendingCommand, eventCommand, 0, null);
    }

    private void completeWithMessage(PendingCommand pendingCommand, int eventCommand, Object msg) {
        finishCommand(pendingCommand, eventCommand, 0, msg);
    }

    /**
     * Single exit point of every command path. It notifies the handler, then removes the head only
     * if its id matches, so a completion arriving after cancelAll cleared the queue removes
     * nothing.
     */
    private void finishCommand(PendingCommand pendingCommand, int eventCommand, int returnValue, Object msg) {
        int commandId = pendingCommand.complete(eventCommand, returnValue, msg);
        if (!pending.isEmpty()) {
            PendingCommand command = pending.getFirst();
            if (command.commandId == commandId) {
                pending.remove(command);
            }
        }

        // Starting the new head here is the only way queued entries after the first ever run.
        PendingCommand head = pending.isEmpty() ? null : pending.getFirst();
        if (head != null) {
            checkAndExecute(head);
        }
    }

    /**
     * The bundle is read only on the reject path, where it comes from the reject dialog with the
     * REASON entry, or is null when confirm is off. The other paths receive null.
     */
    private void submitCommand(final PendingCommand pendingCommand, Bundle bundle) {
        // The branches are chosen by command name: reject sends its reason, "批改()" opens the
        // correction screen, and any other name goes through getCommandCode.
        BillCommand command = getCommand(pendingCommand);
        if (TextUtils.equals(command.commandName, "驳回()")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("BILLTEMPLATEGUID", billParams.billTemplateGuid);
            params.put("BILLGUID", billParams.billGuid);
            params.put("REJECTREASON", bundle == null ? null : bundle.getString("REASON"));
            invokeFacade(pendingCommand, params);
        } else if (TextUtils.equals(command.commandName, "批改()")) {
            correctBill(pendingCommand);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("BILLTEMPLATEGUID", billParams.billTemplateGuid);
            params.put("BILLGUID", billParams.billGuid);
            invokeFacade(pendingCommand, params);
        }
    }

    /**
     * Sends the parameters to the facade method named by getCommandCode. On success, an empty
     * reply ends the command with code 1 and a non-empty reply ends it with code 0 carrying that
     * text.
     */
    private void invokeFacade(final PendingCommand pendingCommand, HashMap<String, Object> parameter) {
        BillCommand command = getCommand(pendingCommand);
        String name = getCommandCode(command);
        if (TextUtils.isEmpty(name)) {
            completeWithCode(pendingCommand, 1);
        } else {
            if (invokeConnect != null) {
                invokeConnect.cancel();
            }

            RCPTokenProtocol protocol = RCPTokenProtocol.create(appCode, "CloudBaseFacade", name, parameter);
            invokeConnect = new RCPConnect.Builder(BillCommandManager.class)
                    .withProtocol(protocol)
                    .withParser(new FacadeParser<String>())
                    .withDelegate(new Connect.AckDelegate() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResult(Message request, Message response) {
                            if (response == null) {
                                ResponseProtocol<String> data = (ResponseProtocol<String>) request.protocol;
                                String str = data.getResponse();
                                completeWithMessage(pendingCommand, TextUtils.isEmpty(str) ? 1 : 0, str);
                            } else {
                                completeWithMessage(pendingCommand, 0, response.msg);
                            }
                        }
                    }).build();
            ERPRequestSender.sendRequest(context, appCode, invokeConnect);
        }
    }

    /**
     * With no procName the command goes through proceed and submitCommand. Otherwise it runs the
     * stored procedure, after a yes/no dialog when confirm is set; choosing "放弃" ends it with code
     * 4.
     */
    private void confirmThenExecute(final PendingCommand pendingCommand) {
        BillCommand command = getCommand(pendingCommand);
        if (TextUtils.isEmpty(command.procName)) {
            proceed(pendingCommand);
        } else {
            if (command.confirm) {
                String title = String.format("是否确认要\t[%s]\t此记录?", command.displayName);
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                execProc(pendingCommand);
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                completeWithCode(pendingCommand, 4);
                            }
                        })
                        .create()
                        .show();
            } else {
                execProc(pendingCommand);
            }
        }
    }

    /**
     * Runs the command's procedure on the server for the current bill. On success the command ends
     * with code 1, and the server's RETURNVALUE goes in arg2 and RETURNMSG in obj.
     */
    private void execProc(final PendingCommand pendingCommand) {
        BillCommand command = getCommand(pendingCommand);
        HashMap<String, Object> params = new HashMap<>();
        params.put("PROCNAME", command.procName);
        params.put("BILLTEMPLATEGUID", billParams.billTemplateGuid);
        params.put("BILLGUID", billParams.billGuid);

        if (execConnect != null) {
            execConnect.cancel();
        }

        RCPTokenProtocol protocol = RCPTokenProtocol.create(appCode, "CloudBaseFacade", "ExecBillTemplateCommandMenuProc", params);
        execConnect = new RCPConnect.Builder(BillCommandManager.class)
                .withProtocol(protocol)
                .withParser(new FacadeParser<HashMap<String, Object>>())
                .withDelegate(new Connect.AckDelegate() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(Message request, Message response) {
                        if (response == null) {
                            ResponseProtocol<HashMap<String, Object>> data = (ResponseProtocol<HashMap<String, Object>>) request.protocol;
                            HashMap<String, Object> hashMap = data.getResponse();
                            // Both keys are read with toString and the value is parsed with
                            // parseInt, so the reply map must contain both of them.
                            String retrunMsg = hashMap.get("RETURNMSG").toString();
                            int retrunValue = Integer.parseInt(hashMap.get("RETURNVALUE").toString());
                            finishCommand(pendingCommand, 1, retrunValue, retrunMsg);
                        } else {
                            completeWithMessage(pendingCommand, 0, response.msg);
                        }
                    }
                }).build();
        ERPRequestSender.sendRequest(context, appCode, execConnect);
    }

    /**
     * If a dialog was shown, its buttons continue the flow; otherwise the command is submitted at
     * once with no bundle.
     */
    private void proceed(final PendingCommand pendingCommand) {
        boolean showDialog = showConfirmDialog(pendingCommand);
        if (!showDialog) {
            submitCommand(pendingCommand, null);
        }
    }

    /**
     * Returns true when a dialog now owns the rest of the flow. The positive button submits the
     * command and the negative button ends it with code 4. A false return means confirm is off.
     */
    private boolean showConfirmDialog(final PendingCommand pendingCommand) {
        BillCommand command = getCommand(pendingCommand);
        boolean showDialog = false;
        String title = "";
        if (command.confirm) {
            if (TextUtils.equals(command.commandName, "驳回()")) {
                // The reject dialog inflates a layout with a reason field, and its text is sent as
                // REASON in the bundle.
                View view = LayoutInflater.from(context).inflate(R.layout.lib_layout_commandmenu_alert_reject, null);
                final EditText reason = (EditText) view.findViewById(R.id.lib_commandmenu_alert_reject_reason);
                new AlertDialog.Builder(context)
                        .setTitle("驳回确认")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("REASON", reason.getText().toString());
                                submitCommand(pendingCommand, bundle);
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                completeWithCode(pendingCommand, 4);
                            }
                        })
                        .create()
                        .show();
                showDialog = true;
            } else {
                // This equality check is against the name without "()"; any other name falls to
                // the generic "是否确认要 [displayName] 此记录?" title.
                if (TextUtils.equals(command.commandName, "审核")) {
                    title = String.format("审核确认\n审核日期:%s", DateConverter.formatOrNull(DateConverter.now(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    title = String.format("是否确认要\t[%s]\t此记录?", command.displayName);
                }
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitCommand(pendingCommand, null);
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                completeWithCode(pendingCommand, 4);
                            }
                        })
                        .create()
                        .show();
                showDialog = true;
            }
        }
        return showDialog;
    }

    /**
     * Opens the correction activity with the bill's title, template, data source and guid, then
     * ends the command with code 1 right after startActivity, without waiting for that screen.
     */
    private void correctBill(PendingCommand pendingCommand) {
        BillCommand command = getCommand(pendingCommand);
        if (TextUtils.equals(command.commandName, "批改()")) {
            Intent intent = new Intent(context, BillCommandForCorrectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", billParams.title);
            bundle.putString("billtemplate_guid", billParams.billTemplateGuid);
            bundle.putString("billdatasource_code", billParams.dataSourceCode);
            bundle.putString("bill_guid", billParams.billGuid);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        completeWithCode(pendingCommand, 1);
    }

    private BillCommand getCommand(PendingCommand pendingCommand) {
        return findCommand(pendingCommand.commandId);
    }

    public BillCommand findCommand(int menuId) {
        return commands.get(menuId);
    }

    /**
     * Cancels every request tagged with this class and empties the queue. If the old head was
     * still running, it is reported as ended with code 0 and no message; the empty queue means
     * nothing else starts.
     */
    public void cancelAll() {
        ConnectManager.getInstance().cancelConnect(BillCommandManager.class);

        if (!pending.isEmpty()) {
            PendingCommand current = pending.getFirst();
            pending.clear();
            if (current != null) {
                if (current.getState() == CommandState.ING) {
                    completeWithMessage(current, 0, null);
                }
            }
        }
    }

    /**
     * Replaces the whole command map, then signals processHandler with what=1. A null list leaves
     * the map empty.
     */
    public void setCommands(List<BillCommand> commandList, Handler processHandler) {
        commands.clear();
        if (commandList != null) {
            for (BillCommand command : commandList) {
                // If two commands share a menuId, the later one replaces the earlier in the
                // SparseArray.
                commands.append(command.menuId, command);
            }
        }
        if (processHandler != null) {
            android.os.Message.obtain(processHandler, 1).sendToTarget();
        }
    }

    /**
     * Returns false for an unknown menuId. Otherwise any waiting duplicate of the same id is
     * dropped, so it moves to the back, and the new entry is appended.
     */
    public boolean enqueue(int menuId, Handler handler) {
        if (commands.indexOfKey(menuId) >= 0) {
            int count = pending.size();
            for (int index = 0; index < count; index++) {
                PendingCommand command = pending.get(index);
                // Only a WAIT entry is removed, so a command that is already running is never
                // taken out of the queue here.
                if (command.commandId == menuId && command.getState() == CommandState.WAIT) {
                    pending.remove(command);
                    break;
                }
            }

            PendingCommand command = new PendingCommand(menuId, handler);
            pending.addLast(command);

            PendingCommand head = pending.isEmpty() ? null : pending.getFirst();
            // Size 1 means the queue was empty, so the new entry is started now; otherwise it
            // waits for finishCommand to reach it.
            if ((head != null) && (pending.size() == 1)) {
                checkAndExecute(head);
            }
            return true;
        } else {
            return false;
        }
    }

    public SparseArray<BillCommand> getCommandMap() {
        return commands;
    }


    /**
     * One queued run of a menu command. It holds the handler that receives its start and
     * completion messages and tracks its own state.
     */
    static class PendingCommand {
        public final int commandId;
        private final Handler handler;
        private CommandState state;

        public PendingCommand(int commandId, Handler handler) {
            this.commandId = commandId;
            this.handler = handler;
            this.state = CommandState.WAIT;
        }

        /**
         * Sends what=eventCommand, arg1=commandId and arg2=returnValue. The id is returned so
         * finishCommand can match it against the queue head.
         */
        public int complete(int eventCommand, int returnValue, Object msg) {
            this.state = CommandState.COMPLETED;
            if (handler != null) {
                android.os.Message.obtain(handler, eventCommand, commandId, returnValue, msg).sendToTarget();
            }
            return commandId;
        }

        public CommandState getState() {
            return state;
        }

        /**
         * Reports the start with arg1=commandId and arg2=0; the handler may be null, in which case
         * nothing is sent.
         */
        public void start(int eventCommand, Object msg) {
            this.state = CommandState.ING;
            if (handler != null) {
                android.os.Message.obtain(handler, eventCommand, commandId, 0, msg).sendToTarget();
            }
        }
    }

    /**
     * Lifecycle of a PendingCommand: WAIT when created, ING once started, COMPLETED after
     * complete.
     */
    enum CommandState {
        WAIT, ING, COMPLETED
    }

    /**
     * Menu entry describing a command: the display name is used in dialogs and right checks, the
     * command name chooses the facade method, and a non-empty procName switches execution to the
     * stored procedure.
     */
    public static class BillCommand {
        public final int menuId;
        public final String displayName;//显示的中文
        public String commandName;
        public final String menuText;
        /**
         * Confirmation is on unless setCommandName or setConfirm turns it off.
         */
        public boolean confirm = true;
        public boolean checkRight;
        public String procName;

        public BillCommand(int menuId, String displayName, String menuText) {
            this.menuId = menuId;
            this.displayName = displayName;
            this.menuText = menuText;
        }

        public BillCommand setCommandName(String commandName) {
            this.commandName = commandName;
            // "新增()" and "修改()" turn confirm off. A later setConfirm call overrides this, so the
            // order of calls matters.
            if (TextUtils.equals(commandName, "新增()") || TextUtils.equals(commandName, "修改()")) {
                this.confirm = false;
            }
            return this;
        }

        public BillCommand setCheckRight(boolean checkRight) {
            this.checkRight = checkRight;
            return this;
        }

        public void addToMenu(ActionBarMenuItem toolbar) {
            toolbar.addSubItem(menuId, menuText, 0);
        }

        public BillCommand setConfirm(boolean confirm) {
            this.confirm = confirm;
            return this;
        }
    }

}
