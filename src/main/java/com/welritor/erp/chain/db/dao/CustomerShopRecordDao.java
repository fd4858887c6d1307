/*
 * Maps entities holding an id, a customer code and a time value to shopRecordTable through
 * greenDAO. createTable declares the three columns with the id as text primary key and indexes
 * CURRENTTIME. bindValues and readEntity move the fields in that same column order, and
 * upgradeTable recreates the table for schema versions below 25.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.CustomerShopRecordEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "shopRecordTable".
 */
public class CustomerShopRecordDao extends AbstractDao<CustomerShopRecordEntity, String> {

    public static final String TABLENAME = "shopRecordTable";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CustomerCode = new Property(1, String.class, "customerCode", false, "CUSTOMERCODE");
        public final static Property CurrentTime = new Property(2, Long.class, "currentTime", false, "CURRENTTIME");

    }


    public CustomerShopRecordDao(DaoConfig config) {
        super(config);
    }

    public CustomerShopRecordDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(constraint).append("'").append(TABLENAME).append("' (");
        // CUSTOMERCODE and CURRENTTIME are NOT NULL, so both must be bound for every insert.
        sql.append("'ID' TEXT PRIMARY KEY  ,");
        sql.append("'CUSTOMERCODE' TEXT NOT NULL ,");
        sql.append("'CURRENTTIME' INTEGER NOT NULL );");
        db.execSQL(sql.toString());
        // The index takes the same IF NOT EXISTS choice as the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_CURRENTTIME ON " + TABLENAME + " (CURRENTTIME);");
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
    protected void bindValues(SQLiteStatement stmt, CustomerShopRecordEntity entity) {
        stmt.clearBindings();

        // Bind indexes are one-based and follow the createTable column order: id, customer code,
        // time.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getCustomerCode());
        stmt.bindLong(3, entity.getCurrentTime());

    }

    @Override
    protected String getKey(CustomerShopRecordEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected CustomerShopRecordEntity readEntity(Cursor cursor, int offset) {
        CustomerShopRecordEntity entity = new CustomerShopRecordEntity();
        // The new entity is filled by the three-argument readEntity, so the column mapping lives
        // in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(CustomerShopRecordEntity entity, long rowId) {
        // The id is set by the caller, so the SQLite row id is not used as the key.
        return entity.getId();
    }

    @Override
    protected void readEntity(Cursor cursor, CustomerShopRecordEntity entity, int offset) {
        // Columns are read at offset plus their ordinal because the cursor may carry other columns
        // before this entity's.
        entity.setId(cursor.getString(offset + 0));
        entity.setCustomerCode(cursor.getString(offset + 1));
        entity.setCurrentTime(cursor.getLong(offset + 2));
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schema versions below 25 are rebuilt empty, discarding existing rows; newVersion is
        // ignored.
        if (oldVersion < 25) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
