/*
 * Runs the prime goods screens against the stub server that CareSession starts before each test
 * and stops after it, with the app signed in on the app server. The first test opens the list
 * through the navigator, waits for the sync to show 维生素C片, searches 阿莫西林 on the add screen reached
 * through the floating button, picks the result, and checks both the server row for user U-0001
 * and goods G-0001 and the list after going back. The second checks that refreshing a stored pick
 * through the DAO restores its name.
 */
package com.welritor.erp.chain.im.activity;

import static com.welritor.erp.chain.CareSession.await;
import static com.welritor.erp.chain.CareSession.click;
import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.next;
import static com.welritor.erp.chain.CareSession.nextForResult;
import static com.welritor.erp.chain.CareSession.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welritor.erp.chain.CareSession;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.PrimeGoodsDao;
import com.welritor.erp.chain.db.entity.PrimeGoodsEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Prime goods: the user's picks synced from the app server, and goods searched and added there
 * showing up in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PrimeGoodsActivityTest {
    /**
     * A new server per test; stop in tearDown first waits for outstanding requests and their
     * replies, so none land in the next test's database.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
    }

    @After
    public void tearDown() throws Exception {
        CareSession.stop(server);
    }

    @Test
    public void goodsAddedFromTheSearchJoinThePrimeGoods() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPrimeGoods(home);
        PrimeGoodsActivity prime = next(home, PrimeGoodsActivity.class);
        final RecyclerView list = find(prime.getWindow().getDecorView(), RecyclerView.class);
        await("prime goods not synced", () -> rows(list).contains("维生素C片"));
        // Checked before adding, so the final wait shows the goods arrived through the add flow
        // rather than through the first sync.
        assertFalse(rows(list).contains("阿莫西林胶囊"));

        find(prime.getWindow().getDecorView(), FloatingActionButton.class).performClick();
        AddPrimeGoodsActivity add = nextForResult(prime, AddPrimeGoodsActivity.class);
        EditText search = find(add.getWindow().getDecorView(), EditText.class);
        search.setText("阿莫西林");
        // Starts the search the way the keyboard's search key would; the results list is then
        // polled because the reply arrives asynchronously.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView found = find(add.getWindow().getDecorView(), RecyclerView.class);
        await("goods not found", () -> rows(found).contains("阿莫西林胶囊"));
        click(found, "阿莫西林胶囊");
        // The add goes to the server through a request, so the test polls the server's table until
        // the row for this user and goods appears.
        await("goods not added", () -> server.one("select * from care_prime_goods where user_guid = 'U-0001' and goods_guid = 'G-0001'") != null);

        // Going back closes the add screen; the prime goods list must then show the added goods
        // without any further action by the test.
        add.onBackPressed();
        await("added goods not in the prime goods", () -> rows(list).contains("阿莫西林胶囊"));
    }

    /** A synced pick whose name was changed in memory takes its stored name back on a refresh. */
    @Test
    public void refreshedGoodsTakeTheirStoredValuesBack() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openPrimeGoods(home);
        PrimeGoodsActivity prime = next(home, PrimeGoodsActivity.class);
        final RecyclerView list = find(prime.getWindow().getDecorView(), RecyclerView.class);
        await("prime goods not synced", () -> rows(list).contains("维生素C片"));

        PrimeGoodsDao dao = MessagesStorage.getInstance().openReadableDb().getPrimeGoodDao();
        // get(0) relies on the sync having stored at least one pick, which the await above
        // confirms through the shown list.
        PrimeGoodsEntity goods = dao.loadAll().get(0);
        goods.setName("");
        // refresh reloads the entity's fields from its stored row, overwriting the empty name set
        // only in memory.
        dao.refresh(goods);
        assertEquals("维生素C片", goods.getName());
    }
}
