/*
 * Hosts the crash report list in the settings layout under a toolbar whose up arrow finishes the
 * activity.
 */
package com.welritor.erp.library.ui.preference;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.BaseActivity;

public class CrashReportActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = initToolbar();

        final ActionBar supportActionBar = getSupportActionBar();
        // There is no null check here, so initToolbar must already have made the toolbar the
        // support action bar.
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        supportActionBar.setTitle(R.string.post_crash_report_title);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // After recreation the fragment manager restores the existing fragment, so the list is
        // added only on first creation to avoid a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new CrashReportPreference()).commit();
        }

    }
}
