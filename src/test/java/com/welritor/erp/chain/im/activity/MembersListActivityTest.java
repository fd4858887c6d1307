/*
 * Walks the counselor's roster against a stub server that is started before and stopped after each
 * test. The test first checks that the member is absent from the roster. It then searches for the
 * member by mobile number on the search screen opened from the roster's action bar, and taps the
 * result to import it. It checks the server row the import wrote, hands the search screen's result
 * back to the roster, and waits for the member to appear there.
 */
package com.welritor.erp.chain.im.activity;

import static com.welritor.erp.chain.CareSession.await;
import static com.welritor.erp.chain.CareSession.find;
import static com.welritor.erp.chain.CareSession.nextForResult;
import static com.welritor.erp.chain.CareSession.openRoster;
import static com.welritor.erp.chain.CareSession.returnResult;
import static com.welritor.erp.chain.CareSession.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welritor.erp.chain.CareSession;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The counselor's exclusive members: the roster synced from the app server, and a member found by
 * mobile number on the store server imported into it.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersListActivityTest {
    private StubServer server;

    /**
     * A new stub server for each test keeps rows written by one test out of the next.
     */
    @Before
    public void setUp() throws Exception {
        server = CareSession.start();
    }

    @After
    public void tearDown() throws Exception {
        CareSession.stop(server);
    }

    @Test
    public void importingAMemberFoundByMobileAddsThemToTheRoster() throws Exception {
        MembersListActivity roster = openRoster();
        final ListView list = find(roster.getWindow().getDecorView(), ListView.class);
        // The member must be absent at first, so a later appearance can only come from the import.
        assertFalse(rows(list).contains("王芳"));

        // Menu index 1 is the roster's search item, so this depends on the order in which the
        // action bar builds its menu.
        roster.getMyActionBar().createMenu().getChildAt(1).performClick();
        final ExclusiveVIPSearchActivity search = nextForResult(roster, ExclusiveVIPSearchActivity.class);
        View root = search.getWindow().getDecorView();
        EditText input = find(root, EditText.class);
        input.setText("13700000004");
        // Sends the keyboard's search action straight to the field, the same path as the IME
        // search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = find(root, RecyclerView.class);
        // The search is answered asynchronously, so the test polls with await instead of asserting
        // at once.
        await("member not found", () -> rows(results).contains("王芳"));

        results.getChildAt(0).performClick();
        // Tapping the first result imports the member, and the search screen finishes itself once
        // the import succeeds.
        await("member not imported", search::isFinishing);
        // The import is checked on the server as well: the member's counselor column must now hold
        // U-0001.
        assertEquals("U-0001", server.one("select counselor_guid from care_member where member_guid = 'V-0002'").get("COUNSELOR_GUID"));

        // The roster only shows the member after the search screen's result is delivered back to
        // it.
        returnResult(roster, search);
        await("imported member not in the roster", () -> rows(list).contains("王芳"));
    }
}
