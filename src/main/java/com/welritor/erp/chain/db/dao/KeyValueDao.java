/*
 * Shared greenDAO base for two-column tables whose first column is a text key and whose second is
 * a text value, both mapped onto a KeyValueEntity subtype. Subclasses supply the concrete instance
 * through newEntity and name their table through getTableName. The base handles key extraction,
 * row reading and statement binding.
 */
package com.welritor.erp.chain.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welritor.erp.chain.db.entity.KeyValueEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

public abstract class KeyValueDao<E extends KeyValueEntity> extends AbstractDao<E, String> {

    public KeyValueDao(DaoConfig config) {
        super(config);
    }

    public KeyValueDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String getKey(E entity) {
        if (entity != null) {
            return entity.getKey();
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
    protected E readEntity(Cursor cursor, int offset) {
        // newEntity lets this generic code construct the subclass's concrete type, which cannot be
        // created from E directly.
        E entity = newEntity();
        entity.setKey(cursor.getString(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
        return entity;
    }

    protected abstract E newEntity();

    @Override
    protected void bindValues(SQLiteStatement stmt, E entity) {
        // Bindings are cleared first so that no value from a previous execution of the reused
        // statement remains.
        stmt.clearBindings();
        stmt.bindString(1, entity.getKey());
        stmt.bindString(2, entity.getValue());
    }

    @Override
    protected String updateKeyAfterInsert(E entity, long rowId) {
        // The key is the text stored in column 0, so the SQLite rowId is not used.
        return entity.getKey();
    }

    protected abstract String getTableName();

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
    protected void readEntity(Cursor cursor, E entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
    }

}
