/*
 * Stores customer record entities in the CustomerRecord table, keeping the whole entity as a
 * serialized blob in DATA alongside a few plain text columns. bindValues fills the key, the
 * member, store and goods codes and the updated text, and serializes the entity with
 * SerializedData. Reading back rebuilds the entity from that blob alone. The goods code column is
 * indexed, and upgradeTable drops and recreates the table for schema versions below 20.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.CustomerRecordEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CustomerRecord".
 */
public class CustomerRecordDao extends AbstractDao<CustomerRecordEntity, String> {

    public static final String TABLENAME = "CustomerRecord";

    /**
     * Properties of entity CustomerRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property RecoId = new Property(0, String.class, "recoId", true, "RECOID");
        public final static Property MemberCode = new Property(1, String.class, "memberCode", false, "MEMBERCODE");
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA");
        public final static Property StoreCode = new Property(3, String.class, "storeCode", false, "STORECODE");
        public final static Property GoodsCode = new Property(4, String.class, "goodsCode", false, "GOODSCODE");
        public final static Property UpDated = new Property(5, String.class, "upDated", false, "UPDATED");
    }


    public CustomerRecordDao(DaoConfig config) {
        super(config);
    }

    public CustomerRecordDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sql = new StringBuilder();
        // UPDATED is the only column declared NOT NULL, so every insert needs a value bound at
        // index 6.
        sql.append("CREATE TABLE ").append(constraint).append("'").append(TABLENAME).append("' (");
        sql.append("'RECOID' TEXT PRIMARY KEY ,");
        sql.append("'MEMBERCODE' TEXT,");
        sql.append("'DATA' BLOB,");
        sql.append("'STORECODE' TEXT,");
        sql.append("'GOODSCODE' TEXT,");
        sql.append("'UPDATED' TEXT NOT NULL);");
        db.execSQL(sql.toString());
        // The index reuses the IF NOT EXISTS choice, so a repeated create with ifNotExists true
        // leaves both table and index in place.
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_GOODSCODE ON " + TABLENAME + " (GOODSCODE);");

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
    protected void bindValues(SQLiteStatement stmt, CustomerRecordEntity entity) {
        // Clearing first matters because the nullable codes are bound only when present; a skipped
        // index then stays NULL instead of keeping the previous entity's value on this statement.
        stmt.clearBindings();

        stmt.bindString(1, entity.getRecoId());
        // The MEMBERCODE column is filled from getVIPCode.
        if (entity.getVIPCode() != null) stmt.bindString(2, entity.getVIPCode());
        // The entire entity, including the fields copied into the other columns, is serialized
        // into this blob, which is the only source the read methods use.
        stmt.bindBlob(3, SerializedData.getInstance().toBytes(entity, CustomerRecordEntity.class));
        if (entity.getStoreCode() != null) stmt.bindString(4, entity.getStoreCode());
        if (entity.getGoodsCode() != null) stmt.bindString(5, entity.getGoodsCode());
        // The UPDATED column is filled from getBillData.
        stmt.bindString(6, entity.getBillData());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, CustomerRecordEntity entity, int offset) {
        CustomerRecordEntity inputEntity = SerializedData.getInstance().toEntity(cursor.getBlob(offset + 2), CustomerRecordEntity.class);
    }

    @Override
    public CustomerRecordEntity readEntity(Cursor cursor, int offset) {
        // Only the DATA blob at offset plus 2 is read, so if the plain columns and the serialized
        // entity ever differ, the blob wins.
        CustomerRecordEntity entity = SerializedData.getInstance().toEntity(cursor.getBlob(offset + 2), CustomerRecordEntity.class);
        return entity;
    }

    @Override
    public String getKey(CustomerRecordEntity entity) {
        return entity != null ? entity.getRecoId() : null;
    }

    @Override
    protected String updateKeyAfterInsert(CustomerRecordEntity entity, long rowId) {
        return entity.getRecoId();
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 20 lose all stored records because the table is recreated empty;
        // newVersion is not checked.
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
