/*
 * Carries one account's login details as public fields plus a private map of string attributes
 * keyed by the AttributeKey names. AccountCookieUtils stores whole instances as Gson JSON, so the
 * map is persisted along with the fields.
 */
package com.welritor.rcp.account;

import java.util.HashMap;

public class AccountCookieCache {
	public String authToken;
	public String dbName;
	public String dbNumber;
	public String password;
	public String userCode;
	public String userName;
	public String url;

	private final HashMap<String, String> attributes;

	public AccountCookieCache() {
		this.attributes = new HashMap<String, String>();
	}


	public boolean containsAttrKey(String key) {
		return this.attributes.containsKey(key);
	}

	/**
	 * 根据Key取得属性key=AttributeKey.* 的值
	 */
	public String getAttribute(String key) {
		// Returns null both for a missing key and for a key stored with a null value.
		if (this.attributes.containsKey(key)) {
			return this.attributes.get(key);

		}
		return null;
	}

	public void setAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	public void setAttributes(HashMap<String, String> attrData) {
		// Replaces rather than merges: the old attributes are cleared first, and a null or empty
		// argument leaves the map empty.
		this.attributes.clear();
		if (attrData != null && attrData.size() > 0) {
			this.attributes.putAll(attrData);
		}
	}

	public interface AttributeKey {

		/**
		 * 用户主表标识(用户GUID)
		 */
		String USERGUID = "USERGUID";
		/**
		 * 操作员编码
		 */
		String OPERATORCODE = "OPERATORCODE";
		/**
		 * 操作员名称
		 */
		String OPERATORNAME = "OPERATORNAME";
		/**
		 * 操作员GUID
		 */
		String OPERATORGUID = "OPERATORGUID";
		/**
		 * 单位代码
		 */
		String ORGCODE = "ORGCODE";
		/**
		 * 单位名称
		 */
		String ORGNAME = "ORGNAME";
		/**
		 * 单位GUID
		 */
		String ORGGUID = "ORGGUID";
		/**
		 * 登录时间
		 */
		String LOGINTIME = "LOGINTIME";
		/**
		 * 数据库类型
		 */
		String DBTYPE = "DBTYPE";

	}
}
