package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.TodoEventEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TodoEventDao extends AbstractDao<TodoEventEntity, String> {

	/**
	 * createTable spells the table name as a literal that equals this constant, while dropTable
	 * uses the constant, so a rename must change both.
	 */
	public static final String TABLENAME = "TodoEvent";

	/**
	 * Properties of entity TodoEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
		public final static Property EventType = new Property(1, String.class, "eventType", false, "EVENTTYPE");
		/**
		 * The creation date and the begin and end dates are plain longs. They are always bound, so
		 * an unset value is stored as 0 and not as NULL.
		 */
		public final static Property CreateDate = new Property(2, long.class, "createDate", false, "CREATEDATE");
		public final static Property EventBeginDate = new Property(3, long.class, "eventBeginDate", false, "EVENTBEGINDATE");
		public final static Property EventEndDate = new Property(4, long.class, "eventEndDate", false, "EVENTENDDATE");
		public final static Property EventAction = new Property(5, String.class, "eventAction", false, "EVENTACTION");
		public final static Property Event = new Property(6, String.class, "event", false, "EVENT");
		public final static Property EventExtend = new Property(7, String.class, "eventExtend", false, "EVENTEXTEND");
		public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
		/**
		 * The begin and end dates are also kept as separate year, month and day integers, each
		 * with its own column.
		 */
		public final static Property EventBeginYear = new Property(9, int.class, "eventBeginYear", false, "EVENTBEGINYEAR");
		public final static Property EventBeginMonth = new Property(10, int.class, "eventBeginMonth", false, "EVENTBEGINMONTH");
		public final static Property EventBeginDay = new Property(11, int.class, "eventBeginDay", false, "EVENTBEGINDAY");
		public final static Property EventEndYear = new Property(12, int.class, "eventEndYear", false, "EVENTENDYEAR");
		public final static Property EventEndMonth = new Property(13, int.class, "eventEndMonth", false, "EVENTENDMONTH");
		public final static Property EventEndDay = new Property(14, int.class, "eventEndDay", false, "EVENTENDDAY");
		public final static Property Updated = new Property(15, long.class, "updated", false, "UPDATED");
		public final static Property ContentUrl = new Property(16, String.class, "contentUrl", false, "CONTENTURL");
		/**
		 * The last property is ordinal 17. It is read at offset + 17 and bound at statement index
		 * 18.
		 */
		public final static Property Userself = new Property(17, int.class, "userself", false, "USERSELF");
	}

	public TodoEventDao(DaoConfig config) {
		super(config);
	}

	/**
	 * This constructor takes the app's own session type, where the sibling DAOs take
	 * AbstractDaoSession.
	 */
	public TodoEventDao(DaoConfig config, AppDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// The constraint is empty when ifNotExists is false, so a second create on an existing
		// table raises a SQLite error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'TodoEvent' (" +
				"'GUID' TEXT PRIMARY KEY ," + // 0: Guid
				"'EVENTTYPE' TEXT ," + // 1: eventType
				"'CREATEDATE' INTEGER ," + // 2: createDate
				"'EVENTBEGINDATE' INTEGER ," + // 3: eventBeginDate
				"'EVENTENDDATE' INTEGER ," + // 4: eventEndDate
				"'EVENTACTION' TEXT ," + // 5: eventAction
				"'EVENT' TEXT ," + // 6: event
				"'EVENTEXTEND' TEXT ," + // 7: eventExtend
				"'STATUS' INTEGER ," + // 8: status
				"'EVENTBEGINYEAR' INTEGER ," + // 9: eventBeginYear
				"'EVENTBEGINMONTH' INTEGER ," + // 10: eventBeginMonth
				"'EVENTBEGINDAY' INTEGER ," + // 11: eventBeginDay
				"'EVENTENDYEAR' INTEGER ," + // 12: eventEndYear
				"'EVENTENDMONTH' INTEGER ," + // 13: eventEndMonth
				"'EVENTENDDAY' INTEGER ," + // 14: eventEndDay
				"'UPDATED' INTEGER ," + // 15: updated
				"'CONTENTURL' TEXT ," + // 16: contentUrl
				"'USERSELF' TEXT);"); // 17: userself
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
		// The version numbers are not used, and all stored events are discarded. The guarded drop
		// makes the unguarded create after it valid.
		dropTable(db, true);
		createTable(db, false);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, TodoEventEntity entity) {
		// Clearing resets every parameter to NULL, so the optional text fields skipped below do
		// not keep the values of the previously bound event.
		stmt.clearBindings();

		// The guid is bound with no null check, and bindString rejects null. Every entity must
		// therefore have a guid before it is saved, as must eventType.
		stmt.bindString(1, entity.guid);

		stmt.bindString(2, entity.eventType);

		stmt.bindLong(3, entity.createDate);

		// The begin and end dates are taken through getters, while the neighbouring fields are
		// read straight from the entity.
		stmt.bindLong(4, entity.getEventBeginDate());

		stmt.bindLong(5, entity.getEventEndDate());

		if (entity.eventAction != null) {
			stmt.bindString(6, entity.eventAction);
		}

		if (entity.event != null) {
			stmt.bindString(7, entity.event);
		}

		if (entity.eventExtend != null) {
			stmt.bindString(8, entity.eventExtend);
		}
		// These int fields are always bound, widened to long, so the stored value is never NULL.
		stmt.bindLong(9, entity.status);
		stmt.bindLong(10, entity.eventBeginYear);
		stmt.bindLong(11, entity.eventBeginMonth);
		stmt.bindLong(12, entity.eventBeginDay);
		stmt.bindLong(13, entity.eventEndYear);
		stmt.bindLong(14, entity.eventEndMonth);
		stmt.bindLong(15, entity.eventEndDay);
		stmt.bindLong(16, entity.updated);
		if (entity.contentUrl != null) {
			stmt.bindString(17, entity.contentUrl);
		}
		stmt.bindLong(18, entity.userself);
	}

	@Override
	public String getKey(TodoEventEntity entity) {
		// A null entity gives a null key.
		return entity != null ? entity.guid : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true tells AbstractDao the entity can be updated after an insert, and the key
		// it applies comes from updateKeyAfterInsert.
		return true;
	}

	@Override
	public TodoEventEntity readEntity(Cursor cursor, int offset) {
		TodoEventEntity entity = new TodoEventEntity();
		// The guid is copied as the cursor returns it, with no empty-string substitute like the
		// one the task and user DAOs use.
		entity.guid = cursor.getString(offset + 0);
		entity.eventType = cursor.getString(offset + 1);
		entity.createDate = cursor.getLong(offset + 2);
		// The date setters run before the year, month and day fields are assigned. Whatever those
		// setters do, the entity ends up with the stored year, month and day values.
		entity.setEventBeginDate(cursor.getLong(offset + 3));
		entity.setEventEndDate(cursor.getLong(offset + 4));
		entity.eventAction = cursor.getString(offset + 5);
		entity.event = cursor.getString(offset + 6);
		entity.eventExtend = cursor.getString(offset + 7);
		entity.status = cursor.getInt(offset + 8);
		entity.eventBeginYear = cursor.getInt(offset + 9);
		entity.eventBeginMonth = cursor.getInt(offset + 10);
		entity.eventBeginDay = cursor.getInt(offset + 11);
		entity.eventEndYear = cursor.getInt(offset + 12);
		entity.eventEndMonth = cursor.getInt(offset + 13);
		entity.eventEndDay = cursor.getInt(offset + 14);
		entity.updated = cursor.getLong(offset + 15);
		entity.contentUrl = cursor.getString(offset + 16);
		entity.userself = cursor.getInt(offset + 17);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, TodoEventEntity entity, int offset) {
		// This overload refreshes an existing entity in place with the same mapping as the
		// overload above, so the two must be edited together.
		entity.guid = cursor.getString(offset + 0);
		entity.eventType = cursor.getString(offset + 1);
		entity.createDate = cursor.getLong(offset + 2);
		entity.setEventBeginDate(cursor.getLong(offset + 3));
		entity.setEventEndDate(cursor.getLong(offset + 4));
		entity.eventAction = cursor.getString(offset + 5);
		entity.event = cursor.getString(offset + 6);
		entity.eventExtend = cursor.getString(offset + 7);
		entity.status = cursor.getInt(offset + 8);
		entity.eventBeginYear = cursor.getInt(offset + 9);
		entity.eventBeginMonth = cursor.getInt(offset + 10);
		entity.eventBeginDay = cursor.getInt(offset + 11);
		entity.eventEndYear = cursor.getInt(offset + 12);
		entity.eventEndMonth = cursor.getInt(offset + 13);
		entity.eventEndDay = cursor.getInt(offset + 14);
		entity.updated = cursor.getLong(offset + 15);
		entity.contentUrl = cursor.getString(offset + 16);
		entity.userself = cursor.getInt(offset + 17);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// This returns the key from the first selected column, with NULL mapped to null.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	protected String updateKeyAfterInsert(TodoEventEntity entity, long rowId) {
		// Keys are string guids, so the SQLite rowId is not used.
		return entity.guid;
	}
}
