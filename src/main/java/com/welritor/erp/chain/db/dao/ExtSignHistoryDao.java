/*
 * Keeps sign-in history records, one row per record GUID. The full entity is serialized into DATA,
 * and its creation date, status and update time are copied into their own columns. bindValues
 * fills all five columns, readEntity rebuilds an entity only from DATA, and loadSignStates works
 * directly on the copied columns with SQL to summarise each day. The CREATEDATE index serves that
 * per-day query. upgradeTable keeps existing rows for databases at or above the import-sign
 * version.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.ExtSignEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the sign-in history. The whole entity is stored serialized in DATA; CREATEDATE
 * ("yyyy-MM-dd"), STATUS and UPDATED are copies for querying and sorting.
 */
public class ExtSignHistoryDao extends AbstractDao<ExtSignEntity, String> {

    public static final String TABLENAME = "ExtSignHistory";

    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property CreateDate = new Property(1, String.class, "createDate", false, "CREATEDATE");
        /**
         * STATUS and UPDATED are declared NOT NULL and are bound with bindLong on every write.
         */
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Updated = new Property(3, long.class, "updated", false, "UPDATED");
        public final static Property Data = new Property(4, byte[].class, "data", false, "DATA");
    }

    public ExtSignHistoryDao(DaoConfig config) {
        super(config);
    }

    public ExtSignHistoryDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'CREATEDATE' TEXT ," + // 1: createDate
                "'STATUS' INTEGER NOT NULL ," + // 2: status
                "'UPDATED' INTEGER NOT NULL ," + // 3: updated
                "'DATA' BLOB );"); // 4: entity
        // The index uses the same IF NOT EXISTS choice as the table, so createTable(db, true) on
        // an existing database does not fail on the index either.
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_CREATEDATE ON " + TABLENAME + " (CREATEDATE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Databases from before the sign history import get the table new; later ones keep it.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below that version the table is rebuilt and its rows are lost; from that version on,
        // upgrades leave both the rows and the index untouched.
        if (oldVersion < AppDaoMaster.VERSION_UPDATE_IMPORT_SIGN) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    /**
     * Sign states of the days from from to end (whole days): each day with a record that is not
     * revoked (status 2) maps to true when all such records are normal (status 0), else false.
     */
    public static HashMap<String, Boolean> loadSignStates(SQLiteDatabase db, long from, long end) {
        // SimpleDateFormat uses the device's default time zone, so from and end, given in epoch
        // milliseconds, become the local calendar days they fall on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        HashMap<String, Boolean> states = new HashMap<>();
        // BETWEEN is inclusive at both ends, and "2" is bound as the excluded status. MAX(STATUS)
        // per day is 0 only when every remaining record that day is 0. For example, statuses 0 and
        // 0 give true, statuses 0 and 1 give MAX 1 and false, and a day holding only status 2
        // records has no entry at all.
        Cursor cursor = db.rawQuery("SELECT CREATEDATE, MAX(STATUS) FROM " + TABLENAME
                        + " WHERE CREATEDATE BETWEEN ? AND ? AND STATUS <> ? GROUP BY CREATEDATE",
                new String[]{format.format(new Date(from)), format.format(new Date(end)), "2"});
        try {
            while (cursor.moveToNext()) {
                states.put(cursor.getString(0), cursor.getInt(1) == 0);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
        return states;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ExtSignEntity entity) {
        stmt.clearBindings();
        stmt.bindString(1, DBHelper.string(entity.getGuid()));
        stmt.bindString(2, entity.getCreateDateTime());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getUpdated());
        // CREATEDATE is bound straight from getCreateDateTime, and the blob holds the whole
        // entity, which readEntity needs to rebuild it.
        stmt.bindBlob(5, SerializedData.getInstance().toBytes(entity, ExtSignEntity.class));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected ExtSignEntity readEntity(Cursor cursor, int offset) {
        return SerializedData.getInstance().toEntity(cursor.getBlob(offset + 4), ExtSignEntity.class);
    }

    /**
     * Entities are rebuilt whole from DATA, so one cannot be refreshed in place.
     */
    @Override
    protected void readEntity(Cursor cursor, ExtSignEntity entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String updateKeyAfterInsert(ExtSignEntity entity, long rowId) {
        return entity.getGuid();
    }

    @Override
    protected String getKey(ExtSignEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
