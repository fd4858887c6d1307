/*
 * Stores CompanyNewsEntity objects in the SQLite table news using greenDAO, keyed by the GUID text
 * column. bindValues writes several fields into their own columns and also serializes the whole
 * entity with SerializedData into the DATA blob. Both readEntity methods ignore the plain columns
 * and rebuild the entity from that blob alone. The separate columns therefore serve querying and
 * the UPDATED index, while any value held only in a plain column and not carried in the blob does
 * not come back on read.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.model.CompanyNewsEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class NewsSyncDao extends AbstractDao<CompanyNewsEntity, String> {
    public static final String TABLENAME = "news";

    public NewsSyncDao(DaoConfig config) {
        super(config);
    }

    public NewsSyncDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column positions 0 to 10 must match bindValues slots 1 to 11 and the Properties
        // ordinals; DATA sits at position 8.
        db.execSQL("CREATE TABLE " + constraint + "'news' ("
                + "'GUID' TEXT PRIMARY KEY ,"
                + "'TYPE' INTEGER,"
                + "'CREATEDATE' TEXT," + // 2: createDate
                "'ENDDATE' TEXT," + // 3: endDate
                "'ISREAD' INTEGER," + // 4: isRead
                "'SHARETYPE' INTEGER," + // 5: shareType
                "'SHAREDESC' TEXT," + // 6: shareDesc
                "'WEIGHT' INTEGER," + // 7: weight
                "'DATA' BLOB," + // 8: entity
                "'UPDATED' INTEGER," + // 9: updated
                "'HUPDATED' INTEGER);"); // 10: hUpdated
        db.execSQL("CREATE INDEX " + constraint + "IDX_news_UPDATED ON news (UPDATED);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than schema version 34 are rebuilt, which discards every stored
        // news row; newer databases keep the table as it is.
        if (oldVersion < 34) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    public String getKey(CompanyNewsEntity entity) {
        if (entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public CompanyNewsEntity readEntity(Cursor cursor, int offset) {
        // DATA is column 8 relative to offset; with offset 0 the blob is cursor column 8, and with
        // offset 3 it is column 11.
        byte[] bytes = cursor.getBlob(offset + 8);
        // The decoded object is returned directly, so a null from toEntity reaches the caller,
        // unlike the refreshing overload below, which then leaves its entity untouched.
        return SerializedData.getInstance().toEntity(bytes, CompanyNewsEntity.class);
    }

    @Override
    public void readEntity(Cursor cursor, CompanyNewsEntity entity, int offset) {
        byte[] bytes = cursor.getBlob(offset + 8);
        CompanyNewsEntity data = SerializedData.getInstance().toEntity(bytes, CompanyNewsEntity.class);
        // When the blob cannot be turned into an entity, the existing instance keeps its current
        // values instead of being partly overwritten.
        if (data == null) return;
        // Fields are copied one by one into the caller's instance so references to it stay valid;
        // a field added to CompanyNewsEntity must also be added here, or refreshes will keep its
        // old value.
        entity.setWeight(data.getWeight());
        entity.setUpdated(data.getUpdated());
        entity.setType(data.getType());
        entity.setGuid(data.getGuid());
        entity.setCaption(data.getCaption());
        entity.setIsRead(data.getIsRead());
        entity.setCreateDate(data.getCreateDate());
        entity.setEndDate(data.getEndDate());
        entity.setValue(data.getValue());
        entity.setUrlLink(data.getUrlLink());
        entity.setImageUrl(data.getImageUrl());
        entity.setShareType(data.getShareType());
        entity.setShareDesc(data.getShareDesc());
        entity.sethUpdated(data.gethUpdated());
        entity.setEndTime(data.getEndCalendar());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CompanyNewsEntity entity) {
        // Clears earlier bindings and then fills every slot from 1 to 11; slot 9 holds the
        // serialized form of the full entity.
        stmt.clearBindings();
        // Android's bindString rejects null, so guid, createDate, endDate and shareDesc must be
        // set before writing.
        stmt.bindString(1, entity.getGuid());
        stmt.bindLong(2, entity.getType());
        stmt.bindString(3, entity.getCreateDate());
        stmt.bindString(4, entity.getEndDate());
        stmt.bindLong(5, entity.getIsRead());
        stmt.bindLong(6, entity.getShareType());
        stmt.bindString(7, entity.getShareDesc());
        stmt.bindLong(8, entity.getWeight());
        stmt.bindBlob(9, SerializedData.getInstance().toBytes(entity, CompanyNewsEntity.class));
        stmt.bindLong(10, entity.getUpdated());
        stmt.bindLong(11, entity.gethUpdated());
    }

    @Override
    protected String updateKeyAfterInsert(CompanyNewsEntity companyNews, long rowId) {
        // The GUID text is the key, so the SQLite rowId is ignored.
        return companyNews.getGuid();
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public static class Properties {
        public static final Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public static final Property Type = new Property(1, Long.class, "type", false, "TYPE");
        public static final Property CreateDate = new Property(2, String.class, "createDate", false, "CREATEDATE");
        public static final Property EndDate = new Property(3, String.class, "endDate", false, "ENDDATE");
        public static final Property IsRead = new Property(4, int.class, "isRead", false, "ISREAD");
        public static final Property ShareType = new Property(5, int.class, "shareType", false, "SHARETYPE");
        public static final Property ShareDesc = new Property(6, String.class, "shareDesc", false, "SHAREDESC");
        public static final Property Weight = new Property(7, int.class, "weight", false, "WEIGHT");
        public static final Property Data = new Property(8, byte[].class, "data", false, "DATA");
        public static final Property Updated = new Property(9, Long.class, "updated", false, "UPDATED");
        public static final Property HUpdated = new Property(10, Long.class, "hUpdated", false, "HUPDATED");
    }
}
