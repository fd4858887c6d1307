/*
 * Keeps the enabled app modules in memory, grouped by group name, and drives a periodic reminder
 * job from a list of pending reminder paths. syncModules fetches module changes newer than the
 * latest stored Updated time and upserts them. reloadModules then rebuilds the grouped cache from
 * the database and posts MODULES_UPDATED, so readers should refresh on that notification.
 * addReminder and removeReminder keep the job scheduled exactly while the list is non-empty.
 * Static helpers load auth configuration and check for a stored app-server token.
 */
package com.welritor.erp.chain.action;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.AppMoudleDao;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.chain.service.O2ORemindJobService;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.ui.AppUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AppModuleManager {

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully built
     * instance.
     */
    private static volatile AppModuleManager instance = null;

    /**
     * Filled only by reloadModules, and each list keeps the database order by OrderIndex.
     */
    private final HashMap<String, List<AppMoudleEntity>> modulesByGroup = new HashMap<>();
    /**
     * Paths may repeat: each add counts separately and each remove drops one occurrence.
     */
    private final List<String> pendingReminders = new ArrayList<>();
    /**
     * Id of the scheduled reminder job, or -1 when this instance knows of none.
     */
    private int jobId = -1;

    AppModuleManager() {
    }

    /**
     * The unsynchronized read skips the lock once the instance exists, and the second read inside
     * the lock stops two threads from each creating one.
     */
    public static AppModuleManager getInstance() {
        AppModuleManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AppModuleManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppModuleManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Passes the current server URL and facade token to the auth timestamp sync, which reports
     * back through callback.
     */
    public static void loadConfig(Context context, AuthPreferences.AuthCallback callback) {
        AuthPreferences.syncAuthTimestamp(context, ServerConfig.getServerUrl(), AppFacadeToken.getInstance().getToken(), callback);
    }

    /**
     * True only when the "app_server" facade exists and both parts of its token pair are
     * non-empty.
     */
    public static boolean hasValidToken() {
        FacadesEntity facade = SessionManager.getInstance().getFacade("app_server");
        if (facade == null) {
            // registers the default app server for later calls; this call still reports no token
            SessionManager.getInstance().saveFacade("app_server", "http://im.example/app/");
        }
        Pair<String, String> token = facade == null ? null : facade.handleToken();
        return token != null && !TextUtils.isEmpty(token.first) && !TextUtils.isEmpty(token.second);
    }



    /**
     * Called after every change to the reminder list, so the job tracks whether any path is
     * pending.
     */
    private void refreshJob() {
        if (pendingReminders.size() > 0) {
            scheduleJob();
        } else {
            cancelJob();
        }
    }

    /**
     * Returns null, not an empty list, for a group with no enabled modules or before the first
     * reload, and the list returned is the cached one itself.
     */
    public List<AppMoudleEntity> getModules(String group) {
        return modulesByGroup.containsKey(group) ? modulesByGroup.get(group) : null;
    }

    /**
     * Builds a fresh map keyed by module key. For duplicate keys the module later in OrderIndex
     * order wins, and an unknown group gives an empty map.
     */
    public HashMap<String, AppMoudleEntity> getModuleMap(String group) {
        final HashMap<String, AppMoudleEntity> moduleMap = new HashMap<>();
        final List<AppMoudleEntity> moduleEntities = getModules(group);
        if (moduleEntities != null && moduleEntities.size() > 0) {
            for (AppMoudleEntity moudleEntity : moduleEntities) {
                moduleMap.put(moudleEntity.getKey(), moudleEntity);
            }
        }
        return moduleMap;
    }

    /**
     * Clears the cache first so modules disabled or removed since the last load disappear, then
     * regroups the rows whose State is "1".
     */
    public void reloadModules() {
        modulesByGroup.clear();
        List<AppMoudleEntity> entities = MessagesStorage.getInstance().openReadableDb().getAppMoudleDao()
                .queryBuilder()
                .where(AppMoudleDao.Properties.State.eq("1"))
                .orderAsc(AppMoudleDao.Properties.OrderIndex)
                .list();
        if (entities != null && entities.size() > 0) {
            for (AppMoudleEntity entity : entities) {
                if (!modulesByGroup.containsKey(entity.getGroup())) {
                    modulesByGroup.put(entity.getGroup(), new ArrayList<AppMoudleEntity>());
                }
                modulesByGroup.get(entity.getGroup()).add(entity);
            }
        }
        // Posted even when no rows match, so listeners also see the cache empty out.
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.MODULES_UPDATED);
    }

    public void syncModules() {
        HashMap<String, Object> params = new HashMap<>();
        AppMoudleEntity lastItem = MessagesStorage.getInstance().openReadableDb().getAppMoudleDao().queryBuilder().orderDesc(AppMoudleDao.Properties.Updated).limit(1).unique();
        // Sending 0 asks for everything when the table is empty; otherwise only changes after the
        // newest stored update time are requested.
        params.put("LASTTIME", lastItem == null ? 0L : lastItem.getUpdateDate().longValue());
        XProtocol protocol = new XProtocol(ServerConfig.getServerUrl(), "handle", "syncAppMoudles", params).withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(protocol, new XDelegate() {
            @Override
            public void run(JsonNode response, Exception error) {
                if (error == null) {
                    if (response != null) {
                        // The response is read as an array, one module per element.
                        int count = response.size();
                        List<AppMoudleEntity> items = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            items.add(AppMoudleEntity.create(response.get(i)));
                        }
                        if (items.size() > 0) {
                            MessagesStorage.getInstance().openWritableDb().getAppMoudleDao().insertOrReplaceInTx(items);
                        }
                    }
                } else {
                    AppUpdater.logError("syncAppMoudles", error);
                }
                // Runs after both success and error, so the cache reflects whatever is stored even
                // when the request failed.
                reloadModules();
            }
        });
    }

    public void addReminder(String path) {
        // Adding a path schedules the job if none exists and keeps an existing one.
        pendingReminders.add(path);
        refreshJob();
    }

    public void removeReminder(String path) {
        // Removing the last remaining path cancels the job.
        pendingReminders.remove(path);
        refreshJob();
    }

    public int reminderCount() {
        return pendingReminders.size();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJob() {
        // Only one job at a time. A negative jobId means none is scheduled; a job persisted by an
        // earlier process is adopted instead of scheduling another.
        if (jobId < 0 && (jobId = findPendingJobId()) < 0) {
            // The id falls in [0, Integer.MAX_VALUE), so it never equals the -1 sentinel.
            Random random = new Random();
            jobId = random.nextInt(Integer.MAX_VALUE);
            Context context = ApplicationLoader.applicationContext;
            ComponentName componentName = new ComponentName(context, O2ORemindJobService.class);
            // The service is also started directly, not only through the scheduler.
            context.startService(new Intent(context, O2ORemindJobService.class));
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Repeats every 10 * 1000 ms, stays scheduled across reboots through setPersisted, and
            // with network type 0 needs no network.
            JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName).setPeriodic(10 * 1000).setPersisted(true).setRequiredNetworkType(0);
            jobScheduler.schedule(builder.build());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelJob() {
        // Also cancels a job left by an earlier process when this instance holds no id.
        if (jobId >= 0 || (jobId = findPendingJobId()) >= 0) {
            Context context = ApplicationLoader.applicationContext;
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId);
            jobId = -1;
            // Clears the reminder list as well, so calling cancelJob directly drops every pending
            // path and reminderCount then reads 0.
            pendingReminders.clear();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int findPendingJobId() {
        Context context = ApplicationLoader.applicationContext;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, O2ORemindJobService.class);
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (componentName.equals(info.getService())) {
                return info.getId();
            }
        }
        return -1;
    }
}
