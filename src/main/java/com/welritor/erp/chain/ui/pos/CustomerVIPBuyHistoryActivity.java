/*
 * Shows the purchase history of one VIP customer by hosting a RecordOfCustomerFragment under a
 * toolbar titled with the customer's name. The "vip_code" and "vip_name" extras must be in the
 * launching intent. The code goes to the fragment as an argument along with a fixed "tag" of 101,
 * and the toolbar's up button closes the screen.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.fragment.RecordOfCustomerFragment;
import com.welritor.erp.library.ui.BaseActivity;

public class CustomerVIPBuyHistoryActivity extends BaseActivity {
    private String vipCode;
    private String vipName;
    private RecordOfCustomerFragment historyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_vip_buy_history);
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        vipCode = bundle.getString("vip_code");
        vipName = bundle.getString("vip_name");
        actionBar.setTitle(String.format("%s-会员消费记录", vipName));
        //add fragment
        historyFragment = new RecordOfCustomerFragment();
        Bundle arg = new Bundle();
        arg.putInt("tag", 101);
        arg.putString("vip_code",vipCode);
        historyFragment.setArguments(arg);
        // replace, not add, so any fragment already in that container is removed and the frame
        // holds a single history view.
        getSupportFragmentManager().beginTransaction().replace(R.id.customer_buyhistory_data_frame,historyFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in onCreate, finishes the activity; every other item goes to
        // the superclass.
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
