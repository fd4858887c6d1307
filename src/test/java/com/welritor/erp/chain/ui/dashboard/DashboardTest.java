/*
 * Each test starts a SignedInServer, opens HomeActivity through an ActivityController and reads
 * the dashboard's RecyclerView row by row, one line of texts per row, to check which cards show
 * and in what order. Taps on the KPI and chart cards are checked through the ReportFilterActivity
 * intent they start. The task tests change the server's crm_task tables and may sync again. The
 * layout test presses buttons on the edit screen, reads the stored DashboardConfigEntity rows and
 * hands the edit screen's result back to home by hand.
 */
package com.welritor.erp.chain.ui.dashboard;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findAll;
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
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.DashboardConfigEntity;
import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.chain.query.TaskListQuery;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.activity.HomeActivity;
import com.welritor.erp.chain.ui.cells.DashConfigCell;
import com.welritor.erp.chain.ui.cells.UserChartCardCell;
import com.welritor.erp.library.bi.ReportFilterActivity;
import com.welritor.erp.library.bi.model.ReportItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home page of the signed-in store manager: its cards filled from the server's data, a KPI
 * and the user's chart opening their report's filter screen, today's tasks, and the section layout
 * edited, stored and followed.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private SignedInServer app;
    /**
     * Kept so that tearDown can take the home activity down before the server stops; it stays null
     * in tests that never open home.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Pausing, stopping and destroying the activity ends its lifecycle before app.stop()
            // runs.
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    /**
     * Waits for the sales card, so callers start from a filled dashboard.
     */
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
        // Rows are read in their on-screen order, so indexOf on the joined string can compare the
        // positions of sections.
        for (View row : rows(dashboard(home))) {
            // This texts comes from the library's SignedInServer, a different class from the
            // imported com.welritor.erp.chain.ui.SignedInServer.
            out.append(com.welritor.erp.library.SignedInServer.texts(row)).append('\n');
        }
        return out.toString();
    }

    /**
     * These are child indexes inside a DashConfigCell: 0 is the hide toggle and 2 is the up arrow.
     */
    private static final int HIDE = 0;
    private static final int UP = 2;

    /** Presses a button of the edit screen's row: its hide toggle or its up arrow. */
    private static void press(Activity edit, int row, int button) {
        // The list row wraps the DashConfigCell as its first child. Idling the main looper lets
        // one press take effect before the next one.
        View content = ((ViewGroup) rows(find(root(edit), ListView.class)).get(row)).getChildAt(0);
        ((DashConfigCell) content).getChildAt(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardsShowTheServersDataAndAKpiOpensItsReport() throws Exception {
        // Signs in to the ERP before home opens, so home starts with that session.
        app.erpLogin();
        HomeActivity home = openHome();
        awaitText(root(home), "会员日全场商品95折");
        awaitText(root(home), "职位:店长");
        String shown = shown(home);
        // Texts within a row are separated by |, so a card reads as its title, value and caption
        // in order.
        assertTrue(shown, shown.contains("今日销售额|3280.50|截至当前") && shown.contains("今日来客数|86|人次"));

        tap(findText(dashboard(home), "今日来客数"));
        Intent intent = started(home);
        assertEquals(ReportFilterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("facade_app", intent.getStringExtra("TARGET_COOKIE_KEY"));
        assertEquals("今日来客数", intent.getStringExtra("report_title"));
        ReportItem report = intent.getParcelableExtra("report");
        // The KPI opens the table form of the KC001 report, while the chart card in the later test
        // opens its chart form.
        assertEquals("KC001|table", report.key);
    }

    @Test
    public void todaysTasksListTheStoresAndTheUsersOwn() throws Exception {
        HomeActivity home = openHome();
        awaitText(root(home), "门店月度销售冲刺");
        String shown = shown(home);
        assertTrue(shown, shown.contains("慢病会员回访") && !shown.contains("新品陈列检查"));
    }

    @Test
    public void tasksThatHaveEndedLeaveTheDashboardOnTheNextSync() throws Exception {
        HomeActivity home = openHome();
        awaitText(root(home), "门店月度销售冲刺");
        // Moves every task's end date to yesterday using the database's dateadd, then syncs the
        // task list again; idleUntil waits until the card drops the task.
        app.server.update("update crm_task set end_date = dateadd('DAY', -1, current_date)");
        TaskListQuery.syncTaskList();
        SignedInServer.idleUntil("ended tasks still shown", () -> findText(root(home), "门店月度销售冲刺") == null);
    }

    @Test
    public void aTasksTargetsUnfoldWithTheirCents() throws Exception {
        // Adds a target to TK-0001 with a goal of 3000 and 1250.50 reached. The unfolded row shows
        // both with two decimals, so 3000 appears as 3000.00.
        app.server.update("insert into crm_task_target values (?, ?, ?, ?, ?, ?, ?)",
                "TK-0001", "T3", "会员储值", new BigDecimal("3000"), new BigDecimal("1250.50"), "元", "本月会员储值");
        HomeActivity home = openHome();
        View task = awaitText(root(home), "门店月度销售冲刺");
        // Only the clickable image views inside the task's row are tapped, which unfolds its
        // targets.
        for (ImageView button : findAll(task, ImageView.class)) {
            if (button.isClickable()) {
                tap(button);
            }
        }
        awaitText(root(home), "会员储值 (1250.50 / 3000.00)");
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theUsersChartIsShownWithItsSeriesAndATapOpensItsReport() throws Exception {
        app.erpLogin();
        HomeActivity home = openHome();
        // The chart card appears only once its data has arrived, so idleUntil waits for it before
        // it is read.
        SignedInServer.idleUntil("no chart", () -> find(root(home), UserChartCardCell.class) != null);
        UserChartCardCell card = find(root(home), UserChartCardCell.class);
        assertTrue(com.welritor.erp.library.SignedInServer.texts(card), findText(card, "本周销售趋势") != null);
        CombinedData data = find(card, CombinedChart.class).getData();
        assertEquals("[周一, 周二, 周三]", data.getXVals().toString());
        assertEquals(1, data.getDataSets().size());
        // The value at x index 1 is the second day's point, 3120.
        assertEquals(3120f, data.getDataSets().get(0).getEntryForXIndex(1).getVal(), 0f);

        tap(card);
        Intent intent = started(home);
        assertEquals(ReportFilterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("本周销售趋势", intent.getStringExtra("report_title"));
        ReportItem report = intent.getParcelableExtra("report");
        assertEquals("KC001|chart", report.key);
        assertEquals("日期|销售额", report.yColName);
    }

    /** YDATA's column names are split on a literal "|"; three names give the chart two series. */
    @Test
    public void chartColumnsAreSplitOnTheBar() throws Exception {
        UserChartEntity chart = new UserChartEntity(new ObjectMapper().readTree("{\"GUID\": \"C\", \"NAME\": \"销售与毛利\","
                + " \"CHARTTYPE\": \"2\", \"REPORTCODE\": \"KC001\", \"XDATA\": \"日期\", \"YDATA\": \"日期|销售额|毛利\","
                + " \"DATA\": [{\"X\": \"周一\", \"Y1\": \"2860\", \"Y2\": \"640.5\"}]}"));
        // The first name is kept in the split, so the array holds all three names.
        assertEquals("[日期, 销售额, 毛利]", Arrays.toString(chart.getYColumns()));
        CombinedChart view = new CombinedChart(RuntimeEnvironment.getApplication());
        chart.setupChart(view);
        // Y1's "2860" becomes 2860f in the first set at x index 0, and Y2's "640.5" becomes 640.5f
        // in the second set.
        assertEquals(2, view.getData().getDataSets().size());
        assertEquals(2860f, view.getData().getDataSets().get(0).getEntryForXIndex(0).getVal(), 0f);
        assertEquals(640.5f, view.getData().getDataSets().get(1).getEntryForXIndex(0).getVal(), 0f);
    }

    @Test
    public void editedSectionsAreStoredAndTheDashboardFollowsThem() throws Exception {
        HomeActivity home = openHome();
        // The layout before editing: the personal dashboard sits above today's activity, and the
        // chart section is shown.
        assertTrue(shown(home).indexOf("个人仪表盘") < shown(home).indexOf("今日活动"));
        assertTrue(shown(home).contains("今日图表"));

        tap(findText(dashboard(home), "编辑我的首页"));
        Intent editIntent = started(home);
        DashboardEditActivity edit = launch(DashboardEditActivity.class, editIntent);
        // hide the chart section, move today's activity up above the KPIs
        press(edit, 2, HIDE);
        // Row 3, today's activity, moves up to 2, which pushes the chart to 3; the next press
        // moves it to 1, which pushes the KPI row to 2. These are the indexes checked below.
        press(edit, 3, UP);
        press(edit, 2, UP);
        tap(findText(root(edit), "保存"));
        assertTrue(edit.isFinishing());

        List<String> stored = new ArrayList<>();
        for (DashboardConfigEntity config : MessagesStorage.getInstance().openReadableDb().getDashboardConfigDao().loadAll()) {
            // Each stored entry reads as id:hidden:index.
            stored.add(config.getId() + ":" + config.getHidden() + ":" + config.getIndex());
        }
        assertTrue(stored.toString(), stored.contains("USERCHAR:0:3") && stored.contains("TODAYACTION:1:1")
                && stored.contains("KPIDASHBOARD:1:2"));

        // The edit screen's result is handed to home by hand and the looper is idled, since
        // nothing delivers it here; home then shows the new order.
        shadowOf(home).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String shown = shown(home);
        assertTrue(shown, shown.indexOf("今日活动") < shown.indexOf("个人仪表盘"));
        assertFalse(shown, shown.contains("今日图表"));
    }
}
