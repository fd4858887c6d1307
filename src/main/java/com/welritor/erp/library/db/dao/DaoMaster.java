/*
 * Defines the schema version and the create, drop and upgrade steps for the Facades, Sessions and
 * FunctionList tables, and supplies the SQLiteOpenHelper that runs them. Android calls onCreate
 * for a database that has no tables yet. It calls onUpgrade when the stored version is below
 * SCHEMA_VERSION, and each table's upgradeTable then receives the old and new numbers. DBInterface
 * builds a new DaoMaster over an open database for each read or write and takes a DaoSession from
 * it.
 */
package com.welritor.erp.library.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

	public static final int SCHEMA_VERSION_160622 = 6;

	public static final int SCHEMA_VERSION_160720 = 8;
	public static final int SCHEMA_VERSION_FACADE_REMEMBER = 10;
	/**
	 * Raising this value makes every existing database run onUpgrade on its next open, with
	 * newVersion equal to this value, so each upgradeTable has to handle the jump from any older
	 * number.
	 */
	public static final int SCHEMA_VERSION = SCHEMA_VERSION_FACADE_REMEMBER;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		FacadesDao.createTable(db, ifNotExists);
		SessionDao.createTable(db, ifNotExists);
		FunctionListDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		FacadesDao.dropTable(db, ifExists);
		SessionDao.dropTable(db, ifExists);
		FunctionListDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passing false is enough here because onCreate runs only on a database that has no
			// tables yet.
			createAllTables(db, false);
		}
	}

	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			upgradeAllTables(db, oldVersion, newVersion);
		}
	}

	public static void upgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		FacadesDao.upgradeTable(db, oldVersion, newVersion);
		SessionDao.upgradeTable(db, oldVersion, newVersion);
		FunctionListDao.upgradeTable(db, oldVersion, newVersion);
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(FacadesDao.class);
		registerDaoClass(SessionDao.class);
		registerDaoClass(FunctionListDao.class);
	}

	@Override
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
