/*
 * Tests the goods lookup and sales ranking screens under Robolectric with SignedInErp, which
 * starts a StubServer for the facade_app and facade_erp_main facades and stops it afterwards. Each
 * test opens its screen through an ActivityNavigator method and follows any screen that one starts
 * by building it from the recorded intent. It then waits with waitFor until an expected text
 * appears and checks the screen's joined texts for which goods are listed and in what order.
 * server.calls records the operations the server received.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.SignedInErp.find;
import static com.welritor.erp.chain.SignedInErp.open;
import static com.welritor.erp.chain.SignedInErp.root;
import static com.welritor.erp.chain.SignedInErp.texts;
import static com.welritor.erp.chain.SignedInErp.waitFor;
import static com.welritor.erp.chain.ui.SignedInServer.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.AppIconCell;
import com.welritor.erp.library.scanner.components.ScannerInputView;
import com.welritor.erp.library.ui.components.InputInfoLayout;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Goods lookup and sales ranking against the server replacement: the lookup desk's search box and
 * its sales ranking, new goods and near-expiry tiles show the goods the server finds, and the sales
 * ranking lists the goods of settled sales by amount.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsLookupTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Both facades are started, so screens on either one reach the stub server.
        server = SignedInErp.start("facade_app", "facade_erp_main");
    }

    @After
    public void tearDown() throws Exception {
        SignedInErp.stop(server);
    }

    @Test
    public void deskSearchShowsTheMatchingGoods() throws Exception {
        MaterielQueryDesktopActivity desk = open(MaterielQueryDesktopActivity.class, ActivityNavigator::openMaterielQueryDesktop);
        InputInfoLayout search = find(root(desk), InputInfoLayout.class, null);
        // The desk's search input and button are driven directly through the layout's fields.
        search.scannerInputView.setText("阿莫");
        search.searchBtn.performClick();
        // Searching starts the quick search screen instead of showing results on the desk.
        Intent started = shadowOf(desk).getNextStartedActivity();
        assertEquals(POSGoodsQuickSearchActivity.class.getName(), started.getComponent().getClassName());

        final POSGoodsQuickSearchActivity results = Robolectric.buildActivity(POSGoodsQuickSearchActivity.class, started).setup().get();
        // The results arrive asynchronously, so waitFor polls until the goods name is in the text.
        waitFor(() -> texts(root(results)).contains("阿莫西林胶囊"));
        String shown = texts(root(results));
        // Code 1001 must be shown with the matching goods and the other goods left out; the server
        // must also have received SearchMateriel.
        assertTrue(shown, shown.contains("1001"));
        assertFalse(shown, shown.contains("维生素C片"));
        assertTrue(server.calls.contains("CloudPosFacade.SearchMateriel"));
    }

    @Test
    public void rankingTileListsTheBestSellingGoodsFirst() throws Exception {
        MaterielQueryDesktopActivity desk = open(MaterielQueryDesktopActivity.class, ActivityNavigator::openMaterielQueryDesktop);
        // The tile appears only after the desk has loaded, hence the wait before clicking it.
        waitFor(() -> find(root(desk), AppIconCell.class, "商品排行") != null);
        find(root(desk), AppIconCell.class, "商品排行").performClick();
        Intent started = shadowOf(desk).getNextStartedActivity();

        final MaterielQueryActivity tile = Robolectric.buildActivity(MaterielQueryActivity.class, started).setup().get();
        waitFor(() -> texts(root(tile)).contains("板蓝根颗粒"));
        String shown = texts(root(tile));
        // Positions in the joined text give the list order, with the best seller first.
        assertTrue(shown, shown.indexOf("阿莫西林胶囊") < shown.indexOf("维生素C片")
                && shown.indexOf("维生素C片") < shown.indexOf("板蓝根颗粒"));
    }

    /** The tile's list, once it shows the text. */
    private static String tile(MaterielQueryDesktopActivity desk, String caption, String shows) throws Exception {
        // Clicks the tile by caption, builds the screen it started, and waits until the given text
        // is there before returning all of that screen's text.
        find(root(desk), AppIconCell.class, caption).performClick();
        final MaterielQueryActivity tile = Robolectric.buildActivity(MaterielQueryActivity.class,
                shadowOf(desk).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(root(tile)).contains(shows));
        return texts(root(tile));
    }

    @Test
    public void newGoodsAndNearExpiryTilesListTheirGoods() throws Exception {
        MaterielQueryDesktopActivity desk = open(MaterielQueryDesktopActivity.class, ActivityNavigator::openMaterielQueryDesktop);
        waitFor(() -> find(root(desk), AppIconCell.class, "新品活动") != null);
        // Each call takes the desk's next started activity, so the tiles have to be opened one
        // after another.
        String shown = tile(desk, "新品活动", "板蓝根颗粒");
        assertFalse(shown, shown.contains("阿莫西林胶囊"));

        // The near-expiry tile lists batch B2301 of 阿莫西林胶囊, while batch B2402 and the other goods
        // are left out.
        shown = tile(desk, "效期品种", "B2301");
        assertTrue(shown, shown.contains("阿莫西林胶囊"));
        assertFalse(shown, shown.contains("B2402") || shown.contains("维生素C片"));
    }

    @Test
    public void salesRankingListsGoodsByAmount() throws Exception {
        final POSGoodsSalesRankListActivity ranking = open(POSGoodsSalesRankListActivity.class,
                ActivityNavigator::openPosGoodsSalesRankList);
        waitFor(() -> texts(root(ranking)).contains("板蓝根颗粒"));
        String shown = texts(root(ranking));
        // The expected row shows a row's texts separated by |, with quantity and amount at two
        // decimals.
        assertTrue(shown, shown.contains("阿莫西林胶囊|总数量：2.00  总额：47.00  产地：华北制药|"));
        assertTrue(shown, shown.indexOf("阿莫西林胶囊") < shown.indexOf("维生素C片")
                && shown.indexOf("维生素C片") < shown.indexOf("板蓝根颗粒"));
    }

    @Test
    public void salesSearchListsTheRankedGoodsWhoseNameOrCodeHasTheKeyword() throws Exception {
        POSGoodsSalesRankListActivity ranking = open(POSGoodsSalesRankListActivity.class, ActivityNavigator::openPosGoodsSalesRankList);
        // The action bar button opens the search screen over the ranked goods.
        tapMenu(ranking);
        final POSGoodsSaleSearchActivity search = Robolectric.buildActivity(POSGoodsSaleSearchActivity.class,
                shadowOf(ranking).getNextStartedActivity()).setup().get();
        // A code keyword keeps only the goods with that code.
        find(root(search), ScannerInputView.class, null).setText("1002");
        find(root(search), ImageButton.class, null).performClick();
        waitFor(() -> texts(root(search)).contains("维生素C片"));
        String shown = texts(root(search));
        assertFalse(shown, shown.contains("阿莫西林胶囊") || shown.contains("板蓝根颗粒"));

        // A name keyword matches part of the name.
        find(root(search), ScannerInputView.class, null).setText("阿莫");
        find(root(search), ImageButton.class, null).performClick();
        waitFor(() -> texts(root(search)).contains("阿莫西林胶囊|总数量：2.00  总额：47.00  产地：华北制药|"));
        assertFalse(texts(root(search)).contains("维生素C片"));

        // A keyword matching nothing shows the empty-list text.
        find(root(search), ScannerInputView.class, null).setText("青霉素");
        find(root(search), ImageButton.class, null).performClick();
        waitFor(() -> texts(root(search)).contains("暂无数据"));
    }
}
