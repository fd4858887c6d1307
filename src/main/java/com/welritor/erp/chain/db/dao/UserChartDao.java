/*
 * Caches dashboard chart definitions in the table MY_DASHBOARD_CHART. The string id is stored in
 * GUID and the whole entity is serialized into a single DATA blob through SerializedData. Reads
 * rebuild the entity from that blob alone, so the GUID column only serves as the key for lookups
 * and replacement.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.UserChartEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserChartDao extends AbstractDao<UserChartEntity, String> {

	public static final String TABLENAME = "MY_DASHBOARD_CHART";

	/**
	 * Properties of entity UserChartEntity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Only two columns exist, and every other chart field lives inside the serialized DATA
		 * blob.
		 */
		public final static Property GUID = new Property(0, String.class, "guid", true, "GUID");
		public final static Property DATA = new Property(1, String.class, "data", false, "DATA");
	}

	public UserChartDao(DaoConfig config) {
		super(config);
	}

	public UserChartDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'GUID' TEXT PRIMARY KEY ," + // 0: Guid
				"'DATA' BLOB );"); // 1: data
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
		dropTable(db, true);
		createTable(db, false);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserChartEntity entity) {
		// Both parameters are set on every call, so no value from an earlier bind can remain. The
		// id must be non-null here because it is bound without a check.
		stmt.bindString(1, entity.id);
		stmt.bindBlob(2, SerializedData.getInstance().toBytes(entity, UserChartEntity.class));
	}

	@Override
	protected String getKey(UserChartEntity entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected UserChartEntity readEntity(Cursor cursor, int offset) {
		// Only the blob at offset + 1 is read, and the id comes from inside it, not from the GUID
		// column.
		return SerializedData.getInstance().toEntity(cursor.getBlob(offset + 1), UserChartEntity.class);
	}

	@Override
	protected void readEntity(Cursor cursor, UserChartEntity entity, int offset) {
		UserChartEntity userChartEntity = SerializedData.getInstance().toEntity(cursor.getBlob(offset + 1), UserChartEntity.class);
		// When the blob yields no entity, the entity passed in is left unchanged.
		if (userChartEntity == null) return;
		entity.id = userChartEntity.id;
		entity.name = userChartEntity.name;
		entity.chatType = userChartEntity.chatType;
		entity.ERPReportCode = userChartEntity.ERPReportCode;
		entity.xColumns = userChartEntity.xColumns;
		entity.yColumns = userChartEntity.yColumns;
		// Each list is cleared and refilled, so the entity keeps its own list instances and its
		// callers see the new values.
		entity.xValues.clear();
		entity.xValues.addAll(userChartEntity.xValues);
		entity.y1Values.clear();
		entity.y1Values.addAll(userChartEntity.y1Values);
		entity.y2Values.clear();
		entity.y2Values.addAll(userChartEntity.y2Values);
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	protected String updateKeyAfterInsert(UserChartEntity entity, long rowId) {
		// The rowId is ignored because the key is the entity's own string id.
		return entity.id;
	}
}
