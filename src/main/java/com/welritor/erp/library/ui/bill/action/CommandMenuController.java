/*
 * Runs the command menu of a bill form: it loads the command list from the server, and it drives
 * one command at a time through an optional right check, an optional confirmation dialog and then
 * a server call or a screen launch. enqueue is the entry point. It puts the command in a one-slot
 * queue and starts the chain checkRight, then confirmAndExecute, then showConfirmDialog or
 * execTemplateProc, then submitCommand, then executeCommand or startCorrectActivity. Every async
 * callback first calls isBusy, so results that arrive after destroy or after the command was
 * resolved are dropped. The chain ends in notifySuccess, notifyFinished or notifyError, which poll
 * the queue to free the slot and report to the delegate.
 */
package com.welritor.erp.library.ui.bill.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welritor.rcp.RCPDataTable;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.library.R;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.common.TableLayoutParser;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.bill.BillConfig;
import com.welritor.erp.library.ui.bill.BillEditActivity;
import com.welritor.erp.library.ui.phone.BillCommandForCorrectActivity;
import com.welritor.erp.library.ui.phone.BillFormDetailActivity;
import com.welritor.erp.library.ui.phone.BillFormEditActivity;
import com.welritor.erp.library.utils.DateConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandMenuController {

    /**
     * Set only by destroy; once true, isBusy always returns true and every pending callback and
     * notify method does nothing.
     */
    private boolean destroyed = false;

    /**
     * Holds at most one command, the one running now, because enqueue is the only place that adds
     * and it adds only when the queue is empty. Polling it in a notify method is what lets the
     * next enqueue go through.
     */
    private final Queue<MenuAction> commandQueue = new LinkedBlockingQueue<>();
    /**
     * Maps a command name to its position in commands. With duplicate names the row loaded last
     * wins, because put overwrites.
     */
    private final HashMap<String, Integer> commandIndexByName = new HashMap<>();
    private final List<MenuAction> commands = new ArrayList<>();
    /**
     * Positions in commands of the commands that are not hidden, in load order;
     * getUnexecutedCommands reads it.
     */
    private final List<Integer> pendingIndexes = new ArrayList<>();

    /**
     * Weak so the controller does not keep the Activity alive. destroy clears it, after which
     * get() returns null for any later dialog or request.
     */
    private WeakReference<Context> contextRef;
    private final String serviceId;
    private final BillConfig billTemplate;
    private final CommandMenuDelegate delegate;

    /**
     * Only the delegate is checked for null. billTemplate may be null for the facade path in
     * executeCommand, but startCorrectActivity and performLocalAction dereference it.
     */
    public CommandMenuController(Context context, String serviceId, BillConfig billTemplate, CommandMenuDelegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("CommandMenuController delegate is null!");
        }
        this.contextRef = new WeakReference<>(context);
        this.serviceId = serviceId;
        this.billTemplate = billTemplate;
        this.delegate = delegate;
    }

    /**
     * 构建一个命令列表中的命令节点
     *
     * @param data RCPDataTable 对象
     * @param row  命令数据的行
     * @return 构建好的命令对象
     */
    public static MenuAction buildCommand(RCPDataTable data, int row) {
        // Each cell is read from the named column of the given row; the row index becomes the
        // command id, so commands loaded by loadCommands have id equal to their list position.
        String name = CellFormatter.getRawText(data, row, "COMMANDNAME");
        String tip = CellFormatter.getRawText(data, row, "COMMANDTIP");
        String execValue = CellFormatter.getRawText(data, row, "EXECVALUE");
        String status = CellFormatter.getRawText(data, row, "COMMANDSTATUS");
        // ISRIGHT is reduced to an int flag and only the value 1 turns on the right check that
        // enqueue runs before anything else.
        boolean checkRight = CellFormatter.toBooleanInt(CellFormatter.getCellValue(data, row, "ISRIGHT")) == 1;
        String procName = CellFormatter.getRawText(data, row, "EXECPROC");
        String preExecName = CellFormatter.getRawText(data, row, "PREEXECPROC");
        String hidden = CellFormatter.getRawText(data, row, "ISHIDDEN");

        MenuAction command = new MenuAction.Builder(row)
                .setName(name)
                .setPrompt(tip)
                .setExecValue(execValue)
                .setNeedCheckRight(checkRight)
                .setProcName(procName)
                .setPrefExecProcName(preExecName)
                .setCommandStatus(status)
                .setHiddenFlag(hidden)
                .build();
        return command;
    }

    public static interface CommandMenuCallback {
        public void showError(String msg);

        public void setLoading(boolean loading);
    }

    public static abstract class CommandMenuDelegate {
        /**
         * Supplies values for parameter names listed in a facade spec. The default returns null,
         * so each such name is sent with a null value unless a subclass overrides it.
         */
        public String mapParam(String param) {
            return null;
        }

        public abstract void onCommandFinished(MenuAction command, int resultValue, String resultMsg);

        public abstract void onCommandError(MenuAction command, String resultMsg);

        public abstract void onCancelled();
    }

    /**
     * Called with ascending ids from loadCommands right after clearCommands, so add(id, ...)
     * appends and the id matches the index stored in both lookup structures.
     */
    private void addCommand(int id, MenuAction command) {
        commands.add(id, command);
        commandIndexByName.put(command.name, id);
        if (!command.isHidden()) {
            pendingIndexes.add(id);
        }
    }

    /**
     * Unlike notifySuccess, a null message is passed on as an empty string; polling the queue
     * frees it for the next enqueue.
     */
    private void notifyFinished(int resultValue, String resultMsg) {
        if (isBusy()) {
            return;
        }
        MenuAction command = commandQueue.poll();
        delegate.onCommandFinished(command, resultValue, resultMsg == null ? "" : resultMsg);
    }

    /**
     * Final step after any confirmation. The reject command gets the reason typed in the reject
     * dialog as REJECTREASON (null when no extras came), the correction command opens a screen
     * instead of calling the server, and all others go straight to executeCommand.
     */
    private void submitCommand(Bundle extras) {
        MenuAction command = currentCommand();
        if (TextUtils.equals(command.execValue, "驳回()")) {
            HashMap<String, String> params = command.getParams();
            params.put("REJECTREASON", extras == null ? null : extras.getString("REASON"));
            executeCommand(params);
        } else if (TextUtils.equals(command.execValue, "批改()")) {
            startCorrectActivity();
        } else {
            executeCommand(command.getParams());
        }
    }

    /**
     * Two server routes. A facade command calls the entity and method named in its parsed spec;
     * any other command is mapped by getCommandCode to a fixed method on CloudBaseFacade. When
     * neither route applies, because the spec does not parse or the exec value has no mapping,
     * control falls through to an immediate notifySuccess.
     */
    private void executeCommand(HashMap<String, String> params) {
        MenuAction command = currentCommand();

        if (command.isFacade()) {
            MenuAction.FacadeSpec spec = command.parseFacade();
            if (spec != null) {
                // A fresh map is built so the command's own params are not changed by the spec and
                // bill template keys added below.
                HashMap<String, String> newParams = new HashMap<>();

                if (params != null && params.size() > 0) {
                    newParams.putAll(params);
                }

                if (spec.params != null && spec.params.size() > 0 && delegate != null) {
                    for (String param :
                            spec.params) {
                        if (!TextUtils.isEmpty(param)) {
                            newParams.put(param, delegate.mapParam(param));
                        }
                    }
                }

                // These keys are added last, so they overwrite any same-named key from the command
                // params or the delegate mapping.
                if (billTemplate != null) {
                    newParams.put("@BILLTEMPLATEGUID", billTemplate.templateGuid);
                    newParams.put("@BILLTYPE", billTemplate.billType);
                    newParams.put("@BILLGUID", billTemplate.billGuid);
                }

                AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(serviceId,
                        spec.entityName, spec.methodName, newParams);
                ERPRequestSender.sendRequest(contextRef.get(), serviceId, protocol, CommandMenuController.class, new ERPDelegate<HashMap>() {
                    @Override
                    public void run(HashMap hashMap, Exception ex) {
                        if (!isBusy()) {
                            if (ex == null) {
                                // Keys are upper-cased first so the lookups below do not depend on
                                // the case the server used.
                                HashMap<String, String> hashmap = TableLayoutParser.toUpperKeyMap(hashMap);
                                String strRETURNVALUE = hashmap.get("RETURNVALUE").toString();
                                String strRETURNMSG = hashmap.get("RETURNMSG").toString();
                                // RETURNVALUE "0" means success: with no message it finishes
                                // silently, with a message it finishes with code 0 and that text
                                // so the delegate can show it. Any other value is an error
                                // carrying RETURNMSG.
                                if (TextUtils.equals("0", strRETURNVALUE)) {
                                    if (TextUtils.isEmpty(strRETURNMSG)) {
                                        notifySuccess();
                                    } else {
                                        notifyFinished(0, strRETURNMSG);
                                    }
                                } else {
                                    notifyError(strRETURNMSG);
                                }
                            } else {
                                notifyError(ex.getMessage());
                            }
                        }
                    }
                });
                return;
            }
        } else {
            String cmdCode = getCommandCode(command);
            if (!TextUtils.isEmpty(cmdCode)) {
                AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(serviceId, "CloudBaseFacade", cmdCode, params);
                ERPRequestSender.sendRequest(contextRef.get(), serviceId, protocol, CommandMenuController.class, new ERPDelegate<String>() {
                    @Override
                    public void run(String s, Exception ex) {
                        if (!isBusy()) {
                            if (ex == null) {
                                // On this route an empty reply means success and any non-empty
                                // reply is taken as the error text.
                                if (TextUtils.isEmpty(s)) {
                                    notifySuccess();
                                } else {
                                    notifyError(s);
                                }
                            } else {
                                notifyError(ex.getMessage());
                            }
                        }
                    }
                });
                return;
            }
        }

        notifySuccess();
    }

    private void notifyError(String errorMsg) {
        if (isBusy()) {
            return;
        }
        MenuAction command = commandQueue.poll();
        delegate.onCommandError(command, errorMsg);
    }

    /**
     * 获取查询命令列表SQL id
     */
    private String getCommandProcName(int type) {
        String cmdCode = "";
        switch (type) {
            case 0:
                cmdCode = "GetBillFormToolConfigForMain";
                break;
            case 1:
                cmdCode = "GetBillCommandMenuForDetail";
                break;
            case 2:
                cmdCode = "";
                break;
        }
        return cmdCode;
    }

    /**
     * 获取命令
     */
    private String getCommandCode(MenuAction command) {
        String cmdCode = null;
        String execValue = command.execValue;

        if (TextUtils.equals(execValue, "新增()")) {
            cmdCode = "Command_Add";
        } else if (TextUtils.equals(execValue, "审核()")) {
            cmdCode = "Command_Audit";
        } else if (TextUtils.equals(execValue, "删除()")) {
            cmdCode = "Command_Delete";
        } else if (TextUtils.equals(execValue, "放弃()")) {
            cmdCode = "Command_Giveup";
        } else if (TextUtils.equals(execValue, "修改()")) {
            cmdCode = "Command_Modify";
        } else if (TextUtils.equals(execValue, "通过()")) {
            cmdCode = "Command_OverPass";
        } else if (TextUtils.equals(execValue, "驳回()")) {
            cmdCode = "Command_Reject";
        } else if (TextUtils.equals(execValue, "反审()")) {
            cmdCode = "Command_UnAudit";
        }
        return cmdCode;
    }

    /**
     * Asks the server whether the user may run the current command. An empty reply counts as
     * allowed and moves on to confirmAndExecute; any other reply is the refusal text passed to
     * notifyError.
     */
    private synchronized void checkRight() {
        if (isBusy()) {
            return;
        }

        MenuAction command = currentCommand();
        HashMap<String, String> map = new HashMap<>();
        map.put("COMMANDNAME", command.name);
        map.put("RIGHTMODEL", command.rightModeGuid);
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(serviceId, "CloudBaseFacade", "CheckBillCommandMenuRight", map);
        ERPRequestSender.sendRequest(contextRef.get(), serviceId, protocol, CommandMenuController.class, new ERPDelegate<String>() {
            @Override
            public void run(String s, Exception ex) {
                if (!isBusy()) {
                    if (ex == null) {
                        if (TextUtils.isEmpty(s)) {
                            confirmAndExecute();
                        } else {
                            notifyError(s);
                        }
                    } else {
                        notifyError(ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Commands without a stored procedure, or data-select commands, go through showConfirmDialog
     * and submitCommand. Commands with a procedure run execTemplateProc, with a plain yes/no
     * dialog first when needCheckAlert is set. The cancel button calls notifyCancel in both
     * branches.
     */
    private void confirmAndExecute() {
        final MenuAction command = currentCommand();
        if (TextUtils.isEmpty(command.procName) || command.isDataSelect()) {
            boolean shown = showConfirmDialog();
            if (!shown) {
                submitCommand(null);
            }
        } else {
            if (command.needCheckAlert) {
                String msg = String.format("是否确认要\t[%s]\t此记录?", command.name);

                new AlertDialog.Builder(contextRef.get())
                        .setTitle(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                execTemplateProc();
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                notifyCancel();
                            }
                        })
                        .create()
                        .show();
            } else {
                execTemplateProc();
            }
        }
    }

    /**
     * Returns true only when it has shown a dialog. The chain then goes on from the button
     * handlers, so the caller must not submit too. False means no confirmation is needed.
     */
    private boolean showConfirmDialog() {
        boolean shown = false;
        MenuAction command = currentCommand();
        if (command.needCheckAlert) {
            // The reject command gets a dialog with a text field, and its content is carried in a
            // Bundle under REASON for submitCommand.
            if (TextUtils.equals(command.execValue, "驳回()")) {
                View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.lib_layout_commandmenu_alert_reject, null);
                final EditText reasonEdit = (EditText) view.findViewById(R.id.lib_commandmenu_alert_reject_reason);
                new AlertDialog.Builder(contextRef.get())
                        .setTitle("驳回确认")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Bundle extras = new Bundle();
                                extras.putString("REASON", reasonEdit.getText().toString());
                                submitCommand(extras);
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                notifyCancel();
                            }
                        })
                        .create()
                        .show();
                shown = true;
            } else {
                String title = "";
                // This branch compares against the exec value without the trailing parentheses
                // used elsewhere, and only a command with that exact value gets the dated title.
                if (TextUtils.equals(command.execValue, "审核")) {
                    String strDate = DateConverter.formatOrNull(DateConverter.now(), "yyyy-MM-dd HH:mm:ss");
                    title = String.format("审核确认\n" +
                            "审核日期:%s", strDate);
                } else {
                    title = String.format("是否确认要\t[%s]\t此记录?", command.name);
                }

                new AlertDialog.Builder(contextRef.get())
                        .setTitle(title)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitCommand(null);
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                notifyCancel();
                            }
                        })
                        .create()
                        .show();
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Runs the command's stored procedure through a server call, passing its name as PROCNAME next
     * to the command's own params.
     */
    private void execTemplateProc() {
        MenuAction command = currentCommand();
        HashMap<String, String> params = command.getParams();
        params.put("PROCNAME", command.procName);

        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(serviceId, "CloudBaseFacade", "ExecBillTemplateCommandMenuProc", params);
        ERPRequestSender.sendRequest(contextRef.get(), serviceId, protocol, CommandMenuController.class, new ERPDelegate<HashMap<String, Object>>() {
            @Override
            public void run(HashMap<String, Object> map, Exception ex) {
                if (!isBusy()) {
                    if (ex == null) {
                        String msg = map.get("RETURNMSG").toString();
                        // RETURNVALUE is parsed as an int and passed on with the message, so the
                        // delegate sees the procedure's own result code rather than only success
                        // or error.
                        int resultValue = Integer.parseInt(map.get("RETURNVALUE").toString());
                        notifyFinished(resultValue, msg);
                    } else {
                        notifyError(ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Copies every command param into the launch Bundle, then adds the bill template fields.
     * notifySuccess runs right after startActivity, so the command counts as finished once the
     * screen is opened, not when the user is done with it.
     */
    private void startCorrectActivity() {
        MenuAction command = currentCommand();
        if (TextUtils.equals(command.execValue, "批改()")) {
            Intent intent = new Intent(contextRef.get(), BillCommandForCorrectActivity.class);
            Bundle bundle = new Bundle();
            HashMap<String, String> params = command.getParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            bundle.putString("title", billTemplate.title);
            bundle.putString("billtemplate_guid", billTemplate.templateGuid);
            bundle.putString("billdatasource_code", billTemplate.dataSourceCode);
            bundle.putString("bill_guid", billTemplate.billGuid);
            intent.putExtras(bundle);
            contextRef.get().startActivity(intent);
        }
        notifySuccess();
    }

    private void notifySuccess() {
        if (isBusy()) {
            return;
        }
        MenuAction command = commandQueue.poll();
        delegate.onCommandFinished(command, 0, null);
    }

    /**
     * Only tells the delegate; unlike the other notify methods it does not poll commandQueue.
     */
    private void notifyCancel() {
        if (isBusy()) {
            return;
        }
        delegate.onCancelled();
    }

    /**
     * True when destroyed or when no command is running; callbacks and notify methods use it to
     * drop work that no longer has a current command.
     */
    private boolean isBusy() {
        return destroyed || commandQueue.size() <= 0;
    }

    private void clearCommands() {
        commands.clear();
        commandIndexByName.clear();
        pendingIndexes.clear();
    }

    /**
     * Linear scan over the loaded list; returns null when no command has that id.
     */
    public MenuAction findById(int id) {
        for (MenuAction command : commands) {
            if (command.id == id) {
                return command;
            }
        }
        return null;
    }

    public MenuAction findByName(String name) {
        return commandIndexByName.containsKey(name) ? commands.get(commandIndexByName.get(name)) : null;
    }

    /**
     * Returns null when the command was accepted and started, or a message when a command is
     * already in the queue. One message is for the same id, the other for a different command. The
     * queue is not changed in either error case.
     */
    public synchronized String enqueue(MenuAction command) {
        String errorMsg = null;
        if (commandQueue.size() > 0) {
            // 如果命令正在执行中，判断是否是同一个命令
            MenuAction mCommand = commandQueue.peek();
            if (mCommand != null && mCommand.id == command.id) {
                errorMsg = "命令正在执行中...";
            } else
                errorMsg = "等待上一个命令执行完后再试...";
        } else {
            commandQueue.add(command);
            if (command.needCheckRight) {
                checkRight();
            } else {
                confirmAndExecute();
            }
        }
        return errorMsg;
    }

    /**
     * After this, callbacks already in flight see isBusy() true and do nothing, and requests sent
     * under this class tag are cancelled.
     */
    public final synchronized void destroy() {
        destroyed = true;
        contextRef.clear();
        commandQueue.clear();
        XConnectionManager.getInstance().cancelRequest(CommandMenuController.class);
        ConnectManager.getInstance().destroyInitiator(CommandMenuController.class);
    }

    /**
     * Returns true only if a load request was sent. A bad type or an empty template is reported
     * through showError and nothing is sent. The list is cleared before the request and again on
     * the reply, so the list stays empty while loading. On success showError(null) signals the end
     * of loading with no error.
     */
    public boolean loadCommands(int type, String template, final CommandMenuCallback callback) {
        boolean handle = false;
        String procName = getCommandProcName(type);
        if (TextUtils.isEmpty(procName)) {
            callback.showError("错误的命令菜单请求");
        } else if (TextUtils.isEmpty(template)) {
            callback.showError("错误的表单模板");
        } else {
            handle = true;
            callback.setLoading(true);
            clearCommands();
            AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create(serviceId, "CloudBaseFacade", procName, template);
            ERPRequestSender.sendRequest(contextRef.get(), serviceId, protocol, new ERPDelegate<RCPDataTable>() {
                @Override
                public void run(RCPDataTable data, Exception ex) {
                    callback.setLoading(false);
                    clearCommands();
                    if (ex == null) {
                        // A null table is treated as zero rows, which leaves an empty list rather
                        // than failing.
                        int count = data == null ? 0 : data.RowsCount();
                        for (int i = 0; i < count; i++) {
                            addCommand(i, buildCommand(data, i));
                        }
                        callback.showError(null);
                    } else {
                        callback.showError(ex.getMessage());
                    }
                }
            });
        }
        return handle;
    }

    /**
     * Handles some results on the client without the queue: only category 0 and the add, modify,
     * audit and delete exec values are handled, and true means the caller need not do anything
     * else. Add opens the edit screen for a new bill, modify and audit also pass the bill guid,
     * and delete shows a toast and closes the activity.
     */
    public boolean performLocalAction(Activity activity, MenuAction command, int category, String sqlName) {
        if (category == 0) {
            String cmd = command.execValue;
            if (cmd.equals("新增()")) {
                Bundle bundle = new Bundle();
                bundle.putString("title", billTemplate.title);
                bundle.putString("billtemplate_guid", billTemplate.templateGuid);
                Intent intent = new Intent(activity, BillEditActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return true;
            } else if (cmd.equals("修改()")) {
                Bundle bundle = new Bundle();
                bundle.putString("title", billTemplate.title);
                bundle.putString("billtemplate_guid", billTemplate.templateGuid);
                bundle.putString("bill_guid", billTemplate.billGuid);
                Intent intent = new Intent(activity, BillFormEditActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return true;
            } else if (cmd.equals("审核()")) {
                Toast.makeText(activity, "审核成功", Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                // This screen gets its extras under upper-case keys, unlike the lower-case keys
                // used for the edit screens above.
                bundle.putString("TITLE", billTemplate.title);
                bundle.putString("SUBTITLE", billTemplate.subtitle);
                bundle.putString("BILLTEMPLATEGUID", billTemplate.templateGuid);
                bundle.putString("GUID", billTemplate.billGuid);
                Intent intent = new Intent();
                intent.setClass(activity, BillFormDetailActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return true;
            } else if (cmd.equals("删除()")) {
                Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                activity.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no command is running; the chain methods that call it rely on enqueue
     * having added one first.
     */
    public MenuAction currentCommand() {
        return commandQueue.peek();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the loaded list.
     */
    public MenuAction getCommand(int index) {
        return commands.get(index);
    }

    public boolean isApprovalCommand(MenuAction command) {
        return TextUtils.equals("APP审批()", command.execValue);
    }

    /**
     * Returns the live list, so changes made by the caller and reloads by loadCommands are seen
     * both ways.
     */
    public List<MenuAction> getCommands() {
        return commands;
    }

    /**
     * Builds a new list on each call, holding the commands that are not hidden, in load order.
     */
    public List<MenuAction> getUnexecutedCommands() {
        List<MenuAction> actions = new ArrayList<>();
        for (int i : pendingIndexes) {
            actions.add(commands.get(i));
        }
        return actions;
    }
}
