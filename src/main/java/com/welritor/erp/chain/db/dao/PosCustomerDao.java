/*
 * Maps point-of-sale customer records to the PosCustomer table through greenDAO, keyed by the
 * CUSTOMERNO text rather than by a row id. Each entity is four plain columns, bound and read by
 * ordinal with no conversion. Because the entity supplies its own key, an insert leaves the key
 * unchanged, and a schema upgrade drops and recreates the table.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.PosCustomerEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PosCustomerDao extends AbstractDao<PosCustomerEntity, String> {

    public static final String TABLENAME = "PosCustomer";

    /**
     * Properties of entity PosCustomerEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Can be used with WhereCondition.
     */
    public static class Properties {
        /**
         * The primary key column, bound at slot 1 and read at cursor offset 0.
         */
        public final static Property CustomerNo = new Property(0, String.class, "customerNo", true, "CUSTOMERNO");
        public final static Property VIPCode = new Property(1, String.class, "vipCode", false, "VIPCODE");
        public final static Property VIPName = new Property(2, String.class, "vipName", false, "VIPNAME");
        /**
         * Status is an int, which matches the NOT NULL STATUS column, so there is always a value
         * to bind.
         */
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
    }

    public PosCustomerDao(DaoConfig config) {
        super(config);
    }

    public PosCustomerDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'CUSTOMERNO' TEXT PRIMARY KEY ," +
                "'VIPCODE' TEXT ," +
                "'VIPNAME' TEXT ," +
                "'STATUS' INTEGER NOT NULL );");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the underlying database table.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating discards every stored customer; IF EXISTS keeps the drop from
        // failing when the table is absent.
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PosCustomerEntity entity) {
        stmt.clearBindings();
        // SQLiteStatement.bindString throws on null, so the customer number, VIP code and VIP name
        // must all be non-null before binding.
        stmt.bindString(1, entity.getCustomerNo());
        stmt.bindString(2, entity.getVipCode());
        stmt.bindString(3, entity.getVipName());
        stmt.bindLong(4, entity.getStatus());
    }

    @Override
    public String getKey(PosCustomerEntity entity) {
        String customerNo = null;
        if (entity != null) {
            customerNo = entity.getCustomerNo();
        }
        return customerNo;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public PosCustomerEntity readEntity(Cursor cursor, int offset) {
        PosCustomerEntity entity = new PosCustomerEntity();
        entity.setCustomerNo(cursor.getString(offset + 0));
        entity.setVipCode(cursor.getString(offset + 1));
        entity.setVipName(cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));

        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PosCustomerEntity entity, int offset) {
        entity.setCustomerNo(cursor.getString(offset + 0));
        entity.setVipCode(cursor.getString(offset + 1));
        entity.setVipName(cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL key column maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(PosCustomerEntity entity, long rowId) {
        // The text key is already on the entity, so the SQLite row id is ignored and the customer
        // number is returned unchanged.
        return entity.getCustomerNo();
    }
}
