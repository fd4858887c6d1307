/*
 * Shows one report row. The bundle under the data extra is copied into a new argument bundle for a
 * ReportRowDetailFragment, which fills the activity's content view directly, since no layout of
 * its own is set. The title comes from the title extra.
 */
package com.welritor.erp.library.ui.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.welritor.erp.library.ui.report.ReportRowDetailFragment;

public class ReportRowDetailActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title", "");
        setTitle(title);

        Bundle rowBundle = bundle.getBundle("data");
        Bundle fragmentBundle = new Bundle();
        // Only the data entry reaches the fragment; the title and any other extras are not passed
        // on.
        fragmentBundle.putBundle("data", rowBundle);

        ReportRowDetailFragment rowDetailFragment = new ReportRowDetailFragment();
        rowDetailFragment.setArguments(fragmentBundle);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, rowDetailFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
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
