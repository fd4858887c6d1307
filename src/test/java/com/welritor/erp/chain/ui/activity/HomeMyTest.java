package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.android.ui.Components.PagerSlidingTabStrip;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.cells.UserProfileCell;
import com.welritor.erp.chain.ui.sign.ExtSignActivity;
import com.welritor.erp.library.http.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The "My" tab of the home: each of its rows opens its screen, the last one signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMyTest {
    private SignedInServer app;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((ViewGroup) find(root(home), PagerSlidingTabStrip.class).getChildAt(0)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(root(home), ViewPager.class);
        ListView rows = find(((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView(), ListView.class);
        // the permission requests of the start aside
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        UserProfileCell profile = (UserProfileCell) rows.getAdapter().getView(0, null, rows);
        profile.getChildAt(profile.getChildCount() - 1).performClick(); // its QR code
        assertEquals(CompanyShareQRCodeActivity.class.getName(), started(home).getComponent().getClassName());

        String[] labels = {"我的考勤", "企业信息", "企业ERP信息", "应用设置", "修改密码", "退出登录"};
        Class<?>[] screens = {ExtSignActivity.class, CompanySettingActivity.class, ERPSettingActivity.class,
                AppSettingActivity.class, ChangePasswordActivity.class, AuthActivity.class};
        for (int i = 0; i < labels.length; i++) {
            tap(findText(rows, labels[i]));
            assertEquals(labels[i], screens[i].getName(), started(home).getComponent().getClassName());
        }
        assertEquals("still signed in", "", SessionManager.getInstance().getFacade("app_server").handleToken().second);
    }
}
