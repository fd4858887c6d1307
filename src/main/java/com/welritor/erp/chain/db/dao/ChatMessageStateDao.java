/*
 * Maps ChatMessageStateEntity to the ChatMessageState table, which has three columns and a string
 * key: KEY, STATUS and CHATID. Unlike AppMoudleDao, which rebuilds entities from a serialized
 * blob, this DAO reads and writes every field through its own column, in Properties order. The
 * entity's state getter and setter feed the STATUS column.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.ChatMessageStateEntity;
import com.welritor.erp.library.db.DBCreater;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ChatMessageStateDao extends AbstractDao<ChatMessageStateEntity, String> {

    public static final String TABLENAME = "ChatMessageState";

    public ChatMessageStateDao(DaoConfig config) {
        super(config);
    }

    public ChatMessageStateDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        DBCreater tableCreater = new DBCreater();
        tableCreater.createTable(TABLENAME, ifNotExists, Properties.Key);
        tableCreater.addColumn(Properties.Status);
        tableCreater.addColumn(Properties.ChatId);
        String sql = tableCreater.createTableSQL();
        db.execSQL(sql);
        // Adds an index on KEY, which is also the primary key column.
        db.execSQL(DBCreater.createColumnIndex(TABLENAME, Properties.Key, ifNotExists));
        // This hook has an empty body, so a newly created table starts with no rows.
        initCreatedTableData(db);
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(DBCreater.createDropTableSQL(TABLENAME, ifExists));
    }

    public static void initCreatedTableData(SQLiteDatabase db) {

    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any database older than version 90 loses this table's rows on upgrade; from version 90
        // on, the table is kept as it is.
        if (oldVersion < 90) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    /**
     * Properties of entity ChatMessageStateEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Key = new Property(0, String.class, "Key", true, "KEY");
        public final static Property Status = new Property(1, int.class, "Status", false, "STATUS");
        public final static Property ChatId = new Property(2, String.class, "ChatId", false, "CHATID");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatMessageStateEntity entity) {
        stmt.clearBindings();

        // Android's bindString rejects null, so key and chat id must be set before writing, or
        // this throws IllegalArgumentException.
        stmt.bindString(1, entity.getKey());
        // STATUS is bound from getState.
        stmt.bindLong(2, entity.getState());
        stmt.bindString(3, entity.getChatId());
    }

    @Override
    protected String updateKeyAfterInsert(ChatMessageStateEntity entity, long rowId) {
        //rowid is not used, entity has String PK
        return entity.getKey();
    }

    @Override
    public String getKey(ChatMessageStateEntity entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMessageStateEntity entity, int offset) {
        // Columns are read by offset in Properties order: offset + 0 is KEY, + 1 is STATUS, + 2 is
        // CHATID. Here the key is copied with getString, without the null check readKey makes.
        entity.setKey(cursor.getString(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
        entity.setChatId(cursor.getString(offset + 2));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null key instead of calling getString on it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ChatMessageStateEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the same three columns as the in-place variant above.
        ChatMessageStateEntity entity = new ChatMessageStateEntity();
        entity.setKey(cursor.getString(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
        entity.setChatId(cursor.getString(offset + 2));
        return entity;
    }

}
