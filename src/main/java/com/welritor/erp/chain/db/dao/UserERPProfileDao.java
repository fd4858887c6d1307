/*
 * Stores string key-value pairs of the user's ERP profile in the table user_erp_profile. The
 * generic KeyValueDao base reaches this table through the getTableName and newEntity hooks defined
 * at the end of the class. Besides the table, createTable builds an index on KEY.
 */
package com.welritor.erp.chain.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welritor.erp.chain.db.entity.KeyValueEntity;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserERPProfileDao extends KeyValueDao<KeyValueEntity> {

	public static final String TABLENAME = "user_erp_profile";

	/**
	 * Properties of entity KeyValueEntity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property Key = new Property(0, String.class, "key", true, "KEY");
		public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
	}

	public UserERPProfileDao(DaoConfig config) {
		super(config);
	}

	public UserERPProfileDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'KEY' TEXT PRIMARY KEY ," + // 0: key
				"'VALUE' TEXT);"); // 1: value
		// The same constraint is applied to the index. With ifNotExists true, the statement
		// becomes CREATE INDEX IF NOT EXISTS IDX_user_erp_profile_KEY ON user_erp_profile (KEY);
		db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_KEY ON " + TABLENAME
				+ " (KEY);");
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/**
	 * Drops and recreates the table.
	 */
	public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLite removes a table's indexes along with the table, so the unguarded create can
		// rebuild both the table and the index.
		dropTable(db, true);
		createTable(db, false);
	}

	@Override
	protected String getTableName() {
		// This hook tells KeyValueDao which table to use.
		return TABLENAME;
	}

	@Override
	protected KeyValueEntity newEntity() {
		// This hook supplies a fresh KeyValueEntity whenever KeyValueDao needs one.
		return new KeyValueEntity();
	}

}
