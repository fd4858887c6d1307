/*
 * Stores drug groups for greenDAO, one row per group GUID, each with the parent group's GUID and a
 * caption. bindValues writes the three columns in ordinal order and readEntity reads them back at
 * the same offsets. Since GUID is the primary key, insertOrReplace of a group already stored
 * replaces its parent and caption. The drop-and-create upgrade empties the table on every schema
 * version change.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.erp.chain.db.entity.DrugGroupEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the DrugGroup table, keyed by the group GUID.
 */
public class DrugGroupDao extends AbstractDao<DrugGroupEntity, String> {

    public static final String TABLENAME = "DrugGroup";

    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property ParentGuid = new Property(1, String.class, "parentGuid", false, "PARENTGUID");
        public final static Property Caption = new Property(2, String.class, "caption", false, "CAPTION");
    }

    public DrugGroupDao(DaoConfig config) {
        super(config);
    }

    public DrugGroupDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only GUID carries a constraint; PARENTGUID and CAPTION are plain TEXT columns.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'PARENTGUID' TEXT ," + // 1: parentGuid
                "'CAPTION' TEXT );"); // 2: caption
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the table; the groups are a cache and are fetched again.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DrugGroupEntity entity) {
        stmt.clearBindings();
        // Index 1 is GUID, the primary key. The same value is what getKey and updateKeyAfterInsert
        // return, so the entity's key and the row's key stay the same.
        stmt.bindString(1, DBHelper.string(entity.getGuid()));
        stmt.bindString(2, DBHelper.string(entity.getParentGuid()));
        stmt.bindString(3, DBHelper.string(entity.getCaption()));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected DrugGroupEntity readEntity(Cursor cursor, int offset) {
        DrugGroupEntity entity = new DrugGroupEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DrugGroupEntity entity, int offset) {
        // Columns are read at offset plus ordinal, matching the order declared in Properties and
        // createTable.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setParentGuid(cursor.getString(offset + 1));
        entity.setCaption(cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(DrugGroupEntity entity, long rowId) {
        // The row id from the insert is ignored, because the key is the GUID already on the
        // entity.
        return entity.getGuid();
    }

    @Override
    protected String getKey(DrugGroupEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
