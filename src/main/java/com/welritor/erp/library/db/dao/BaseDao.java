package com.welritor.erp.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

public abstract class BaseDao<T, K> extends AbstractDao<T, K> {

	public BaseDao(DaoConfig config) {
		super(config);
	}

	public BaseDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Add index.
	 *
	 * Index name 'IDX_%TABLENAME%_%COLUMNNAME%'.
	 *
	 * @param db The db.
	 * @param columnName Column name.
	 */
	public static void addColumnIndex(SQLiteDatabase db, String tableName, String columnName) {
		// Passes "" for no IF NOT EXISTS, so SQLite raises an error if an index with that name
		// already exists.
		addColumnIndex(db, tableName, "", columnName);
	}

	/**
	 * Add index.
	 *
	 * Index name 'IDX_%TABLENAME%_%COLUMNNAME%'.
	 *
	 * @param db The db.
	 * @param ifNotExists '' or "IF NOT EXISTS "
	 * @param columnName Column name.
	 */
	public static void addColumnIndex(SQLiteDatabase db, String tableName, String ifNotExists, String columnName) {
		// %S upper-cases only the column name inside the index name. ("FunctionList", "code")
		// gives IDX_FunctionList_CODE on column code.
		String indexStr = "CREATE INDEX %s IDX_%s_%S ON %s (%s);";
		StringBuilder index = new StringBuilder();
		index.append(String.format(
				indexStr,
				ifNotExists, tableName, columnName, tableName, columnName
		));
		db.execSQL(index.toString());
	}
}
