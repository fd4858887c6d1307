/*
 * Hosts BillCommandForCorrectFragment in the shared container. The launch intent's extras pass
 * through unchanged as its arguments, and the "title" extra titles the action bar. The up button
 * finishes the activity.
 */
package com.welritor.erp.library.ui.phone;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.welritor.erp.library.R;
import com.welritor.erp.library.ui.BaseActivity;
import com.welritor.erp.library.ui.bill.common.BillCommandForCorrectFragment;

public class BillCommandForCorrectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_fragment);

        // Extras must be present; a missing "title" makes String.format print "批改(null)".
        Bundle extras = getIntent().getExtras();

        String title = extras.getString("title");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(String.format("批改(%s)", title));

        BillCommandForCorrectFragment f = new BillCommandForCorrectFragment();
        f.setArguments(extras);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, f)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the home press as handled, so the superclass does not see it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
