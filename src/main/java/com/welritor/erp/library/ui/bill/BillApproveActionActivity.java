/*
 * start packs the bill identity, its main table and up to four MenuActions into intent extras,
 * then opens this screen for a result. onCreate rebuilds a BillConfig from those extras, shows the
 * main table in a BillNodeFragment, adds one button per action present and creates a
 * CommandMenuController. A tap queues its action on that controller, which asks mapParam for
 * parameter values and reports back through its delegate. The controller is destroyed with the
 * activity.
 */
package com.welritor.erp.library.ui.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.common.CellFormatter;
import com.welritor.erp.library.ui.CustomBaseDarkActivity;
import com.welritor.erp.library.ui.bill.action.CommandMenuController;
import com.welritor.erp.library.ui.bill.action.MenuAction;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.rcp.RCPDataTable;

/**
 * Approval of a bill opened by an "APP审批()" command: shows the bill's main data and runs the
 * pass, refuse or undo command the user taps. A finished command ends the screen with RESULT_OK.
 */
public class BillApproveActionActivity extends CustomBaseDarkActivity {
    /**
     * start and onCreate both index this array, so start's pass, refuse and undo arguments map to
     * positions 0, 1 and 2, and the buttons appear in that order.
     */
    private static final String[] ACTION_KEYS = {"pass_action", "refuse_action", "undo_action"};

    private BillConfig bill;
    private RCPDataTable mainTable;
    private CommandMenuController commandManager;

    public static void start(Activity activity, int requestCode, String title, BillConfig bill, RCPDataTable mainTable,
                             MenuAction action, MenuAction pass, MenuAction refuse, MenuAction undo) {
        Intent intent = new Intent(activity, BillApproveActionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("billtemplate_guid", bill.templateGuid);
        intent.putExtra("bill_guid", bill.guid);
        intent.putExtra("bill_type", bill.billType);
        intent.putExtra("main_table", mainTable);
        // action cannot be null: toBundle is called on it directly and onCreate reads its prompt
        // for the subtitle, whereas pass, refuse and undo may each be null.
        intent.putExtra("action", action.toBundle());
        MenuAction[] actions = {pass, refuse, undo};
        for (int i = 0; i < actions.length; i++) {
            // A null action leaves its key out of the intent, so onCreate makes no button for it.
            if (actions[i] != null) {
                intent.putExtra(ACTION_KEYS[i], actions[i].toBundle());
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the extras written by start, since getExtras is not checked for null.
        Bundle extras = getIntent().getExtras();
        bill = new BillConfig();
        bill.title = extras.getString("title");
        bill.templateGuid = extras.getString("billtemplate_guid");
        bill.guid = extras.getString("bill_guid");
        // Both id fields carry the same bill id, so code reading either one finds the bill.
        bill.billGuid = bill.guid;
        bill.billType = extras.getString("bill_type");
        mainTable = (RCPDataTable) extras.getSerializable("main_table");
        MenuAction action = MenuAction.fromBundle(extras.getBundle("action"));

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(0xfff0f0f0);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(container, actionBar);
        setActionBarTitle(actionBar, bill.title);
        setActionBarSubTitle(actionBar, action.prompt);

        FrameLayout content = new FrameLayout(this);
        // The content container is built in code, and the generated id gives the fragment
        // transaction below a container id to target.
        content.setId(View.generateViewId());
        // Height 0 with weight 1 lets the content fill the space between the action bar and the
        // 48-high button row.
        container.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        // The fragment is added only when savedInstanceState is null, so recreation does not add
        // another one. Without a main table the area stays empty.
        if (mainTable != null && savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("items", BillUtils.createNodeItems(mainTable));
            BillNodeFragment fragment = new BillNodeFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
        }

        LinearLayout buttons = new LinearLayout(this);
        buttons.setBackgroundColor(0xffffffff);
        container.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        for (String key : ACTION_KEYS) {
            Bundle actionArgs = extras.getBundle(key);
            if (actionArgs != null) {
                addActionButton(buttons, MenuAction.fromBundle(actionArgs));
            }
        }
        // commandManager is assigned here, after the buttons are built, and the click handlers
        // read it only when tapped.
        initCommands();
    }

    private void addActionButton(LinearLayout buttons, final MenuAction action) {
        TextView button = new TextView(this);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(0xff212121);
        button.setText(action.prompt);
        button.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bill ids are written into the action's params on every tap, just before the
                // action is queued.
                action.putParam("BILLTEMPLATEGUID", bill.templateGuid);
                action.putParam("BILLGUID", bill.guid);
                // A non-empty text returned by enqueue is shown as a toast; a null or empty one
                // shows nothing.
                String busy = commandManager.enqueue(action);
                if (!TextUtils.isEmpty(busy)) {
                    ToastCell.show(BillApproveActionActivity.this, busy);
                }
            }
        });
        // Width 0 with weight 1 gives each button an equal share of the row, so two actions split
        // it in halves.
        buttons.addView(button, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
    }

    private void initCommands() {
        commandManager = new CommandMenuController(this, "facade_app", bill, new CommandMenuController.CommandMenuDelegate() {
            @Override
            public String mapParam(String paramName) {
                // Command parameters are read from row 0 of the bill's main table.
                if (mainTable != null && mainTable.RowsCount() > 0 && mainTable.ContainsColumn(paramName)) {
                    return CellFormatter.getCellString(mainTable, 0, paramName);
                }
                // A missing table, an empty table or an unknown column all give an empty string
                // here.
                return "";
            }

            @Override
            public void onCommandFinished(MenuAction action, int status, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastCell.show(BillApproveActionActivity.this, message);
                }
                // Any finished command, whatever its status, ends the screen with RESULT_OK.
                // Errors and cancellation only show a toast and keep the screen open.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCommandError(MenuAction action, String message) {
                // The action's prompt and the error message are filled into a fixed text.
                ToastCell.show(BillApproveActionActivity.this, String.format("%s执行异常!消息:%s", action.prompt, message));
            }

            @Override
            public void onCancelled() {
                ToastCell.show(BillApproveActionActivity.this, "取消执行!");
            }
        });
    }

    @Override
    public void onDestroy() {
        // commandManager is still null if onCreate stopped before initCommands, hence the check.
        if (commandManager != null) {
            commandManager.destroy();
        }
        super.onDestroy();
    }
}
