/*
 * Drives the home screen's second tab against a signed-in test server and checks the ERP function
 * tiles and where they lead. Setup drops any cached ERP facade, signs the ERP in and stores an
 * authorization timestamp, so the report centre's ERP starts locked. The test first reads the tile
 * names. It then taps the report centre twice. The first tap must go through ERPPasswordActivity
 * for a result. The second must open ReportCenterActivity directly, because the password step has
 * unlocked the facade named in the gate intent. The monitor code tile is checked last.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.SignedInErp.waitFor;
import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.rows;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.PagerSlidingTabStrip;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.fragment.HomeAppsFragment;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.http.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The ERP function tiles of the home's second tab, built from the company's modules: a tile whose
 * ERP is not unlocked asks for the ERP password first and then opens its screen, once unlocked it
 * opens at once; the monitor code tile opens the monitor code collection.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAppsTest {
    /**
     * Created in setUp and stopped in tearDown; the whole test talks to this one server instance.
     */
    private SignedInServer app;
    /**
     * Kept so tearDown can take the home activity through pause, stop and destroy; it stays null
     * when the test fails before building it.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
        // no ERP unlocked yet (an earlier test in this JVM may have left one in the facade cache)
        SessionManager.getInstance().removeFacades("app_server");
        app.erpLogin();
        // the device's ERP authorization was synced before
        AuthPreferences.saveAuthTimestamp("1700000000000");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The activity is run down before the server is stopped.
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void tilesFromTheModulesOpenTheirScreensBehindTheErpPassword() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The tab strip's first child holds one view per tab; index 1 is the second tab, the one
        // holding the apps page.
        ViewGroup tabs = (ViewGroup) find(root(home), PagerSlidingTabStrip.class).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Lets the tab switch and the page's work queued on the main looper run before the page is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter item 1 must be the apps fragment; the assertion below fails early if the tab
        // order changes.
        Fragment page = ((FragmentPagerAdapter) find(root(home), ViewPager.class).getAdapter()).getItem(1);
        assertTrue(page instanceof HomeAppsFragment);
        RecyclerView tiles = find(page.getView(), RecyclerView.class);
        // Waits for the last expected tile, so the modules from the server have become tiles
        // before the names are read.
        awaitText(tiles, "报表中心");
        StringBuilder names = new StringBuilder();
        for (View tile : rows(tiles)) {
            // Each tile's texts are appended in row order. The check below relies on that order:
            // the joined string must begin with "移动收银|" and contain the other names, each enclosed
            // by "|".
            names.append(com.welritor.erp.library.SignedInServer.texts(tile));
        }
        assertTrue(names.toString(), names.toString().startsWith("移动收银|") && names.toString().contains("|监管码采集|")
                && names.toString().contains("|配送订单|") && names.toString().contains("|报表中心|"));

        // the permission requests of the start aside
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        // Empties the queue of plain starts too, so the peeks after the tap below see only what
        // the tile starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // the report centre's ERP is not unlocked yet: the ERP password first
        tap(findText(tiles, "报表中心"));
        // The tile's reaction is not immediate, so the test waits until a start for result appears
        // instead of reading the queue at once.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gate = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity(); // the same start
        assertEquals(ERPPasswordActivity.class.getName(), gate.intent.getComponent().getClassName());
        // The gate names the facade to unlock under "target_cookie"; the same value must come back
        // on the report centre intent under a different key.
        assertEquals("facade_erp_main", gate.intent.getStringExtra("target_cookie"));
        ERPPasswordActivity password = launch(ERPPasswordActivity.class, gate.intent);
        // Types into the only edit text of the password screen and confirms with the first action
        // bar menu item.
        find(root(password), EditText.class).setText("123456");
        find(root(password), ActionBarMenu.class).getChildAt(0).performClick();
        // Waits for the password screen to finish, so its result code and result intent are set
        // before they are handed back.
        waitFor(password::isFinishing);
        // The password screen's result is delivered to the home by hand through the shadow; the
        // home's answer to it is the report centre start awaited next.
        shadowOf(home).receiveResult(gate.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportCenterActivity.class.getName(), opened.getComponent().getClassName());
        // The cookie from the gate is passed on as "TARGET_COOKIE_KEY".
        assertEquals("facade_erp_main", opened.getStringExtra("TARGET_COOKIE_KEY"));

        // unlocked now: the tile opens its screen at once
        tap(findText(tiles, "报表中心"));
        // No start for result is expected this time: the next plain start is the report centre
        // itself.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ReportCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tap(findText(tiles, "监管码采集"));
        // Opening the intent that the tile started as MonitorCodeCollectionActivity is the whole
        // check for this tile.
        launch(MonitorCodeCollectionActivity.class, started(home));
    }
}
