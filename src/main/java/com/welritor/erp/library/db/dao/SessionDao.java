/*
 * Maps SessionEntity objects to the Sessions table, keyed by the text KEY column with a BLOB
 * column for user info, and supplies the static create, drop and upgrade steps that DaoMaster
 * runs. Unlike the other tables, this one is rebuilt on every schema upgrade whatever the old and
 * new versions are, so stored sessions do not survive an upgrade. Rows are written by bindValues
 * and read back by readEntity in the column order given by Properties.
 */
package com.welritor.erp.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.library.db.entity.SessionEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Sessions".
*/
public class SessionDao extends AbstractDao<SessionEntity, String> {

    public static final String TABLENAME = "Sessions";

    /**
     * Properties of entity SessionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        /**
         * USER_INFO is the only BLOB column; it is written with bindBlob and read with getBlob as
         * raw bytes.
         */
        public final static Property UserInfo = new Property(2, byte[].class, "userInfo", false, "USER_INFO");
        public final static Property Updated = new Property(3, int.class, "updated", false, "UPDATED");
    }


    public SessionDao(DaoConfig config) {
        super(config);
    }
    
    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The KEY index is created with the same IF NOT EXISTS choice as the table, so with
        // ifNotExists false the call fails if either already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'KEY' TEXT PRIMARY KEY ," + // 0: key
                "'TOKEN' TEXT ," + // 1: token
                "'USER_INFO' BLOB ," + // 2: userInfo
                "'UPDATED' INTEGER NOT NULL );"); // 3: updated
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_" +
                "KEY ON " + TABLENAME +
                " (" +
                "KEY);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Upgrade database from older version.
     *
     * Databases use PRAGMA user_version as a schema version.
     *
     * @param db 数据库
     * @param oldVersion 当前用户数据库版本号
     * @param newVersion 新版本代码中数据库版本号
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        //DROP & Recreate table.
        dropTable(db, true);
        // False works here because the drop just above removed the table, and SQLite drops a
        // table's indexes with it, so CREATE INDEX succeeds too. For example, an upgrade from 8 to
        // 10 still ends with an empty Sessions table.
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SessionEntity entity) {
        stmt.clearBindings();
        // Bind positions are ordinal plus one; bindString and bindBlob reject null, so key, token
        // and userInfo must be set before a write.
        stmt.bindString(1, entity.getKey());
        stmt.bindString(2, entity.getToken());
        stmt.bindBlob(3, entity.getUserInfo());
        stmt.bindLong(4, entity.getUpdated());
    }

    @Override
    public String getKey(SessionEntity entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Each field is read at offset plus its ordinal, where offset marks this entity's first column
     * in the cursor row.
     */
    @Override
    public SessionEntity readEntity(Cursor cursor, int offset) {
        SessionEntity entity = new SessionEntity();
        entity.setKey(cursor.getString(offset + 0)); // key
        entity.setToken(cursor.getString(offset + 1)); // token
        entity.setUserInfo(cursor.getBlob(offset + 2)); // userInfo
        entity.setUpdated(cursor.getInt(offset + 3)); // updated
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SessionEntity entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setToken(cursor.getString(offset + 1));
        entity.setUserInfo(cursor.getBlob(offset + 2));
        entity.setUpdated(cursor.getInt(offset + 3));
     }
    
    /**
     * The key is the KEY text, not the rowid, so the entity's own key is returned.
     */
    @Override
    protected String updateKeyAfterInsert(SessionEntity entity, long rowId) {
        return entity.getKey();
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}
