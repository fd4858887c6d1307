/*
 * Stores one account cookie under the key ORG1 and checks that it reached shared preferences
 * without the org name in plain text. The singleton is then reloaded from preferences, as after a
 * restart, and the cookie is read back through each getter. Finally the cookie is removed, and the
 * test confirms that both memory and preferences no longer hold it.
 */
package com.welritor.rcp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountCookiesTest {

    @Test
    public void cookieIsStoredPerKeyReadBackAndCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("userGuid", "G-1");
        attrs.put("orgName", "Shop One");
        // format fills authToken from userGuid and the ORGNAME attribute from orgName, as the
        // reads below show. url and userName are set afterwards.
        AccountCookieCache cookie = AccountCookieUtils.format(attrs);
        cookie.url = "http://erp.example/api";
        cookie.userName = "clerk";

        assertTrue(AccountCookies.getInstance().setCookie(context, "ORG1", cookie));
        // The preferences entry is keyed by the hash of the URL, not by ORG1.
        String stored = context.getSharedPreferences(AccountCookieUtils.KEY_Cookies, Context.MODE_PRIVATE)
                .getString(AccountCookieUtils.getHashCode(cookie.url), "");
        assertFalse("stored encrypted", stored.isEmpty() || stored.contains("Shop One"));

        // A fresh load from the preferences, as after a restart.
        AccountCookies.getInstance().getCookies().clear();
        // instance re-reads preferences into the singleton. Because the map was cleared just
        // before, every read below must come from what was stored, not from the copy in memory.
        AccountCookies.instance(context);
        AccountCookieCache back = AccountCookies.getInstance().getCookie("ORG1");
        assertNotNull(back);
        assertEquals("G-1", back.authToken);
        assertEquals("G-1", AccountCookies.getInstance().getCookieAuthToken("ORG1"));
        assertEquals("Shop One", back.getAttribute(AccountCookieCache.AttributeKey.ORGNAME));
        assertEquals("clerk", back.userName);
        // isExistCookie must match both the key and the stored URL.
        assertTrue(AccountCookies.getInstance().isExistCookie("ORG1", "http://erp.example/api"));
        assertNull(AccountCookies.getInstance().getCookie("ORG2"));

        AccountCookies.getInstance().removeCookie(context, "ORG1");
        // Reloading after removal shows the entry left preferences too, not just memory.
        AccountCookies.instance(context);
        assertNull(AccountCookies.getInstance().getCookie("ORG1"));
        assertTrue(AccountCookieUtils.getCookies(context).isEmpty());
    }
}
