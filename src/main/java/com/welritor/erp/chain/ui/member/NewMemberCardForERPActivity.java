/*
 * Shows the ERP card fragment on its own inside the shared library fragment layout, with the
 * action bar found by id and a fixed title.
 */
package com.welritor.erp.chain.ui.member;

import android.os.Bundle;

import com.welritor.erp.chain.R;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

public class NewMemberCardForERPActivity extends LibDarkActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.library_layout_fragment, R.id.action_bar);
        setActionBarTitle(getMyActionBar(), "新办ERP实体卡");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.data_frame, new NewMemberForERPCardFragment()).commit();

    }


}
