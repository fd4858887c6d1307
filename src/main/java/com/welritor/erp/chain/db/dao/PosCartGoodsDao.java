/*
 * Maps point-of-sale cart goods lines to the SQLite table PosCartGoods through greenDAO's
 * AbstractDao, keyed by an auto-assigned Long row id. Properties fixes each column's ordinal,
 * bindValues writes bind slot ordinal + 1, and both readEntity methods read cursor slot offset +
 * ordinal, so the three must stay in step. Prices, quantities and totals come from the entity's
 * getters and are stored as TEXT, while the monitor code list is flattened into one comma-joined
 * column. After an insert, updateKeyAfterInsert copies the new row id back into the entity, and a
 * schema upgrade drops and recreates the table.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welritor.android.helper.DBHelper;
import com.welritor.erp.chain.db.entity.PosCartGoodsEntity;
import com.welritor.erp.chain.ui.pos.PosCartHelper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PosCartGoodsDao extends AbstractDao<PosCartGoodsEntity, Long> {

    public static final String TABLENAME = "PosCartGoods";

    /**
     * Properties of entity PosCartGoodsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal sets both the bind index (ordinal + 1) and the cursor offset; for example,
         * Block at 24 is bound at slot 25 and read at offset + 24.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * CUSTOMERNO is the column that createTable indexes.
         */
        public final static Property CustomerNo = new Property(1, String.class, "cutomerNo", false, "CUSTOMERNO");
        public final static Property Guid = new Property(2, String.class, "guid", false, "GUID");

        public final static Property EmployeeGuid = new Property(3, String.class, "employeeGuid", false, "EMPLOYEEGUID");
        public final static Property EmployeeCode = new Property(4, String.class, "employeeCode", false, "EMPLOYEECODE");
        public final static Property EmployeeName = new Property(5, String.class, "employeeName", false, "EMPLOYEENAME");
        public final static Property WarehouseGuid = new Property(6, String.class, "warehouseGuid", false, "WAREHOUSEGUID");
        public final static Property OperatorGuid = new Property(7, String.class, "operatorGuid", false, "OPERATORGUID");

        public final static Property MaterielGuid = new Property(8, String.class, "materielGuid", false, "MATERIELGUID");
        public final static Property MaterielCode = new Property(9, String.class, "materielCode", false, "MATERIELCODE");
        public final static Property MaterielName = new Property(10, String.class, "materielName", false, "MATERIELNAME");

        public final static Property MonitorCode = new Property(11, String.class, "monitorCode", false, "MONITORCODE");

        public final static Property BatchNo = new Property(12, String.class, "batchNo", false, "BATCHNO");
        public final static Property BatchNumber = new Property(13, String.class, "batchNumber", false, "BATCHNUMBER");

        public final static Property Unit = new Property(14, String.class, "unit", false, "UNIT");
        public final static Property UnitPrice = new Property(15, String.class, "unitPrice", false, "UNITPRICE");
        public final static Property Price = new Property(16, String.class, "price", false, "PRICE");
        public final static Property Quantity = new Property(17, String.class, "quantity", false, "QUANTITY");
        public final static Property Amount = new Property(18, String.class, "amount", false, "AMOUNT");

        public final static Property PackageGuid = new Property(19, String.class, "packageGuid", false, "PACKAGEGUID");
        public final static Property PackageDesc = new Property(20, String.class, "packageDesc", false, "PACKAGEDESC");
        /**
         * PackageFCount and RowState are int-typed, stored as INTEGER and bound with bindLong; the
         * other non-key properties are TEXT.
         */
        public final static Property PackageFCount = new Property(21, int.class, "packageFCount", false, "PACKAGEFCOUNT");
        public final static Property PackageSingleCount = new Property(22, String.class, "packageSingleCount", false, "PACKAGESINGLECOUNT");

        public final static Property RowState = new Property(23, int.class, "rowState", false, "ROWSTATE");
        public final static Property Block = new Property(24, String.class, "block", false, "BLOCK");

    }

    public PosCartGoodsDao(DaoConfig config) {
        super(config);
    }

    public PosCartGoodsDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into both the CREATE TABLE and the CREATE INDEX statements, so
        // ifNotExists applies to both.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PRIMARYVALUE has no matching entry in Properties, so bindValues supplies no value for
        // it.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'CUSTOMERNO' TEXT ," +
                "'GUID' TEXT ," +
                "'EMPLOYEEGUID' TEXT ," +
                "'EMPLOYEECODE' TEXT ," +
                "'EMPLOYEENAME' TEXT ," +
                "'WAREHOUSEGUID' TEXT ," +
                "'OPERATORGUID' TEXT ," +
                "'MATERIELGUID' TEXT ," +
                "'MATERIELCODE' TEXT ," +
                "'MATERIELNAME' TEXT ," +
                "'MONITORCODE' TEXT ," +
                "'BATCHNO' TEXT ," +
                "'BATCHNUMBER' TEXT ," +
                "'UNIT' TEXT ," +
                "'UNITPRICE' TEXT ," +
                "'PRICE' TEXT ," +
                "'QUANTITY' TEXT ," +
                "'AMOUNT' TEXT ," +
                "'PACKAGEGUID' TEXT ," +
                "'PACKAGEDESC' TEXT ," +
                "'PACKAGEFCOUNT' INTEGER ," +
                "'PACKAGESINGLECOUNT' TEXT ," +
                "'PRIMARYVALUE' TEXT ," +
                "'ROWSTATE' INTEGER ," +
                "'BLOCK' TEXT );");
        // Supports queries that filter cart lines by CUSTOMERNO.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PosCartGoods_CUSTOMERNO ON " + TABLENAME + " (CUSTOMERNO);");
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
        // Every stored cart line is lost on upgrade. Dropping the table also removes its index, so
        // createTable can run without IF NOT EXISTS.
        dropTable(db, true);
        createTable(db, false);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PosCartGoodsEntity entity) {
        // Resets the slots left from the previous row, so a skipped id slot binds as NULL rather
        // than the last row's id.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null or -1 id leaves slot 1 NULL, letting the INTEGER PRIMARY KEY AUTOINCREMENT column
        // assign the next row id; any other value is written as the row's id.
        if (id != null && id != -1) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, DBHelper.string(entity.customerNo));
        stmt.bindString(3, DBHelper.string(entity.guid));
        stmt.bindString(4, DBHelper.string(entity.employeeGuid));
        stmt.bindString(5, DBHelper.string(entity.employeeCode));
        stmt.bindString(6, DBHelper.string(entity.employeeName));
        stmt.bindString(7, DBHelper.string(entity.warehouseGuid));
        stmt.bindString(8, DBHelper.string(entity.operatorGuid));
        stmt.bindString(9, DBHelper.string(entity.materielGuid));
        stmt.bindString(10, DBHelper.string(entity.materielCode));
        stmt.bindString(11, DBHelper.string(entity.materielName));
        // The monitor code list is joined by PosCartHelper.joinWithComma into the single
        // MONITORCODE column, and readEntity reverses this with splitToList.
        stmt.bindString(12, PosCartHelper.joinWithComma(entity.getMonitorCodeList()));
        stmt.bindString(13, DBHelper.string(entity.batchNo));
        stmt.bindString(14, DBHelper.string(entity.batchNumber));
        stmt.bindString(15, DBHelper.string(entity.unit));
        // Unit price, price, quantity, total and single quantity are stored as the toString text
        // of getter results, so these getters must not return null.
        stmt.bindString(16, entity.getUnitPrice().toString());
        stmt.bindString(17, entity.getCurrPrice().toString());
        stmt.bindString(18, entity.getCurrQuantity().toString());
        stmt.bindString(19, entity.getCurrTotal().toString());
        stmt.bindString(20, DBHelper.string(entity.packageGuid));
        stmt.bindString(21, DBHelper.string(entity.packageDesc));
        // fCount and state go into the INTEGER columns PACKAGEFCOUNT and ROWSTATE.
        stmt.bindLong(22, entity.fCount);
        stmt.bindString(23, entity.getSingleQuantity().toString());
        stmt.bindLong(24, entity.state);
        stmt.bindString(25, DBHelper.string(entity.getBlock()));
    }

    @Override
    public Long getKey(PosCartGoodsEntity entity) {
        // A null entity yields a null key rather than an exception.
        Long id = null;
        if (entity != null) {
            id = entity.getId();
        }
        return id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public PosCartGoodsEntity readEntity(Cursor cursor, int offset) {
        PosCartGoodsEntity entity = new PosCartGoodsEntity();
        // setCustomerNo receives both the row id (null when _id is NULL) and the CUSTOMERNO text,
        // so the key is restored in the same call.
        entity.setCustomerNo(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), cursor.getString(offset + 1));
        entity.setGuid(cursor.getString(offset + 2));
        entity.setEmployee(cursor.getString(offset + 3), cursor.getString(offset + 4), cursor.getString(offset + 5));
        entity.setOperator(cursor.getString(offset + 7));
        // The arguments are materiel guid, code and name, followed by the warehouse guid (offset
        // 6) and the unit (offset 14), which is not column order.
        entity.setMateriel(cursor.getString(offset + 8), cursor.getString(offset + 9), cursor.getString(offset + 10), cursor.getString(offset + 6), cursor.getString(offset + 14));
        entity.setMaterielBatch(cursor.getString(offset + 12), cursor.getString(offset + 13));

        entity.setUnitPrice(cursor.getString(offset + 15));
        // The arguments run quantity, price, total, which reads offsets 17, 16 and 18 and differs
        // from the column order of price, quantity, amount.
        entity.setQuantityAndPriceAndTotal(cursor.getString(offset + 17), cursor.getString(offset + 16), cursor.getString(offset + 18));

        String monitorCode = cursor.getString(offset + 11);
        // A null or empty MONITORCODE marks the line as not monitored and leaves its code list
        // unset; any other text marks it monitored and splits it into codes.
        if (TextUtils.isEmpty(monitorCode)) {
            entity.isMonitor(false);
        } else {
            entity.isMonitor(true);
            entity.setMaterielMonitorCodes(PosCartHelper.splitToList(monitorCode));
        }
        entity.setBlock(cursor.getString(offset + 24));

        // state is assigned directly on the field; Cursor.getInt gives 0 for a NULL ROWSTATE.
        entity.state = cursor.getInt(offset + 23);
        // The package guid, description, count and single count are passed in column order,
        // offsets 19 to 22.
        entity.setPackageInfo(cursor.getString(offset + 19),
                cursor.getString(offset + 20),
                cursor.getInt(offset + 21),
                cursor.getString(offset + 22));

        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PosCartGoodsEntity entity, int offset) {
        // Fills an existing entity with the same steps as the readEntity that creates one, so a
        // change to either must be mirrored in the other.
        entity.setCustomerNo(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), cursor.getString(offset + 1));
        entity.setGuid(cursor.getString(offset + 2));
        entity.setEmployee(cursor.getString(offset + 3), cursor.getString(offset + 4), cursor.getString(offset + 5));
        entity.setOperator(cursor.getString(offset + 7));
        entity.setMateriel(cursor.getString(offset + 8), cursor.getString(offset + 9), cursor.getString(offset + 10), cursor.getString(offset + 6), cursor.getString(offset + 14));
        entity.setMaterielBatch(cursor.getString(offset + 12), cursor.getString(offset + 13));

        entity.setUnitPrice(cursor.getString(offset + 15));
        entity.setQuantityAndPriceAndTotal(cursor.getString(offset + 17), cursor.getString(offset + 16), cursor.getString(offset + 18));

        String monitorCode = cursor.getString(offset + 11);
        if (TextUtils.isEmpty(monitorCode)) {
            entity.isMonitor(false);
        } else {
            entity.isMonitor(true);
            entity.setMaterielMonitorCodes(PosCartHelper.splitToList(monitorCode));
        }
        entity.setBlock(cursor.getString(offset + 24));

        entity.state = cursor.getInt(offset + 23);
        entity.setPackageInfo(cursor.getString(offset + 19),
                cursor.getString(offset + 20),
                cursor.getInt(offset + 21),
                cursor.getString(offset + 22));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id slot; a NULL value gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(PosCartGoodsEntity entity, long rowId) {
        // Writes the row id SQLite assigned into the entity, so later updates and deletes by key
        // find this row.
        entity.setId(rowId);
        return rowId;
    }
}
