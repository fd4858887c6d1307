/*
 * Base greenDAO session that clones one DAO config per DAO class, gives each copy an identity
 * scope and records it, so clear() can empty every recorded identity scope in one call.
 */
package com.welritor.erp.chain.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

public class BaseDaoSession extends AbstractDaoSession {
    protected final HashMap<Class<? extends AbstractDao>, DaoConfig> sessionDaoConfigMap = new HashMap<>();

    public BaseDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        // Only the database reaches greenDAO here; type and daoConfigMap are not used by this
        // constructor, and subclasses pass them to createDaoConfig.
        super(db);
    }

    public void clear() {
        for (Map.Entry<Class<? extends AbstractDao>, DaoConfig> daoConfigEntry : sessionDaoConfigMap.entrySet()) {
            // Drops the cached entity objects only; rows in the database are not touched.
            daoConfigEntry.getValue().getIdentityScope().clear();

        }
    }

    protected DaoConfig createDaoConfig(IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map, Class<? extends AbstractDao> clazz) {
        // The map must hold a config for clazz, or get returns null and clone throws a
        // NullPointerException. Cloning keeps this session's identity scope off the config held in
        // the map.
        DaoConfig daoConfig = map.get(clazz).clone();
        daoConfig.initIdentityScope(type);
        // A second call for the same class replaces the earlier entry, so clear() would then reach
        // only the newer config.
        sessionDaoConfigMap.put(clazz, daoConfig);
        return daoConfig;
    }
}
