/*
 * Persists SubscribeColumnEntity for greenDAO in a three-column table: the GUID key, an UPDATED
 * copy for ordering, and DATA with the serialized entity. Writes go through bindValues and reads
 * through readEntity, which rebuilds each row from DATA alone; for that reason refresh is
 * unsupported. The schema methods are static and run on the raw database.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.SubscribeColumnEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the subscribed columns. The whole entity is stored serialized in DATA; UPDATED is a
 * copy for sorting.
 */
public class SubscribeColumnDao extends AbstractDao<SubscribeColumnEntity, String> {

    public static final String TABLENAME = "SubscribeColumn";

    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        /**
         * Ordinals run 0 to 2; with no extra query column, DATA sits at 2 rather than 3 as in the
         * sibling DAOs.
         */
        public final static Property Updated = new Property(1, long.class, "updated", false, "UPDATED");
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA");
    }

    public SubscribeColumnDao(DaoConfig config) {
        super(config);
    }

    public SubscribeColumnDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No index is created, so ordering by UPDATED has no index to use.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'UPDATED' INTEGER NOT NULL ," + // 1: updated
                "'DATA' BLOB );"); // 2: entity
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Version numbers are unused; every upgrade drops all stored columns and creates the table
     * empty.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SubscribeColumnEntity entity) {
        stmt.clearBindings();
        stmt.bindString(1, DBHelper.string(entity.guid));
        // Statement parameters are 1-based while cursor offsets are 0-based, so DATA is bound at 3
        // but read at offset + 2.
        stmt.bindLong(2, entity.updated);
        stmt.bindBlob(3, SerializedData.getInstance().toBytes(entity, SubscribeColumnEntity.class));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected SubscribeColumnEntity readEntity(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor, so the blob is at offset +
        // 2.
        return SerializedData.getInstance().toEntity(cursor.getBlob(offset + 2), SubscribeColumnEntity.class);
    }

    /**
     * Entities are rebuilt whole from DATA, so one cannot be refreshed in place.
     */
    @Override
    protected void readEntity(Cursor cursor, SubscribeColumnEntity entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String updateKeyAfterInsert(SubscribeColumnEntity entity, long rowId) {
        return entity.guid;
    }

    @Override
    protected String getKey(SubscribeColumnEntity entity) {
        // Null-safe, so asking for the key of a null entity gives null instead of throwing.
        return entity != null ? entity.guid : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
