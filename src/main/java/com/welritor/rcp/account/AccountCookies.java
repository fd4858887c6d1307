/*
 * Keeps a process-wide in-memory map from caller key to AccountCookieCache that mirrors the
 * preferences managed by AccountCookieUtils. instance or initCookiesFromPreference loads it, and
 * the set and remove methods change the stored data and the map together.
 */
package com.welritor.rcp.account;

import android.content.Context;

import java.util.HashMap;

public class AccountCookies {
	private static final AccountCookies INSTANCE = new AccountCookies();

	public static AccountCookies getInstance() {
		return INSTANCE;
	}

	public static void instance(Context context) {
		AccountCookies.getInstance().initCookiesFromPreference(context);
	}

	private final HashMap<String, AccountCookieCache> cookies;

	private AccountCookies() {
		cookies = new HashMap<>();
	}

	public AccountCookieCache getCookie(String key) {
		if (cookies.containsKey(key)) {
			return cookies.get(key);

		}
		return null;
	}

	public String getCookieAuthToken(String key) {
		if (cookies.containsKey(key)) {
			AccountCookieCache cookie = cookies.get(key);
			if (cookie != null) {
				return cookie.authToken;
			}
		}
		return null;
	}

	public HashMap<String, AccountCookieCache> getCookies() {
		return cookies;
	}

	public void initCookiesFromPreference(Context context) {
		cookies.clear();
		HashMap<String, AccountCookieCache> cookiesCache = AccountCookieUtils.getCookies(context);
		// getCookies returns null when a stored cookie cannot be read
		if (cookiesCache != null) {
			cookies.putAll(cookiesCache);
		}
	}

	public boolean isExistCookie(String orgGuid, String url) {
		// The URL check scans all cached cookies, not only the one under orgGuid. The result is
		// true when the key exists and any cached cookie has the same URL hash.
		return cookies.containsKey(orgGuid) && AccountCookieUtils.isExistCookie(cookies, url);
	}

	public void removeCookie(Context context, String key) {
		if (cookies.containsKey(key)) {
			cookies.remove(key);

		}
		AccountCookieUtils.removeCookie(context, key);
	}

	public void safeRemoveCookie(Context context, String key) {
		if (cookies.containsKey(key)) {
			cookies.remove(key);
		}
		AccountCookieUtils.removeCookieCheckRelation(context, key);
	}

	public boolean setCookie(Context context, String key, AccountCookieCache cookie) throws CookieException {
		synchronized (this) {
			try {
				AccountCookieUtils.writeCookie(context, key, cookie);
				// The map is updated only after the write succeeds, so a failed write leaves
				// memory unchanged. Any exception becomes a CookieException carrying its message.
				cookies.put(key, cookie);
				return true;
			} catch (Exception ex) {
				throw new CookieException("写入Cookie异常:" + ex.getMessage());
			}
		}
	}

	public boolean setCookie(Context context, String key, String cookieAuthToken) throws CookieException {
		synchronized (this) {
			try {
				AccountCookieUtils.writeCookie(context, key, cookieAuthToken);
				// The cookie is read back from storage by hash. If nothing is stored under that
				// hash, the key is cached with a null value.
				AccountCookieCache cookie = AccountCookieUtils.readHashCookie(context, cookieAuthToken);
				cookies.put(key, cookie);
				return true;
			} catch (Exception ex) {
				throw new CookieException("写入Cookie异常:" + ex.getMessage());
			}
		}
	}
}
