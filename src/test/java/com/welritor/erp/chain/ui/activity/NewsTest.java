/*
 * Exercises the news screens under Robolectric with a SignedInServer started fresh for each test
 * and a bare host activity from which ActivityNavigator opens each list. A test follows each
 * started intent into the next screen with launch and started. It waits on the main looper with
 * idleUntil or awaitText, then checks the intents, loaded URLs and rows the stub stored. The
 * company article tests share companyArticles, which runs the sync service by hand so the list
 * holds synced articles before any tap.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.NewsSyncDao;
import com.welritor.erp.chain.model.CompanyNewsEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.query.ActionQuery;
import com.welritor.erp.chain.service.SyncService;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * News and web pages: industry news from the app server, the company articles with their
 * read-tracked page (a read of 15 s or a WeChat share is reported, and the readers are listed) and
 * today's activities.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Created and stopped around each test. Its server records calls and stored rows, and base is
     * the address that pages are loaded from.
     */
    private SignedInServer app;
    /**
     * A plain activity used only as the screen the navigator starts lists from.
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

    private static WebView web(Activity page) {
        return find(root(page), WebView.class);
    }

    /** Taps the item of the page's action bar menu at the index. */
    private static void tapMenu(Activity page, int index) {
        // In the tests below, index 0 opens the share dialog and index 1 the readers list.
        ActionBarMenu menu = find(root(page), ActionBar.class).createMenu();
        menu.getChildAt(index).performClick();
        // Runs the work the click posted, so the dialog or started screen exists when the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The company articles as the message list opens them, once the sync service has run. The page
     * starts the sync only after its local rows (read on an io thread) are shown, so wait for it.
     */
    private CompanyArticleActivity companyArticles() throws Exception {
        ActivityNavigator.openCompanyArticle(host);
        CompanyArticleActivity articles = launch(CompanyArticleActivity.class, started(host));
        Application application = RuntimeEnvironment.getApplication();
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] sync = new Intent[1];
        idleUntil("sync not started", () -> {
            // Drains the started services until the sync one is found. Any other started services
            // are taken off the queue and ignored.
            for (Intent service; sync[0] == null && (service = shadowOf(application).getNextStartedService()) != null; ) {
                if (SyncService.class.getName().equals(service.getComponent().getClassName())) {
                    sync[0] = service;
                }
            }
            return sync[0] != null;
        });
        // Robolectric does not run started services, so the sync is created and handled here
        // synchronously.
        Robolectric.buildIntentService(SyncService.class, sync[0]).create().handleIntent();
        awaitText(root(articles), "十二月门店陈列标准");
        return articles;
    }

    @Test
    public void industryNewsListsTheServersNewsAndOpensTheTappedOne() throws Exception {
        ActivityNavigator.openIndustryNews(host);
        IndustryNewsActivity news = launch(IndustryNewsActivity.class, started(host));
        tap(awaitText(root(news), "新版药品经营质量管理规范解读"));
        // The industry list must not show the company article.
        assertNull(findText(root(news), "十二月门店陈列标准"));

        RecordWebActivity page = launch(RecordWebActivity.class, started(news));
        assertEquals("http://im.appserver.example/app/News?GUID=NW-0001", shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void companyArticleOpensItsReadTrackedPage() throws Exception {
        CompanyArticleActivity articles = companyArticles();
        tap(findText(root(articles), "十二月门店陈列标准"));
        Intent intent = started(articles);
        assertEquals(RecordWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://im.appserver.example/app/News?GUID=NW-0002", intent.getStringExtra("target_url"));
        assertEquals("NW-0002", intent.getStringExtra("KEY_ARTICLE_GUID"));
        assertTrue(intent.getBooleanExtra("KEY_ENABLE_RECORD", false));
    }

    /** A synced article whose fields were changed in memory takes its stored ones back on a refresh. */
    @Test
    public void refreshedArticleTakesItsStoredValuesBack() throws Exception {
        companyArticles();
        NewsSyncDao dao = MessagesStorage.getInstance().openReadableDb().getNewsDao();
        CompanyNewsEntity article = dao.load("NW-0002");
        // Blanked in memory only, so a refresh can reload it from the table.
        article.setCaption("");
        dao.refresh(article);
        assertEquals("十二月门店陈列标准", article.getCaption());
    }

    /** RecordWebActivity is instrumented, so the times it reads follow the looper clock. */
    @Test
    @Config(instrumentedPackages = "com.welritor.erp.chain.ui.activity.RecordWebActivity")
    public void fifteenSecondsOfReadingAreReportedAndTheReaderListed() throws Exception {
        CompanyArticleActivity articles = companyArticles();
        tap(findText(root(articles), "十二月门店陈列标准"));
        Intent intent = started(articles);
        final RecordWebActivity page = launch(RecordWebActivity.class, intent);
        WebView web = web(page);
        // Fired by hand, since the shadow WebView never finishes loading a page itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, intent.getStringExtra("target_url"));

        // After 14 of the 15 seconds, the countdown shows one second left and nothing is reported
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        idleUntil("countdown not shown", () -> findText(root(page), "请继续阅读 0:01") != null);
        assertFalse(app.server.calls.contains("handle.ReadedNews"));
        // The last second completes the 15, and the read is stored on the stub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("read not stored", () -> app.server.one("select updated from news_read where news_guid = ? and user_guid = ?",
                "NW-0002", "U-0001") != null);

        tapMenu(page, 1);
        NewsUserReadActivity readers = launch(NewsUserReadActivity.class, started(page));
        awaitText(root(readers), "张店长");
    }

    /** WeChat answers a share in the app's reply screen; a share from the read-tracked page is stored and listed. */
    @Test
    public void pageIsSharedToAWeChatFriendAndTheShareListed() throws Exception {
        CompanyArticleActivity articles = companyArticles();
        tap(findText(root(articles), "十二月门店陈列标准"));
        RecordWebActivity page = launch(RecordWebActivity.class, started(articles));
        // Cleared so the first recorded request is this share.
        WXAPIFactory.SENT.clear();

        tapMenu(page, 0);
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送朋友"));
        idleUntil("nothing shared", () -> !WXAPIFactory.SENT.isEmpty());
        SendMessageToWX.Req request = WXAPIFactory.SENT.get(0);
        // The friend option sends to a chat session rather than a timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
        assertEquals("十二月门店陈列标准", request.message.title);
        assertEquals("http://im.appserver.example/app/News?GUID=NW-0002", ((WXWebpageObject) request.message.mediaObject).webpageUrl);

        // The reply screen handles the answer and finishes itself.
        WXEntryActivity reply = launch(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(reply.isFinishing());
        // Stored as a share row of type 0 for this article and user.
        idleUntil("share not stored", () -> app.server.one("select id from news_share where news_guid = ? and user_guid = ?"
                + " and share_type = 0", "NW-0002", "U-0001") != null);
        tapMenu(page, 1);
        NewsUserReadActivity readers = launch(NewsUserReadActivity.class, started(page));
        awaitText(root(readers), "张店长");
    }

    @Test
    public void todaysActivitiesAreListedAndOpenTheirPage() throws Exception {
        ActionQuery.syncTodayActionData();
        // Waits until the synced activities are in local storage before opening the list that
        // reads them.
        idleUntil("activities not synced", () -> !MessagesStorage.getInstance().loadAllTodayActionData().isEmpty());
        ActivityNavigator.openTodayAction(host);
        TodayActionActivity actions = launch(TodayActionActivity.class, started(host));
        tap(awaitText(root(actions), "会员日全场商品95折"));

        WebActivity page = launch(WebActivity.class, started(actions));
        assertEquals(app.base + "/app/Activity?GUID=TA-0001", shadowOf(web(page)).getLastLoadedUrl());
    }
}
