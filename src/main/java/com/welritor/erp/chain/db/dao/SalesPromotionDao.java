/*
 * Maps TodayActionEntity to a SQLite table for greenDAO. bindValues writes the key, two query
 * columns and a serialized copy of the whole entity. readEntity rebuilds the entity from that copy
 * alone, so the other columns never flow back into it. The key is the entity's GUID string, not
 * the row id, which is why updateKeyAfterInsert and getKey both return it. createTable, dropTable
 * and upgradeTable are static and run on the raw database, without needing a DAO instance.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.TodayActionEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the today actions (promotions). The whole entity is stored serialized in DATA; STATE
 * and UPDATED are copies for querying and sorting.
 */
public class SalesPromotionDao extends AbstractDao<TodayActionEntity, String> {

    /**
     * Table name shared by the CREATE, DROP and index statements; renaming it also renames the
     * index.
     */
    public static final String TABLENAME = "SalesPromotion";

    public static class Properties {
        /**
         * Property ordinals match the column order in createTable and the cursor offsets in
         * readKey and readEntity; Data at 3 is the column readEntity decodes.
         */
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property State = new Property(1, String.class, "state", false, "STATE");
        public final static Property Updated = new Property(2, Long.class, "updated", false, "UPDATED");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
    }

    public SalesPromotionDao(DaoConfig config) {
        super(config);
    }

    public SalesPromotionDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the index, so a repeated create with ifNotExists set does not
        // fail on an index that already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'STATE' TEXT ," + // 1: state
                "'UPDATED' INTEGER ," + // 2: updated
                "'DATA' BLOB );"); // 3: entity
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_UPDATED ON " + TABLENAME + " (UPDATED);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the table; an empty table makes the next sync fetch everything.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        // ifNotExists is false because the table was just dropped; both version numbers are
        // ignored, so every upgrade recreates it.
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TodayActionEntity entity) {
        // Cleared first so that a null updated leaves parameter 3 unbound, which SQLite stores as
        // NULL instead of the previous row's value.
        stmt.clearBindings();
        // bindString throws on null, so both strings pass through DBHelper.string first.
        stmt.bindString(1, DBHelper.string(entity.getGuid()));
        stmt.bindString(2, DBHelper.string(entity.getState()));
        Long updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindLong(3, updated);
        }
        stmt.bindBlob(4, SerializedData.getInstance().toBytes(entity, TodayActionEntity.class));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected TodayActionEntity readEntity(Cursor cursor, int offset) {
        return SerializedData.getInstance().toEntity(cursor.getBlob(offset + 3), TodayActionEntity.class);
    }

    /**
     * Entities are rebuilt whole from DATA, so one cannot be refreshed in place.
     */
    @Override
    protected void readEntity(Cursor cursor, TodayActionEntity entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String updateKeyAfterInsert(TodayActionEntity entity, long rowId) {
        return entity.getGuid();
    }

    @Override
    protected String getKey(TodayActionEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
