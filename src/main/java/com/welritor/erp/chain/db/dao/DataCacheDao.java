/*
 * Maps DataCacheEntity to the DataCache table for greenDAO. createTable, dropTable and
 * upgradeTable manage the schema, bindValues writes the entity's three fields into the statement,
 * and the readEntity methods rebuild an entity from a cursor row. The cache key string is both the
 * table's primary key and the entity's key, so insertOrReplace on an existing key overwrites that
 * key's timestamp and validity.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.DataCacheEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the DataCache table: when each cached list (by cache key) was last fetched.
 */
public class DataCacheDao extends AbstractDao<DataCacheEntity, String> {

    public static final String TABLENAME = "DataCache";

    /**
     * Each Property's ordinal is its column position. It must match the column order in
     * createTable, the bind indexes (ordinal plus one) and the cursor offsets read below.
     */
    public static class Properties {
        public final static Property CacheKey = new Property(0, String.class, "cacheKey", true, "KEY");
        public final static Property CacheUpdated = new Property(1, long.class, "cacheUpdated", false, "UPDATED");
        public final static Property CacheValidity = new Property(2, int.class, "cacheValidity", false, "VALIDITY");
    }

    public DataCacheDao(DaoConfig config) {
        super(config);
    }

    public DataCacheDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'KEY' TEXT PRIMARY KEY ," + // 0: cacheKey
                "'UPDATED' INTEGER NOT NULL ," + // 1: cacheUpdated
                "'VALIDITY' INTEGER NOT NULL );"); // 2: cacheValidity
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the table; the cached lists are then fetched again.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop uses IF EXISTS, so the plain CREATE that follows never meets an existing table.
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DataCacheEntity entity) {
        stmt.clearBindings();
        // Bind indexes start at 1, so KEY (ordinal 0) goes to index 1; the int validity is widened
        // to long for bindLong.
        stmt.bindString(1, entity.getCacheKey());
        stmt.bindLong(2, entity.getCacheUpdated());
        stmt.bindLong(3, entity.getCacheValidity());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected DataCacheEntity readEntity(Cursor cursor, int offset) {
        DataCacheEntity entity = new DataCacheEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DataCacheEntity entity, int offset) {
        // Each column is read at offset plus its ordinal, so the same code works when the entity's
        // columns do not start at position zero in the cursor.
        entity.setCacheKey(cursor.getString(offset + 0));
        entity.setCacheUpdated(cursor.getLong(offset + 1));
        entity.setCacheValidity(cursor.getInt(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(DataCacheEntity entity, long rowId) {
        // The key is the cache key already on the entity, so the SQLite row id returned by the
        // insert is ignored.
        return entity.getCacheKey();
    }

    @Override
    protected String getKey(DataCacheEntity entity) {
        return entity != null ? entity.getCacheKey() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
