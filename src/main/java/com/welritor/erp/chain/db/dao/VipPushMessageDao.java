/*
 * Maps VipPushMessageEntity objects to rows of the VipPushMessage SQLite table through greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the bind indexes in
 * bindValues (ordinal plus one) and the cursor offsets in readEntity all follow the same
 * six-column order, so a column change has to be made in all four places. createTable, dropTable
 * and upgradeTable are static and run against a raw SQLiteDatabase during schema setup.
 * AbstractDao calls the instance methods when it inserts, loads or updates entities.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.VipPushMessageEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VipPushMessage".
 */
public class VipPushMessageDao extends AbstractDao<VipPushMessageEntity, Long> {

    public static final String TABLENAME = "VipPushMessage";

    /**
     * Properties of entity VipPushMessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property and maps to _id; each other property gives the field
         * name used in queries and the upper-case column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SendTime = new Property(1, Long.class, "sendTime", false, "SENDTIME");
        public final static Property FromWhoGuid = new Property(2, String.class, "fromWhoGuid", false, "FROMWHOGUID");
        public final static Property ToWhoGuid = new Property(3, String.class, "toWhoGuid", false, "TOWHOGUID");
        public final static Property MessageContent = new Property(4, String.class, "messageContent", false,
                "MESSAGECONTENT");
        public final static Property Updated = new Property(5, Long.class, "updated", false, "UPDATED");
    }

    ;


    public VipPushMessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor ties the DAO to an AppDaoSession; the one above has none.
     */
    public VipPushMessageDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table statement and the index statement skip creation
        // when the object already exists. With false, a second call fails inside execSQL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SENDTIME' TEXT ," + // 1: sendTime
                "'FROMWHOGUID' TEXT ," + // 2: fromWhoGuid
                "'TOWHOGUID' TEXT ," + // 3: toWhoGuid
                "'MESSAGECONTENT' TEXT ," + // 4: messageContent
                "'UPDATED' INTEGER );"); // 5: updated
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_Updated ON " + TABLENAME
                + " (Updated);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema older than version 45 loses every stored message, because the table is
        // dropped and rebuilt empty. For example, oldVersion 44 rebuilds, while oldVersion 45 or
        // later leaves the table untouched; newVersion is not consulted.
        if (oldVersion < 45) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VipPushMessageEntity entity) {
        // Clearing first makes every slot skipped below bind as NULL instead of keeping a value
        // from an earlier bind on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id and -1 are treated alike and leave _id unbound, so SQLite's AUTOINCREMENT
        // assigns a new row id; any other value is written as the key.
        if (id != null && id != -1L) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getSendTime());
        String fromWhoGuid = entity.getFromWhoGuid();
        // Null strings are not bound, so their columns stay NULL after clearBindings.
        if (fromWhoGuid != null) {
            stmt.bindString(3, fromWhoGuid);
        }
        String toWhoGuid = entity.getToWhoGuid();
        if (toWhoGuid != null) {
            stmt.bindString(4, toWhoGuid);
        }
        String messageContent = entity.getMessageContent();
        if (messageContent != null) {
            stmt.bindString(5, messageContent);
        }
        stmt.bindLong(6, entity.getUpdated());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(VipPushMessageEntity entity) {
        // A null entity yields a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates against existing rows of this entity.
        return true;
    }

    /** @inheritdoc */
    @Override
    public VipPushMessageEntity readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which lets the same
        // code read rows whose columns start later. The six reads follow the createTable order.
        VipPushMessageEntity entity = new VipPushMessageEntity();
        // Only the id is checked for NULL, so a row without a key comes back with a null id rather
        // than a number.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendTime(cursor.getLong(offset + 1));
        entity.setFromWhoGuid(cursor.getString(offset + 2));
        entity.setToWhoGuid(cursor.getString(offset + 3));
        entity.setMessageContent(cursor.getString(offset + 4));
        entity.setUpdated(cursor.getLong(offset + 5));
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VipPushMessageEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendTime(cursor.getLong(offset + 1));
        entity.setFromWhoGuid(cursor.getString(offset + 2));
        entity.setToWhoGuid(cursor.getString(offset + 3));
        entity.setMessageContent(cursor.getString(offset + 4));
        entity.setUpdated(cursor.getLong(offset + 5));
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column at offset, giving null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VipPushMessageEntity entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so later updates and deletes
        // address its row.
        entity.setId(rowId);
        return rowId;
    }


}
