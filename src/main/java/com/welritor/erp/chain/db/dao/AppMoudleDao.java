/*
 * Stores app module entries in the app_moudle_config table. The whole AppMoudleEntity is
 * serialized with SerializedData into the DATA blob, and key, group, order index, state and update
 * time are also copied into columns of their own. bindValues fills both the columns and the blob.
 * Reads ignore the plain columns apart from GUID and rebuild the entity from the blob, so the
 * other columns serve only for queries and sorting. The GUID string is the primary key.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.library.db.DBCreater;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AppMoudleDao extends AbstractDao<AppMoudleEntity, String> {

    public static final String TABLENAME = "app_moudle_config";

    public AppMoudleDao(DaoConfig config) {
        super(config);
    }

    public AppMoudleDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        DBCreater tableCreater = new DBCreater();
        // GUID is the primary key column.
        tableCreater.createTable(TABLENAME, ifNotExists, Properties.Guid);
        tableCreater.addColumn(Properties.Key, false);
        tableCreater.addColumn(Properties.Group, false);
        tableCreater.addColumn(Properties.Data);
        tableCreater.addColumn(Properties.OrderIndex);
        tableCreater.addColumn(Properties.State);
        tableCreater.addColumn(Properties.Updated);
        String sql = tableCreater.createTableSQL();
        db.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(DBCreater.createDropTableSQL(TABLENAME, ifExists));
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is rebuilt, and its rows are discarded, only when the target version is
        // exactly 80. For example, 79→80 or 60→80 drops and recreates it, while 80→81 or 70→79
        // leaves it untouched.
        if (newVersion == 80) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    /**
     * Properties of entity AppMoudleEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals fix the column positions: each bind index in bindValues is the ordinal plus
         * one, and readEntity reads DATA at offset + 3.
         */
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Group = new Property(2, String.class, "group", false, "GROUP");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
        public final static Property OrderIndex = new Property(4, int.class, "orderIndex", false, "ORDERINDEX");
        public final static Property State = new Property(5, String.class, "state", false, "STATE");
        public final static Property Updated = new Property(6, Long.class, "updated", false, "UPDATED");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppMoudleEntity entity) {
        // The statement is reused, so clearing first makes an entity without a guid bind NULL in
        // slot 1 rather than the previous entity's value.
        stmt.clearBindings();

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(1, guid);
        }
        // Android's bindString rejects null. Key, group and state must therefore be set before an
        // insert or update, or this throws IllegalArgumentException.
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getGroup());
        // The blob carries the full entity, including icon, name, desc, action, value and
        // needRight, which have no column. It is the only source the read methods use.
        byte[] data = SerializedData.getInstance().toBytes(entity, AppMoudleEntity.class);
        stmt.bindBlob(4, data);
        stmt.bindLong(5, entity.getOrderIndex());
        stmt.bindString(6, entity.getState());
        stmt.bindLong(7, entity.getUpdateDate());
    }

    @Override
    protected String updateKeyAfterInsert(AppMoudleEntity entity, long rowId) {
        //rowid is not used, entity has String PK
        return entity.getGuid();
    }

    @Override
    protected String getKey(AppMoudleEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void readEntity(Cursor cursor, AppMoudleEntity entity, int offset) {
        // Copies field by field into the existing instance, so an object already held by the
        // identity scope is refreshed in place. If toEntity returns null, the instance is left as
        // it was.
        AppMoudleEntity data = SerializedData.getInstance().toEntity(cursor.getBlob(offset + 3), AppMoudleEntity.class);
        if (data == null) return;
        entity.setGuid(data.getGuid());
        entity.setKey(data.getKey());
        entity.setState(data.getState());
        entity.setIcon(data.getIcon());
        entity.setName(data.getName());
        entity.setDesc(data.getDesc());
        entity.setAction(data.getAction());
        entity.setValue(data.getValue());
        entity.setGroup(data.getGroup());
        entity.setNeedRight(data.getNeedRight());
        entity.setCreateDate(data.getCreateDate());
        entity.setUpdateDate(data.getUpdateDate());
        entity.setOrderIndex(data.getOrderIndex());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is read from the GUID column, not from the blob.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected AppMoudleEntity readEntity(Cursor cursor, int offset) {
        // Returns exactly what the deserializer yields, which may be null. The GUID column is not
        // consulted.
        AppMoudleEntity data = SerializedData.getInstance().toEntity(cursor.getBlob(offset + 3), AppMoudleEntity.class);
        return data;
    }

}
