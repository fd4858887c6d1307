/*
 * Handles the authorization step before login: it finds or creates the device's auth account from
 * stored terminal settings and records whether that account is a guest. A guest is offered a
 * dialog to use the test account, pick a saved account or quit. Otherwise the saved credentials
 * are decrypted into the form and submitted. The form can also be filled and submitted by hand,
 * and every submit goes through login, which cancels any earlier loginRequest.
 */
package com.welritor.erp.library.ui.verify;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.account.AccountPickerDialog;
import com.welritor.erp.library.account.AccountUtils;
import com.welritor.erp.library.account.TerminalConfig;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.model.Terminal;
import com.welritor.erp.library.utils.MessageDialogs;

public class LoginAuthFragment extends GuideFragment {

    private FacadeRetryRequest loginRequest;

    private View container;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button okButton;

    /**
     * Returns the existing auth account, or creates one from the terminal's code and password,
     * marked as a guest when the terminal is a test one. A failed creation leaves the result null.
     */
    private Account getOrCreateAccount(Terminal terminal) {
        final FragmentActivity activity = getActivity();
        Account account = AccountUtils.getAuthAccount(activity);
        if (account == null) {
            account = null;
            try {
                account = new AccountUtils.AccountCreator(activity, terminal.code, terminal.password, "com.yiyao365.AUTH").setGuest(terminal.isTest).create(AccountUtils.getAccountType(activity));
            } catch (Exception e) {
                // account stays null if it cannot be created
            }
        }
        return account;
    }

    /**
     * Cancels any earlier request so that only one login can be pending, then disables and hides
     * the form.
     */
    private void login(String username, String password, boolean isRemember) {
        if (loginRequest != null) {
            loginRequest.cancel();
        }

        setFormEnabled(true);
    }

    /**
     * Checks the username first, so an empty username shows only its own toast even when the
     * password is also empty. Returns true only when both are non-empty.
     */
    private boolean validateCredentials(String username, String password) {
        boolean valid = false;
        if (TextUtils.isEmpty(username)) {
            MessageDialogs.showShortToast(getActivity(), "授权账户不能为空");
        } else if (TextUtils.isEmpty(password)) {
            MessageDialogs.showShortToast(getActivity(), "授权账户密码不能为空");
        } else {
            valid = true;
        }
        return valid;
    }

    private void fillCredentials(String username, String password) {
        usernameEdit.setText(username);
        passwordEdit.setText(password);
    }

    /**
     * The flag means disable. True hides the container with INVISIBLE, which keeps its layout
     * space, and turns off both fields and the OK button; false does the reverse.
     */
    private void setFormEnabled(boolean disable) {
        container.setVisibility(disable ? View.INVISIBLE : View.VISIBLE);
        usernameEdit.setEnabled(!disable);
        passwordEdit.setEnabled(!disable);
        okButton.setEnabled(!disable);
    }

    /**
     * With no account, notifyProgress(false) is called and the user is left with the form. A guest
     * account gets an empty form. A real account has its name and decrypted password filled in and
     * submitted with isRemember set.
     */
    private void loadAccountCredentials() {
        final FragmentActivity activity = getActivity();
        Account account = AccountUtils.getAuthAccount(activity);
        if (account == null) {
            notifyProgress(false);
        } else {
            if (AccountUtils.isGuest(activity, account)) {
                fillCredentials("", "");
            } else {
                setTestAuth(false);

                final String username = AccountUtils.getAccountName(activity, account);
                final String password = AccountUtils.decryptPassword(activity, account);
                fillCredentials(username, password);

                login(username, password, true);
            }
        }
    }

    /**
     * Marks the session as test authorization and submits fixed test credentials without
     * remembering them.
     */
    private void useTestAccount() {
        setTestAuth(true);
        login("test", "0000", false);
    }

    /**
     * When no auth account exists but the terminal settings hold both a code and a password, an
     * account is created from them first. The guest flag is stored in GuestLoginPrefs and then
     * read back to choose the branch. The guest dialog cannot be cancelled, so the user must pick
     * test login, account setup or closing the activity. The setup button's label depends on
     * whether terminal settings already exist.
     */
    private void checkAuthorization() {
        final FragmentActivity activity = getActivity();
        Account account = AccountUtils.getAuthAccount(activity);
        if (account == null) {
            Terminal terminal = TerminalConfig.loadTerminal(getActivity());
            if (terminal != null && !TextUtils.isEmpty(terminal.code) && !TextUtils.isEmpty(terminal.password)) {
                account = getOrCreateAccount(terminal);
            }
        }
        boolean isGuest = AccountUtils.isGuest(activity, account);
        GuestLoginPrefs.setGuestLoginEnabled(getActivity(), isGuest);
        if (GuestLoginPrefs.isGuestLoginEnabled(getActivity())) {
            boolean isConfigSet = TerminalConfig.isTerminalConfigured(getActivity());
            new AlertDialog.Builder(getActivity()).setTitle("示例应用").setMessage(R.string.server_account_guest_login_alert_msg).setCancelable(false).setNeutralButton(R.string.server_account_guest_login_alert_btn_test, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    useTestAccount();
                }
            }).setPositiveButton(isConfigSet ? R.string.server_account_guest_login_alert_btn_setup_exist : R.string.server_account_guest_login_alert_btn_setup, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    chooseAccount();
                }
            }).setNegativeButton(R.string.server_account_guest_login_alert_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            }).create().show();
        } else {
            loadAccountCredentials();
        }
    }

    /**
     * Offers the saved auth accounts, passing 0 to setAccounts. Choosing one fills in and submits
     * its decrypted credentials. The new-account button, like having no accounts at all, falls
     * back to loadAccountCredentials.
     */
    private void chooseAccount() {
        Account[] accounts = AccountUtils.getAuthAccounts(getActivity());
        if (accounts != null && accounts.length > 0) {
            new AccountPickerDialog(getActivity()).setAccounts(accounts, 0, new AccountPickerDialog.OnAccountSelectedListener() {
                @Override
                public void onAccountSelected(Account account) {
                    setTestAuth(false);

                    final String username = AccountUtils.getAccountName(getActivity(), account);
                    final String password = AccountUtils.decryptPassword(getActivity(), account);
                    fillCredentials(username, password);

                    login(username, password, true);
                }
            }).setTitle("是否使用已授权的应用账户").setPositiveButton("新的账户", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    loadAccountCredentials();
                }
            }).create().show();
        } else {
            loadAccountCredentials();
        }
    }

    public void refreshAuth() {
        checkAuthorization();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the form enabled before the authorization check, which may disable it again by
        // submitting a login.
        setFormEnabled(false);

        refreshAuth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_auth, container, false);

        this.container = view.findViewById(R.id.login_auth_container);
        usernameEdit = (EditText) view.findViewById(R.id.server_account_username);
        passwordEdit = (EditText) view.findViewById(R.id.server_account_password);

        okButton = (Button) view.findViewById(R.id.btn_login_auth_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual submit is never treated as test authorization and is not remembered.
                setTestAuth(false);
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (validateCredentials(username, password)) {
                    login(username, password, false);
                }
            }
        });

        TextView helpView = (TextView) view.findViewById(R.id.server_account_login_help);
        // The help text resource holds HTML markup, which is rendered here as styled text.
        helpView.setText(Html.fromHtml(getString(R.string.server_accoubt_login_help)));

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending login request before the fragment goes away.
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        super.onDestroy();
    }
}
