/*
 * Signs in through CareSession, opens the workbench and waits for its version placeholder. It then
 * finds the ERPVersionConfig service intent the workbench started and runs it on the test thread.
 * Once the service has handled the intent, the workbench must show the version and the static
 * getter must return it as a number.
 */
package com.welritor.erp.library.config;

import static com.welritor.erp.chain.CareSession.await;
import static com.welritor.erp.chain.CareSession.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.welritor.erp.chain.CareSession;
import com.welritor.erp.chain.ui.activity.HomeAppActivity;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ERP workbench asks the ERP application server for its facade version and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ERPVersionConfigTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
        CareSession.erpSignIn();
    }

    @After
    public void tearDown() throws Exception {
        CareSession.stop(server);
    }

    @Test
    public void workbenchShowsTheErpVersion() throws Exception {
        HomeAppActivity workbench = Robolectric.buildActivity(HomeAppActivity.class).setup().get();
        final View root = workbench.getWindow().getDecorView();
        await("workbench not shown", () -> texts(root).contains("当前ERP版本 ?"));

        Intent check = null;
        // Drains every started service intent and keeps the last one aimed at ERPVersionConfig; if
        // none is found, check stays null.
        for (Intent intent; (intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            check = ERPVersionConfig.class.getName().equals(intent.getComponent().getClassName()) ? intent : check;
        }
        // Robolectric only records started services, so the service is built from that intent and
        // handleIntent runs its work here, synchronously.
        Robolectric.buildIntentService(ERPVersionConfig.class, check).create().handleIntent();
        await("version not shown", () -> texts(root).contains("v20170301"));
        assertTrue(ERPVersionConfig.getErpVersion() == 20170301);
    }
}
