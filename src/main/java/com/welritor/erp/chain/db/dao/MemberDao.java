/*
 * Persists MemberEntity objects in the SQLite table members through greenDAO, keyed by the GUID
 * text column held in the entity's primaryId. Reading a row through either readEntity fills eight
 * columns by position and then passes the loaded name and the entity's pinyin element to
 * PinYinUtils.fillPinYin, so that derived data comes from the name on each load rather than from a
 * column. bindValues writes the same eight columns into statement slots 1 to 8. upgradeTable
 * discards and rebuilds the table on every schema change.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.chain.im.pinyin.PinYinUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MemberDao extends AbstractDao<MemberEntity, String> {

    public static final String TABLENAME = "members";

    public MemberDao(DaoConfig config) {
        super(config);
    }

    public MemberDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CREATED and ERPGUID are declared NOT NULL; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'members' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'NAME' TEXT ," + // 1: name
                "'AVATAR' TEXT ," + // 2: avatar
                "'PHONE' TEXT ," + // 3: phone
                "'LABELS' TEXT ," + // 4: labels
                "'CREATEDATE' TEXT ," + // 5: createDate
                "'CREATED' INTEGER NOT NULL," + // 6: created
                "'ERPGUID' TEXT NOT NULL);"); // 7: ErpGuid
        // Besides the GUID index, NAME and ERPGUID are indexed, which supports lookups and
        // ordering by member name and by ERP guid.
        db.execSQL("CREATE INDEX " + constraint + "IDX_members_GUID ON members (GUID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_members_NAME ON members (NAME);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_members_ERPGUID ON members (ERPGUID);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade regardless of oldVersion and newVersion, so all stored members are
        // deleted and the table is rebuilt empty.
        dropTable(db, true);
        createTable(db, false);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String getKey(MemberEntity entity) {
        if (entity != null) {
            return entity.getPrimaryId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected MemberEntity readEntity(Cursor cursor, int offset) {
        // A NULL GUID becomes the empty string here, whereas readKey returns null for the same
        // column.
        MemberEntity entity = new MemberEntity();
        // guid
        entity.setPrimaryId(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
        // name
        entity.setName(cursor.getString(offset + 1));
        // avatar
        entity.setAvatar(cursor.getString(offset + 2));
        // phone
        entity.setPhone(cursor.getString(offset + 3));
        // labels
        entity.setLabels(cursor.getString(offset + 4));
        // createDate
        entity.setCreateDate(cursor.getString(offset + 5));
        // created
        entity.setCreated(cursor.getLong(offset + 6));
        // ErpGuid
        entity.setERPGuid(cursor.getString(offset + 7));

        // Must follow setName, since it reads the name just loaded from column 1.
        PinYinUtils.fillPinYin(entity.getName(), entity.getPinyinElement());
        return entity;
    }

    /**
     * Apart from the GUID, each string field is bound unconditionally, and Android's bindString
     * rejects null, so name, avatar, phone, labels, createDate and ERP guid must all be non-null.
     * Labels are written through getLabelsStr but read back by passing the raw column string to
     * setLabels, so both must use the same text form.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemberEntity entity) {
        // Clearing matters because slot 1 is bound only when primaryId is non-null; without it, a
        // null primaryId would reuse the GUID from the previous execution instead of binding NULL.
        stmt.clearBindings();

        String primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindString(1, primaryId);
        }

        // name
        stmt.bindString(2, entity.getName());
        // avatar
        stmt.bindString(3, entity.getAvatar());
        // phone
        stmt.bindString(4, entity.getPhone());
        // labels
        stmt.bindString(5, entity.getLabelsStr());
        // createDate
        stmt.bindString(6, entity.getCreateDate());
        // created
        stmt.bindLong(7, entity.getCreated());
        // ErpGuid
        stmt.bindString(8, entity.getERPGuid());
    }

    @Override
    protected String updateKeyAfterInsert(MemberEntity entity, long rowId) {
        // GUID is the key, not the rowid, so rowId is ignored.
        return entity.getPrimaryId();
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, MemberEntity entity, int offset) {
        // guid
        entity.setPrimaryId(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
        // name
        entity.setName(cursor.getString(offset + 1));
        // avatar
        entity.setAvatar(cursor.getString(offset + 2));
        // phone
        entity.setPhone(cursor.getString(offset + 3));
        // labels
        entity.setLabels(cursor.getString(offset + 4));
        // createDate
        entity.setCreateDate(cursor.getString(offset + 5));
        // created
        entity.setCreated(cursor.getLong(offset + 6));
        // ErpGuid
        entity.setERPGuid(cursor.getString(offset + 7));

        // As in the readEntity that builds a new entity, this runs after setName so it sees the
        // freshly read name.
        PinYinUtils.fillPinYin(entity.getName(), entity.getPinyinElement());
    }

    public static class Properties {
        public static final Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public static final Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public static final Property Labels = new Property(4, String.class, "labels", false, "LABELS");
        /**
         * Ordinal 5 maps CREATEDATE; the field is spelled CrateDate, and query code must use that
         * spelling.
         */
        public static final Property CrateDate = new Property(5, String.class, "createDate", false, "CREATEDATE");
        public static final Property Created = new Property(6, Long.class, "created", false, "CREATED");
        public static final Property ERPGuid = new Property(7, String.class, "erpGuid", false, "ERPGUID");
    }

}
