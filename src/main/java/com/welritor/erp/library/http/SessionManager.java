/*
 * Keeps facades (endpoints with database, token and attribute data) and login sessions in two
 * static maps mirrored in the database. Sessions are keyed by a facade's md5, so facades with
 * equal md5 share one session. Removing or changing a facade drops that session only when no other
 * sharer is still logged in, meaning its updated value is above 0. The singleton constructor loads
 * both tables and prunes sessions no facade uses. Public mutators run under one lock, write the
 * database and the maps together, and query the database on cache misses.
 */
package com.welritor.erp.library.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.erp.library.db.DBInterface;
import com.welritor.erp.library.db.dao.FacadesDao;
import com.welritor.erp.library.db.dao.SessionDao;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.db.entity.SessionEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {

    /**
     * Facade key to entity; filled at load, by queryFacade on a miss, and by saveFacade,
     * updateFacadeDb and copyFacade.
     */
    private static final HashMap<String, FacadesEntity> facadeCache = new HashMap<>();
    /**
     * Keyed by facade md5, not by facade name.
     */
    private static final HashMap<String, SessionEntity> sessionCache = new HashMap<>();
    private static volatile SessionManager instance = null;
    /**
     * Monitor for the public cache methods; getInstance uses the class monitor instead. Private
     * helpers take no lock of their own.
     */
    private static Object lock = new Object();

    /**
     * Facades load before sessions because pruneSessions matches session keys against facade md5
     * values.
     */
    private SessionManager() {
        DBInterface.instance();
        loadFacades();
        loadSessions();
        pruneSessions();
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible, and the
     * local copy avoids a second volatile read on the fast path.
     */
    public static SessionManager getInstance() {
        SessionManager localInstance = instance;
        if (localInstance == null) {
            synchronized (SessionManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SessionManager();
                }
            }
        }
        return localInstance;
    }

    private void loadFacades() {
        // Cleared first so a reload replaces the map rather than merging stale entries.
        facadeCache.clear();
        List<FacadesEntity> facades = DBInterface.instance().openReadableDb().getFacadesDao().loadAll();
        if (facades != null) {
            for (FacadesEntity facade : facades) {
                facadeCache.put(facade.getKey(), facade);
            }
        }
    }

    private void loadSessions() {
        // Cleared first so a reload replaces the map rather than merging stale entries.
        sessionCache.clear();
        List<SessionEntity> sessions = DBInterface.instance().openReadableDb().getSessionDao().loadAll();
        if (sessions != null) {
            for (SessionEntity session : sessions) {
                sessionCache.put(session.getKey(), session);
            }
        }

    }

    /**
     * Deletes sessions whose key is not the md5 of any cached facade, from the map and in one
     * database transaction. Example: facades with md5 A and B and sessions A and C leave only A.
     */
    private void pruneSessions() {
        List<String> inUseSession = new ArrayList<>();
        for (Map.Entry<String, FacadesEntity> entry : facadeCache.entrySet()) {
            inUseSession.add(entry.getValue().getMd5());
        }

        // Collected first because removing from the map while walking its entry set would throw
        // ConcurrentModificationException.
        List<SessionEntity> removeSessions = new ArrayList<>();
        for (Map.Entry<String, SessionEntity> entry : sessionCache.entrySet()) {
            if (!inUseSession.contains(entry.getKey())) {
                removeSessions.add(entry.getValue());
            }
        }
        for (SessionEntity session : removeSessions) {
            sessionCache.remove(session.getKey());
        }
        DBInterface.instance().openWritableDb().getSessionDao().deleteInTx(removeSessions);
    }

    /**
     * Does nothing for a facade missing from the cache. Otherwise the session survives only if
     * another facade with the same md5 has updated above 0. If not, this facade's updated is set
     * to 0 and saved, and the session is removed from map and database. Example: X and Y share md5
     * M and Y has updated 0, so resetting X deletes M.
     */
    private void resetFacadeSession(String facadeName, String session) {
        if (!facadeCache.containsKey(facadeName)) {
            return;
        }
        boolean use = false;
        for (Map.Entry<String, FacadesEntity> entry : facadeCache.entrySet()) {
            if (!TextUtils.equals(facadeName, entry.getKey()) && TextUtils.equals(session, entry.getValue().getMd5())) {
                // A sharer with updated 0 does not keep the session alive.
                if (entry.getValue().getUpdated() > 0L) {
                    use = true;
                    break;
                }
            }
        }
        if (!use) {
            FacadesEntity entity = facadeCache.get(facadeName);
            entity.setUpdated(0L);
            DBInterface.instance().openWritableDb().getFacadesDao().update(entity);
            if (sessionCache.containsKey(session)) {
                sessionCache.remove(session);
                DBInterface.instance().openWritableDb().getSessionDao().deleteByKey(session);
            }
        }
    }

    private String getFacadeMd5(String facadeName) {
        // Cache first, database on a miss; null when the facade is unknown anywhere.
        FacadesEntity facade = facadeCache.containsKey(facadeName) ? facadeCache.get(facadeName) : queryFacade(facadeName);
        return facade == null ? null : facade.getMd5();
    }

    private FacadesEntity queryFacade(String facadeName) {
        // A database hit also caches the facade and loads its session, so later lookups hit the
        // cache for both.
        FacadesEntity entity = DBInterface.instance().openReadableDb().getFacadesDao().queryBuilder().where(FacadesDao.Properties.Key.eq(facadeName)).limit(0).unique();
        if (entity != null) {
            facadeCache.put(facadeName, entity);
            querySession(entity.getMd5());
        }
        return entity;
    }

    private SessionEntity querySession(String session) {
        SessionEntity sessionEntity = DBInterface.instance().openReadableDb().getSessionDao().queryBuilder().where(SessionDao.Properties.Key.eq(session)).limit(0).unique();
        if (sessionEntity != null) {
            sessionCache.put(sessionEntity.getKey(), sessionEntity);
        }
        return sessionEntity;
    }

    public FacadesEntity getFacade(String facadeName) {
        synchronized (lock) {
            return facadeCache.containsKey(facadeName) ? facadeCache.get(facadeName) : queryFacade(facadeName);
        }
    }

    /**
     * Works only for facades already in the cache and returns null otherwise, which
     * LoginVerifyRequest reports as a login error. Reuses or creates the session keyed by the
     * facade md5, merges the login data, stamps it with the current time in milliseconds, and
     * writes it.
     */
    public SessionEntity saveLoginSession(String facadeName, HashMap<String, Object> data) {
        synchronized (lock) {
            FacadesEntity facadesEntity = facadeCache.containsKey(facadeName) ? facadeCache.get(facadeName) : null;
            if (facadesEntity == null) {
                return null;
            }

            SessionDao sessionDao = DBInterface.instance().openWritableDb().getSessionDao();

            String md5 = facadesEntity.getMd5();
            SessionEntity sessionEntity = sessionCache.containsKey(md5) ? sessionCache.get(md5) : null;
            if (sessionEntity == null) {
                sessionEntity = new SessionEntity();
                sessionEntity.setKey(md5);
            }
            sessionEntity.updateLoginInfo(data);
            sessionEntity.setUpdated(Calendar.getInstance().getTimeInMillis());
            sessionDao.insertOrReplace(sessionEntity);
            sessionCache.put(md5, sessionEntity);

            // This non-zero updated value is what resetFacadeSession reads as a live login for the
            // shared md5.
            facadesEntity.setUpdated(Calendar.getInstance().getTimeInMillis());
            DBInterface.instance().openWritableDb().getFacadesDao().update(facadesEntity);

            return sessionEntity;
        }
    }

    /**
     * commit writes synchronously; isRememberPasscode reads the same key, defaulting to false.
     */
    public void setRememberPasscode(Context context, boolean remember) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("ERP_NEED_REMEMBER_PASSCODE", remember).commit();
    }

    /**
     * With no arguments, every session is cleared while facades stay. Otherwise each facade not
     * named in except goes through resetFacadeSession, so a session it shares with a logged-in
     * named facade survives.
     */
    public void removeSessionsExcept(String... except) {
        synchronized (lock) {
            if (except == null || except.length <= 0) {
                sessionCache.clear();
                DBInterface.instance().openWritableDb().getSessionDao().deleteAll();
            } else {
                HashMap<String, FacadesEntity> entityHashMap = new HashMap<>();
                List<String> exceptList = Arrays.asList(except);
                for (Map.Entry<String, FacadesEntity> entry : facadeCache.entrySet()) {
                    if (exceptList.indexOf(entry.getKey()) < 0) {
                        entityHashMap.put(entry.getKey(), entry.getValue());
                    }
                }
                for (Map.Entry<String, FacadesEntity> entry : entityHashMap.entrySet()) {
                    resetFacadeSession(entry.getKey(), entry.getValue().getMd5());
                }
            }
        }
    }

    public boolean toggleRememberPasscode(Context context) {
        boolean remember = !isRememberPasscode(context);
        setRememberPasscode(context, remember);
        return remember;
    }

    /**
     * The FACADE value is "url;dbCode" or "url;dbCode;dbName". For example, "U;7" gives url U, db
     * code 7 and db name 7. An empty value or the literal "null" returns false with nothing
     * changed.
     */
    public boolean applyFacadeFromJson(Context context, JsonNode rootNode) {
        JsonNode facadeNode = rootNode.get("FACADE");
        String facadeValue = facadeNode.asText();
        if (TextUtils.isEmpty(facadeValue) || TextUtils.equals("null", facadeValue)) {
            return false;
        }
        String[] facade = facadeValue.split(";");
        String facadeUrl = facade[0];
        String facadeDbCode = facade[1];
        String facadeDbName = (facade.length == 3 ? facade[2] : facade[1]);
        JsonNode erpTokenNode = rootNode.get("ERPTOKEN");
        String erpToken = erpTokenNode.asText();
        boolean remember = isRememberPasscode(context);

        // The token pair is read from a clone before any removal, so the old second part is still
        // available below even after facade_app is deleted.
        FacadesEntity oldFacade = SessionManager.getInstance().getFacade("facade_app");
        FacadesEntity newFacade = oldFacade != null ? oldFacade.clone() : null;
        Pair<String, String> facadesToken = newFacade == null ? null : newFacade.handleToken();
        // No saved facade, a different URL, db code or token first part, or an unremembered
        // passcode removes every facade but "app_server". facade_app is then rebuilt from scratch
        // with its session reset.
        if (newFacade == null ||
                !TextUtils.equals(newFacade.getUrl(), facadeUrl) ||
                !TextUtils.equals(newFacade.getDbNumber(), facadeDbCode) ||
                !TextUtils.equals(facadesToken == null ? null : facadesToken.first, erpToken)
                ) {
            removeFacades("app_server");
        } else if (!remember) {
            removeFacades("app_server");
        }

        // saveFacade must come first because updateFacadeDb, setFacadeToken and setAttributes act
        // only on facades already in the cache.
        saveFacade("facade_app", facadeUrl);
        updateFacadeDb("facade_app", facade[1], facadeDbName);

        // An empty ERPTOKEN clears the token. A remembered passcode keeps the old pair's second
        // part, and otherwise the second part is blank.
        if (!TextUtils.isEmpty(erpToken)) {
            if (remember) {
                setFacadeToken("facade_app", erpToken, facadesToken == null ? "" : facadesToken.second);
            } else {
                setFacadeToken("facade_app", erpToken, "");
            }
        } else {
            setFacadeToken("facade_app", "", "");
        }
        JsonNode attrNoed = rootNode.get("ATTRIBUTES");
        // ATTRIBUTES is optional; it is stored only when the node is present.
        if (rootNode.has("ATTRIBUTES")) {
            setAttributes("facade_app", attrNoed.asText());
        }
        return true;
    }

    /**
     * Replaces the entity for key with a new one at url with updated 0. The same URL keeps the old
     * db number and name. A different URL drops them and, after a successful write, resets the
     * session of the old md5. Returns false when the write throws or gives a negative id, leaving
     * the cache unchanged.
     */
    public boolean saveFacade(String key, String url) {
        synchronized (lock) {
            boolean updateSession = false;
            String oldMd5 = null;
            FacadesEntity newEntity = new FacadesEntity();
            if (facadeCache.containsKey(key)) {
                FacadesEntity oldEntity = facadeCache.get(key);
                oldMd5 = oldEntity.getMd5();
                updateSession = !TextUtils.equals(oldEntity.getUrl(), url);

                if (!updateSession) {
                    newEntity.setDbNumber(oldEntity.getDbNumber());
                    newEntity.setDbName(oldEntity.getDbName());
                }
            }

            newEntity.setKey(key);
            newEntity.setUrl(url);
            newEntity.setUpdated(0L);
            FacadesDao dao = DBInterface.instance().openWritableDb().getFacadesDao();
            long id = -1;
            try {
                id = dao.insertOrReplace(newEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (id >= 0) {
                facadeCache.put(key, newEntity);
                if (updateSession) {
                    resetFacadeSession(key, oldMd5);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Only for cached facades. The new entity copies key and URL from the old one and takes the
     * given db fields with updated 0; other fields are not carried over. A changed db number
     * resets the session for the md5 read once key and URL are set.
     */
    public boolean updateFacadeDb(String key, String dbNumber, String dbName) {
        synchronized (lock) {
            if (!facadeCache.containsKey(key)) {
                return false;
            }
            FacadesEntity newEntity = new FacadesEntity();
            FacadesEntity oldEntity = facadeCache.get(key);
            newEntity.setKey(key);
            newEntity.setUrl(oldEntity.getUrl());
            String md5 = newEntity.getMd5();
            boolean updateSession = !TextUtils.equals(oldEntity.getDbNumber(), dbNumber);
            newEntity.setDbNumber(dbNumber);
            newEntity.setDbName(dbName);
            newEntity.setUpdated(0L);

            FacadesDao dao = DBInterface.instance().openWritableDb().getFacadesDao();
            long id = dao.insertOrReplace(newEntity);
            if (id >= 0) {
                facadeCache.put(key, newEntity);
                if (updateSession) {
                    resetFacadeSession(key, md5);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves facade name to md5 to session, querying the database on each miss. Returns null if
     * either is missing; SessionAuthToken reads tokens through this.
     */
    public SessionEntity getSession(String facadeName) {
        synchronized (lock) {
            FacadesEntity facade = facadeCache.containsKey(facadeName) ? facadeCache.get(facadeName) : queryFacade(facadeName);
            SessionEntity entity = null;
            if (facade != null) {
                String session = facade.getMd5();
                entity = sessionCache.containsKey(session) ? sessionCache.get(session) : querySession(session);
            }
            return entity;
        }
    }

    /**
     * Same sequence as the constructor, replacing both maps with database contents and pruning
     * orphan sessions.
     */
    public void reloadCache() {
        loadFacades();
        loadSessions();
        pruneSessions();
    }

    /**
     * Does nothing if the source is not cached. The clone under newKey enters the cache only after
     * its database write returns a non-negative id.
     */
    public void copyFacade(String sourceKey, String newKey) {
        synchronized (lock) {
            if (facadeCache.containsKey(sourceKey)) {
                FacadesEntity entity = facadeCache.get(sourceKey);
                if (entity != null) {
                    FacadesEntity newEntity = entity.clone();
                    newEntity.setKey(newKey);
                    long id = DBInterface.instance().openWritableDb().getFacadesDao().insertOrReplace(newEntity);
                    if (id >= 0) {
                        facadeCache.put(newKey, newEntity);
                    }
                }
            }
        }
    }

    /**
     * Sessions are reset first through removeSessionsExcept. With no arguments, all sessions and
     * facades are then wiped from maps and database. Otherwise every facade not named is removed,
     * so removeFacades("app_server") keeps only app_server.
     */
    public void removeFacades(String... except) {
        removeSessionsExcept(except);
        synchronized (lock) {
            if (except == null || except.length <= 0) {
                sessionCache.clear();
                DBInterface.instance().openWritableDb().getSessionDao().deleteAll();
                facadeCache.clear();
                DBInterface.instance().openWritableDb().getFacadesDao().deleteAll();
            } else {
                List<FacadesEntity> removes = new ArrayList<>();
                List<String> exceptList = Arrays.asList(except);
                for (Map.Entry<String, FacadesEntity> entity : facadeCache.entrySet()) {
                    if (exceptList.indexOf(entity.getKey()) < 0) {
                        removes.add(entity.getValue());
                    }
                }
                for (FacadesEntity entity : removes) {
                    // resetFacadeSession returns early for uncached facades, so it has to run
                    // before the entry leaves the cache.
                    resetFacadeSession(entity.getKey(), entity.getMd5());
                    facadeCache.remove(entity.getKey());
                }
                DBInterface.instance().openWritableDb().getFacadesDao().deleteInTx(removes);
            }
        }
    }

    public boolean isRememberPasscode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("ERP_NEED_REMEMBER_PASSCODE", false);
    }

    /**
     * Only for cached facades. updated is set to 0 on the cached entity before buildToken runs,
     * and the entity is written only when buildToken returns true. Returns true only when that
     * write succeeds.
     */
    public boolean setFacadeToken(String facadeName, String token, String attribute) {
        synchronized (lock) {
            FacadesEntity entity = null;
            if (facadeCache.containsKey(facadeName)) {
                entity = facadeCache.get(facadeName);
            }
            if (entity != null) {
                entity.setUpdated(0L);
                if (entity.buildToken(token, attribute)) {
                    FacadesDao facadesDao = DBInterface.instance().openWritableDb().getFacadesDao();
                    long id = -1;
                    try {
                        id = facadesDao.insertOrReplace(entity);
                    } catch (Exception e) {
                        return false;
                    }
                    return id >= 0;
                }
            }
            return false;
        }
    }

    /**
     * Null when the facade is unknown, its md5 is empty or no session exists for it.
     */
    public String getToken(String facadeName) {
        String session = null;
        synchronized (lock) {
            String md5 = getFacadeMd5(facadeName);
            if (TextUtils.isEmpty(md5)) {
                return null;
            }
            SessionEntity sessionEntity = sessionCache.containsKey(md5) ? sessionCache.get(md5) : querySession(md5);
            if (sessionEntity != null) {
                session = sessionEntity.getToken();
            }
            return session;
        }
    }

    /**
     * Changes the cached entity in place and writes it; an uncached facade is ignored.
     */
    public void setAttributes(String facadeName, String attr) {
        synchronized (lock) {
            FacadesEntity entity = null;
            if (facadeCache.containsKey(facadeName)) {
                entity = facadeCache.get(facadeName);
            }
            if (entity != null) {
                entity.setAttributes(attr);
                DBInterface.instance().openWritableDb().getFacadesDao().insertOrReplace(entity);
            }
        }
    }

    /**
     * Resets the facade's session under the sharing rule but leaves the facade entry itself in
     * place.
     */
    public void removeFacade(String facadeName) {
        synchronized (lock) {
            String session = getFacadeMd5(facadeName);
            resetFacadeSession(facadeName, session);
        }
    }

    /**
     * True only when both facades are cached and have equal md5, meaning they share one session;
     * there is no database fallback here.
     */
    public boolean isSameFacade(String facadeName1, String facadeName2) {
        FacadesEntity entityA = facadeCache.get(facadeName1);
        if (entityA == null) {
            return false;
        }
        FacadesEntity entityB = facadeCache.get(facadeName2);
        if (entityB == null) {
            return false;
        }
        return TextUtils.equals(entityA.getMd5(), entityB.getMd5());
    }

    /**
     * Rewrites the token with its first part and an empty attribute, which also sets updated to 0.
     * Does nothing when the facade or its token pair is missing.
     */
    public void refreshToken(String facadeKey) {
        FacadesEntity oldFacade = SessionManager.getInstance().getFacade(facadeKey);
        Pair<String, String> facadesToken = oldFacade == null ? null : oldFacade.handleToken();
        if (facadesToken != null) {
            setFacadeToken(facadeKey, facadesToken.first, "");
        }
    }
}
