/*
 * Stores prime goods in the vip_prime_goods table by serializing the whole entity into the DATA
 * blob with SerializedData. The GUID, NAME and UPDATED columns sit beside the blob so that SQL
 * queries and indexes can use them. Reading ignores those plain columns and rebuilds the entity
 * from the blob alone. The in-place readEntity copies only selected fields and three named
 * properties from the decoded entity. The GUID text is the key, so an insert leaves it unchanged.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.android.io.SerializedData;
import com.welritor.erp.chain.db.entity.PrimeGoodsEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PrimeGoodsDao extends AbstractDao<PrimeGoodsEntity, String> {

    public static final String TABLENAME = "vip_prime_goods";

    /**
     * Properties of entity PrimeGoodsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Can be used with WhereCondition.
     */
    public static class Properties {
        public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Holds the serialized form of the full entity; both readEntity methods decode only this
         * column.
         */
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA");
        public final static Property Updated = new Property(3, Long.class, "updated", false, "UPDATED");
    }

    public PrimeGoodsDao(DaoConfig config) {
        super(config);
    }

    public PrimeGoodsDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'GUID' TEXT PRIMARY KEY ," +
                "'NAME' TEXT ," +
                "'DATA' BLOB ," +
                "'UPDATED' INTEGER NOT NULL);");
        // Indexes on GUID and on NAME are built with the same prefix as the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_GUID ON " + TABLENAME + " (GUID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_NAME ON " + TABLENAME + " (NAME);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Recreates the underlying database table.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating loses every stored row. Dropping the table also removes its
        // indexes, so createTable needs no IF NOT EXISTS.
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PrimeGoodsEntity entity) {
        stmt.clearBindings();
        String guid = entity.getGuid();
        // A null guid leaves slot 1 unbound, so the row is written with a NULL GUID.
        if (guid != null) {
            stmt.bindString(1, guid);
        }
        // bindString throws on null, so the name must be set.
        stmt.bindString(2, entity.getName());

        SerializedData serializedData = SerializedData.getInstance();
        // The whole entity, including guid, name and updated, is serialized here, so those values
        // are held both in their own columns and inside the blob.
        byte[] data = serializedData.toBytes(entity, PrimeGoodsEntity.class);
        stmt.bindBlob(3, data);
        // getUpdated feeds the NOT NULL UPDATED column.
        stmt.bindLong(4, entity.getUpdated());
    }

    @Override
    protected String getKey(PrimeGoodsEntity entity) {
        String guid = null;
        if (entity != null) {
            guid = entity.getGuid();
        }
        return guid;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected PrimeGoodsEntity readEntity(Cursor cursor, int offset) {
        PrimeGoodsEntity entity;
        // Only offset + 2 is read. If a row's plain columns disagree with its blob, the entity
        // takes the blob's values.
        byte[] data = cursor.getBlob(offset + 2);
        SerializedData serializedData = SerializedData.getInstance();
        entity = serializedData.toEntity(data, PrimeGoodsEntity.class);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PrimeGoodsEntity entity, int offset) {
        byte[] data = cursor.getBlob(offset + 2);
        SerializedData serializedData = SerializedData.getInstance();
        PrimeGoodsEntity decoded = serializedData.toEntity(data, PrimeGoodsEntity.class);
        // If the blob does not decode to an entity, the target entity is left untouched.
        if (decoded == null) return;
        // Fields are copied one by one, so any field not listed here keeps its previous value in
        // the target entity.
        entity.setGuid(decoded.getGuid());
        entity.setName(decoded.getName());
        entity.setIconUrl(decoded.getIconUrl());
        entity.setMarketPrice(decoded.getMarketPrice());
        entity.setUserPrice(decoded.getUserPrice());
        entity.setUpdated(decoded.getUpdated());
        // The properties that jsonToEntity gives every stored entity.
        for (String key : new String[]{"PZWH", "PRIMARYGUID", "SHARE"}) {
            // Only keys the decoded entity actually has are copied, so the target keeps its
            // existing values for any key that is absent.
            if (decoded.getProperty(key) != null) {
                entity.addProperty(key, decoded.getProperty(key));
            }
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(PrimeGoodsEntity entity, long rowId) {
        // The key comes from the entity's guid; the SQLite row id is not used.
        return entity.getGuid();
    }
}
