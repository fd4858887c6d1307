/*
 * Holds one DAO per table for a single session. Each DAO is built from a private copy of the
 * DaoMaster's config, so its identity cache belongs to this session alone. Each DAO is registered
 * under its entity class so the session's generic entity methods find the right one. DBInterface
 * creates a fresh session for each open call, so cached entities last only as long as the session
 * it returns.
 */
package com.welritor.erp.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.db.entity.FunctionListEntity;
import com.welritor.erp.library.db.entity.SessionEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig facadeDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig functionListDaoConfig;

    private final FacadesDao facadesDao;
    private final SessionDao sessionDao;
    private final FunctionListDao functionListDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared config in DaoMaster untouched; with IdentityScopeType.Session,
        // loading the same key twice through this session returns the same object.
        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        sessionDao = new SessionDao(sessionDaoConfig, this);

        registerDao(SessionEntity.class, sessionDao);
        facadeDaoConfig = daoConfigMap.get(FacadesDao.class).clone();
        facadeDaoConfig.initIdentityScope(type);

        facadesDao = new FacadesDao(facadeDaoConfig, this);

        registerDao(FacadesEntity.class, facadesDao);
        functionListDaoConfig = daoConfigMap.get(FunctionListDao.class).clone();
        functionListDaoConfig.initIdentityScope(type);

        functionListDao = new FunctionListDao(functionListDaoConfig, this);

        registerDao(FunctionListEntity.class, functionListDao);
    }
    
    /**
     * Empties all three identity caches, so later loads build new objects from the database
     * instead of returning cached ones.
     */
    public void clear() {
        sessionDaoConfig.getIdentityScope().clear();
        facadeDaoConfig.getIdentityScope().clear();
        functionListDaoConfig.getIdentityScope().clear();
    }

    public FacadesDao getFacadesDao() {
        return facadesDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public FunctionListDao getfunctionListDao() {
        return functionListDao;
    }

}
