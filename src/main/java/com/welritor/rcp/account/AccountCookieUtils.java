/*
 * Persists account cookies in three private SharedPreferences files. cookies_map links a caller's
 * key to the MD5 hash of a cookie URL; under that hash, cookies holds the cookie's Gson JSON,
 * AES-encrypted with the device's UniqueCode id, and cookies_userguid holds its authToken. Several
 * keys can therefore point at one stored cookie. writeCookie fills all three files, the read
 * methods follow key to hash and decrypt, and the remove methods drop the key and, depending on
 * the method, the hashed data.
 */
package com.welritor.rcp.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.welritor.rcp.utils.AESUtils;
import com.welritor.rcp.utils.MD5;
import com.welritor.rcp.utils.StringHelper;
import com.welritor.android.common.UniqueCode;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AccountCookieUtils {
	public static final String KEY_Cookies = "cookies";
	public static final String KEY_CookiesUserGuid = "cookies_userguid";
	public static final String KEY_CookieMap = "cookies_map";

	private static SharedPreferences getPreferences(Context context, String key) {
		return context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	private static HashMap<String, String> toUpperKeys(HashMap<String, Object> attrData) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : attrData.entrySet()) {
			// Keys are upper-cased to match the AttributeKey names. Two keys that differ only in
			// case collapse into one, and HashMap iteration order decides which value is kept.
			String key = entry.getKey().toUpperCase();
			String value = StringHelper.obj2Str(entry.getValue());
			data.put(key, value);
		}
		return data;
	}

	/**
	 * 格式化
	 */
	public static AccountCookieCache format(HashMap<String, Object> attrData) {
		AccountCookieCache cookie = new AccountCookieCache();
		if (attrData != null && attrData.size() > 0) {

			HashMap<String, String> data = new HashMap<String, String>();
			HashMap<String, String> attrsData = toUpperKeys(attrData);
			for (Map.Entry<String, String> entry : attrsData.entrySet()) {
				data.put(entry.getKey(), entry.getValue());
			}

			cookie.setAttributes(data);
			// Only authToken is filled from the attributes, from USERGUID: {"userGuid": x} yields
			// attribute USERGUID and authToken obj2Str(x). url and the other fields stay null, and
			// a null or empty input gives an empty cookie.
			cookie.authToken = data.get(AccountCookieCache.AttributeKey.USERGUID);
		}
		return cookie;
	}

	/**
	 * 获取登录Cookie
	 */
	public static HashMap<String, AccountCookieCache> getCookies(Context context) {
		HashMap<String, AccountCookieCache> accountCookies = new HashMap<String, AccountCookieCache>();
		SharedPreferences sp = getPreferences(context, KEY_CookieMap);
		Map<String, ?> all = sp.getAll();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			try {
				Pair<String, AccountCookieCache> cookie = readCookie(context, entry.getKey().toString());
				accountCookies.put(cookie.first, cookie.second);
			} catch (Exception e) {

				// One unreadable entry discards the whole result and returns null. An entry whose
				// hash has no stored cookie does not fail; it yields a null value.
				accountCookies = null;
				break;
			}
		}
		return accountCookies;
	}

	public static String getHashCode(String url) throws NoSuchAlgorithmException {
		// Null and empty URLs both hash the empty string, so they share one stored cookie.
		if (TextUtils.isEmpty(url)) {
			url = "";
		}
		return MD5.getMD5(url);
	}

	public static boolean hasRelationForHashKey(Context context, String key) {
		SharedPreferences sp = getPreferences(context, KEY_CookieMap);
		// True only when the key exists, maps to a non-empty hash, and at least one other key maps
		// to that same hash. Example: with A→h and B→h, the call for A returns true.
		if (sp.contains(key)) {
			String hashKey = sp.getString(key, "");
			if (!TextUtils.isEmpty(hashKey)) {
				Map<String, ?> all = sp.getAll();
				for (String inKey : all.keySet()) {
					if (!TextUtils.equals(key, inKey)) {
						if (TextUtils.equals(hashKey, sp.getString(inKey, ""))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isExistCookie(HashMap<String, AccountCookieCache> cookies, String cookieUrl) {
		if (!TextUtils.isEmpty(cookieUrl)) {
			for (Map.Entry<String, AccountCookieCache> entry : cookies.entrySet()) {
				AccountCookieCache value = entry.getValue();
				if (value != null && !TextUtils.isEmpty(value.url)) {
					try {
						String exitsUrl = getHashCode(value.url);
						String nCookieUrl = getHashCode(cookieUrl);
						if (TextUtils.equals(exitsUrl, nCookieUrl)) {
							return true;
						}
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	public static Pair<String, AccountCookieCache> readCookie(Context context, String key) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SharedPreferences sp = getPreferences(context, KEY_CookieMap);
		String authToken = sp.getString(key, "");
		SharedPreferences cookiesSp = getPreferences(context, KEY_Cookies);
		if (cookiesSp.contains(authToken)) {
			return new Pair<>(key, readHashCookie(context, authToken));
		} else {
			return new Pair<>(key, null);
		}
	}

	public static AccountCookieCache readHashCookie(Context context, String authToken) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SharedPreferences cookiesSp = getPreferences(context, KEY_Cookies);
		if (cookiesSp.contains(authToken)) {//已缓存
			String cookieData = cookiesSp.getString(authToken, "");
			if (!TextUtils.isEmpty(cookieData)) {
				// Decryption failures propagate as the declared exceptions, and an empty result
				// gives null.
				String cookieStr = AESUtils.decrypt(UniqueCode.uniqueID(context), cookieData);
				if (!TextUtils.isEmpty(cookieStr)) {
					return new Gson().fromJson(cookieStr, AccountCookieCache.class);
				}
			}
		}
		return null;
	}

	public static void registerCookiesChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		if (listener != null) {
			getPreferences(context, KEY_CookieMap).registerOnSharedPreferenceChangeListener(listener);
		}
	}

	public static void removeCookie(Context context, String key) {
		SharedPreferences sp = getPreferences(context, KEY_CookieMap);
		// The hash must be read before the key's entry is removed on the last line, or it could no
		// longer be found. The hashed data is removed even if other keys still point at it.
		String authToken = sp.getString(key, "");
		getPreferences(context, KEY_CookiesUserGuid).edit().remove(authToken).commit();
		getPreferences(context, KEY_Cookies).edit().remove(authToken).commit();
		sp.edit().remove(key).commit();
	}

	public static void removeCookieCheckRelation(Context context, String key) {
		SharedPreferences sp = getPreferences(context, KEY_CookieMap);
		boolean hasHashkey = hasRelationForHashKey(context, key);
		if (!hasHashkey) {//上部未存在对应值或未存在其他关联值
			String authToken = sp.getString(key, "");
			getPreferences(context, KEY_CookiesUserGuid).edit().remove(authToken).commit();
			getPreferences(context, KEY_Cookies).edit().remove(authToken).commit();
		}
		// This runs whether or not the hashed data was kept, so the key loses its link in both
		// cases.
		sp.edit().remove(key).commit();
	}

	public static void unregisterCookiesChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		if (listener != null) {
			getPreferences(context, KEY_CookieMap).unregisterOnSharedPreferenceChangeListener(listener);
		}
	}

	public static void writeCookie(Context context, String key, AccountCookieCache cookie) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The URL hash, not cookie.authToken, is the storage key. The link in cookies_map is
		// written last, after the data it points to, and each commit writes synchronously.
		final String authToken = getHashCode(cookie.url);
		getPreferences(context, KEY_CookiesUserGuid).edit().putString(authToken, cookie.authToken).commit();
		String cookieJsonData = new Gson().toJson(cookie);
		String cookieData = AESUtils.encrypt(UniqueCode.uniqueID(context), cookieJsonData);
		getPreferences(context, KEY_Cookies).edit().putString(authToken, cookieData).commit();
		getPreferences(context, KEY_CookieMap).edit().putString(key, authToken).commit();
	}

	public static void writeCookie(Context context, String key, String cookieAuthToken) {
		// Only links the key to a hash; nothing checks that a cookie is stored under it.
		getPreferences(context, KEY_CookieMap).edit().putString(key, cookieAuthToken).commit();
	}
}
