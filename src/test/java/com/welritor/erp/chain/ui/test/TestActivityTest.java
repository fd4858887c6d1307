/*
 * Checks the debug menu end to end under a fixed Shanghai time zone. setUp signs in through
 * SignedInServer, and the test seeds one to-do in the server's database and syncs it. It then
 * opens the fifth tab of the home screen and taps the 测试单元 row to launch TestActivity. Three
 * parallel arrays pair each menu label with the screen class it must start and a text that screen
 * must show, and the loop taps, launches and waits for each in turn. The class-wide shadow makes
 * MyApplication.isDebug() return true for every test here.
 */
package com.welritor.erp.chain.ui.test;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.android.ui.Components.PagerSlidingTabStrip;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.activity.ChronicDiseaseActivity;
import com.welritor.erp.chain.ui.activity.HomeActivity;
import com.welritor.erp.chain.ui.activity.TodoEventListActivity;
import com.welritor.erp.chain.ui.member.MemberCardActivity;
import com.welritor.erp.chain.ui.pos.PosGoodsInfoListActivity;
import com.welritor.erp.chain.ui.pos.PosPrintOrderListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The debug menu of a debug build, opened from the "My" tab: each row opens its test screen,
 * which starts and shows its content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestActivityTest.ShadowDebugBuild.class)
public class TestActivityTest {
    /** A debug build: MyApplication.isDebug() is true there. */
    @Implements(MyApplication.class)
    public static class ShadowDebugBuild extends ShadowApplication {
        @Implementation
        protected static boolean isDebug() {
            return true;
        }
    }

    /**
     * Created and signed in anew for each test in setUp, and stopped in tearDown.
     */
    private SignedInServer app;
    /**
     * Holds the JVM-wide default time zone from before setUp; tearDown puts it back so the
     * Shanghai zone set here does not leak into later test classes.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // Fixed so that date-dependent screens read the same calendar fields on any machine;
        // Calendar.getInstance() below also uses this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        app = new SignedInServer();
        app.erpLogin();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        long now = System.currentTimeMillis();
        // Seeds a current personal to-do that started an hour ago (now minus 3,600,000 ms) and
        // ends an hour from now, so the sync brings it in and the to-do list screen can show its
        // event text 核对调拨单, the first entry of shown below.
        app.server.update("insert into todo_event (guid, user_guid, event_type, content, event_date, event_end_date, event_action,"
                + " event, event_extend, userself, state, created, updated) values ('T-0084', 'U-0001', '', '', ?, ?, '个人事项',"
                + " '核对调拨单', '', 1, 0, ?, ?)", now - 3600000, now + 3600000, now, now);
        // A one-element array because the lambda may only capture effectively final locals; the
        // sync callback sets it and idleUntil polls it.
        final boolean[] synced = {false};
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ToDoQuery.syncTodoEvents(home, () -> synced[0] = true);
        idleUntil("to-dos not synced", () -> synced[0]);

        ((ViewGroup) find(root(home), PagerSlidingTabStrip.class).getChildAt(0)).getChildAt(4).performClick();
        // Runs the click's posted work so the pager has switched and the fragment's view exists
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(root(home), ViewPager.class);
        ListView myRows = find(((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView(), ListView.class);
        // Empties the queue of activities home has started so far, so the next one read from it
        // after the tap is the menu the tap opened.
        while (shadowOf(home).getNextStartedActivity() != null) { // the permission requests of the start
        }
        tap(findText(myRows, "测试单元"));
        TestActivity menu = launch(TestActivity.class, started(home));
        ListView rows = find(root(menu), ListView.class);

        String[] labels = {"测试待办事项", "测试日历控件", "测试慢病管理", "测试商品售出", "测试商品详情", "测试打印订单", "测试数据搜索"};
        Class<?>[] screens = {TodoEventListActivity.class, TestDate.class, ChronicDiseaseActivity.class,
                MemberCardActivity.class, PosGoodsInfoListActivity.class, PosPrintOrderListActivity.class,
                SwipeTestActivity.class};
        // The year is computed at run time in the zone set in setUp, so the check does not depend
        // on when the test runs.
        String[] shown = {"核对调拨单", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                menu.getString(R.string.app_name), "测试测试策划四", "连花清瘟胶囊的总价", "客户序号:0001241202001", "so  cold"};
        for (int i = 0; i < labels.length; i++) {
            tap(findText(rows, labels[i]));
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<Activity>) screens[i], started(menu));
            awaitText(root(screen), shown[i]);
        }
        app.idleUntilCalled("Savehandle.CreateUserDisease"); // the chronic-disease screen's start
    }
}
