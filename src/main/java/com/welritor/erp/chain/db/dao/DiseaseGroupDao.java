/*
 * Stores disease group entities in the DiseaseGroup table as a guid key, a parent guid and a
 * serialized copy of the entity in DATA. bindValues writes the two guid columns and serializes the
 * whole entity with SerializedData. Both readEntity variants rebuild data from the blob only, so
 * the plain columns serve for the key, lookups and the PARENTGUID index. upgradeTable recreates
 * the table for schema versions below 20.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.DiseaseGroupEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DiseaseGroup".
 */
public class DiseaseGroupDao extends AbstractDao<DiseaseGroupEntity, String> {

    public static final String TABLENAME = "DiseaseGroup";

    /**
     * Properties of entity DiseaseGroupEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property ParentGuid = new Property(1, String.class, "parentGuid", false, "PARENTGUID");
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA");
    }


    public DiseaseGroupDao(DaoConfig config) {
        super(config);
    }

    public DiseaseGroupDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(constraint).append("'").append(TABLENAME).append("' (");
        sql.append("'GUID' TEXT PRIMARY KEY ,");
        sql.append("'PARENTGUID' TEXT,");
        sql.append("'DATA' BLOB );");
        db.execSQL(sql.toString());
        // Indexing PARENTGUID speeds queries that filter on the parent guid.
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_PARENTGUID ON " + TABLENAME + " (PARENTGUID);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "");
        sql.append("'").append(TABLENAME).append("'");
        db.execSQL(sql.toString());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DiseaseGroupEntity entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, DBHelper.string(entity.getParentGuid()));
        // The name is kept only inside this blob, since the table has no column for it.
        stmt.bindBlob(3, SerializedData.getInstance().toBytes(entity,DiseaseGroupEntity.class));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, DiseaseGroupEntity entity, int offset) {
        // The entity passed in is refilled from the blob by copying guid, name and parent guid; if
        // deserialization yields null the method returns early and the entity keeps its previous
        // values.
        DiseaseGroupEntity inputEntity = SerializedData.getInstance().toEntity(cursor.getBlob(offset + 2),DiseaseGroupEntity.class);
        if (inputEntity == null) return;
        entity.setGuid(inputEntity.getGuid());
        entity.setName(inputEntity.getName());
        entity.setParentGuid(inputEntity.getParentGuid());
    }

    @Override
    public DiseaseGroupEntity readEntity(Cursor cursor, int offset) {
        // This variant returns whatever SerializedData produces, null included, with no fallback
        // to the plain columns.
        DiseaseGroupEntity entity = SerializedData.getInstance().toEntity(cursor.getBlob(offset + 2),DiseaseGroupEntity.class);
        return entity;
    }

    @Override
    public String getKey(DiseaseGroupEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected String updateKeyAfterInsert(DiseaseGroupEntity entity, long rowId) {
        // The guid comes from the entity, so the key after insert is that guid, not the SQLite row
        // id.
        return entity.getGuid();
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 20 the table is dropped and recreated empty, so stored groups are lost;
        // newVersion is ignored.
        if (oldVersion < 20) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
