/*
 * Hosts DiseaseGroupFragment under a tinted action bar titled 疾病知识 that has a search action. The
 * colour comes from the "primary_color" extra, falling back to ThemeColors.primaryColor. It is
 * passed to the fragment under the same key, so the bar and the fragment use one colour.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.fragment.DiseaseGroupFragment;

public class DiseaseGroupActivity extends BaseActionBarActivity {
    private DiseaseGroupFragment diseaseFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout, R.id.action_bar);
        int primaryColor = getIntent().getIntExtra("primary_color", ThemeColors.primaryColor);
        ActionBar actionBar = getMyActionBar();
        setActionBarColor(actionBar, primaryColor);
        actionBar.setTitle("疾病知识");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    // Id 0 is the search icon added below; it opens search through
                    // ActivityNavigator with type 1.
                    ActivityNavigator.openSearchByType((Context) DiseaseGroupActivity.this,1);
                }
            }
        });
        actionBar.createMenu().addItem(0, R.drawable.ic_search_white_24dp);

        diseaseFragment = new DiseaseGroupFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("primary_color",primaryColor);
        diseaseFragment.setArguments(fragmentArgs);
        // replace puts the fragment into R.id.data_frame of activity_fragment_layout, and this
        // runs on every onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.data_frame, diseaseFragment).commit();

    }
}
