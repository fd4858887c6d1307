/*
 * Builds its whole form in code and keeps the signed-in phone number read once at creation. The
 * send-code button and the done item drive two independent requests through AuthBaseActivity. Each
 * request shows progress and reports through a callback that receives an empty message on success
 * or the error text otherwise. A successful change closes the screen. Submitting does not require
 * that a code was requested first.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.auth.AuthBaseActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import rx.functions.Action1;

/**
 * Changes the signed-in user's app password: a code is sent by SMS to the user's phone, then the
 * code and the new password (entered twice, at least 6 characters) go to the app server.
 */
public class ChangePasswordActivity extends LibDarkActionBarActivity implements SimpleRxConnectManager.IConnectClient {

    /**
     * The SMS code field; on a successful send it receives focus.
     */
    private MaterialEditText codeInput;
    private MaterialEditText passwordInput;
    private MaterialEditText confirmInput;
    /**
     * Disabled while a code request is in flight, so repeated taps cannot fire duplicate requests.
     */
    private TextView sendCodeButton;
    /**
     * Taken from AuthPreferences in onCreate and never refreshed; both requests send this value.
     */
    private String phoneNumber;

    /**
     * Supplies this screen as the client context the connection manager works with.
     */
    public Context getClientContext() {
        return this;
    }

    /**
     * Identifies requests made from this screen by this class.
     */
    public Class<?> getClientInitiator() {
        return ChangePasswordActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this is empty, requestCode refuses to send and asks the user to sign in again.
        phoneNumber = AuthPreferences.getPhoneNumber();

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(0xffffffff);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(root, actionBar);
        actionBar.setTitle("修改密码");
        // Item id 0 is the done item that submits; the click handler below dispatches on that id.
        actionBar.createMenu().addItem(0, R.drawable.ic_done_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The bar reports -1 for its back button, which simply closes the screen.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    submit();
                }
            }
        });

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        root.addView(form, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 16, 24, 0));

        TextView phoneView = new TextView(this);
        phoneView.setTextColor(0xff757575);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phoneView.setText(String.format("验证码将发送到手机 %s", phoneNumber));
        form.addView(phoneView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout codeRow = new LinearLayout(this);
        form.addView(codeRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));
        codeInput = createInput("验证码", InputType.TYPE_CLASS_NUMBER);
        // A width of 0 with weight 1 lets the code field take all the row width that the send
        // button leaves over.
        codeRow.addView(codeInput, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        sendCodeButton = new TextView(this);
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendCodeButton.setTextColor(getResources().getColor(R.color.theme_primary));
        sendCodeButton.setGravity(Gravity.CENTER);
        sendCodeButton.setBackgroundResource(R.drawable.list_selector);
        codeRow.addView(sendCodeButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48, Gravity.CENTER_VERTICAL, 8, 0, 0, 0));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        // The hint states the 6-character minimum that submit enforces.
        passwordInput = createInput("新密码(最少6位字符)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(passwordInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));
        confirmInput = createInput("再次输入新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(confirmInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));
    }

    /**
     * Gives the three fields the same colours, size and single-line layout; only the hint and the
     * input type differ.
     */
    private MaterialEditText createInput(String hint, int inputType) {
        MaterialEditText input = new MaterialEditText(this);
        input.setBaseColor(0xff212121);
        input.setPrimaryColor(getResources().getColor(R.color.theme_primary));
        input.setHint(hint);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        input.setInputType(inputType);
        input.setMaxLines(1);
        return input;
    }

    /**
     * Asks the server to send a code to the stored phone number.
     */
    private void requestCode() {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastCell.show(this, "未找到登录手机号码,请重新登录");
            return;
        }
        // The button is re-enabled only inside the callback, whether the send succeeded or failed.
        sendCodeButton.setEnabled(false);
        needShowProgress("正在请求发送验证码...");
        AuthBaseActivity.forgetPassword(this, ServerConfig.getServerUrl(), phoneNumber, new Action1<String>() {
            @Override
            public void call(String message) {
                needHideProgress();
                sendCodeButton.setEnabled(true);
                // An empty message means the code was sent; any other text is the server's or
                // network's error and is shown as is.
                if (TextUtils.isEmpty(message)) {
                    ToastCell.show(ChangePasswordActivity.this, "验证码已发送");
                    codeInput.requestFocus();
                } else {
                    ToastCell.show(ChangePasswordActivity.this, message);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, an empty code
     * with password "abc12" reports the missing code, not the short password.
     */
    private void submit() {
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastCell.show(this, "请输入验证码");
        } else if (password.length() < 6) {
            ToastCell.show(this, "新密码最少6位");
        } else if (!password.equals(confirmInput.getText().toString())) {
            ToastCell.show(this, "两次输入的密码不一致");
        } else {
            needShowProgress("正在修改密码...");
            // Sends the stored phone, the typed code and the new password. Only an empty reply
            // message counts as success and closes the screen.
            AuthBaseActivity.changePasswordByCode(this, ServerConfig.getServerUrl(), phoneNumber, code, password, new Action1<String>() {
                @Override
                public void call(String message) {
                    needHideProgress();
                    if (TextUtils.isEmpty(message)) {
                        ToastCell.show(ChangePasswordActivity.this, "密码修改成功");
                        finish();
                    } else {
                        ToastCell.show(ChangePasswordActivity.this, message);
                    }
                }
            });
        }
    }
}
