/*
 * Hosts the report filter form. It takes the toolbar title from report_title and passes all intent
 * extras to a ReportFilterFragment. When the fragment produces a filter result, the activity opens
 * ReportContentActivity with that bundle and closes itself. The up arrow closes the screen without
 * opening anything.
 */
package com.welritor.erp.library.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.report.ReportFilterFragment;

public class ReportFiltersActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is neither resized nor panned when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_base_action_bar_frame);
        initToolbar();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("report_title", "");
        actionBar.setTitle(title);

        ReportFilterFragment filterFragment = new ReportFilterFragment();
        filterFragment.setArguments(bundle);
        filterFragment.setFilterResultListener(new ReportFilterFragment.FilterResultListener() {
            @Override
            public void onFilterResult(Bundle args) {
                Intent intent = new Intent(ReportFiltersActivity.this, ReportContentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtras(args);
                startActivity(intent);
                // Finishing removes this form from the back stack, so Back from the content screen
                // skips it.
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, filterFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
