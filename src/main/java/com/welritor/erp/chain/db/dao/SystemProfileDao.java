/*
 * Maps SystemProfileEntity to plain text and integer columns for greenDAO, with no serialized
 * blob. bindValues writes each field to its own column, and readEntity copies each column back
 * through the setters. Because every field has a column, the in-place readEntity works, so a
 * loaded entity can be refreshed from the database. The column order in createTable, the parameter
 * numbers in bindValues and the offsets in readEntity must stay in step.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.erp.chain.db.entity.SystemProfileEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the SystemProfile table: server settings by group and key, keyed by GUID.
 */
public class SystemProfileDao extends AbstractDao<SystemProfileEntity, String> {

    public static final String TABLENAME = "SystemProfile";

    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        /**
         * GROUP, KEY and DESC are SQL keywords, which is why createTable quotes every column name.
         */
        public final static Property Group = new Property(1, String.class, "group", false, "GROUP");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property Updated = new Property(5, long.class, "updated", false, "UPDATED");
        public final static Property State = new Property(6, String.class, "state", false, "STATE");
    }

    public SystemProfileDao(DaoConfig config) {
        super(config);
    }

    public SystemProfileDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only UPDATED is NOT NULL; bindValues binds all seven columns on every write.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'GROUP' TEXT ," + // 1: group
                "'KEY' TEXT ," + // 2: key
                "'VALUE' TEXT ," + // 3: value
                "'DESC' TEXT ," + // 4: desc
                "'UPDATED' INTEGER NOT NULL ," + // 5: updated
                "'STATE' TEXT );"); // 6: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the table; an empty table makes the next sync fetch every setting.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ifNotExists is false because the drop ran just before.
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SystemProfileEntity entity) {
        stmt.clearBindings();
        stmt.bindString(1, DBHelper.string(entity.getGuid()));
        stmt.bindString(2, DBHelper.string(entity.getGroup()));
        stmt.bindString(3, DBHelper.string(entity.getKey()));
        stmt.bindString(4, DBHelper.string(entity.getValue()));
        stmt.bindString(5, DBHelper.string(entity.getDesc()));
        // UPDATED is bound as a number, matching its NOT NULL INTEGER column.
        stmt.bindLong(6, entity.getUpdated());
        stmt.bindString(7, DBHelper.string(entity.getState()));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected SystemProfileEntity readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and reuses the in-place reader, so both read paths fill the
        // fields the same way.
        SystemProfileEntity entity = new SystemProfileEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SystemProfileEntity entity, int offset) {
        // Offsets 0 to 6 follow the column order of createTable; getString yields null for a NULL
        // column.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setGroup(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        entity.setDesc(cursor.getString(offset + 4));
        entity.setUpdated(cursor.getLong(offset + 5));
        entity.setState(cursor.getString(offset + 6));
    }

    @Override
    protected String updateKeyAfterInsert(SystemProfileEntity entity, long rowId) {
        // GUID is the text key, so the row id SQLite assigns is not used.
        return entity.getGuid();
    }

    @Override
    protected String getKey(SystemProfileEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates and refreshes for this entity.
        return true;
    }
}
