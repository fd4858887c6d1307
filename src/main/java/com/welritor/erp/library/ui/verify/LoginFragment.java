/*
 * Shows the login form of the guide: username and password fields, a remember-me box, the ERP
 * database label with its picker, and a server-setting link. The login button checks the two
 * fields before starting a login, and the database label is refreshed on every resume and after
 * each valid pick. Server-setting clicks go to a ServerSettingListener, which
 * setServerSettingCallback also registers as the guide callback.
 */
package com.welritor.erp.library.ui.verify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welritor.erp.library.R;
import com.welritor.erp.library.account.LoginHelper;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.ui.preference.AppDataBaseListFragment;
import com.welritor.erp.library.ui.preference.PreferenceMarker;
import com.welritor.erp.library.ui.preference.PreferenceSingChoiceListDialogFragment;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.ShakeAnimation;

public class LoginFragment extends GuideFragment {

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView databaseInfoView;
    private Button loginButton;
    private CheckBox rememberMeBox;
    private View serverSettingView;

    private FacadeRetryRequest loginRequest;

    private PreferenceMarker dataBaseListener = new PreferenceMarker() {
    };
    private PreferenceMarker facadeListener = new PreferenceMarker() {
    };

    private ServerSettingListener serverSettingListener;

    /**
     * An empty or null name shows the login_erp_database_empty text; otherwise the name goes
     * inside a fixed prefix, so "A01" becomes "ERP帐套(A01)".
     */
    private void showDatabaseName(String name) {
        String info;
        if (TextUtils.isEmpty(name)) {
            info = getString(R.string.login_erp_database_empty);
        } else {
            info = String.format("ERP帐套(%s)", name);
        }
        databaseInfoView.setText(info);
    }

    /**
     * Cancels any earlier login request, then puts the login button into its busy state.
     */
    private void startLogin(String username, String password) {
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        setLoginBusy(true);
    }

    /**
     * true shows the in-progress label and disables the button; false restores the normal label
     * and enables it.
     */
    private void setLoginBusy(boolean busy) {
        String title = busy ? getString(R.string.login_in_ing) : getString(R.string.login_in);
        loginButton.setText(title);
        loginButton.setEnabled(!busy);
    }

    /**
     * The flag is inverted: false enables all four controls and true disables them.
     */
    private void setInputsEnabled(boolean enabled) {
        usernameInput.setEnabled(!enabled);
        passwordInput.setEnabled(!enabled);
        loginButton.setEnabled(!enabled);
        serverSettingView.setEnabled(!enabled);

    }

    private View.OnClickListener createDatabaseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatabasePicker();
            }
        };
    }

    /**
     * A picked row must carry a non-empty SUBTITLE; otherwise a toast asks for a new choice and
     * the label stays as it was.
     */
    private void showDatabasePicker() {
        AppDataBaseListFragment fragment = new AppDataBaseListFragment();
        fragment.setListener(new PreferenceSingChoiceListDialogFragment.SelectionListener() {
            @Override
            public void onItemSelected(Bundle data) {
                String dbname = data.getString("TITLE", "");
                String dbAlias = data.getString("SUBTITLE", "");
                if (TextUtils.isEmpty(dbAlias)) {
                    MessageDialogs.showShortToastMessage(getActivity(), "无效的应用帐套配置,请重新选择!");
                    return;
                }
                refreshDatabaseInfo();
            }
        });
        fragment.show(getActivity().getFragmentManager(), "dialog");
    }

    private boolean hasAccount() {
        return true;
    }

    /**
     * Shows the empty-database text whenever isDatabaseChosen returns false; when it returns true
     * the label is left unchanged.
     */
    private void refreshDatabaseInfo() {
        if (!isDatabaseChosen()) {
            showDatabaseName(null);
        }
    }

    private boolean isDatabaseChosen() {
        return false;
    }

    /**
     * Stores the same object twice: in the base class as the guide callback, and here as the typed
     * listener that receives server-setting clicks.
     */
    public void setServerSettingCallback(ServerSettingListener callback) {
        super.setCallback(callback);

        this.serverSettingListener = callback;
    }

    /**
     * Checks the username first, then the password; only the first empty field is shaken and named
     * in a toast, and a login starts only when both are filled and hasAccount passes.
     */
    public void onLoginClicked() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            usernameInput.startAnimation(ShakeAnimation.createShake());
            MessageDialogs.showShortToast((Context) getActivity(), "请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.startAnimation(ShakeAnimation.createShake());
            MessageDialogs.showShortToast((Context) getActivity(), "请输入密码");
        } else {
            if (!hasAccount()) {
                MessageDialogs.showShortToast((Context) getActivity(), "请选择帐套");
            } else {
                startLogin(username, password);
            }
        }
    }

    public void onLoginPageReady() {

    }

    /**
     * Loads facades through LoginHelper, enables the inputs (false, because the flag is inverted)
     * and shows the empty-database text before onLoginPageReady runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoginHelper.loadFacades(getActivity());
        setInputsEnabled(false);
        showDatabaseName(null);
        onLoginPageReady();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        usernameInput = (EditText) view.findViewById(R.id.lib_login_panle_username);
        passwordInput = (EditText) view.findViewById(R.id.lib_login_panle_password);
        rememberMeBox = (CheckBox) view.findViewById(R.id.login_rememberme);
        loginButton = (Button) view.findViewById(R.id.lib_login_panle_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        databaseInfoView = (TextView) view.findViewById(R.id.app_database_info);
        // One listener serves both the database label and the setup view, so either one opens the
        // same picker.
        View.OnClickListener listener = createDatabaseClickListener();
        databaseInfoView.setOnClickListener(listener);
        view.findViewById(R.id.app_database_setup).setOnClickListener(listener);

        serverSettingView = view.findViewById(R.id.server_setting);
        serverSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setServerSettingCallback has supplied a listener.
                if (serverSettingListener != null) {
                    serverSettingListener.onServerSettingClick();
                }
            }
        });

        return view;
    }

    /**
     * Cancels the login request handle, if it is set, before teardown.
     */
    @Override
    public void onDestroy() {
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the database label each time the fragment resumes.
        refreshDatabaseInfo();
    }

    /**
     * Extends GuideCallback so one implementation can serve as both the guide callback and the
     * server-setting handler.
     */
    public interface ServerSettingListener extends GuideCallback {
        public void onServerSettingClick();
    }

}
