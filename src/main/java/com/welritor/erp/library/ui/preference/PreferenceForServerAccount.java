/*
 * Shows the login state of the server account held by AccountUtils and lets the user log in,
 * switch accounts or log out. state is 0 for no usable account, -1 for offline with an account, 1
 * for online and 2 for logging in; applyState sets the title, summary and enabled flag for each. A
 * click in state -1 opens the login dialog prefilled with the stored name and decrypted password,
 * in state 1 offers switch or logout, and otherwise opens an empty login dialog. tryAutoLogin
 * tries the stored credentials, and updateLogin and logout report the outcome to the listener.
 */
package com.welritor.erp.library.ui.preference;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welritor.erp.library.account.AccountUtils;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.account.LoginCallback;
import com.welritor.erp.library.ui.widget.DialogResultListener;
import com.welritor.erp.library.utils.MessageDialogs;

public class PreferenceForServerAccount extends Preference {
    /**
     * Public field that setListener also sets; when null, no notifications are sent.
     */
    public LoginStateListener listener;

    public PreferenceForServerAccount(Context context) {
        this(context, null);
    }

    /**
     * Starts at 0, so a click before tryAutoLogin opens an empty login dialog.
     */
    private int state = 0;

    public PreferenceForServerAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Case 2 falls to default, but applyState(2) disables the preference, so it
                // receives no clicks in that state.
                switch (PreferenceForServerAccount.this.state) {
                    case -1: {
                        Account account = AccountUtils.getAuthAccount(getContext());
                        if (account != null) {
                            // Prefills the dialog so the user can retry without retyping.
                            String password = AccountUtils.decryptPassword(getContext(), account);
                            PreferenceForServerAccount.this.showLoginDialog(account.name, password);
                        } else {
                            PreferenceForServerAccount.this.showLoginDialog("", "");
                        }
                        break;
                    }
                    case 1: {
                        PreferenceForServerAccount.this.showSwitchAccountDialog();
                        break;
                    }
                    default:
                        PreferenceForServerAccount.this.showLoginDialog("", "");
                        break;
                }
                return true;
            }
        });
    }

    private void applyState(int state) {
        this.state = state;
        // Looked up on every change so the title tracks the current account; after a logout it may
        // be null.
        Account account = AccountUtils.getAuthAccount(getContext());
        switch (state) {
            case -1: {
                //离线
                setEnabled(true);
                setTitle(account != null ? account.name : "");
                setSummary("（离线）" + "\t" + "点击重新登录服务器");
                break;
            }
            case 1: {
                //在线
                setEnabled(true);
                setTitle(account != null ? account.name : "");
                setSummary("（在线）");
                break;
            }
            case 2: {
                //正在登录
                setEnabled(false);
                setTitle(account != null ? account.name : "");
                setSummary("正在登录中...");
                break;
            }
            // State 0 and any unknown value show the unconfigured title with an empty summary.
            default: {
                setEnabled(true);
                setTitle("未配置账户信息");
                setSummary("");
                break;
            }
        }
    }

    private void showLoginDialog(String account, String password) {
        ServerAccountLoginDialog loginDialog = new ServerAccountLoginDialog(getContext());
        loginDialog.setDialogResultListener(new DialogResultListener() {
            @Override
            public void onResult(boolean result) {
                // Only a positive result changes state; a dismissed dialog leaves it as it was.
                if (result) {
                    updateLogin(true);
                }
            }
        });
        loginDialog.setCredentials(account, password);
        loginDialog.show();
    }

    private void updateLogin(boolean isLogin) {
        // Maps the outcome to a state: a login gives 1; otherwise the state is 0 with no account
        // and -1 with one. A failed auto-login with a stored account therefore ends at -1,
        // offline.
        applyState(!isLogin ? (AccountUtils.getAuthAccount(getContext()) == null ? 0 : -1) : 1);
        if (listener != null) {
            listener.onLoginChanged(isLogin);
        }
    }

    private void showSwitchAccountDialog() {
        new AlertDialog.Builder(getContext()).setTitle("账户信息")
                .setMessage("已配置账户信息，是否更换另一个账户？")
                .setPositiveButton("更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens an empty dialog, not one filled with the current account's
                        // details.
                        showLoginDialog("", "");
                    }
                })
                .setNeutralButton("注销当前账户", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }


    private void logout() {
        FacadeLogin.logout();
        // After logout, whether an account record remains decides between 0 and -1, the same rule
        // updateLogin(false) applies.
        applyState(AccountUtils.getAuthAccount(getContext()) == null ? 0 : -1);
        if (listener != null) {
            listener.onLoginChanged(false);
        }
    }

    /**
     * With no account, or an empty decrypted password, moves to 0 without a network call.
     * Otherwise it logs in; the error and failure paths both toast the message and fall back
     * through updateLogin(false).
     */
    public void tryAutoLogin() {
        Account account = AccountUtils.getAuthAccount(getContext());
        if (account == null) {
            applyState(0);
        } else {
            String password = AccountUtils.decryptPassword(getContext(), account);
            if (TextUtils.isEmpty(password)) {
                applyState(0);
            } else {
                FacadeLogin.login(account.name, password, new LoginCallback() {
                    @Override
                    public void onSuccess(String Values) {
                        updateLogin(true);
                    }

                    @Override
                    public void onError(String title, String message) {
                        MessageDialogs.showShortToastMessage(getContext(), message);
                        updateLogin(false);
                    }

                    @Override
                    public void onFailure(String title, String message) {
                        MessageDialogs.showShortToastMessage(getContext(), message);
                        updateLogin(false);
                    }
                }, false);
            }
        }
    }

    public void setListener(LoginStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only this exact SavedState class is unpacked; anything else goes to the superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restores only the field; the title and summary change at the next applyState.
        this.state = myState.state;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences skip saving state.
        if (isPersistent()) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.state = this.state;
        return myState;
    }

    public interface LoginStateListener {
        void onLoginChanged(boolean login);
    }

    private static class SavedState extends BaseSavedState {
        /**
         * Stored after the superclass's parcel data; the Parcel constructor and writeToParcel must
         * keep the same order.
         */
        int state;

        public SavedState(Parcel source) {
            super(source);
            this.state = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public PreferenceForServerAccount.SavedState createFromParcel(Parcel in) {
                        return new PreferenceForServerAccount.SavedState(in);
                    }

                    @Override
                    public PreferenceForServerAccount.SavedState[] newArray(int size) {
                        return new PreferenceForServerAccount.SavedState[size];
                    }
                };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.state);
        }
    }
}
