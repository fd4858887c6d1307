/*
 * Collects a username and password, checks that both are non-empty, and calls FacadeLogin.login.
 * While the request runs, the login button is disabled and shows its in-progress label. Success
 * dismisses the dialog and reports true to the DialogResultListener, while an error or failure
 * restores the button and toasts the returned text. The cancel button dismisses and reports false.
 */
package com.welritor.erp.library.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welritor.erp.library.R;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.ui.widget.DialogResultListener;
import com.welritor.erp.library.utils.MessageDialogs;

public class ServerAccountLoginDialog extends Dialog {
    /**
     * Optional; each report is skipped when it is null.
     */
    private DialogResultListener listener;

    private EditText usernameView;
    private EditText passwordView;
    private Button loginButton;

    public ServerAccountLoginDialog(Context context) {
        super(context);
        setTitle("登录账户信息");
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_server_account_login, null, false);
        usernameView = (EditText) view.findViewById(R.id.server_account_username);
        passwordView = (EditText) view.findViewById(R.id.server_account_password);

        view.findViewById(R.id.server_account_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener is called after the dialog has closed.
                ServerAccountLoginDialog.this.dismiss();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });

        loginButton = (Button) view.findViewById(R.id.server_account_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        setContentView(view);
    }

    private void login() {
        final String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();
        if (validate(username, password)) {
            // Disabling the button blocks a second request while one is pending; each callback
            // path below enables it again.
            setLoading(true);
            FacadeLogin.login(username, password, new LoginCallback() {
                @Override
                public void onSuccess(String token) {
                    setLoading(false);
                    // Dismiss happens before onResult(true), the same order as the cancel path.
                    dismiss();
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }

                @Override
                public void onError(String id, String result) {
                    setLoading(false);
                    // The dialog stays open so the user can correct the input and try again.
                    MessageDialogs.showShortToastMessage(getContext(), result);
                }

                @Override
                public void onFailure(String id, String error) {
                    setLoading(false);
                    MessageDialogs.showShortToastMessage(getContext(), error);
                }
            }, false);
        }
    }

    private void setLoading(boolean loading) {
        if (loading) {
            loginButton.setEnabled(false);
            loginButton.setText(R.string.server_account_btn_login_ing);
        } else {
            loginButton.setEnabled(true);
            loginButton.setText(R.string.server_account_btn_login);
        }
    }

    /**
     * Checks the username first, so when both fields are empty only the username toast shows;
     * returns true only when both strings are non-empty.
     */
    private boolean validate(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            MessageDialogs.showShortToast(getContext(), "客户代码不能为空");
        } else if (TextUtils.isEmpty(password)) {
            MessageDialogs.showShortToast(getContext(), "密码不能为空");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    public void setDialogResultListener(DialogResultListener listener) {
        this.listener = listener;
    }

    /**
     * Prefills both fields; login reads the fields' current text when the button is pressed, so
     * the user can still edit them.
     */
    public void setCredentials(String username, String password) {
        this.usernameView.setText(username);
        this.passwordView.setText(password);
    }

}
