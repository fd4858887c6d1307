/*
 * Opens the knowledge screens the way the app's navigator does, from a bare host activity, and
 * walks each flow against the test servers. Each step launches the activity the previous screen
 * started and waits for texts the servers return, so a screen is only tapped once its data has
 * arrived. Drug detail pages come from the drug-data host, while disease details and training
 * articles come from the app server, so the expected addresses differ in host. Texts that must be
 * absent are checked too, to prove that a list shows only the tapped group or the matching search.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.tapMenu;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.rows;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.SignedInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The drug and disease knowledge screens of the knowledge tab, answered by the app server and the
 * drug-data servers: browsing groups down to a detail page, searching the cached drugs, the
 * mnemonic-code search, the disease to medication search and the training articles.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
    private SignedInServer app;
    /**
     * A plain activity used only as the caller for ActivityNavigator and as the context of the
     * training intent; the screens it opens are read with started(host).
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Opens the detail page the intent names and returns the address its web view loaded. */
    private static String detailPage(Intent intent) {
        // The shadow records the last URL loaded into the page's web view, which is the address
        // the tests compare.
        WebActivity page = launch(WebActivity.class, intent);
        return shadowOf(find(root(page), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void drugGroupsLeadToTheirDrugsAndTheDrugDetailPage() throws Exception {
        ActivityNavigator.openDrugGroup(host);
        DrugGroupActivity groups = launch(DrugGroupActivity.class, started(host));
        // Waits for a subgroup name to show that the groups have loaded before anything is tapped.
        awaitText(root(groups), "头孢菌素类");
        // Tapping a top group shows its subgroups: after "维生素及矿物质" only "维生素类" appears, and "青霉素类"
        // stays hidden until "抗感染药" is tapped.
        tap(findText(root(groups), "维生素及矿物质"));
        assertNotNull(findText(root(groups), "维生素类"));
        assertNull(findText(root(groups), "青霉素类"));
        tap(findText(root(groups), "抗感染药"));
        tap(findText(root(groups), "青霉素类"));

        DrugListActivity drugs = launch(DrugListActivity.class, started(groups));
        awaitText(root(drugs), "珠海联邦制药股份有限公司");
        // The tapped subgroup lists four drugs, and "维生素C片" from another group must not be among
        // them.
        assertEquals(4, rows(find(root(drugs), ListView.class)).size());
        assertNull(findText(root(drugs), "维生素C片"));
        tap(findText(root(drugs), "石药集团"));
        // A drug row opens a WebActivity on the drug-data server's detail page with the drug's
        // GUID, here D-0003.
        assertEquals("http://drugs.example:8021/MedicineDetail?GUID=D-0003", detailPage(started(drugs)));

        // The drug list's menu opens the search, which finds the same drug, D-0003, from part of
        // its name.
        tapMenu(drugs);
        SearchActivity search = launch(SearchActivity.class, started(drugs));
        find(root(search), EditText.class).setText("青霉素");
        tap(awaitText(root(search), "青霉素V钾片"));
        assertEquals("http://drugs.example:8021/MedicineDetail?GUID=D-0003", detailPage(started(search)));
    }

    @Test
    public void mnemonicCodeFindsTheDrugAndItsMakers() throws Exception {
        ActivityNavigator.openDrugGroup(host);
        DrugGroupActivity groups = launch(DrugGroupActivity.class, started(host));
        tapMenu(groups);
        DrugSearchForZJMActivity search = launch(DrugSearchForZJMActivity.class, started(groups));
        // "amx" is typed as a mnemonic code, and the search is started with the image button.
        find(root(search), EditText.class).setText("amx");
        find(root(search), ImageButton.class).performClick();
        tap(awaitText(root(search), "阿莫西林胶囊"));

        // The drug's makers are listed; tapping one maker opens that maker's product page, D-0002
        // here, not D-0003 from the other test.
        DrugFactoryDataActivity makers = launch(DrugFactoryDataActivity.class, started(search));
        awaitText(root(makers), "华北制药股份有限公司");
        tap(findText(root(makers), "珠海联邦制药股份有限公司"));
        assertEquals("http://drugs.example:8021/MedicineDetail?GUID=D-0002", detailPage(started(makers)));
    }

    @Test
    public void diseaseGroupsLeadToTheirDiseasesAndTheDiseaseDetailPage() throws Exception {
        ActivityNavigator.openDiseaseGroup(host);
        DiseaseGroupActivity groups = launch(DiseaseGroupActivity.class, started(host));
        awaitText(root(groups), "消化系统疾病");
        tap(findText(root(groups), "呼吸系统疾病"));

        DiseaseListActivity diseases = launch(DiseaseListActivity.class, started(groups));
        // The description text shows that the list has loaded; "胃炎" belongs to another group and
        // must be absent.
        awaitText(root(diseases), "流感病毒引起的急性呼吸道传染病");
        assertNull(findText(root(diseases), "胃炎"));
        tap(findText(root(diseases), "流行性感冒"));
        // Disease details come from the app server, so the expected address is built from
        // app.base.
        assertEquals(app.base + "/app/DiseaseDetail?GUID=DS-0002", detailPage(started(diseases)));
    }

    @Test
    public void trainingListOpensItsArticle() throws Exception {
        // The training screen is started with an explicit intent rather than through the
        // navigator.
        TrainingKnowActivity training = launch(TrainingKnowActivity.class, new Intent(host, TrainingKnowActivity.class));
        // After the tap, the second article must still be listed, while an industry news title
        // must not appear.
        tap(awaitText(root(training), "处方药销售规范培训"));
        assertNotNull(findText(root(training), "慢病会员服务培训"));
        assertNull(findText(root(training), "新版药品经营质量管理规范解读"));

        Intent intent = started(training);
        assertEquals(RecordWebActivity.class.getName(), intent.getComponent().getClassName());
        // Training articles open in RecordWebActivity on the app server's News page, passed as
        // "target_url".
        assertEquals("http://im.appserver.example/app/News?GUID=NW-0003", intent.getStringExtra("target_url"));
    }

    @Test
    public void diseaseSearchShowsTheGeneralAndCombinedMedication() throws Exception {
        ActivityNavigator.openDiseaseSearch(host);
        DiseaseSearchActivity search = launch(DiseaseSearchActivity.class, started(host));
        find(root(search), EditText.class).setText("感冒");
        // The search runs from the image button; the results hold both "流行性感冒" and "感冒".
        find(root(search), ImageButton.class).performClick();
        awaitText(root(search), "流行性感冒");
        tap(findText(root(search), "感冒"));

        Intent intent = started(search);
        // The tapped disease is passed on as the title, and the medication screen built from that
        // intent shows both the general and the combined medication.
        assertEquals("感冒", intent.getStringExtra("TITLE"));
        DrugRelateInfoActivity info = launch(DrugRelateInfoActivity.class, intent);
        awaitText(root(info), "感冒灵颗粒、对乙酰氨基酚片");
        assertNotNull(findText(root(info), "维生素C片与板蓝根颗粒同服"));
    }
}
