/*
 * Drives the company news page against the stub server. Opening it through ActivityNavigator leads
 * to CompanyArticleActivity, which requests SyncService once its local rows are shown. The test
 * runs that service by hand and waits for the fetched article title to appear in the page's
 * RecyclerView.
 */
package com.welritor.erp.chain.service;

import static com.welritor.erp.chain.CareSession.await;
import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.next;
import static com.welritor.erp.chain.CareSession.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welritor.erp.chain.CareSession;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.activity.CompanyArticleActivity;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Company news: the articles page starts the sync service, which fetches the company's articles
 * from the app server into the local store; the page then lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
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
    public void syncedCompanyNewsIsListed() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCompanyArticle(home);
        CompanyArticleActivity articles = next(home, CompanyArticleActivity.class);
        final RecyclerView list = find(articles.getWindow().getDecorView(), RecyclerView.class);
        // the page starts the sync once its local query (on an io thread) is shown
        final Intent[] sync = new Intent[1];
        await("sync not started", () -> {
            // Each poll drains the shadow application's started-service queue, discarding other
            // services, and stops at the first SyncService intent. The array keeps the match
            // across polls because the lambda cannot assign a local.
            for (Intent intent; sync[0] == null && (intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                sync[0] = SyncService.class.getName().equals(intent.getComponent().getClassName()) ? intent : null;
            }
            return sync[0] != null;
        });
        // The title must be absent before the service runs, which shows it comes from the sync and
        // not from local data.
        assertFalse(rows(list).contains("十二月门店陈列标准"));
        // The action selects which sync the service performs.
        assertEquals("ACTION_SYNC_COMPANY_NEWS_LIST", sync[0].getAction());
        // handleIntent runs on the test thread, but the list refreshes later, so the final check
        // polls.
        Robolectric.buildIntentService(SyncService.class, sync[0]).create().handleIntent();
        await("synced news not listed", () -> rows(list).contains("十二月门店陈列标准"));
    }
}
