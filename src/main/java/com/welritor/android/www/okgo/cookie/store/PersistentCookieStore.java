/*
 * OkHttp CookieJar that stores cookies as strings under the request host in a private
 * SharedPreferences file. saveFromResponse merges new cookies into the stored ones, and
 * loadForRequest parses them back and filters them for the URL. Both are synchronized so a
 * concurrent save cannot lose another's merge.
 */
package com.welritor.android.www.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritor.android.www.okgo.XOKHttp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies per host in SharedPreferences, so a server session outlives the process.
 * Expired cookies are dropped when read.
 */
public class PersistentCookieStore implements CookieJar {
    /**
     * Read at construction, so XOKHttp.init must have run first or getContext returns null.
     */
    private final SharedPreferences prefs = XOKHttp.getContext().getSharedPreferences("okgo_cookies", Context.MODE_PRIVATE);

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Cookies are keyed by name, domain and path, e.g. "sid;host;/", so a later cookie with
        // the same three replaces the earlier one.
        Map<String, Cookie> kept = new LinkedHashMap<>();
        for (String text : prefs.getStringSet(url.host(), new HashSet<String>())) {
            Cookie cookie = Cookie.parse(url, text);
            if (cookie != null) {
                kept.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
            }
        }
        // New cookies go in after the stored ones, so they overwrite stored entries with the same
        // key.
        for (Cookie cookie : cookies) {
            kept.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
        }
        // A new set is written because the set returned by getStringSet must not be modified.
        Set<String> stored = new HashSet<>();
        for (Cookie cookie : kept.values()) {
            // Cookies already expired, including ones the server sent to delete a cookie, are left
            // out and so removed.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                stored.add(cookie.toString());
            }
        }
        // Stored under url.host() only, so a cookie set for a parent domain is found again only
        // for requests to this same host.
        prefs.edit().putStringSet(url.host(), stored).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String text : prefs.getStringSet(url.host(), new HashSet<String>())) {
            Cookie cookie = Cookie.parse(url, text);
            // Expiry is checked again because a cookie may have lapsed since it was saved; matches
            // also applies the cookie's path and secure rules.
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
