package com.welritor.erp.chain.ui.dashboard;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.rows;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.DashboardConfigEntity;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.activity.HomeActivity;
import com.welritor.erp.chain.ui.cells.DashConfigCell;
import com.welritor.erp.library.bi.ReportFilterActivity;
import com.welritor.erp.library.bi.model.ReportItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page of the signed-in store manager: its cards filled from the server's data, a KPI
 * opening its report's filter screen, and the section layout edited, stored and followed.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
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

    private HomeActivity openHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        awaitText(root(home), "今日销售额");
        return home;
    }

    private static RecyclerView dashboard(Activity home) {
        return find(root(home), RecyclerView.class);
    }

    /** The dashboard's rows as their texts, one line each. */
    private static String shown(Activity home) {
        StringBuilder out = new StringBuilder();
        for (View row : rows(dashboard(home))) {
            out.append(com.welritor.erp.library.SignedInServer.texts(row)).append('\n');
        }
        return out.toString();
    }

    private static final int HIDE = 0;
    private static final int UP = 2;

    /** Presses a button of the edit screen's row: its hide toggle or its up arrow. */
    private static void press(Activity edit, int row, int button) {
        View content = ((ViewGroup) rows(find(root(edit), ListView.class)).get(row)).getChildAt(0);
        ((DashConfigCell) content).getChildAt(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardsShowTheServersDataAndAKpiOpensItsReport() throws Exception {
        app.erpLogin();
        HomeActivity home = openHome();
        awaitText(root(home), "会员日全场商品95折");
        awaitText(root(home), "职位:店长");
        String shown = shown(home);
        assertTrue(shown, shown.contains("今日销售额|3280.50|截至当前") && shown.contains("今日来客数|86|人次"));

        tap(findText(dashboard(home), "今日来客数"));
        Intent intent = started(home);
        assertEquals(ReportFilterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("facade_app", intent.getStringExtra("TARGET_COOKIE_KEY"));
        assertEquals("今日来客数", intent.getStringExtra("report_title"));
        ReportItem report = intent.getParcelableExtra("report");
        assertEquals("KC001|table", report.key);
    }

    @Test
    public void editedSectionsAreStoredAndTheDashboardFollowsThem() throws Exception {
        HomeActivity home = openHome();
        assertTrue(shown(home).indexOf("个人仪表盘") < shown(home).indexOf("今日活动"));
        assertTrue(shown(home).contains("今日图表"));

        tap(findText(dashboard(home), "编辑我的首页"));
        Intent editIntent = started(home);
        DashboardEditActivity edit = launch(DashboardEditActivity.class, editIntent);
        // hide the chart section, move today's activity up above the KPIs
        press(edit, 2, HIDE);
        press(edit, 3, UP);
        press(edit, 2, UP);
        tap(findText(root(edit), "保存"));
        assertTrue(edit.isFinishing());

        List<String> stored = new ArrayList<>();
        for (DashboardConfigEntity config : MessagesStorage.getInstance().openReadableDb().getDashboardConfigDao().loadAll()) {
            stored.add(config.getId() + ":" + config.getHidden() + ":" + config.getIndex());
        }
        assertTrue(stored.toString(), stored.contains("USERCHAR:0:3") && stored.contains("TODAYACTION:1:1")
                && stored.contains("KPIDASHBOARD:1:2"));

        shadowOf(home).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String shown = shown(home);
        assertTrue(shown, shown.indexOf("今日活动") < shown.indexOf("个人仪表盘"));
        assertFalse(shown, shown.contains("今日图表"));
    }
}
