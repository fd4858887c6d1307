/*
 * Maps UserInfoEntity records to the SQLite table user_info through greenDAO's AbstractDao. The
 * entity's code serves as the string primary key in the ID column. bindValues writes the eight
 * columns in order and the readEntity overloads read them back by the same positions, so the
 * Properties ordinals, the createTable column order and both methods must change together.
 * upgradeTable drops the table and recreates it empty.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.UserInfoEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserInfoDao extends AbstractDao<UserInfoEntity, String> {

	public static final String TABLENAME = "user_info";

	/**
	 * Properties of entity UserInfoEntity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The ID column holds the entity's code, through getCode and setCode.
		 */
		public final static Property Id = new Property(0, String.class, "id", true, "ID");//代码
		public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");//用户电话
		public final static Property UserName = new Property(2, String.class, "username", false, "USERNAME");//用户名
		public final static Property Sex = new Property(3, String.class, "sex", false, "SEX");//性别
		public final static Property Curstate = new Property(4, int.class, "curstate", false, "CURSTATE");//状态
		public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");//头像
		public final static Property Department = new Property(6, String.class, "department", false, "DEPARTMENT");//部门
		public final static Property Job = new Property(7, String.class, "job", false, "JOB");//岗位
	}


	public UserInfoDao(DaoConfig config) {
		super(config);
	}

	public UserInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// PHONE is NOT NULL, so the database itself rejects a row without a phone. The other text
		// columns accept NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'ID' TEXT PRIMARY KEY ," + // 0: id
				"'PHONE' TEXT NOT NULL," + // 1: phone
				"'USERNAME' TEXT ," + // 2: username
				"'SEX' TEXT ," + // 3: sex
				"'CURSTATE' TEXT ," + // 4: curstate
				"'AVATAR' TEXT ," + // 5: avatar
				"'DEPARTMENT' TEXT ," + // 6: department
				"'JOB' TEXT );"); // 7: job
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
		// The version arguments are unused, and every stored user is removed.
		dropTable(db, true);
		createTable(db, false);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfoEntity entity) {
		// Clearing resets all eight parameters to NULL, so the optional fields skipped below do
		// not keep the previous user's values.
		stmt.clearBindings();

		// A null code leaves parameter 1 NULL.
		String id = entity.getCode();
		if (id != null) {
			stmt.bindString(1, id);
		}
		// bindString rejects null, so phone and curstate must be set before saving; username, sex,
		// avatar, department and job are left NULL when not set.
		stmt.bindString(2, entity.getPhone());
		String userName = entity.getUserName();
		if (userName != null) {
			stmt.bindString(3, userName);
		}

		String sex = entity.getSex();
		if (sex != null) {
			stmt.bindString(4, sex);
		}

		// The state is handled as a string, both here and in setCurstate, and it goes into the
		// TEXT column CURSTATE.
		stmt.bindString(5, entity.getCurstate());

		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(6, avatar);
		}

		String department = entity.getDepartment();
		if (department != null) {
			stmt.bindString(7, department);
		}

		String job = entity.getJob();
		if (job != null) {
			stmt.bindString(8, job);
		}
	}

	@Override
	protected String getKey(UserInfoEntity entity) {
		// A null entity gives a null key.
		return entity != null ? entity.getCode() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true tells AbstractDao the entity can be updated after an insert, and the key
		// it applies comes from updateKeyAfterInsert.
		return true;
	}

	@Override
	protected UserInfoEntity readEntity(Cursor cursor, int offset) {
		UserInfoEntity entity = new UserInfoEntity();
		// A NULL ID becomes an empty code, while readKey returns null for the same row.
		entity.setCode(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
		entity.setPhone(cursor.getString(offset + 1));
		entity.setUserName(cursor.getString(offset + 2));
		entity.setSex(cursor.getString(offset + 3));
		entity.setCurstate(cursor.getString(offset + 4));
		entity.setAvatar(cursor.getString(offset + 5));
		entity.setDepartment(cursor.getString(offset + 6));
		entity.setJob(cursor.getString(offset + 7));
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, UserInfoEntity entity, int offset) {
		// This overload refreshes an existing entity in place with the same mapping as the
		// overload above.
		entity.setCode(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
		entity.setPhone(cursor.getString(offset + 1));
		entity.setUserName(cursor.getString(offset + 2));
		entity.setSex(cursor.getString(offset + 3));
		entity.setCurstate(cursor.getString(offset + 4));
		entity.setAvatar(cursor.getString(offset + 5));
		entity.setDepartment(cursor.getString(offset + 6));
		entity.setJob(cursor.getString(offset + 7));
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		// This returns the key column, with NULL mapped to null.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	protected String updateKeyAfterInsert(UserInfoEntity entity, long rowId) {
		// The code is returned as the key, and the SQLite rowId is not used.
		return entity.getCode();
	}
}
