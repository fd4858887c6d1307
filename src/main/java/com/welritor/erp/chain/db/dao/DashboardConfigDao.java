/*
 * Keeps dashboard configuration entries, each an id, a name, a hidden flag and an index, in
 * dashboardConfigTable through greenDAO. createTable makes the id the text primary key, declares
 * every other column NOT NULL and indexes CONFIGINDEX. bindValues and readEntity map the entity to
 * those columns in ordinal order. upgradeTable replaces the table only when an upgrade crosses
 * version 80.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.DashboardConfigEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "dashboardConfigTable".
 */
public class DashboardConfigDao extends AbstractDao<DashboardConfigEntity, String> {

    public static final String TABLENAME = "dashboardConfigTable";

    /**
     * Properties of entity DashboardConfigEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 3 fix both the statement bind index (ordinal plus one) and the cursor
         * offset used in readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ConfigName = new Property(1, String.class, "configname", false, "CONFIGNAME");
        public final static Property Hidden = new Property(2, int.class, "hidden", false, "HIDDEN");
        public final static Property ConfigIndex = new Property(3, int.class, "configindex", false, "CONFIGINDEX");
    }


    public DashboardConfigDao(DaoConfig config) {
        super(config);
    }

    public DashboardConfigDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(constraint).append("'").append(TABLENAME).append("' (");
        sql.append("'ID' TEXT PRIMARY KEY  ,");
        // Name, hidden flag and index are all NOT NULL, so an entity needs a config name before it
        // can be inserted.
        sql.append("'CONFIGNAME' TEXT NOT NULL ,");
        sql.append("'HIDDEN' INTEGER NOT NULL ,");
        sql.append("'CONFIGINDEX' INTEGER NOT NULL );");
        db.execSQL(sql.toString());
        // The index uses the same IF NOT EXISTS prefix as the table, so calling createTable with
        // true on an existing database leaves both in place.
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_CONFIGINDEX ON " + TABLENAME + " (CONFIGINDEX);");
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
    protected void bindValues(SQLiteStatement stmt, DashboardConfigEntity entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getConfigName());
        // Hidden and the index are stored as the integers the entity holds, with no conversion to
        // a boolean.
        stmt.bindLong(3, entity.getHidden());
        stmt.bindLong(4, entity.getIndex());
    }

    @Override
    protected String getKey(DashboardConfigEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected DashboardConfigEntity readEntity(Cursor cursor, int offset) {
        // A fresh entity is filled through the three-argument readEntity, so the column mapping is
        // written only once.
        DashboardConfigEntity entity = new DashboardConfigEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(DashboardConfigEntity entity, long rowId) {
        // The id is assigned by the entity itself, so it is returned unchanged after insert
        // instead of the SQLite row id.
        return entity.getId();
    }

    @Override
    protected void readEntity(Cursor cursor, DashboardConfigEntity entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setConfigName(cursor.getString(offset + 1));
        entity.setHidden(cursor.getInt(offset + 2));
        entity.setIndex(cursor.getInt(offset + 3));
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is rebuilt whenever the upgrade crosses version 80, so an upgrade from 79 to 81
        // also replaces the existing rows and schema.
        if (oldVersion < 80 && newVersion >= 80) {
            // Dropping with IF EXISTS lets the rebuild run even when the table was never created;
            // recreation then passes false because the table is gone.
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
