/*
 * Maps saved printers to the PosPrinters table through greenDAO, keyed by an auto-assigned Long
 * row id. bindValues and both readEntity methods walk the seven columns by ordinal, and
 * updateKeyAfterInsert copies the generated row id back into the entity. The UPDATED and LASTUSED
 * values are stored as INTEGER, and a schema upgrade drops and recreates the table.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.PrinterEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PrinterDao extends AbstractDao<PrinterEntity, Long> {

    public static final String TABLENAME = "PosPrinters";

    /**
     * Properties of entity PrinterEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Can be used with WhereCondition.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "NAME", false, "NAME");
        public final static Property Type = new Property(2, String.class, "TYPE", false, "TYPE");
        public final static Property Address = new Property(3, String.class, "ADDRESS", false, "ADDRESS");
        public final static Property Updated = new Property(4, Long.class, "UPDATED", false, "UPDATED");
        public final static Property LastUsed = new Property(5, Long.class, "LASTUSED", false, "LASTUSED");
        /**
         * Status is an int, which matches the NOT NULL STATUS column.
         */
        public final static Property Status = new Property(6, int.class, "STATUS", false, "STATUS");
    }

    public PrinterDao(DaoConfig config) {
        super(config);
    }

    public PrinterDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'NAME' TEXT ," +
                "'TYPE' TEXT ," +
                "'ADDRESS' TEXT ," +
                "'UPDATED' INTEGER ," +
                "'LASTUSED' INTEGER ," +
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
        // Every saved printer is lost on upgrade; IF EXISTS keeps the drop from failing when the
        // table is absent.
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PrinterEntity entity) {
        // Clears the previous row's bindings, so an unbound id slot binds as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null or -1 id leaves slot 1 NULL so that AUTOINCREMENT picks the id; for example, a
        // new printer with id -1 is inserted under the next free row id, which
        // updateKeyAfterInsert then stores on it.
        if (id != null && id != -1) {
            stmt.bindLong(1, id);
        }
        // bindString throws on null, so name, type and address must be set before an insert or
        // update.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getType());
        stmt.bindString(4, entity.getAddress());
        stmt.bindLong(5, entity.getUpdated());
        stmt.bindLong(6, entity.getLastUsed());
        stmt.bindLong(7, entity.getStatus());
    }

    @Override
    public Long getKey(PrinterEntity entity) {
        Long id = null;
        if (entity != null) {
            id = entity.getId();
        }
        return id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public PrinterEntity readEntity(Cursor cursor, int offset) {
        PrinterEntity entity = new PrinterEntity();
        // Cursor.getLong returns 0 for NULL, so a NULL _id, UPDATED or LASTUSED is read as 0
        // rather than null.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setAddress(cursor.getString(offset + 3));
        entity.setUpdated(cursor.getLong(offset + 4));
        entity.setLastUsed(cursor.getLong(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PrinterEntity entity, int offset) {
        // Uses the same column reads as the readEntity that creates an entity, but writes into a
        // given one; keep the two in step.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setAddress(cursor.getString(offset + 3));
        entity.setUpdated(cursor.getLong(offset + 4));
        entity.setLastUsed(cursor.getLong(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Here a NULL _id gives a null key, whereas readEntity's getLong turns it into 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(PrinterEntity entity, long rowId) {
        // Stores the generated row id on the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
}
