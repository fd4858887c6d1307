/*
 * Stores the simple drug rows, where one drug GUID may appear under several parent GUIDs.
 * bindValues leaves _id unbound and writes GUID, PARENTGUID, TITLE, SUBTITLE and PROPERTY1, and
 * readEntity reads those five back from offsets 1 to 5. The UNIQUE pair in createTable makes
 * insertOrReplace swap out the row with the same GUID and parent, and the new row gets a new
 * autoincrement _id. Because getKey returns null, loaded entities carry no key.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.helper.DBHelper;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the DrugSimple table. A drug can be listed under several parents, so a row is unique by
 * GUID and PARENTGUID together: insertOrReplace replaces the row of the same pair. The _id row
 * id is not kept on the entity.
 */
public class DrugSimpleDao extends AbstractDao<DrugSimpleEntity, Long> {

    public static final String TABLENAME = "DrugSimple";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property ParentGuid = new Property(2, String.class, "parentGuid", false, "PARENTGUID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property SubTitle = new Property(4, String.class, "subTitle", false, "SUBTITLE");
        /**
         * Ordinals 0 to 5 match the columns of createTable in order. Id at ordinal 0 is the
         * primary key column that readEntity never copies into the entity.
         */
        public final static Property Property1 = new Property(5, String.class, "property1", false, "PROPERTY1");
    }

    public DrugSimpleDao(DaoConfig config) {
        super(config);
    }

    public DrugSimpleDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps _id values rising and never reuses one. A replaced pair therefore
        // ends up with a larger _id than the row it replaced.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GUID' TEXT NOT NULL ," + // 1: guid
                "'PARENTGUID' TEXT NOT NULL ," + // 2: parentGuid
                "'TITLE' TEXT ," + // 3: title
                "'SUBTITLE' TEXT ," + // 4: subTitle
                "'PROPERTY1' TEXT ," + // 5: property1
                "UNIQUE ('GUID', 'PARENTGUID'));");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the table; the drug lists are a cache and are fetched again.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DrugSimpleEntity entity) {
        // _id (1) stays unbound, so a new row id is assigned.
        stmt.clearBindings();
        // GUID is at index 2 because index 1 belongs to _id; both NOT NULL columns, GUID and
        // PARENTGUID, are bound here.
        stmt.bindString(2, DBHelper.string(entity.getGuid()));
        stmt.bindString(3, DBHelper.string(entity.getParentGuid()));
        stmt.bindString(4, DBHelper.string(entity.getTitle()));
        stmt.bindString(5, DBHelper.string(entity.getSubTitle()));
        stmt.bindString(6, DBHelper.string(entity.getProperty1()));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The _id at offset 0 is read only here, as the row's key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected DrugSimpleEntity readEntity(Cursor cursor, int offset) {
        DrugSimpleEntity entity = new DrugSimpleEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DrugSimpleEntity entity, int offset) {
        // No id is set, so two loaded entities for the same drug under different parents differ
        // only in parentGuid.
        entity.setGuid(cursor.getString(offset + 1));
        entity.setParentGuid(cursor.getString(offset + 2));
        entity.setTitle(cursor.getString(offset + 3));
        entity.setSubTitle(cursor.getString(offset + 4));
        entity.setProperty1(cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(DrugSimpleEntity entity, long rowId) {
        // The freshly assigned row id is returned as the key, though getKey still returns null for
        // the same entity.
        return rowId;
    }

    @Override
    protected Long getKey(DrugSimpleEntity entity) {
        // Returns null for every entity, since the entity keeps no id field to read it from.
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
