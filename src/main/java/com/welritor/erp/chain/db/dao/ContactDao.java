/*
 * Maps contact entities to the contacts table through greenDAO, keyed by a text column.
 * createTable builds the schema from the Properties descriptors with DBCreater, indexes the key
 * and then calls the empty default-data hook, while upgradeTable rebuilds the table for old
 * versions. bindValues and readEntity both depend on the column order fixed by the property
 * ordinals 0 to 5, so a change to one must be mirrored in the others.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.ContactEntity;
import com.welritor.erp.library.db.DBCreater;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

public class ContactDao extends AbstractDao<ContactEntity, String> {

	public static final String TABLENAME = "contacts";

	public static class Properties {
		public final static Property Key = new Property(0, String.class, "Key", true, "KEY");
		public final static Property Nickname = new Property(1, String.class, "Nickname", false, "NICKNAME");
		public final static Property Avatarurl = new Property(2, String.class, "Avatarurl", false, "AVATARURL");
		public final static Property Status = new Property(3, String.class, "Status", false, "STATUS");
		public final static Property IsRobot = new Property(4, int.class, "IsRobot", false, "ISROBOT");
		public final static Property Updated = new Property(5, Long.class, "Updated", false, "UPDATED");
	}

	public ContactDao(DaoConfig config) {
		super(config);
	}

	public ContactDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		DBCreater creater = new DBCreater();
		// Columns are appended in ordinal order after the key; reordering these calls would
		// misalign them with bindValues and readEntity.
		creater.createTable(TABLENAME, ifNotExists, Properties.Key);
		creater.addColumn(Properties.Nickname);
		creater.addColumn(Properties.Avatarurl);
		creater.addColumn(Properties.Status);
		creater.addColumn(Properties.IsRobot);
		creater.addColumn(Properties.Updated);
		db.execSQL(creater.createTableSQL());
		db.execSQL(DBCreater.createColumnIndex(TABLENAME, Properties.Key, ifNotExists));
		//default data
		initCreatedTableData(db);
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL(DBCreater.createDropTableSQL(TABLENAME, ifExists));
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ContactEntity entity) {
		stmt.clearBindings();

		// The key comes from getHxId; bind indexes are one-based, so ordinal 0 binds at index 1.
		stmt.bindString(1, entity.getHxId());
		stmt.bindString(2, entity.getNickname());
		stmt.bindString(3, entity.getAvatarUrl());
		stmt.bindString(4, entity.getStatus());
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		stmt.bindLong(5, entity.isRobot() ? 1l : 0l);
		stmt.bindLong(6, entity.getUpdated());
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public ContactEntity readEntity(Cursor cursor, int offset) {
		ContactEntity entitiy = new ContactEntity();
		readEntity(cursor, entitiy, offset);
		return entitiy;
	}

	@Override
	public void readEntity(Cursor cursor, ContactEntity entity, int offset) {
		entity.setHxId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setNickname(cursor.getString(offset + 1));
		entity.setAvatarUrl(cursor.getString(offset + 2));
		entity.setStatus(cursor.getString(offset + 3));
		// Only a stored 1 reads back as true; 0 or any other integer gives false.
		entity.setRobot(cursor.getInt(offset + 4) == 1? true:false);
		entity.setUpdated(cursor.getLong(offset + 5));
	}

	@Override
	public String getKey(ContactEntity entity) {
		return entity != null ? entity.getHxId() : null;
	}

	@Override
	protected String updateKeyAfterInsert(ContactEntity entity, long rowId) {
		// The key is the entity's own id, so the SQLite row id is ignored.
		return entity.getHxId();
	}

	/**
	 * Hook for inserting default rows after the table is created; currently none.
	 */
	public static void initCreatedTableData(SQLiteDatabase db) {
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Below version 89 the table is dropped and recreated empty, losing all contacts;
		// newVersion is ignored, so an upgrade from 88 rebuilds and one from 89 keeps the data.
		if (oldVersion < 89) {
			dropTable(db, true);
			createTable(db, false);
		}
	}

	public List<ContactEntity> readDb(ContactDao dao) {
		// Queries the dao passed in, not this instance, and returns all contacts sorted by key in
		// descending order.
		return dao.queryBuilder().orderDesc(Properties.Key).list();
	}
}
