/*
 * Keeps the process-wide dashboard card configuration. It loads every config row from the database
 * and the DASHBOARD modules from AppModuleManager, then lets an editor reorder and hide cards
 * before writing them back. allConfigs holds all loaded rows, and visibleConfigs holds the subset
 * whose id has a module. visibleConfigs is empty after every reload until rebuildVisibleList is
 * called. Edits made through visibleConfigs change the same entity objects that allConfigs holds,
 * which is why save can write allConfigs. refresh reloads and then posts dashboardConfigChanged.
 */
package com.welritor.erp.chain.ui.dashboard;

import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.DashboardConfigDao;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.chain.db.entity.DashboardConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DashboardConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile DashboardConfigManager instance = null;
    /**
     * Every row from loadAll, in load order; save writes this whole list back.
     */
    private final List<DashboardConfigEntity> allConfigs = new ArrayList<>();
    /**
     * Same entity objects as allConfigs, filtered and sorted by rebuildVisibleList; the positions
     * passed to toggleHidden, moveUp and moveDown index into this list.
     */
    private final List<DashboardConfigEntity> visibleConfigs = new ArrayList<>();
    /**
     * DASHBOARD modules keyed by id; a config is listed only when its id is a key here.
     */
    private final HashMap<String, AppMoudleEntity> modules = new HashMap<>();
    /**
     * Set once seedDefaults has run, so an empty table is seeded at most once per manager
     * instance; this bounds the recursion in reload.
     */
    private boolean seeded = false;

    /**
     * Loads at construction, so the first getInstance call already reads the database.
     */
    DashboardConfigManager() {
        reload();
    }

    /**
     * The unsynchronized read keeps later calls lock-free. The second read inside the lock stops
     * two threads that both saw null from each building a manager.
     */
    public static DashboardConfigManager getInstance() {
        DashboardConfigManager localInstance = instance;
        if (localInstance == null) {
            synchronized (DashboardConfigManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DashboardConfigManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new manager and reloads; the seeded
     * flag starts fresh with it.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Clears all three collections before refilling, so repeated calls never duplicate entries;
     * visibleConfigs is left empty here.
     */
    private void reload() {
        allConfigs.clear();
        visibleConfigs.clear();
        modules.clear();

        AppModuleManager appModuleManager = AppModuleManager.getInstance();

        HashMap<String, AppMoudleEntity> moduleMap = appModuleManager.getModuleMap("DASHBOARD");
        if (moduleMap != null && moduleMap.size() > 0) {
            modules.putAll(moduleMap);
        }

        DashboardConfigDao dashboardConfigDao = MessagesStorage.getInstance().openReadableDb().getDashboardConfigDao();
        List<DashboardConfigEntity> configEntities = dashboardConfigDao.loadAll();
        // With no rows and no seeding yet, it writes the defaults and reloads once. The second
        // pass sees seeded as true, so if the table is still empty it stops with allConfigs empty
        // instead of recursing again.
        if (configEntities != null && configEntities.size() > 0) {
            allConfigs.addAll(configEntities);
        } else if (!seeded) {
            seedDefaults();
            reload();
        }
    }

    /**
     * Builds the five default cards and replaces the table's contents with them: deleteAll first,
     * then one insertOrReplaceInTx.
     */
    private void seedDefaults() {
        seeded = true;
        List<DashboardConfigEntity> configs = new ArrayList<DashboardConfigEntity>();
        DashboardConfigEntity todoEventConfig = new DashboardConfigEntity("TODOEVENT", "今日待办事项", 1, 0);
        DashboardConfigEntity kpiDashboardConfig = new DashboardConfigEntity("KPIDASHBOARD", "个人仪表盘", 1, 0);
        DashboardConfigEntity userCharConfig = new DashboardConfigEntity("USERCHAR", "今日图表", 1, 0);
        DashboardConfigEntity todayActionConfig = new DashboardConfigEntity("TODAYACTION", "今日活动", 1, 0);
        DashboardConfigEntity todayTaskConfig = new DashboardConfigEntity("TODAYTASK", "今日任务", 1, 0);
        configs.add(todoEventConfig);
        configs.add(kpiDashboardConfig);
        configs.add(userCharConfig);
        configs.add(todayActionConfig);
        configs.add(todayTaskConfig);

        DashboardConfigDao dashboardConfigDao = MessagesStorage.getInstance().openWritableDb().getDashboardConfigDao();
        dashboardConfigDao.deleteAll();
        dashboardConfigDao.insertOrReplaceInTx(configs);
    }

    /**
     * Writes each visible entity's list position into its index, so after a move the indexes run
     * 0..n-1 in on-screen order; entities outside visibleConfigs keep their old index.
     */
    private void reindex() {
        for (int i = 0; i < visibleConfigs.size(); i++) {
            visibleConfigs.get(i).setIndex(i);
        }
    }

    /**
     * Returns null when no DASHBOARD module has this id.
     */
    public AppMoudleEntity getModule(String ID) {
        if (modules.containsKey(ID)) {
            return modules.get(ID);
        }
        return null;
    }

    /**
     * Flips hidden on the in-memory entity only, and nothing is stored until save; 0 becomes 1 and
     * any other value becomes 0.
     */
    public boolean toggleHidden(int position) {
        DashboardConfigEntity entity = visibleConfigs.get(position);
        entity.setHidden(entity.getHidden() == 0 ? 1 : 0);
        return true;
    }

    /**
     * Moves the item up one row and returns its new position, e.g. position 2 ends at 1 and
     * returns 1; at position 0 nothing changes and 0 is returned.
     */
    public int moveUp(int position) {
        if (position > 0) {
            DashboardConfigEntity entity = visibleConfigs.remove(position);
            position = position - 1;
            visibleConfigs.add(position, entity);
            reindex();
        }
        return position;
    }

    /**
     * At the last position it returns the position unchanged; otherwise the item moves down one
     * row and the new position is returned.
     */
    public int moveDown(int position) {
        if (position < visibleConfigs.size() - 1) {
            DashboardConfigEntity entity = visibleConfigs.remove(position);
            position = position + 1;
            visibleConfigs.add(position, entity);
            reindex();
        }
        return position;
    }

    public void refresh() {
        reload();
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.dashboardConfigChanged);
    }

    /**
     * Keeps configs that have a DASHBOARD module and hidden == 1, sorted by index; it returns a
     * fresh list each call, empty when nothing was loaded.
     */
    public List<DashboardConfigEntity> getHiddenConfigs() {
        List<DashboardConfigEntity> hiddenConfigs = new ArrayList<>();
        if (allConfigs != null && allConfigs.size() > 0) {
            for (DashboardConfigEntity entity : allConfigs) {
                String moduleTag = entity.getId();
                if (modules.containsKey(moduleTag) && (entity.getHidden() == 1)) {
                    hiddenConfigs.add(entity);
                }
            }
            Collections.sort(hiddenConfigs, new Comparator<DashboardConfigEntity>() {
                @Override
                public int compare(DashboardConfigEntity lhs, DashboardConfigEntity rhs) {
                    // Calls compareTo on getIndex, so every compared entity needs a non-null
                    // index.
                    return lhs.getIndex().compareTo(rhs.getIndex());
                }
            });
        }
        return hiddenConfigs;
    }

    /**
     * Keeps only configs whose id has a DASHBOARD module, ordered by index.
     */
    public void rebuildVisibleList() {
        // Clears first so each call rebuilds from scratch. Hidden configs stay in the list so the
        // editor can show their state; only configs with no module, e.g. TODAYTASK without a
        // TODAYTASK module, are left out.
        visibleConfigs.clear();
        if (allConfigs != null && allConfigs.size() > 0) {
            for (DashboardConfigEntity entity : allConfigs) {
                String moduleTag = entity.getId();
                if (modules.containsKey(moduleTag)) {
                    visibleConfigs.add(entity);
                }
            }
            Collections.sort(visibleConfigs, new Comparator<DashboardConfigEntity>() {
                @Override
                public int compare(DashboardConfigEntity lhs, DashboardConfigEntity rhs) {
                    return lhs.getIndex().compareTo(rhs.getIndex());
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy; the edit adapter reads count and rows from it on every
     * call.
     */
    public List<DashboardConfigEntity> getVisibleConfigs() {
        return visibleConfigs;
    }

    /**
     * Replaces the whole table with allConfigs, then reloads, which empties visibleConfigs until
     * it is rebuilt. Because visible entries are the same objects, their index and hidden changes
     * are written too.
     */
    public void save() {
        DashboardConfigDao dashboardConfigDao = MessagesStorage.getInstance().openWritableDb().getDashboardConfigDao();
        dashboardConfigDao.deleteAll();
        dashboardConfigDao.insertInTx(allConfigs);
        reload();
    }
}
