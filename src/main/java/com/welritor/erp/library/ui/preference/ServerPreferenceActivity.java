/*
 * Hosts a setup screen of chained preferences: server account, then authorization, then the facade
 * server URL, then the app database, plus a switch for the demo system. Each stage starts disabled
 * and listens to the stage before it. A login change enables or resets authorization, an
 * authorization change enables or resets the URL list, and a URL state change enables the database
 * choice. Each upstream change also turns the stages further down off, so a later stage becomes
 * usable only after the earlier ones report success again.
 */
package com.welritor.erp.library.ui.preference;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welritor.erp.library.R;
import com.welritor.erp.library.account.AccountUtils;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.utils.MessageDialogs;

public class ServerPreferenceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("设置向导");

        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only on first creation; after a restore the fragment manager brings back the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new ServerPreferenceFragment())
                    .commit();
        }
    }

    public static class ServerPreferenceFragment extends PreferenceFragment {
        private PreferenceForServerAccount serverAccountPref;

        private PreferenceForAuthorize authorizePref;

        private PreferenceForFacadeUrlList facadeUrlPref;
        private PreferenceForAppDatabase appDatabasePref;

        /**
         * Categories are added in display order. Each add method also creates and stores its
         * preference field, so this must run before any listener or state method uses those
         * fields.
         */
        private PreferenceScreen createScreen() {
            Activity context = getActivity();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            addServerAccountCategory(screen);
            addAuthorizeCategory(screen);
            addAppConfigCategory(screen);
            addOtherCategory(screen);
            return screen;
        }

        private void addServerAccountCategory(PreferenceScreen parent) {
            Activity context = getActivity();
            PreferenceCategory category = new PreferenceCategory(context);
            category.setTitle(R.string.pc_title_serveraccount);
            parent.addPreference(category);

            serverAccountPref = new PreferenceForServerAccount(context);
            // Starts disabled and is enabled by enableServerAccount once the screen has been set.
            serverAccountPref.setEnabled(false);
            serverAccountPref.setListener(new PreferenceForServerAccount.LoginStateListener() {
                @Override
                public void onLoginChanged(boolean isLogin) {
                    applyAccountState(isLogin);
                }
            });
            category.addPreference(serverAccountPref);
        }

        /**
         * Example: a logout (false) resets authorization, resets and disables the URL list, and
         * disables the database. A login (true) enables authorization and requests an auth check,
         * while the URL list and database stay off until authorization reports back.
         */
        private void applyAccountState(boolean isLogin) {
            setAuthorizeState(isLogin);
            setFacadeUrlState(false);
            setAppDatabaseState(false);
        }

        private void enableServerAccount() {
            serverAccountPref.setEnabled(true);
            serverAccountPref.tryAutoLogin();
        }

        private void addAuthorizeCategory(PreferenceScreen parent) {
            Activity context = getActivity();
            PreferenceCategory category = new PreferenceCategory(context);
            category.setTitle(R.string.pc_title_authorize);
            parent.addPreference(category);
            authorizePref = new PreferenceForAuthorize(context);
            authorizePref.setEnabled(false);
            authorizePref.setStateListener(new PreferenceForAuthorize.AuthStateListener() {
                @Override
                public void onAuthChanged(boolean isAuth) {
                    // A new authorization result restarts the URL stage and turns the database off
                    // until the URL list reports its own state.
                    setFacadeUrlState(isAuth);
                    setAppDatabaseState(false);
                }
            });
            category.addPreference(authorizePref);
        }

        private void setAuthorizeState(boolean isLogin) {
            // The enabled state follows login. Without login, the previous authorization state is
            // cleared; with login, a new check is requested.
            authorizePref.setAuthorizable(isLogin);
            if (!isLogin) {
                authorizePref.reset();
            } else {
                authorizePref.requestAuthCheck();
            }
        }

        private void addAppConfigCategory(PreferenceScreen parent) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(getString(R.string.pc_title_app_config));
            parent.addPreference(category);
            facadeUrlPref = new PreferenceForFacadeUrlList(getActivity());
            facadeUrlPref.setEnabled(false);
            facadeUrlPref.setStateListener(new PreferenceForFacadeUrlList.ServerStateListener() {
                @Override
                public void onStateChanged(boolean state) {
                    setAppDatabaseState(state);
                }
            });
            category.addPreference(facadeUrlPref);

            appDatabasePref = new PreferenceForAppDatabase(getActivity());
            appDatabasePref.setEnabled(false);
            category.addPreference(appDatabasePref);
        }

        private void setFacadeUrlState(boolean isAuth) {
            facadeUrlPref.setEnabled(isAuth);
            // Disabling also resets the list; enabling reloads it.
            if (!isAuth) {
                facadeUrlPref.reset();
            } else {
                facadeUrlPref.reload();
            }
        }

        private void addOtherCategory(PreferenceScreen parent) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle("其他");
            parent.addPreference(category);

            final SwitchPreference pref = new SwitchPreference(getActivity());
            // On by default. Because the preference is persistent and has a key, its value is
            // stored under "EnableGuestLogin" in the preference manager's shared preferences.
            pref.setDefaultValue(true);
            pref.setKey("EnableGuestLogin");
            pref.setTitle("是否启用演示系统");
            pref.setSummaryOn("启用");
            pref.setSummaryOff("关闭");
            pref.setPersistent(true);
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {

                    // Only turning the switch on is checked; turning it off is always accepted.
                    if ((Boolean) value) {// 启用
                        Account account = AccountUtils.getAuthAccount(getActivity());
                        // With no auth account, an ACTION_MAIN intent is started and this activity
                        // finishes; the true below still stores the new value.
                        if (account == null) {
                            Intent mStartActivity = new Intent(Intent.ACTION_MAIN);
                            startActivity(mStartActivity);
                            getActivity().finish();
                        } else if (!AccountUtils.isGuest(getActivity(), account)) {
                            MessageDialogs.showLongToast(getActivity(), "已配置账户信息,演示系统被禁用.如需开启,请注销账户信息,并且重启应用.");
                            // Returning false rejects the change, so the switch stays off while a
                            // non-guest account exists.
                            return false;
                        }
                    }
                    return true;
                }
            });

            category.addPreference(pref);
        }

        private void setAppDatabaseState(boolean isSuccess) {
            appDatabasePref.updateEnabled(isSuccess);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The screen must be set before enableServerAccount, which uses the preference fields
            // that createScreen fills.
            setPreferenceScreen(createScreen());
            enableServerAccount();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }
}
