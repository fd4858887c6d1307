/*
 * Maps KPI report rows between the SQLite table KPIReport and KPIReportEntity for greenDAO's
 * AbstractDao, keyed by the GUID text column. The static createTable, dropTable and upgradeTable
 * manage the schema, while the overridden hooks convert rows: readEntity pulls columns by position
 * from a cursor and bindValues pushes entity fields into a prepared statement. Column order in
 * CREATE TABLE, cursor offsets 0 to 12, statement slots 1 to 13 and Properties ordinals must stay
 * aligned, so a column that is added or moved has to be changed in all four places.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.KPIReportEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class KPIReportDao extends AbstractDao<KPIReportEntity, String> {

    public static final String TABLENAME = "KPIReport";

    public KPIReportDao(DaoConfig config) {
        super(config);
    }

    public KPIReportDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the prefix turns both the table and the index statement into
        // no-ops on an existing schema; with false, either statement fails if its object already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'KPIReport' (" +
                "'GUID' TEXT PRIMARY KEY ," + // 0: guid
                "'NAME' TEXT," + // 1: name
                "'REPORTID' TEXT," + // 2: reportId
                "'X' TEXT," + // 3: x
                "'Y' TEXT," + // 4: y
                "'TYPE' TEXT," + // 5: type
                "'CREATEDATE' TEXT," + // 6: createDate
                "'DEPART' TEXT," + // 7: depart
                "'UPDATED' INTEGER," + // 8: updated
                "'DESC' TEXT," + // 9: desc
                "'LINEDATA' TEXT," + // 10: lineData
                "'ORGCODE' TEXT," + // 11: orgCode
                "'ORGNAME' TEXT );"); // 12: orgName
        // The index on UPDATED lets queries that filter or sort by that column avoid a full table
        // scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_KPIReport_UPDATED ON KPIReport (UPDATED);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than schema version 94 are rebuilt, and rebuilding discards every
        // stored report; newVersion is not consulted. Creating without IF NOT EXISTS right after
        // the drop works because SQLite drops the table's index along with it.
        if (oldVersion < 94) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String getKey(KPIReportEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getGuid();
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
    protected KPIReportEntity readEntity(Cursor cursor, int offset) {
        KPIReportEntity entity = new KPIReportEntity();
        // Positions are relative to offset, so the mapping works when this entity's columns start
        // partway through a wider cursor row; with offset 0, GUID is column 0 and ORGNAME is
        // column 12.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setReportId(cursor.getString(offset + 2));
        entity.setX(cursor.getString(offset + 3));
        entity.setY(cursor.getString(offset + 4));
        entity.setType(cursor.getString(offset + 5));
        entity.setCreateDate(cursor.getString(offset + 6));
        entity.setDepart(cursor.getString(offset + 7));
        entity.setUpdated(cursor.getLong(offset + 8));
        entity.setDesc(cursor.getString(offset + 9));
        // LINEDATA at position 10 is stored through setData, while its query property is named
        // LineData.
        entity.setData(cursor.getString(offset + 10));
        entity.setOrgCode(cursor.getString(offset + 11));
        entity.setOrgName(cursor.getString(offset + 12));
        return entity;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, KPIReportEntity entity) {
        // Slots are 1-based, one ahead of the cursor position: GUID is slot 1 for column 0 and
        // ORGNAME is slot 13 for column 12. Android's bindString rejects null, so every string
        // field must be non-null before an insert or update; all 13 slots are set on each call.
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getReportId());
        stmt.bindString(4, entity.getX());
        stmt.bindString(5, entity.getY());
        stmt.bindString(6, entity.getType());
        stmt.bindString(7, entity.getCreateDate());
        stmt.bindString(8, entity.getDepart());
        stmt.bindLong(9, entity.getUpdated());
        stmt.bindString(10, entity.getDesc());
        stmt.bindString(11, entity.getData());
        stmt.bindString(12, entity.getOrgCode());
        stmt.bindString(13, entity.getOrgName());
    }

    @Override
    protected String updateKeyAfterInsert(KPIReportEntity entity, long rowId) {
        // The primary key is the text GUID, not SQLite's rowid, so rowId is ignored and the GUID
        // already on the entity is returned.
        return entity.getGuid();
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        // A NULL GUID column maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, KPIReportEntity entity, int offset) {
        // Refreshes an existing instance in place with the same position-to-field mapping as the
        // readEntity that builds a new entity; the two must be edited together.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setReportId(cursor.getString(offset + 2));
        entity.setX(cursor.getString(offset + 3));
        entity.setY(cursor.getString(offset + 4));
        entity.setType(cursor.getString(offset + 5));
        entity.setCreateDate(cursor.getString(offset + 6));
        entity.setDepart(cursor.getString(offset + 7));
        entity.setUpdated(cursor.getLong(offset + 8));
        entity.setDesc(cursor.getString(offset + 9));
        entity.setData(cursor.getString(offset + 10));
        entity.setOrgCode(cursor.getString(offset + 11));
        entity.setOrgName(cursor.getString(offset + 12));
    }

    /**
     * Column descriptors for building greenDAO queries: each ordinal equals the cursor position,
     * the boolean marks GUID as the primary key, and the last argument is the SQL column name.
     */
    public static class Properties {
        public static final Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property ReportId = new Property(2, String.class, "reportId", false, "REPORTID");
        public static final Property X = new Property(3, String.class, "x", false, "X");
        public static final Property Y = new Property(4, String.class, "y", false, "Y");
        public static final Property Type = new Property(5, String.class, "type", false, "TYPE");
        public static final Property CreateDate = new Property(6, String.class, "createDate", false, "CREATEDATE");
        public static final Property Depart = new Property(7, String.class, "depart", false, "DEPART");
        public static final Property Updated = new Property(8, long.class, "updated", false, "UPDATED");
        public static final Property Desc = new Property(9, String.class, "desc", false, "DESC");
        public static final Property LineData = new Property(10, String.class, "lineData", false, "LINEDATA");
        public static final Property OrgCode = new Property(11, String.class, "orgCode", false, "ORGCODE");
        public static final Property OrgName = new Property(12, String.class, "orgName", false, "ORGNAME");
    }

}
