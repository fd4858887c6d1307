package com.welritor.erp.library.bi;

import static com.welritor.erp.library.SignedInServer.opened;
import static com.welritor.erp.library.SignedInServer.screen;
import static com.welritor.erp.library.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.texts;
import static com.welritor.erp.library.SignedInServer.views;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.library.SignedInServer;
import com.welritor.erp.library.ui.input.erp.pages.EditTextInputPage;
import com.welritor.erp.library.ui.phone.ReportContentActivity;
import com.welritor.erp.library.ui.report.ReportGridChart;
import com.welritor.extend.chart.data.GridData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A table report against the server replacement: its key filter is filled in on the filter screen
 * and the report screen then shows the rows the server found for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {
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
        Intent intent = opened(host -> ActivityNavigator.openTableReport(host, "facade_app", "KC001", "门店库存查询"));
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class, intent).setup().get();
        erp.shows(filter, "品名|");
        tap(screen(filter), "品名");
        erp.waitFor(() -> views(screen(filter), EditTextInputPage.class).get(0).isShown());
        views(views(screen(filter), EditTextInputPage.class).get(0), EditText.class).get(0).setText("阿莫");
        views(screen(filter), ActionBarMenuItem.class).get(0).performClick();
        erp.shows(filter, "阿莫|");
        tap(screen(filter), "查询");
        erp.waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);

        Intent report = shadowOf(filter).getNextStartedActivity();
        assertEquals(ReportContentActivity.class.getName(), report.getComponent().getClassName());
        ReportContentActivity content = Robolectric.buildActivity(ReportContentActivity.class, report).setup().get();
        erp.shows(content, "当前数据 1页(1)|");
        GridData data = views(screen(content), ReportGridChart.class).get(0).getData();
        assertEquals("阿莫西林胶囊", data.getDataSetByLabel("品名", false).getYValForXIndex(0));
    }
}
