/*
 * Robolectric tests that drive the report screens against a SignedInServer created for each test.
 * Each test opens a screen through ActivityNavigator, with opened() capturing the intent. It
 * builds every following activity from the intent the previous one started, and waits with
 * erp.shows or erp.waitFor for the asynchronous loads. Results are read from the grid's data, the
 * chart's data, the texts the grid draws on a canvas, and the URIs in share intents. Texts are
 * compared as '|'-joined strings, so "X|" matches one whole text.
 */
package com.welritor.erp.library.bi;

import static com.welritor.erp.library.SignedInServer.opened;
import static com.welritor.erp.library.SignedInServer.screen;
import static com.welritor.erp.library.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.texts;
import static com.welritor.erp.library.SignedInServer.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.activity.ReportCenterActivity;
import com.welritor.erp.library.R;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.bi.model.ReportItem;
import com.welritor.erp.library.ui.input.erp.pages.EditTextInputPage;
import com.welritor.erp.library.ui.phone.ReportContentActivity;
import com.welritor.erp.library.ui.phone.ReportTemplateActivity;
import com.welritor.erp.library.ui.report.ReportGridChart;
import com.welritor.extend.chart.data.GridData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table report against the server replacement: its key filter is filled in on the filter screen
 * and the report screen then shows the rows the server found for it; on the report screen a column
 * filter narrows the rows shown, and the template screen it opens hides a column. The report centre
 * lists the BI menu, and a chart of it is drawn from the report's data. Both report screens share
 * their picture by a content URI.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {
    /**
     * Created in setUp and stopped in tearDown, so each test starts with its own server.
     */
    private SignedInServer erp;

    @Before
    public void setUp() throws Exception {
        erp = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }

    @Test
    public void reportShowsTheRowsOfTheEnteredFilter() throws Exception {
        // opened() returns the intent that the navigator call started from a host activity, and
        // the filter screen is built from it.
        Intent intent = opened(host -> ActivityNavigator.openTableReport(host, "facade_app", "KC001", "门店库存查询"));
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class, intent).setup().get();
        erp.shows(filter, "品名|");
        tap(screen(filter), "品名");
        // Tapping the 品名 row opens an EditTextInputPage. The test waits until it is shown before
        // typing, so the text lands in a visible field.
        erp.waitFor(() -> views(screen(filter), EditTextInputPage.class).get(0).isShown());
        views(views(screen(filter), EditTextInputPage.class).get(0), EditText.class).get(0).setText("阿莫");
        // The first menu item on the input page confirms the input; the row then reads "阿莫|".
        views(screen(filter), ActionBarMenuItem.class).get(0).performClick();
        erp.shows(filter, "阿莫|");
        tap(screen(filter), "查询");
        // The query starts the report screen asynchronously, so the test waits until an intent is
        // queued and only then takes it.
        erp.waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);

        Intent report = shadowOf(filter).getNextStartedActivity();
        assertEquals(ReportContentActivity.class.getName(), report.getComponent().getClassName());
        ReportContentActivity content = Robolectric.buildActivity(ReportContentActivity.class, report).setup().get();
        // The status text is expected to show (1) as the filter leaves a single row, which the
        // next assertion identifies.
        erp.shows(content, "当前数据 1页(1)|");
        GridData data = views(screen(content), ReportGridChart.class).get(0).getData();
        // Reads the value at x index 0 of the 品名 data set, which is the first row's goods name.
        assertEquals("阿莫西林胶囊", data.getDataSetByLabel("品名", false).getYValForXIndex(0));

        // shared: the share sheet gets the grid's picture by a content URI another app may read, not by its file
        List<ActionBarMenuItem> items = views(views(screen(content), ActionBar.class).get(0), ActionBarMenuItem.class);
        // The second-to-last menu item shares. The chooser wraps the send intent in EXTRA_INTENT,
        // and the picture travels in that intent's EXTRA_STREAM.
        items.get(items.size() - 2).performClick();
        Uri picture = shadowOf(content).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, picture.getScheme());
        // Decoding through the content resolver shows that the URI can be read, and the decoded
        // width must equal the grid's width.
        assertEquals(views(screen(content), ReportGridChart.class).get(0).getWidth(),
                BitmapFactory.decodeStream(content.getContentResolver().openInputStream(picture)).getWidth());
    }

    @Test
    public void reportCentreListsTheBiMenuAndAChartIsDrawnFromTheReportsData() throws Exception {
        // The centre reads its menu through facade_erp_main, so that facade is logged in first.
        erp.login("facade_erp_main");
        ReportCenterActivity centre = Robolectric.buildActivity(ReportCenterActivity.class,
                opened(ActivityNavigator::openReportCenter)).setup().get();
        erp.shows(centre, "门店库存查询|图形报表|");
        tap(screen(centre), "图形报表");
        erp.shows(centre, "库存分布|");
        tap(screen(centre), "库存分布");
        Intent intent = shadowOf(centre).getNextStartedActivity();
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class, intent).setup().get();
        erp.shows(filter, "品名|");
        tap(screen(filter), "查询");
        erp.waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);

        Intent report = shadowOf(filter).getNextStartedActivity();
        assertEquals(BIReportActivity.class.getName(), report.getComponent().getClassName());
        BIReportActivity chart = Robolectric.buildActivity(BIReportActivity.class, report).setup().get();
        // The chart is added after its data loads, so the test waits for a Chart view before
        // reading it.
        erp.waitFor(() -> !views(screen(chart), Chart.class).isEmpty());
        ChartData<?> bars = views(screen(chart), Chart.class).get(0).getData();
        // The x values are the four goods names in order, and the second bar of the 库存 set is 36.
        assertEquals(Arrays.asList("阿莫西林胶囊", "维生素C片", "板蓝根颗粒", "头孢克肟分散片"), bars.getXVals());
        assertEquals("库存", bars.getDataSets().get(0).getLabel());
        assertEquals(36f, bars.getDataSets().get(0).getYVals().get(1).getVal(), 0f);
    }

    @Test
    public void chartScreenShowsTheReportAtTheActiveIndex() throws Exception {
        ReportItem table = new ReportItem("RP-0001", "table", "门店库存查询");
        ReportItem chart = new ReportItem("RP-0001", "chart", "库存分布");
        chart.setChart("方案", "0", "品名", "库存");
        // The intent is built by hand with a table item and a chart item. Active index 1 selects
        // the chart, whose title must then show.
        Intent intent = new Intent(erp.app, BIReportActivity.class).putExtra("reports_activate_index", 1)
                .putParcelableArrayListExtra("reports", new ArrayList<>(Arrays.asList(table, chart)));
        BIReportActivity screen = Robolectric.buildActivity(BIReportActivity.class, intent).setup().get();
        assertTrue(texts(screen(screen)), texts(screen(screen)).contains("库存分布|"));
        erp.waitFor(() -> !views(screen(screen), Chart.class).isEmpty());
        ChartData<?> bars = views(screen(screen), Chart.class).get(0).getData();
        assertEquals("库存", bars.getDataSets().get(0).getLabel());

        // shared: the chart screen's picture goes out by its content URI too
        List<ActionBarMenuItem> items = views(views(screen(screen), ActionBar.class).get(0), ActionBarMenuItem.class);
        // On this screen the share item is the last menu item, not the second-to-last as on the
        // content screen.
        items.get(items.size() - 1).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentResolver.SCHEME_CONTENT, send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
    }

    /** The texts the report's grid draws, each followed by '|'. */
    private static String drawn(ReportContentActivity content) {
        // Draws the grid into a bitmap of its own size. The Robolectric canvas shadow records each
        // drawText call, and the recorded texts are joined in draw order.
        ReportGridChart grid = views(screen(content), ReportGridChart.class).get(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
        grid.draw(canvas);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            out.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
        }
        return out.toString();
    }

    @Test
    public void columnFilterNarrowsTheRowsAndTheTemplateHidesAColumn() throws Exception {
        Intent intent = opened(host -> ActivityNavigator.openTableReport(host, "facade_app", "KC001", "门店库存查询"));
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class, intent).setup().get();
        erp.shows(filter, "品名|");
        tap(screen(filter), "查询");
        erp.waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);
        ReportContentActivity content = Robolectric.buildActivity(ReportContentActivity.class, shadowOf(filter).getNextStartedActivity()).setup().get();
        // Before any column filter, four rows are reported.
        erp.shows(content, "当前数据 1页(4)|");
        String all = drawn(content);
        assertTrue(all, all.contains("阿莫西林胶囊|") && all.contains("维生素C片|") && all.contains("板蓝根颗粒|"));

        // "粒" is in the goods name 板蓝根颗粒 and in the spec of 阿莫西林胶囊; filtered by the name column
        ActionBar bar = views(screen(content), ActionBar.class).get(0);
        List<ActionBarMenuItem> items = views(bar, ActionBarMenuItem.class);
        ActionBarMenuItem search = items.get(0);
        search.performClick();
        // Typing "#" is expected to open a column picker dialog. Its item index for 品名 is looked
        // up, so the filter applies to that column only.
        search.getSearchField().setText("#");
        AlertDialog columns = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(columns).clickOnItem(Arrays.asList(shadowOf(columns).getItems()).indexOf("品名"));
        search.getSearchField().append("粒");
        // The search action applies the filter. The test waits until 阿莫西林胶囊, whose spec also holds
        // 粒, is no longer drawn.
        search.getSearchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        erp.waitFor(() -> !drawn(content).contains("阿莫西林胶囊"));
        String narrowed = drawn(content);
        // 10g*20袋 drawn right after 板蓝根颗粒 shows that the spec column is still present before the
        // template change.
        assertTrue(narrowed, narrowed.contains("板蓝根颗粒|10g*20袋|") && !narrowed.contains("维生素C片"));

        // The last menu item opens a popup window, and its 报表模板 entry starts the template screen
        // for a result.
        items.get(items.size() - 1).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "报表模板");
        Intent opened = shadowOf(content).getNextStartedActivityForResult().intent;
        ReportTemplateActivity template = Robolectric.buildActivity(ReportTemplateActivity.class, opened).setup().get();
        assertEquals("门店库存查询模板", template.getSupportActionBar().getTitle());
        erp.shows(template, "库存|");
        ListView rows = views(screen(template), ListView.class).get(0);
        // Only the laid-out children of the list are checked. The one whose texts start with "规格|"
        // has its checkbox toggled to hide that column.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).startsWith("规格|")) {
                views(rows.getChildAt(i), CheckBox.class).get(0).performClick();
            }
        }
        template.findViewById(R.id.save_report_template).performClick();
        assertTrue(template.isFinishing());
        // The template's result is delivered by hand, because Robolectric does not pass results
        // between built activities.
        shadowOf(content).receiveResult(opened, shadowOf(template).getResultCode(), shadowOf(template).getResultIntent());

        String shown = drawn(content);
        // After the template is applied, both the spec header and its values are gone, while the
        // filtered row remains.
        assertTrue(shown, shown.contains("板蓝根颗粒|") && !shown.contains("规格") && !shown.contains("10g*20袋"));
    }
}
