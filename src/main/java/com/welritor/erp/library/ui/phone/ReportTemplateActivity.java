/*
 * Hosts the report template editor and reports to its caller whether a template changed. The
 * fragment's change callback returns RESULT_OK. Its cancel callback, the Back key and the up arrow
 * return RESULT_CANCELED. Every path uses an empty intent and closes the screen.
 */
package com.welritor.erp.library.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.report.ReportTemplateFragment;

public class ReportTemplateActivity extends BaseActivity {
    /**
     * Single exit for all cancel paths, so each returns the same result.
     */
    private void cancelAndFinish() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_base_action_bar_frame);
        initToolbar();

        Bundle args = getIntent().getExtras();
        String title = args.getString("report_title", "");
        ActionBar actionBar = getSupportActionBar();
        // The title is the report_title extra plus a fixed suffix; a missing extra gives just the
        // suffix.
        actionBar.setTitle(title + "模板");
        actionBar.setDisplayHomeAsUpEnabled(true);

        ReportTemplateFragment f = new ReportTemplateFragment();
        f.setArguments(args);
        f.setActionListener(new ReportTemplateFragment.TemplateActionListener() {
            @Override
            public void onCancel() {
                cancelAndFinish();
            }

            @Override
            public void onTemplateChanged() {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelAndFinish();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelAndFinish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
