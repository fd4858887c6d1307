/*
 * Holds the user-profile key-value entries picked for display and reports a 12-column span.
 * updateUserKey turns a config value into the list of allowed keys. update then keeps only the
 * source entries whose key is in that list, plus the AVATAR entry. So updateUserKey has to run
 * first; otherwise only AVATAR survives. The getters read through get, which gives an empty string
 * for any key that was not kept.
 */
package com.welritor.erp.chain.model;

import android.text.TextUtils;

import com.welritor.erp.chain.db.entity.AppConfigEntity;
import com.welritor.erp.chain.db.entity.KeyValueEntity;
import com.welritor.erp.library.ui.grid.SpanConfig;
import com.welritor.erp.library.utils.DataFormatUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UserERPProfile extends SpanConfig {
	public static final String USERNAME = "USERNAME";
	public static final String MOBILEPHONE = "MOBILEPHONE";
	public static final String ERPCODE = "ERPCODE";
	public static final String IDCODE = "IDCODE";
	public static final String PHONE = "PHONE";
	public static final String BRANCHGUID = "BRANCHGUID";
	public static final String BRANCHNAME = "BRANCHNAME";
	public static final String NAME = "XM";
	public static final String JOB = "职位";
	public static final String DEPART = "部门";
	public static final String SEX = "SEX";
	public static final String AGE = "AGE";
	public static final String AVATAR = "AVATAR";

	/**
	 * Insertion order follows the source list; a repeated key replaces the entry but keeps its
	 * first position.
	 */
	private final LinkedHashMap<String, KeyValueEntity> keyValueMap = new LinkedHashMap<>();
	private List<String> keyList = new ArrayList<>();

	public UserERPProfile() {

	}

	@Override
	public int getSpanCount() {
		return 12;
	}

	/**
	 * An absent key yields "" rather than null.
	 */
	public String get(String key) {
		return keyValueMap.containsKey(key) ? keyValueMap.get(key).getValue() : "";
	}

	public String getAvatar() {
		return get(AVATAR);
	}

	public String getDepart() {
		return get(DEPART);
	}

	public String getJob() {
		return get(JOB);
	}

	public String getPhone() {
		return get(PHONE);
	}

	public String getUserName() {
		return get(USERNAME);
	}

	public boolean hasValue() {
		return keyValueMap.size() > 0;
	}

	/**
	 * Clears first, so a null source leaves the profile empty and hasValue false.
	 */
	public void update(List<KeyValueEntity> source) {
		keyValueMap.clear();

		if (source != null) {
			for (int i = 0; i < source.size(); i++) {
				KeyValueEntity entity = source.get(i);
				for (String key : keyList) {
					if (TextUtils.equals(key, entity.getKey())) {
						keyValueMap.put(key, entity);
					}
				}
				// AVATAR is kept even when the configured key list doesn't name it.
				if (TextUtils.equals(AVATAR, entity.getKey())) {
					keyValueMap.put(entity.getKey(), entity);
				}
			}
		}
	}

	/**
	 * Clears first, so a null config leaves no allowed keys. Each extracted value is split on
	 * commas without trimming, so "A, B" gives " B", which won't match the key "B".
	 */
	public void updateUserKey(AppConfigEntity config) {
		keyList.clear();
		if (config != null) {
			List<String> values = DataFormatUtils.extractBracketValues(config.getValue());
			if (values != null && values.size() > 0) {
				for (String value : values) {
					String[] keys = value.split(",");
					for (int i = 0; i < keys.length; i++) {
						String key = keys[i];
						keyList.add(key);
					}
				}
			}
		}
	}
}
