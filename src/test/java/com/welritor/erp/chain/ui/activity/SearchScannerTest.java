/*
 * Each test gets a fresh SignedInServer and a bare host activity, starts a screen on the host
 * through ActivityNavigator and launches that screen from the intent it left. The search test
 * first opens a drug list and a disease list so their entries exist to be found, then searches all
 * types and then diseases only. The scanner test selects the broadcast scanner type and sends one
 * scan broadcast.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.extend.scanner.core.ScannerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The knowledge tab's search over the drugs and diseases the knowledge lists brought in, as the
 * user types, and its scanner screen giving back the code read.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScannerTest {
    private SignedInServer app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after every test, so the next test starts with a new server.
        app.stop();
    }

    /**
     * Launches a search screen from the intent and types the text into the first EditText found.
     * It then runs the main looper so the search set off by typing finishes before the caller
     * reads the results.
     */
    private static SearchActivity search(Intent intent, String text) {
        SearchActivity search = launch(SearchActivity.class, intent);
        find(root(search), EditText.class).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    @Test
    public void searchFindsTheListedDrugsAndDiseasesByText() throws Exception {
        ActivityNavigator.openDrugList(host, "DG-0101", "青霉素类");
        // Waiting for a known entry makes sure the list has finished loading before the next
        // screen opens.
        awaitText(root(launch(DrugListActivity.class, started(host))), "青霉素V钾片");
        ActivityNavigator.openDiseaseList(host, "DZ-01", "呼吸系统疾病");
        awaitText(root(launch(DiseaseListActivity.class, started(host))), "流行性感冒");

        ActivityNavigator.openSearch(host);
        SearchActivity all = search(started(host), "感冒");
        assertNotNull(findText(root(all), "病毒引起的上呼吸道感染"));
        tap(findText(root(all), "流感病毒引起的急性呼吸道传染病"));
        WebActivity page = launch(WebActivity.class, started(all));
        // Tapping the disease result opens a web screen on that disease's detail page, addressed
        // by its GUID under the server base.
        assertEquals(app.base + "/app/DiseaseDetail?GUID=DS-0002", shadowOf(find(root(page), WebView.class)).getLastLoadedUrl());
        find(root(all), EditText.class).setText("阿莫西林");
        assertNotNull(findText(root(all), "华北制药股份有限公司"));

        // Type 1 limits the search to diseases, so the drug name found above now matches nothing
        // and the empty message shows.
        ActivityNavigator.openSearchByType(host, 1);
        SearchActivity diseases = search(started(host), "阿莫西林");
        assertNull(findText(root(diseases), "华北制药股份有限公司"));
        assertNotNull(findText(root(diseases), "没有找到相关信息"));
    }

    @Test
    public void scannerShowsAndGivesBackTheCodeRead() throws Exception {
        // Selecting the OBM scanner type makes the scanner screen listen for the OBM scan
        // broadcast sent next.
        ScannerManager.setScannerType(RuntimeEnvironment.getApplication(), "OBM");
        ActivityNavigator.openScanner(host);
        ScannerActivity scanner = launch(ScannerActivity.class, started(host));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ScannerManager.ACTION_OBM_SCAN).putExtra(ScannerManager.EXTRA_OBM_SCAN, "6901234567892"));
        awaitText(root(scanner), "扫描结果:6901234567892");
        // The scanner sets its result as soon as a code arrives: RESULT_OK, with the code under
        // SCAN_RESULT.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("6901234567892", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
    }
}
