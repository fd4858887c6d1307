/*
 * Hosts two new-member pages, an ERP card form and an online card form, in a pager switched by two
 * tab labels above it. Clicking a tab calls selectTab, which recolours both labels and moves the
 * pager to the page with that index in the fragment list built in onCreate. The class also has two
 * static helpers that need no instance: one sends a menu-right check for the edit command on VIP
 * customers and reports through a callback, and the other opens the VIP edit screen for a new
 * card.
 */
package com.welritor.erp.chain.ui.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.adapter.FragmentViewPagerAdapter;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.ui.pos.CustomerVIPEditActivity;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.components.ViewPagerNoScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class NewMemberActivity extends LibDarkActionBarActivity {

    private TextView erpTab;
    private TextView onlineTab;

    private ViewPagerNoScroll viewPager;

    /**
     * Prefixes three spaces and places the drawable over the first one, so the icon is followed by
     * a two-space gap. For "ABC" the text becomes "   ABC" with the image span on index 0 to 1.
     */
    private SpannableString createTabTitle(String text, int resId) {
        text = "   " + text;
        ImageSpan span = new ImageSpan(this, resId);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Values 0 and 1 match the order in which fragments are added in onCreate. The chosen tab
     * turns white and the other takes the grey used as the page background. Any other value falls
     * back to tab 0 through the recursive call.
     */
    private void selectTab(int type) {
        if (type == 0) {
            erpTab.setBackgroundColor(Color.WHITE);
            onlineTab.setBackgroundColor(0xfff0f0f0);
            viewPager.setCurrentItem(type);
        } else if (type == 1) {
            erpTab.setBackgroundColor(0xfff0f0f0);
            onlineTab.setBackgroundColor(Color.WHITE);
            viewPager.setCurrentItem(type);
        } else {
            selectTab(0);
        }

    }

    /**
     * Sends CheckCustomerVIPCommandMenuRight for the command name under COMMANDNAME. An empty
     * reply calls onEmpty. A non-empty reply and a failed request both call onMessage, the latter
     * with the exception's message, so the callback cannot tell them apart.
     */
    public static void checkCustomerVipMenuRight(Context mContext, final int reqId, final MenuRightCallback callback) {
        HashMap valuesMap = new HashMap<>();
        valuesMap.put("COMMANDNAME", "修改");
        AuthenticatedERPProtocol protocol = AuthenticatedERPProtocol.create("CloudBaseFacade", "CheckCustomerVIPCommandMenuRight", valuesMap);

        ERPRequestSender.sendAppRequestWithGuid(mContext, reqId, protocol, new ERPDelegate() {
            @Override
            public void run(Object o, Exception exception) {
                String result = (String) o;
                if (exception == null) {
                    if (TextUtils.isEmpty(result)) {
                        callback.onEmpty();
                    } else {
                        callback.onMessage(result);
                    }
                } else {
                    callback.onMessage(exception.getMessage());
                }
            }
        });
    }

    /**
     * Starts the screen from the fragment, so the result is delivered to that fragment under
     * reqId. The extras mark the edit screen as a new card and carry the bill guid and a title
     * built from the card number.
     */
    public static void startNewCardEdit(Fragment context, int reqId, String bill_guid, String card_no) {
        Intent intent = new Intent(context.getContext(), CustomerVIPEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "新开卡卡号#" + card_no);
        bundle.putString("bill_guid", bill_guid);
        bundle.putBoolean("ARGUMENTS_KEY_NEWCARD", true);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, reqId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(0xfff0f0f0);

        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);
        setContentView(root, actionBar);
        setActionBarTitle(actionBar, "新开会员卡");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled, and it closes the activity.
                if (id == -1) {
                    finish();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 16, 16, 0));


        erpTab = new TextView(this);
        erpTab.setText(createTabTitle("ERP会员卡开卡", R.drawable.ic_credit_card_black_24dp));
        erpTab.setTextColor(0xff212121);
        erpTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        erpTab.setGravity(Gravity.CENTER);
        erpTab.setSingleLine();
        erpTab.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 splits the row evenly between the two tabs.
        linearLayout.addView(erpTab, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
        RxViewAction.clickNoDouble(erpTab).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                selectTab(0);
            }
        });

        onlineTab = new TextView(this);
        onlineTab.setText(createTabTitle("电子会员卡", R.drawable.ic_phone_android_black_24dp));
        onlineTab.setTextColor(0xff212121);
        onlineTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        onlineTab.setGravity(Gravity.CENTER);
        onlineTab.setSingleLine();
        // Starts grey, though selectTab(0) at the end of onCreate sets both colours anyway.
        onlineTab.setBackgroundColor(0xfff0f0f0);
        onlineTab.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(onlineTab, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
        RxViewAction.clickNoDouble(onlineTab).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                selectTab(1);
            }
        });

        // The pager must exist before selectTab is first called, since selectTab moves it.
        viewPager = new ViewPagerNoScroll(this);
        viewPager.setBackgroundColor(Color.WHITE);
        root.addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 16, 0, 16, 16));

        List<Fragment> fragments = new ArrayList<>();

        Fragment f0 = new NewMemberForERPCardFragment();
        fragments.add(f0);
        Fragment f1 = new NewMemberForOnlineFragment();
        fragments.add(f1);

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        // Opens on the ERP card page.
        selectTab(0);
    }

    /**
     * Adds nothing to its base class and passes the fragment list through in the order it was
     * built.
     */
    class FragmentTabAdapter extends FragmentViewPagerAdapter {

        public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm, fragments);
        }
    }

    /**
     * Result of checkCustomerVipMenuRight: onEmpty for an empty reply, and onMessage with the
     * reply or the error text otherwise.
     */
    public interface MenuRightCallback {
        void onEmpty();

        void onMessage(String result);
    }
}
