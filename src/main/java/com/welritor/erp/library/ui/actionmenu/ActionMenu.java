/*
 * Wraps a BillCommandController for one bill and runs its work on the main thread through a
 * Handler. Callers post MSG_LOAD, or MSG_RUN with a position. The controller reports back through
 * the BillCommandListener methods, which forward titles and results to the ActionMenuListener. A
 * confirm dialog is handed the same handler, and Options passes the bill to the controller.
 */
package com.welritor.erp.library.ui.actionmenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welritor.erp.library.ui.bill.BillConfig;
import com.welritor.erp.library.ui.menu.BillCommandController;
import com.welritor.erp.library.ui.menu.BillCommandListener;
import com.welritor.erp.library.ui.menu.CommandDialog;
import com.welritor.erp.library.ui.menu.CommandMenuFactory;
import com.welritor.erp.library.ui.menu.CommandMenuItem;
import com.welritor.erp.library.utils.ToastHelper;

import java.util.ArrayList;

/**
 * The command menu of one bill, driven by handler messages: 101 loads the commands, 102 runs the
 * command at the position in msg.obj (right check, then its confirm dialog, then the server call).
 * Results reach the ActionMenuListener.
 */
public class ActionMenu implements BillCommandListener {
    /**
     * Its msg.obj is cast to Bundle in handleMessage, so any other object type throws
     * ClassCastException.
     */
    private static final int MSG_EXECUTE = 1;
    private static final int MSG_LOAD = 101;
    private static final int MSG_RUN = 102;

    private final Context context;
    private final BillCommandController controller;
    private final Options options = new Options();
    private ActionMenuListener listener;

    /**
     * Bound to the main looper, so every controller call starts on the UI thread whichever thread
     * sends the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    controller.loadCommands();
                    break;
                // msg.obj is cast to Integer and unboxed, so a missing or non-Integer obj throws.
                case MSG_RUN:
                    // Commands are keyed by their row, which is their position in the menu.
                    controller.checkRight((Integer) msg.obj);
                    break;
                case MSG_EXECUTE:
                    controller.executeCommand((Bundle) msg.obj);
                    break;
            }
        }
    };

    public ActionMenu(Context context) {
        this.context = context;
        controller = new BillCommandController(context);
        // Registering this object routes the controller's load, ready and result callbacks into
        // the methods below.
        controller.addListener(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public Options getOptions() {
        return options;
    }

    public void setListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCommandsLoaded(boolean error, String info, SparseArray<CommandMenuItem> commands) {
        // A toast appears only for an error that carries text. The listener is still called either
        // way, and after a failure it gets an empty title list.
        if (error && !TextUtils.isEmpty(info)) {
            ToastHelper.showToast(context, info);
        }
        ArrayList<String> titles = new ArrayList<>();
        // A null SparseArray counts as empty. valueAt walks keys in ascending order, so keys 0, 2
        // and 5 give titles at list positions 0, 1 and 2.
        int count = commands == null ? 0 : commands.size();
        for (int i = 0; i < count; i++) {
            titles.add(commands.valueAt(i).CommandName);
        }
        if (listener != null) {
            listener.onMenuLoaded(titles);
        }
    }

    /**
     * Add and modify need no confirmation and are reported as done at once, so the listener can open
     * the edit screen.
     */
    @Override
    public void onCommandReady(CommandMenuItem commandItem) {
        CommandDialog dialog = CommandMenuFactory.createDialog(context, commandItem);
        // A null dialog skips confirmation and the controller entirely, going straight to
        // onCommandResult with code 0 and null info.
        if (dialog == null) {
            onCommandResult(commandItem, 0, null);
        } else {
            // The dialog receives the handler and the command before it is shown, which gives it a
            // way to post back into this menu.
            dialog.setHandler(handler);
            dialog.setCommandItem(commandItem);
            dialog.show();
        }
    }

    @Override
    public void onCommandResult(CommandMenuItem commandItem, int resultCode, String info) {
        // With no listener set, results are dropped silently.
        if (listener != null) {
            listener.onCommandExecuted(commandItem, resultCode, info);
        }
    }

    /**
     * A non-static inner class, so it reaches the controller of its own ActionMenu; setBill passes
     * the bill straight to setBillInfo.
     */
    public class Options {
        public void setBill(BillConfig bill) {
            controller.setBillInfo(bill);
        }
    }
}
