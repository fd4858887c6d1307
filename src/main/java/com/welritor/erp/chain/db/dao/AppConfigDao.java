/*
 * Maps AppConfigEntity objects to rows of the SQLite table app_config through greenDAO, keyed by a
 * caller-supplied string in the KEY column. The static createTable, dropTable and upgradeTable
 * methods manage the table's schema and are called from the schema master. The overridden hooks
 * convert between cursor columns, statement bindings and entity fields, using a fixed column
 * order: key, value, name, type.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.AppConfigEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AppConfigDao extends AbstractDao<AppConfigEntity, String> {

    public static final String TABLENAME = "app_config";

    /**
     * Each ordinal from 0 to 3 matches the cursor offset read in readEntity, and is one less than
     * the bind index used in bindValues; Key is the only property flagged as the primary key.
     */
    public static class Properties
    {
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
    }

    public AppConfigDao(DaoConfig config) {
        super(config);
    }

    public AppConfigDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'app_config' (" + //
                "'KEY' TEXT PRIMARY KEY ," + // 0: key
                "'VALUE' TEXT NOT NULL," + // 1: value
                "'NAME' TEXT ," + // 2: name
                "'TYPE' TEXT );"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Both version numbers are ignored: every upgrade drops app_config and recreates it empty, so
     * all stored config rows are lost. Creating without IF NOT EXISTS cannot clash, because the
     * drop just ran with IF EXISTS.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db,true);
        createTable(db,false);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // A NULL KEY column yields null here, whereas both readEntity methods turn the same NULL
        // into "".
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, AppConfigEntity entity, int offset) {
        // For a row whose KEY is NULL, the entity gets "" as its key, so an entity filled here
        // never carries a null key.
        entity.setKey(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setType(cursor.getString(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(AppConfigEntity entity, long rowId) {
        // The primary key is the entity's own string, so the SQLite row id passed in is not used.
        return entity.getKey();
    }

    @Override
    protected String getKey(AppConfigEntity entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppConfigEntity entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        // Value is always bound with bindString, so it must be non-null here; a null name or type
        // is left unbound and stored as NULL.
        stmt.bindString(2, entity.getValue());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    protected AppConfigEntity readEntity(Cursor cursor, int offset) {
        AppConfigEntity entity = new AppConfigEntity();
        // Same column mapping as the readEntity above, applied to a newly built entity that is
        // then returned.
        entity.setKey(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setType(cursor.getString(offset + 3));
        return entity;
    }


}
