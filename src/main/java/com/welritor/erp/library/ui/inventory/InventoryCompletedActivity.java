/*
 * Drives a three-step screen that completes an inventory bill. It first shows the bill, scope and
 * operator read from the launching Intent. When the complete button is pressed, step 1 checks that
 * the bill number and scope code are present, step 2 sends an InventoryComplete call to
 * CloudInventoryFacade, and step 3 shows the outcome. markStepRunning and markStepDone toggle each
 * step's progress bar, done marker and text color, and resetSteps clears all three before every
 * attempt. The shared completed flag is set only when the server returns an empty error string; it
 * then swaps the complete button for the close button and blocks any further submission.
 */
package com.welritor.erp.library.ui.inventory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.network.Message;
import com.welritor.android.network.parser.FacadeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RCPConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.erp.library.R;
import com.welritor.erp.library.request.RCPTokenProtocol;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.Map;

public class InventoryCompletedActivity extends BaseActionBarActivity {

    /**
     * Built from the Intent extras in readArguments before any view is set up. It supplies the
     * bill number, scope code, type, mode and form used both for display and for the request.
     */
    private InventoryBillArgs billEntity;
    private String cookie;
    private String accountCode;
    private String accountName;
    /**
     * Becomes true only after a successful response. It decides which of the two buttons
     * updateButtons shows, and whether a tap on the complete button resubmits or only shows a
     * toast.
     */
    private boolean completed = false;
    private ProgressBar progressBar1;
    private View actionDone1;
    private TextView desc1;
    private ProgressBar progressBar2;
    private View actionDone2;
    private TextView desc2;
    private ProgressBar progressBar3;
    private ImageView actionDone3;
    private TextView desc3;
    private View completeButton;
    private View closeButton;

    /**
     * Puts one step into its running state: the spinner is shown, the done marker is hidden, and
     * the description gets the darker of the two text colors. Step numbers other than 1, 2 and 3
     * fall through every branch and change nothing.
     */
    private void markStepRunning(int step) {
        if (step == 1) {
            progressBar1.setVisibility(View.VISIBLE);
            actionDone1.setVisibility(View.INVISIBLE);
            desc1.setTextColor(0xFF212121);
        } else if (step == 2) {
            progressBar2.setVisibility(View.VISIBLE);
            actionDone2.setVisibility(View.INVISIBLE);
            desc2.setTextColor(0xFF212121);
        } else if (step == 3) {
            progressBar3.setVisibility(View.VISIBLE);
            actionDone3.setVisibility(View.INVISIBLE);
            desc3.setTextColor(0xFF212121);
        }
    }

    /**
     * The inverse of markStepRunning. The spinner is hidden, the done marker is shown, and the
     * description gets the lighter grey, so a finished step looks dimmed next to a running one.
     */
    private void markStepDone(int step) {
        if (step == 1) {
            progressBar1.setVisibility(View.INVISIBLE);
            actionDone1.setVisibility(View.VISIBLE);
            desc1.setTextColor(0xFF757575);
        } else if (step == 2) {
            progressBar2.setVisibility(View.INVISIBLE);
            actionDone2.setVisibility(View.VISIBLE);
            desc2.setTextColor(0xFF757575);
        } else if (step == 3) {
            progressBar3.setVisibility(View.INVISIBLE);
            actionDone3.setVisibility(View.VISIBLE);
            desc3.setTextColor(0xFF757575);
        }
    }

    /**
     * Changes only step 3's icon and text. It leaves visibility alone, so callers follow it with
     * markStepDone(3) to reveal the icon.
     */
    private void showResult(String message, boolean error) {
        actionDone3.setImageResource(error ? R.drawable.ic_close_grey600_24dp : R.drawable.ic_check_grey600_24dp);
        desc3.setText(message);
    }

    /**
     * Keeps exactly one of the two buttons visible. The complete button is shown while not
     * completed, and the close button once completed.
     */
    private void updateButtons(boolean completed) {
        completeButton.setVisibility(completed ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(completed ? View.VISIBLE : View.GONE);
    }

    /**
     * When validation fails, step 1 is still marked done and nothing further runs. The toast
     * raised by validateInput is then the only feedback.
     */
    private void startInventory() {
        markStepRunning(1);
        if (!validateInput()) {
            markStepDone(1);
            return;
        }
        markStepDone(1);
        markStepRunning(2);
        submitInventory();
    }

    private void submitInventory() {
        // Disabled so that a second tap cannot send a duplicate request while this one is in
        // flight. Both branches of the callback enable it again.
        completeButton.setEnabled(false);
        Map<String, String> args = new HashMap<>();
        args.put("DJBH", billEntity.billNo);
        args.put("FDBS", billEntity.scopeCode);
        // PDBILLTYPE is sent only for bills whose type is "HEAD". PDFORM is added only when form
        // is non-empty, so the server sees the key missing rather than blank.
        if (TextUtils.equals(billEntity.type, "HEAD")) {
            args.put("PDBILLTYPE", String.valueOf(billEntity.mode));
        }
        if (!TextUtils.isEmpty(billEntity.form)) {
            args.put("PDFORM", billEntity.form);
        }
        // The cookie travels in the token protocol. The same cookie is also handed to
        // SessionAuthHandler in the request call below.
        RCPTokenProtocol tokenProtocol = RCPTokenProtocol.create(cookie, "CloudInventoryFacade", "InventoryComplete", args);
        RCPConnect connect = new RCPConnect.Builder(InventoryCompletedActivity.class)
                .withProtocol(tokenProtocol)
                .withParser(new FacadeParser<String>())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message message, Message error) {
                        // Failure can arrive in two ways: a non-null error message, or a
                        // successful reply whose body is a non-empty string. Either way steps 2
                        // and 3 are closed out and the button is enabled again for a retry.
                        if (error == null) {
                            // The unchecked cast holds because the parser was set to
                            // FacadeParser<String> above.
                            ResponseProtocol<String> response = (ResponseProtocol<String>) message.protocol;
                            String errorInfo = response.getResponse();
                            markStepDone(2);
                            markStepRunning(3);
                            completeButton.setEnabled(true);
                            // An empty body means success. For example, "" sets completed, swaps
                            // in the close button and shows the check icon. A body such as "E01"
                            // shows the close icon with that text, and completed stays false so
                            // the user can try again.
                            if (TextUtils.isEmpty(errorInfo)) {
                                completed = true;
                                updateButtons(completed);
                                showResult("盘点完成", false);
                            } else {
                                showResult("盘点完成出错:\t" + errorInfo, true);
                            }
                            markStepDone(3);
                        } else {
                            markStepDone(2);
                            markStepRunning(3);
                            completeButton.setEnabled(true);
                            showResult("盘点完成出错:\t" + error.msg, true);
                            markStepDone(3);
                        }
                    }
                })
                .build();
        ConnectManager.getInstance().request(InventoryCompletedActivity.this, connect, new SessionAuthHandler(InventoryCompletedActivity.this, cookie));
    }

    private boolean validateInput() {
        // The checks run in order. When both values are empty, only the bill-number toast is
        // shown.
        boolean ret = false;
        if (TextUtils.isEmpty(billEntity.billNo)) {
            ToastCell.show(this, "盘点方案获取错误");
        } else if (TextUtils.isEmpty(billEntity.scopeCode)) {
            ToastCell.show(this, "盘点范围获取错误");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Restores the check icon because a previous failed attempt may have left the close icon in
     * place. It also clears step 3's text so that an old message does not linger.
     */
    private void resetSteps() {
        progressBar1.setVisibility(View.INVISIBLE);
        actionDone1.setVisibility(View.INVISIBLE);
        desc1.setTextColor(0xFF757575);

        progressBar2.setVisibility(View.INVISIBLE);
        actionDone2.setVisibility(View.INVISIBLE);
        desc2.setTextColor(0xFF757575);

        progressBar3.setVisibility(View.INVISIBLE);
        actionDone3.setVisibility(View.INVISIBLE);
        actionDone3.setImageResource(R.drawable.ic_check_grey600_24dp);
        desc3.setTextColor(0xFF757575);
        desc3.setText("");
    }

    /**
     * Expects the launching Intent to carry extras. cookie has no default, while the account code
     * and name fall back to "".
     */
    protected void readArguments(){
        Bundle args = getIntent().getExtras();
        cookie = args.getString("cookie");
        accountCode = args.getString("account_code", "");
        accountName = args.getString("account_name", "");
        billEntity = InventoryBillArgs.fromBundle(args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
        // The layout must be set before the findViewById calls below can find anything.
        setContentView(R.layout.activity_inventory_completed, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(billEntity.isCheckForm() ? "抽盘完成" : "盘点完成");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // An id of -1 from the action bar is treated as back. Every other id is ignored.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        TextDetailSettingsCell billCell = (TextDetailSettingsCell) findViewById(R.id.inventory_pdfa_info);
        // Each cell shows "name#number". For example, billName "Spring" with billNo "001" gives
        // "Spring#001".
        billCell.setTextAndValue(String.format("%s#%s", billEntity.billName, billEntity.billNo), "盘点方案", true);

        TextDetailSettingsCell unitCell = (TextDetailSettingsCell) findViewById(R.id.inventory_unit_info);
        unitCell.setTextAndValue(String.format("%s#%s", billEntity.scopeName, billEntity.scopeCode), "盘点范围", true);

        TextDetailSettingsCell operatorCell = (TextDetailSettingsCell) findViewById(R.id.inventory_operator_info);
        operatorCell.setTextAndValue(String.format("%s#%s", accountName, accountCode), "操作人员", true);

        progressBar1 = (ProgressBar) findViewById(R.id.progress1);
        actionDone1 = findViewById(R.id.action_done1);
        desc1 = (TextView) findViewById(R.id.desc1);

        progressBar2 = (ProgressBar) findViewById(R.id.progress2);
        actionDone2 = findViewById(R.id.action_done2);
        desc2 = (TextView) findViewById(R.id.desc2);

        progressBar3 = (ProgressBar) findViewById(R.id.progress3);
        actionDone3 = (ImageView) findViewById(R.id.action_done3);
        desc3 = (TextView) findViewById(R.id.desc3);

        completeButton = findViewById(R.id.exec_inventory_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a success, further taps only show a toast, so the completion is never sent
                // twice.
                if (completed) {
                    ToastCell.show(InventoryCompletedActivity.this, "已经成功执行盘点完成操作");
                } else {
                    resetSteps();
                    startInventory();
                }
            }
        });

        closeButton = findViewById(R.id.exec_inventory_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // completed is still false here, so the complete button starts visible and the close
        // button hidden.
        updateButtons(completed);
    }
}
