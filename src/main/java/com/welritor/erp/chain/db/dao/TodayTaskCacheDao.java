/*
 * Maps task records for the home screen's today-task list between CRMTaskDBEntity objects and the
 * SQLite table crm_user_task, keyed by a string id. It plugs into greenDAO's AbstractDao.
 * bindValues fills insert and update statements, and the two readEntity overloads build or refresh
 * entities from cursor rows. Three things must stay in step for every field: the Properties
 * ordinals, the column order in createTable, and the bind and cursor positions. The static create,
 * drop and upgrade helpers manage the table itself, and an upgrade discards every cached row.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.CRMTaskDBEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 首页-今日任务
 */
public class TodayTaskCacheDao extends AbstractDao<CRMTaskDBEntity, String> {

	public static final String TABLENAME = "crm_user_task";

	/**
	 * Properties of entity CRMTaskDBEntity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the field's cursor offset in readEntity, and the statement index in
		 * bindValues is the ordinal plus one. For example, TaskId has ordinal 15, so it is read at
		 * offset + 15 and bound at index 16.
		 */
		public static final Property Id = new Property(0, String.class, "id", true, "ID");//任务GUID
		public static final Property TaskNo = new Property(1, String.class, "taskno", false, "TASKNO");//任务编号
		public static final Property TaskName = new Property(2, String.class, "taskname", false, "TASKNAME");//任务名称
		public static final Property StartTime = new Property(3, String.class, "starttime", false, "STARTTIME");//开始时间
		public static final Property EndTime = new Property(4, String.class, "endtime", false, "ENDTIME");//到期时间
		public static final Property StatusKey = new Property(5, String.class, "statuskey", false, "STATUSKEY");//任务状态
		public static final Property AdjustmentMemoNum = new Property(6, int.class, "adjustmentmemonum", false, "ADJUSTMENTMEMONUM");//派单任务 批注数
		public static final Property Status = new Property(7, String.class, "status", false, "STATUS");//流程状态
		public static final Property TargetId = new Property(8, String.class, "targetId", false, "TARGETID");//目标GUID
		public static final Property TargetVal = new Property(9, Float.class, "targetVal", false, "TARGETVAL");//目标值
		public static final Property CurrentVal = new Property(10, Float.class, "currentVal", false, "CURRENTVAL");//当前值
		public static final Property TargetName = new Property(11, String.class, "targetName", false, "TARGETNAME");//目标名称
		public static final Property TargetUnit = new Property(12, String.class, "targetUnit", false, "TARGETUNIT");//目标单位
		public static final Property TargetDesc = new Property(13, String.class, "targetDesc", false, "TARGETDESC");//指标描述
		/**
		 * The column names TASHTYPE and TASHID are the ones createTable uses, so queries built
		 * from these Properties must keep that spelling. The taskType field is filled through the
		 * entity's getType and setType.
		 */
		public static final Property TaskType = new Property(14, String.class, "taskType", false, "TASHTYPE");//任务类型
		public static final Property TaskId = new Property(15, String.class, "taskId", false, "TASHID");//各种类型任务的GUID
	}


	public TodayTaskCacheDao(DaoConfig config) {
		super(config);
	}

	public TodayTaskCacheDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists false, the plain CREATE TABLE makes SQLite raise an error when the
		// table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The column order here must match the Properties ordinals, because the reads and binds
		// below use fixed positions.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'ID' TEXT PRIMARY KEY ," + // 0: GUID
				"'TASKNO' TEXT NOT NULL," + // 1: TASKNO
				"'TASKNAME' TEXT ," + // 2: TASKNAME
				"'STARTTIME' TEXT ," + // 3: STARTTIME
				"'ENDTIME' TEXT ," + // 4: ENDTIME
				"'STATUSKEY' TEXT ," + // 5: STATUSKEY
				"'ADJUSTMENTMEMONUM' INTEGER ," + // 6: ADJUSTMENT_MEMO_NUM
				"'STATUS' TEXT ," + // 7: STATUS
				"'TARGETID' TEXT ," + // 8: TARGET_ID
				"'TARGETVAL' INTEGER ," + // 9: TARGET_VAL
				"'CURRENTVAL' INTEGER ," + // 10: CURRENT_VAL
				"'TARGETNAME' TEXT ," + // 11: TARGET_NAME
				"'TARGETUNIT' TEXT ," + // 12: TARGET_UNIT
				"'TARGETDESC' TEXT ," + // 13: TARGET_DESC
				"'TASHTYPE' TEXT ," + // 14: TASHTYPE
				"'TASHID' TEXT );"); // 15: TASHID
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
		// Both version arguments are ignored, and every cached task is lost. The drop tolerates a
		// missing table, so the create that follows needs no IF NOT EXISTS guard.
		dropTable(db, true);
		createTable(db, false);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CRMTaskDBEntity entity) {
		// AbstractDao reuses the compiled statement. Clearing it resets every parameter to NULL,
		// so a field skipped below because it is null cannot carry over the previous entity's
		// value.
		stmt.clearBindings();

		// When the id is null, parameter 1 stays NULL after clearBindings.
		String guid = entity.getId();
		if (guid != null) {
			stmt.bindString(1, guid);
		}
		// bindString rejects null, so TASKNO must be set before the entity is saved; the other
		// string fields are left NULL when they are not set.
		stmt.bindString(2, entity.getTaskNo());

		if (entity.getTaskName() != null) {
			stmt.bindString(3, entity.getTaskName());
		}

		if (entity.getStartTime() != null) {
			stmt.bindString(4, entity.getStartTime());
		}

		if (entity.getEndTime() != null) {
			stmt.bindString(5, entity.getEndTime());
		}

		if (entity.getStatusKey() != null) {
			stmt.bindString(6, entity.getStatusKey());
		}

		// The memo count is always bound, widened from int to long.
		stmt.bindLong(7, entity.getAdjustmentMemoNum());

		if (entity.getStatus() != null) {
			stmt.bindString(8, entity.getStatus());
		}

		if (entity.getTargetId() != null) {
			stmt.bindString(9, entity.getTargetId());
		}

		// Both target values are always bound as doubles and are read back with getFloat.
		stmt.bindDouble(10, entity.getTargetVal());

		stmt.bindDouble(11, entity.getCurrentVal());

		if (entity.getTargetName() != null) {
			stmt.bindString(12, entity.getTargetName());
		}

		if (entity.getTargetUnit() != null) {
			stmt.bindString(13, entity.getTargetUnit());
		}

		if (entity.getTargetDesc() != null) {
			stmt.bindString(14, entity.getTargetDesc());
		}

		// The entity's type goes to TASHTYPE, which is ordinal 14 and statement index 15.
		if (entity.getType() != null) {
			stmt.bindString(15, entity.getType());
		}
		if (entity.getTaskId() != null) {
			stmt.bindString(16, entity.getTaskId());
		}
	}

	@Override
	protected String getKey(CRMTaskDBEntity entity) {
		// A null entity yields a null key instead of an exception.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true tells AbstractDao the entity can be updated after an insert, and the key
		// it applies then comes from updateKeyAfterInsert.
		return true;
	}

	@Override
	protected CRMTaskDBEntity readEntity(Cursor cursor, int offset) {
		CRMTaskDBEntity entity = new CRMTaskDBEntity();
		// A NULL ID column becomes an empty string, so entities built here never carry a null id,
		// while readKey returns null for the same row.
		entity.setId(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
		entity.setTaskNo(cursor.getString(offset + 1));
		entity.setTaskName(cursor.getString(offset + 2));
		entity.setStartTime(cursor.getString(offset + 3));
		entity.setEndTime(cursor.getString(offset + 4));
		entity.setStatusKey(cursor.getString(offset + 5));
		entity.setAdjustmentMemoNum(cursor.getInt(offset + 6));
		entity.setStatus(cursor.getString(offset + 7));
		entity.setTargetId(cursor.getString(offset + 8));
		entity.setTargetVal(cursor.getFloat(offset + 9));
		entity.setCurrentVal(cursor.getFloat(offset + 10));
		entity.setTargetName(cursor.getString(offset + 11));
		entity.setTargetUnit(cursor.getString(offset + 12));
		entity.setTargetDesc(cursor.getString(offset + 13));
		entity.setType(cursor.getString(offset + 14));
		entity.setTaskId(cursor.getString(offset + 15));

		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, CRMTaskDBEntity entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
		entity.setTaskNo(cursor.getString(offset + 1));
		entity.setTaskName(cursor.getString(offset + 2));
		entity.setStartTime(cursor.getString(offset + 3));
		entity.setEndTime(cursor.getString(offset + 4));
		entity.setStatusKey(cursor.getString(offset + 5));
		entity.setAdjustmentMemoNum(cursor.getInt(offset + 6));
		entity.setStatus(cursor.getString(offset + 7));
		entity.setTargetId(cursor.getString(offset + 8));
		entity.setTargetVal(cursor.getFloat(offset + 9));
		entity.setCurrentVal(cursor.getFloat(offset + 10));
		entity.setTargetName(cursor.getString(offset + 11));
		entity.setTargetUnit(cursor.getString(offset + 12));
		entity.setTargetDesc(cursor.getString(offset + 13));
		entity.setType(cursor.getString(offset + 14));
		entity.setTaskId(cursor.getString(offset + 15));

	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		// This returns the raw key, with NULL mapped to null, which is unlike the empty string
		// readEntity substitutes.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	protected String updateKeyAfterInsert(CRMTaskDBEntity entity, long rowId) {
		// The key is a string chosen by the caller, so the SQLite rowId is ignored and the
		// entity's own id is returned.
		return entity.getId();
	}
}
