/*
 * Stores medication reminders for greenDAO, one row per reminder GUID. Each row holds the creator,
 * the recipient id and name, the text, the state, event and creation dates as text, and an
 * optional UPDATED number. bindValues writes indexes 1 to 8 from the entity and binds UPDATED only
 * when it is set. readEntity reads the nine columns back at matching offsets and turns a NULL
 * UPDATED into null. As the key is the GUID, insertOrReplace of a reminder already stored
 * overwrites all its columns.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.erp.chain.db.entity.DrugRemindEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the DrugRemind table: medication reminders sent to members, keyed by GUID.
 */
public class DrugRemindDao extends AbstractDao<DrugRemindEntity, String> {

    public static final String TABLENAME = "DrugRemind";

    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property CreateUser = new Property(1, String.class, "createUser", false, "CREATEUSER");
        public final static Property ToUser = new Property(2, String.class, "toUser", false, "TOUSER");
        public final static Property ToName = new Property(3, String.class, "toName", false, "TONAME");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property State = new Property(5, String.class, "state", false, "STATE");
        public final static Property EventDate = new Property(6, String.class, "eventDate", false, "EVENTDATE");
        public final static Property CreateDate = new Property(7, String.class, "createDate", false, "CREATEDATE");
        /**
         * This is the only non-string property, a nullable Long; its ordinal 8 ties it to bind
         * index 9 and cursor offset 8.
         */
        public final static Property updated = new Property(8, Long.class, "updated", false, "UPDATED");
    }

    public DrugRemindDao(DaoConfig config) {
        super(config);
    }

    public DrugRemindDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // EVENTDATE and CREATEDATE are TEXT columns, so SQL comparisons on them work on strings;
        // UPDATED is the only INTEGER column.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'CREATEUSER' TEXT ," + // 1: createUser
                "'TOUSER' TEXT ," + // 2: toUser
                "'TONAME' TEXT ," + // 3: toName
                "'TEXT' TEXT ," + // 4: text
                "'STATE' TEXT ," + // 5: state
                "'EVENTDATE' TEXT ," + // 6: eventDate
                "'CREATEDATE' TEXT ," + // 7: createDate
                "'UPDATED' INTEGER );"); // 8: updated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the table; an empty table makes the next sync fetch every reminder.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DrugRemindEntity entity) {
        // Clearing comes first because the statement is reused. Without it, an entity with a null
        // updated would be written with the previous entity's UPDATED value.
        stmt.clearBindings();
        stmt.bindString(1, DBHelper.string(entity.getGuid()));
        stmt.bindString(2, DBHelper.string(entity.getCreateUser()));
        stmt.bindString(3, DBHelper.string(entity.getToUser()));
        stmt.bindString(4, DBHelper.string(entity.getToName()));
        stmt.bindString(5, DBHelper.string(entity.getText()));
        stmt.bindString(6, DBHelper.string(entity.getState()));
        stmt.bindString(7, DBHelper.string(entity.getEventDate()));
        stmt.bindString(8, DBHelper.string(entity.getCreateDate()));
        Long updated = entity.getUpdated();
        // When updated is null, index 9 stays unbound and the row gets NULL in UPDATED.
        if (updated != null) {
            stmt.bindLong(9, updated);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected DrugRemindEntity readEntity(Cursor cursor, int offset) {
        DrugRemindEntity entity = new DrugRemindEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DrugRemindEntity entity, int offset) {
        // The string columns are read without an isNull check; Cursor.getString yields null for a
        // NULL column.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setCreateUser(cursor.getString(offset + 1));
        entity.setToUser(cursor.getString(offset + 2));
        entity.setToName(cursor.getString(offset + 3));
        entity.setText(cursor.getString(offset + 4));
        entity.setState(cursor.getString(offset + 5));
        entity.setEventDate(cursor.getString(offset + 6));
        entity.setCreateDate(cursor.getString(offset + 7));
        // isNull is checked because getLong on a NULL column would read 0, which would turn an
        // unset update time into a real-looking number.
        entity.setUpdated(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected String updateKeyAfterInsert(DrugRemindEntity entity, long rowId) {
        // The key stays the GUID; the SQLite row id is not used.
        return entity.getGuid();
    }

    @Override
    protected String getKey(DrugRemindEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
