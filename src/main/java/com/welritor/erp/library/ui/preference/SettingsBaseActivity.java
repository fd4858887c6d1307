/*
 * Settings hub that shows a toolbar whose up arrow finishes the activity, and adds a preference
 * fragment listing three entries. Each entry is a nested PreferenceScreen that carries only an
 * Intent, so tapping it starts the setup guide (AccountSettingActivity), the problem report
 * (CrashReportActivity) or the about page (OpenSourceActivity).
 */
package com.welritor.erp.library.ui.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.OpenSourceActivity;

public class SettingsBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("配置中心");

        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Skipped on recreation so the restored fragment is not joined by a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }

    }

    /**
     * Overrides the BaseActivity hook with an empty body, so nothing runs when it is called here.
     */
    @Override
    protected void onRefresh2() {

    }

    public static class SettingsFragment extends PreferenceFragment {

        private PreferenceScreen createSettingsScreen() {
            Activity context = getActivity();

            // Root screen. Each child screen below gets its own title and Intent and holds no
            // preferences, so a click launches its activity.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            PreferenceScreen bookstoreListScreen = getPreferenceManager().createPreferenceScreen(context);
            bookstoreListScreen.setIntent(new Intent(getActivity(), AccountSettingActivity.class));
            bookstoreListScreen.setTitle("设置向导");
            screen.addPreference(bookstoreListScreen);
            PreferenceScreen appSettingsScreen = getPreferenceManager().createPreferenceScreen(context);
            appSettingsScreen.setIntent(new Intent(getActivity(), CrashReportActivity.class));
            appSettingsScreen.setTitle("反馈问题");
            screen.addPreference(appSettingsScreen);
            PreferenceScreen aboutScreen = getPreferenceManager().createPreferenceScreen(context);
            aboutScreen.setIntent(new Intent(getActivity(), OpenSourceActivity.class));
            aboutScreen.setTitle("关于");
            screen.addPreference(aboutScreen);

            return screen;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Built in onActivityCreated because createSettingsScreen needs the activity as
            // context and for its intents.
            setPreferenceScreen(createSettingsScreen());
        }
    }
}
