/*
 * Stores SubscribeArticleEntity rows for greenDAO keyed by guid, mirroring columnGuid and updated
 * into their own columns. DATA holds the serialized entity that readEntity decodes. The COLUMNGUID
 * index serves lookups of one column's articles. Unlike the promotion table, updated is a
 * primitive long and its column is NOT NULL, so every row carries a value.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.SubscribeArticleEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the articles of the subscribed columns. The whole entity is stored serialized in DATA;
 * COLUMNGUID and UPDATED are copies for querying and sorting.
 */
public class SubscribeArticleDao extends AbstractDao<SubscribeArticleEntity, String> {

    public static final String TABLENAME = "SubscribeArticle";

    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property ColumnGuid = new Property(1, String.class, "columnGuid", false, "COLUMNGUID");
        /**
         * long.class here matches the primitive field and the NOT NULL column; an entity whose
         * updated was never set writes 0.
         */
        public final static Property Updated = new Property(2, long.class, "updated", false, "UPDATED");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
    }

    public SubscribeArticleDao(DaoConfig config) {
        super(config);
    }

    public SubscribeArticleDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'COLUMNGUID' TEXT ," + // 1: columnGuid
                "'UPDATED' INTEGER NOT NULL ," + // 2: updated
                "'DATA' BLOB );"); // 3: entity
        // The index is on COLUMNGUID, not UPDATED; with ifNotExists set, its creation is guarded
        // like the table's.
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_COLUMNGUID ON " + TABLENAME + " (COLUMNGUID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Drops and recreates the table whatever the versions, discarding stored articles; ifNotExists
     * is false because the drop has just run.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SubscribeArticleEntity entity) {
        // Every parameter is bound below, so clearing only resets leftovers from the statement's
        // previous use.
        stmt.clearBindings();
        stmt.bindString(1, DBHelper.string(entity.guid));
        stmt.bindString(2, DBHelper.string(entity.columnGuid));
        // Bound unconditionally since the field is primitive.
        stmt.bindLong(3, entity.updated);
        // Serializes the whole entity, including guid and columnGuid, so the blob alone is enough
        // to rebuild it.
        stmt.bindBlob(4, SerializedData.getInstance().toBytes(entity, SubscribeArticleEntity.class));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected SubscribeArticleEntity readEntity(Cursor cursor, int offset) {
        // Only DATA (offset + 3) is read; GUID, COLUMNGUID and UPDATED serve SQL and are never
        // copied back.
        return SerializedData.getInstance().toEntity(cursor.getBlob(offset + 3), SubscribeArticleEntity.class);
    }

    /**
     * Entities are rebuilt whole from DATA, so one cannot be refreshed in place.
     */
    @Override
    protected void readEntity(Cursor cursor, SubscribeArticleEntity entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String updateKeyAfterInsert(SubscribeArticleEntity entity, long rowId) {
        // The text GUID is the key, so the SQLite row id is ignored.
        return entity.guid;
    }

    @Override
    protected String getKey(SubscribeArticleEntity entity) {
        return entity != null ? entity.guid : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
