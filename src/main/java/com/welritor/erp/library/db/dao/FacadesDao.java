/*
 * Maps FacadesEntity objects to the Facades table, keyed by the text KEY column, and supplies the
 * static create, drop and upgrade steps that DaoMaster runs. Creating the table also inserts one
 * seeded row, so a fresh or rebuilt table starts with that row. Reads and writes go through the
 * base DAO. It calls bindValues to fill statements and readEntity to turn cursor rows into
 * entities, both in the column order given by Properties.
 */
package com.welritor.erp.library.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.library.account.TerminalConfig;
import com.welritor.erp.library.db.entity.FacadesEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Calendar;

/**
 * DAO for table "Facades".
*/
public class FacadesDao extends AbstractDao<FacadesEntity, String> {

    public static final String TABLENAME = "Facades";

    /**
     * Properties of entity FacadesEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the CREATE TABLE statement and in cursor rows,
         * and the last argument is the column name used in SQL; DBNUMBRE is spelled the same way
         * in the table.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property DBNumber = new Property(2, String.class, "dbNumber", false, "DBNUMBRE");
        public final static Property DBName = new Property(3, String.class, "dbName", false, "DBNAME");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        public final static Property Updated = new Property(5, int.class, "updated", false, "UPDATED");
        public final static Property Attributes = new Property(6, String.class, "attributes", false, "ATTRIBUTES");
    }

    public FacadesDao(DaoConfig config) {
        super(config);
    }
    
    public FacadesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'KEY' TEXT PRIMARY KEY ," + // 0: key
                "'URL' TEXT NOT NULL," + // 1: url
                "'DBNUMBRE' TEXT ," + // 2: dbNumber
                "'DBNAME' TEXT ," + // 3: dbName
                "'TOKEN' TEXT ," + // 4: token
                "'UPDATED' INTEGER  NOT NULL ," + // 5: updated
                "'ATTRIBUTES' TEXT);"); // 6: attributes
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_" +
                "Cookies_KEY ON " + TABLENAME +
                " (" +
                "KEY);");
        // Seeding runs on every create, including the rebuild in upgradeTable, so that path also
        // ends with the facade_terminal row.
        initCreatedTableData(db);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Inserts the facade_terminal row with the URL from TerminalConfig, empty strings for
     * DBNUMBRE, DBNAME and TOKEN, and the current time in milliseconds as UPDATED. ATTRIBUTES is
     * not set, so that column stays NULL. SQLiteDatabase.insert returns -1 instead of throwing if
     * the row is rejected, and that result is not checked here.
     */
    public static void initCreatedTableData(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        ContentValues temp = new ContentValues();

        temp.put("KEY", "facade_terminal");
        temp.put("URL", TerminalConfig.getServerUrl());
        temp.put("DBNUMBRE", "");
        temp.put("DBNAME", "");
        temp.put("TOKEN", "");
        temp.put("UPDATED", Calendar.getInstance().getTimeInMillis());
        //add
        values.putAll(temp);
        //insert
        db.insert(TABLENAME, null, values);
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
        // When the target version is 6, only the ATTRIBUTES column is added, and SQLite rejects
        // the ALTER if that column already exists. For other targets the table is rebuilt when
        // oldVersion is below 2, and the column is added when oldVersion is below 6.
        if (newVersion == 6) {
            db.execSQL("ALTER TABLE " + TABLENAME + " ADD COLUMN ATTRIBUTES TEXT");//添加ATTRIBUTES备注字段
        } else {
            // Traced with DevOpenHelper, which passes SCHEMA_VERSION 10 as newVersion: old 1
            // rebuilds the table and loses its rows, old 4 only adds ATTRIBUTES, and old 6 or 8
            // changes nothing.
            if (oldVersion < 2) {
                dropTable(db, false);
                createTable(db, false);
            } else if (oldVersion < 6) {
                db.execSQL("ALTER TABLE " + TABLENAME + " ADD COLUMN ATTRIBUTES TEXT");
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FacadesEntity entity) {
        stmt.clearBindings();
        // Bind indexes are the Properties ordinals plus one, matching the column order of the
        // table.
        stmt.bindString(1, entity.getKey());
        stmt.bindString(2, entity.getUrl());
        stmt.bindString(3, entity.getDbNumber());
        stmt.bindString(4, entity.getDbName());
        stmt.bindString(5, entity.getToken());
        stmt.bindLong(6, entity.getUpdated());
        stmt.bindString(7, entity.getAttributes());
    }

    /**
     * Returns the KEY value that identifies the entity, or null when given a null entity.
     */
    @Override
    public String getKey(FacadesEntity entity) {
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
     * The offset is where this entity's first column sits in the cursor row; each field is read at
     * offset plus its ordinal.
     */
    @Override
    public FacadesEntity readEntity(Cursor cursor, int offset) {
        FacadesEntity entity = new FacadesEntity();
        entity.setKey(cursor.getString(offset + 0)); // key
        entity.setUrl(cursor.getString(offset + 1)); // url
        entity.setDbNumber(cursor.getString(offset + 2)); // dbNumber
        entity.setDbName(cursor.getString(offset + 3)); // dbName
        entity.setToken(cursor.getString(offset + 4)); // token
        entity.setUpdated(cursor.getInt(offset + 5)); // updated
        entity.setAttributes(cursor.getString(offset + 6)); // attributes
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FacadesEntity entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setUrl(cursor.getString(offset + 1));
        entity.setDbNumber(cursor.getString(offset + 2));
        entity.setDbName(cursor.getString(offset + 3));
        entity.setToken(cursor.getString(offset + 4));
        entity.setUpdated(cursor.getInt(offset + 5));
        entity.setAttributes(cursor.getString(offset + 6));
     }
    
    /**
     * The primary key is the KEY text, not the SQLite rowid, so the insert's rowId is ignored and
     * the entity keeps its own key.
     */
    @Override
    protected String updateKeyAfterInsert(FacadesEntity entity, long rowId) {
        return entity.getKey();
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL KEY column reads as a null key rather than as an empty string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}
