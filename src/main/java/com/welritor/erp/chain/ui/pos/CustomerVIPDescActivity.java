/*
 * Shows the details of one VIP customer by placing a VipCustomerInfoFragment in the
 * customer_data_frame container, with the toolbar title built from the customer's name. Both
 * "vip_code" and "vip_name" are read from the intent extras, which must be present. Only the code
 * is forwarded to the fragment, under the same "vip_code" key.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.fragment.VipCustomerInfoFragment;
import com.welritor.erp.library.ui.BaseActivity;

public class CustomerVIPDescActivity extends BaseActivity {

    private String vipCode;
    private String vipName;
    private VipCustomerInfoFragment infoFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_vip_desc);
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        vipCode = bundle.getString("vip_code");
        vipName = bundle.getString("vip_name");
        // A missing name yields the literal text "null" in the title, since String.format prints
        // null that way.
        actionBar.setTitle(String.format("%s详情", vipName));
        //Create fragment
        infoFragment = new VipCustomerInfoFragment();
        Bundle arg = new Bundle();
        arg.putString("vip_code",vipCode);
        infoFragment.setArguments(arg);
        //把fragment放到id的layout上
        getSupportFragmentManager().beginTransaction().replace(R.id.customer_data_frame, infoFragment).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen;
        // other items fall through to the superclass.
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

}
