/*
 * Keeps the ERP modules synced from the server, one row per module GUID. bindValues writes the
 * GUID, module key, module state and optional update time into their own columns, then serializes
 * the whole entity through SerializedData into the DATA blob. readEntity ignores every other
 * column and rebuilds the entity only from that blob. The separate columns therefore serve only
 * SQL filters and ordering, and they agree with the blob because both are written in the same
 * bind.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.ERPModuleEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the ERP modules synced from the server. The whole entity is stored serialized in DATA;
 * MODULEKEY, MODULESTATE and UPDATED are copies for querying and sorting.
 */
public class ERPModuleSyncDao extends AbstractDao<ERPModuleEntity, String> {

    public static final String TABLENAME = "ERPModule";

    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property ModuleKey = new Property(1, String.class, "moduleKey", false, "MODULEKEY");
        public final static Property ModuleState = new Property(2, String.class, "moduleState", false, "MODULESTATE");
        public final static Property Updated = new Property(3, Long.class, "updated", false, "UPDATED");
        /**
         * DATA at ordinal 4 is the only column that readEntity reads.
         */
        public final static Property Data = new Property(4, byte[].class, "data", false, "DATA");
    }

    public ERPModuleSyncDao(DaoConfig config) {
        super(config);
    }

    public ERPModuleSyncDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UPDATED has no NOT NULL, so a module with no update time is stored with NULL there.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'MODULEKEY' TEXT ," + // 1: moduleKey
                "'MODULESTATE' TEXT ," + // 2: moduleState
                "'UPDATED' INTEGER ," + // 3: updated
                "'DATA' BLOB );"); // 4: entity
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the table; an empty table makes the next sync fetch every module.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ERPModuleEntity entity) {
        // Clearing matters because index 4 is bound only when updated is set. Otherwise the value
        // from the previously bound module would stay in the reused statement.
        stmt.clearBindings();
        stmt.bindString(1, DBHelper.string(entity.getGuid()));
        stmt.bindString(2, DBHelper.string(entity.getModuleKey()));
        stmt.bindString(3, DBHelper.string(entity.getModuleState()));
        Long updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindLong(4, updated);
        }
        // The blob is serialized from the same entity as the columns above, so both come from one
        // state of the module.
        stmt.bindBlob(5, SerializedData.getInstance().toBytes(entity, ERPModuleEntity.class));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected ERPModuleEntity readEntity(Cursor cursor, int offset) {
        // Only offset + 4, the DATA blob, is read, and whatever SerializedData rebuilds is
        // returned as is.
        return SerializedData.getInstance().toEntity(cursor.getBlob(offset + 4), ERPModuleEntity.class);
    }

    /**
     * Entities are rebuilt whole from DATA, so one cannot be refreshed in place.
     */
    @Override
    protected void readEntity(Cursor cursor, ERPModuleEntity entity, int offset) {
        // Any greenDAO path that fills an existing entity from a row, such as refresh, reaches
        // this method and throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected String updateKeyAfterInsert(ERPModuleEntity entity, long rowId) {
        // The GUID is the key; the row id from the insert is not used.
        return entity.getGuid();
    }

    @Override
    protected String getKey(ERPModuleEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
