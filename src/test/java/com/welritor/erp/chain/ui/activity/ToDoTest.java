package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findAll;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static com.welritor.erp.chain.ui.SignedInServer.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.cells.DateSettingCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The to-do calendar with the events synced from the app server (as the dashboard syncs them):
 * adding a to-do sends it to the server and the calendar lists it; a server to-do opens as a web
 * page whose reading is reported after ten seconds, a personal one opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoTest {
    /**
     * Bare host activity used as the Context for the sync and for the first navigation, so the
     * calendar's own starting Intent can be read back from it.
     */
    private SignedInServer app;
    private Activity host;
    /**
     * Default zone saved before setUp replaces it, so tearDown can put it back for later tests in
     * the same JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // A fixed zone makes date code under test, such as the form's picked dates, work out the
        // same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        app = new SignedInServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The server goes first; the zone is restored last, after nothing started here can still
        // read it.
        app.stop();
        TimeZone.setDefault(zone);
    }

    /** A to-do of the store manager from an hour ago to an hour from now. */
    private void todo(String guid, String url, String text, String action, int userself) throws Exception {
        // The event runs from now − 3 600 000 ms to now + 3 600 000 ms, so it is always current
        // and falls on today's calendar page.
        long now = System.currentTimeMillis();
        // Parameters in order: guid, content (the page URL, empty for none), start, end,
        // event_action, event (the shown text), userself, created, updated; state is 0 and the
        // user is fixed.
        app.server.update("insert into todo_event (guid, user_guid, event_type, content, event_date, event_end_date, event_action,"
                + " event, event_extend, userself, state, created, updated) values (?, 'U-0001', '', ?, ?, ?, ?, ?, '', ?, 0, ?, ?)",
                guid, url, now - 3600000, now + 3600000, action, text, userself, now, now);
    }

    private ToDoEventsActivity syncAndOpenCalendar() throws Exception {
        // One-element array, because the anonymous callback may only capture an effectively final
        // variable but must still set the flag.
        final boolean[] synced = {false};
        ToDoQuery.syncTodoEvents(host, new ToDoQuery.SyncCallback() {
            @Override
            public void onFinished() {
                synced[0] = true;
            }
        });
        // Polled until the callback has fired; the string names the failure if the flag never
        // becomes true.
        idleUntil("to-dos not synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return synced[0];
            }
        });
        ActivityNavigator.openToDoEvents(host);
        // Reads the Intent that openToDoEvents started from host and builds the calendar from it,
        // so a wrong target or extra fails here.
        return launch(ToDoEventsActivity.class, started(host));
    }

    @Test
    public void addedToDoReachesTheServerAndTheCalendar() throws Exception {
        todo("T-0001", "", "盘点前检查效期", "企业事项", 1);
        ToDoEventsActivity calendar = syncAndOpenCalendar();
        awaitText(root(calendar), "盘点前检查效期");

        tapMenu(calendar);
        final AddTodoEventActivtiy add = launch(AddTodoEventActivtiy.class, started(calendar));
        find(root(add), EditText.class).setText("给王小明回电话");
        // Each date cell opens a DatePickerDialog that is confirmed as preset; idling the looper
        // after each one lets the cell take the date before the next cell is clicked.
        for (DateSettingCell date : findAll(root(add), DateSettingCell.class)) {
            date.performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(findText(root(add), "添加待办事项"));
        // The form finishes only after a successful save, so a form that stays open fails with
        // this message.
        idleUntil("the form stays open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });

        // dated today (picked on the form), all day
        Map<String, Object> row = app.server.one("select * from todo_event where event = '给王小明回电话'");
        assertNotNull(row);
        assertEquals("个人事项", row.get("EVENT_ACTION"));
        assertEquals(1, row.get("USERSELF"));
        long now = System.currentTimeMillis();
        // Both picked dates are today and the event is all day, so its stored window must contain
        // the current time.
        assertTrue((Long) row.get("EVENT_DATE") <= now && now <= (Long) row.get("EVENT_END_DATE"));
        awaitText(root(calendar), "给王小明回电话");
        // The seeded to-do is still listed next to the new one, so the calendar adds to its list
        // rather than replacing it.
        assertNotNull(findText(root(calendar), "盘点前检查效期"));
    }

    @Test
    public void serverToDoIsReadOnItsPageAndPersonalToDoShowsItsDetails() throws Exception {
        todo("T-0002", "http://im.appserver.example/app/Todo?GUID=T-0002&T=old", "阅读新版GSP培训材料", "企业事项", 0);
        todo("T-0003", "", "整理冷藏柜", "个人事项", 1);
        ToDoEventsActivity calendar = syncAndOpenCalendar();

        tap(awaitText(root(calendar), "整理冷藏柜"));
        ToDoEventInfoActivity details = launch(ToDoEventInfoActivity.class, started(calendar));
        assertNotNull(findText(root(details), "整理冷藏柜"));
        assertNotNull(findText(root(details), "个人事项"));

        // The details screen was built apart from the calendar, so the calendar's views can still
        // be tapped.
        tap(findText(root(calendar), "阅读新版GSP培训材料"));
        Intent intent = started(calendar);
        // The URL's last query value, "old" here, is replaced with the current facade token before
        // the page is opened.
        String url = "http://im.appserver.example/app/Todo?GUID=T-0002&T=" + AppFacadeToken.getInstance().getToken();
        assertEquals(url, intent.getStringExtra("target_url"));
        ToDoWebActivity page = launch(ToDoWebActivity.class, intent);
        WebView webView = find(root(page), WebView.class);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Page loading is not simulated, so the finish callback is called by hand with the same
        // URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Right after the page finishes nothing has been reported yet.
        assertTrue(app.server.one("select read_time from todo_event where guid = 'T-0002'").get("READ_TIME") == null);
        idleUntil("reading not reported", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return app.server.one("select read_time from todo_event where guid = 'T-0002'").get("READ_TIME") != null;
            }
        });
    }

    @Test
    public void serverToDoWithAnEmptyLastValueOrNoValueKeepsItsPage() throws Exception {
        // An empty last value still gets the token appended, while a URL without any query is
        // passed on unchanged.
        todo("T-0004", "http://im.appserver.example/app/Todo?GUID=T-0004&T=", "填写季度质量自查表", "企业事项", 0);
        todo("T-0005", "http://im.appserver.example/app/Notice", "查看门店公告", "企业事项", 0);
        ToDoEventsActivity calendar = syncAndOpenCalendar();

        tap(awaitText(root(calendar), "填写季度质量自查表"));
        assertEquals("http://im.appserver.example/app/Todo?GUID=T-0004&T=" + AppFacadeToken.getInstance().getToken(),
                started(calendar).getStringExtra("target_url"));

        tap(findText(root(calendar), "查看门店公告"));
        assertEquals("http://im.appserver.example/app/Notice", started(calendar).getStringExtra("target_url"));
    }
}
