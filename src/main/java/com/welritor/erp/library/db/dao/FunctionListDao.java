/*
 * Maps FunctionListEntity objects to the FunctionList table, keyed by the text GUID column and
 * indexed on CODE, and supplies the static create, drop and upgrade steps that DaoMaster runs.
 * DBInterface uses it in two ways. insertOrReplaceInTx overwrites any row whose GUID already
 * exists and adds the rest. A query ordered by Updated descending with limit 1 gives the newest
 * timestamp, or 0 when the table is empty. bindValues and readEntity both follow the column order
 * of Properties.
 */
package com.welritor.erp.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.library.db.entity.FunctionListEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FunctionList".
*/
public class FunctionListDao extends AbstractDao<FunctionListEntity, String> {

    public static final String TABLENAME = "FunctionList";

    /**
     * Properties of entity FunctionListEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ParentGuid = new Property(3, String.class, "parentGuid", false, "PARENTGUID");
        /**
         * UPDATED is the column DBInterface sorts on to find the latest change; the table declares
         * it NOT NULL, so every row needs a value.
         */
        public final static Property Updated = new Property(4, int.class, "updated", false, "UPDATED");
    }

    public FunctionListDao(DaoConfig config) {
        super(config);
    }
    
    public FunctionListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, both statements fail if the table or index already exists;
        // onCreate and upgradeTable pass false because at those points the table is absent.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'CODE' TEXT NOT NULL," + // 1: code
                "'NAME' TEXT ," + // 2: name
                "'PARENTGUID' TEXT ," + // 3: parentGuid
                "'UPDATED' INTEGER NOT NULL );"); // 4: updated
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_" +
                "CODE ON " + TABLENAME +
                " (" +
                "CODE);");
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
        // Only databases at version 2 or lower are rebuilt, which discards their stored rows; with
        // DevOpenHelper's newVersion of 10, an old version of 8 leaves the table as it is.
        // Dropping the table also drops its CODE index in SQLite, so the recreate can add it
        // again.
        if (oldVersion <= 2) {
            dropTable(db, false);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FunctionListEntity entity) {
        stmt.clearBindings();
        // bindString rejects null, so guid and code must be set; a null name or parentGuid is left
        // unbound and stored as NULL. The bind index is the ordinal + 1.
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getCode());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String parentGuid = entity.getParentGuid();
        if (parentGuid != null) {
            stmt.bindString(4, parentGuid);
        }
        stmt.bindLong(5, entity.getUpdated());
    }

    @Override
    public String getKey(FunctionListEntity entity) {
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Columns are read at offset plus ordinal; getString returns null for a NULL name or
     * parentGuid, mirroring the values left unbound in bindValues.
     */
    @Override
    public FunctionListEntity readEntity(Cursor cursor, int offset) {
        FunctionListEntity entity = new FunctionListEntity();
        entity.setGuid(cursor.getString(offset + 0)); // guid
        entity.setCode(cursor.getString(offset + 1)); // code
        entity.setName(cursor.getString(offset + 2)); // name
        entity.setParentGuid(cursor.getString(offset + 3)); // parentGuid
        entity.setUpdated(cursor.getLong(offset + 4)); // updated
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FunctionListEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset + 0));
        entity.setCode(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setParentGuid(cursor.getString(offset + 3));
        entity.setUpdated(cursor.getLong(offset + 4));
     }
    
    /**
     * GUID text is the key, so the rowId from the insert is not used.
     */
    @Override
    protected String updateKeyAfterInsert(FunctionListEntity entity, long rowId) {
        return entity.getGuid();
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL GUID column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}
