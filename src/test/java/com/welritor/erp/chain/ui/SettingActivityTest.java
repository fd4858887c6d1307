/*
 * Opens SettingActivity and waits until its ListView has rows including 关于. It then taps 设置向导,
 * 反馈问题 and 关于 in turn, checking that they start AccountSettingActivity, CrashReportActivity and
 * OpenSourceActivity respectively.
 */
package com.welritor.erp.chain.ui;

import static com.welritor.erp.chain.CareSession.await;
import static com.welritor.erp.chain.CareSession.clickRow;
import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welritor.erp.library.ui.OpenSourceActivity;
import com.welritor.erp.library.ui.preference.AccountSettingActivity;
import com.welritor.erp.library.ui.preference.CrashReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The legacy settings hub of the ERP client ("配置中心"): each entry opens its screen. What the
 * account screen shows is tested in SettingsScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void entriesOpenTheAccountCrashReportAndAboutScreens() throws Exception {
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The list is filled after setup, so wait for both the ListView and the last entry the
        // loop needs.
        await("entries not shown", () -> find(settings.getWindow().getDecorView(), ListView.class) != null
                && rows(find(settings.getWindow().getDecorView(), ListView.class)).contains("关于"));
        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        String[][] entries = {{"设置向导", AccountSettingActivity.class.getName()},
                {"反馈问题", CrashReportActivity.class.getName()}, {"关于", OpenSourceActivity.class.getName()}};
        for (String[] entry : entries) {
            clickRow(list, entry[0]);
            // getNextStartedActivity takes each start off the queue, so every entry is checked
            // against its own start, and a failure message names the row.
            assertEquals(entry[0], entry[1], shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
