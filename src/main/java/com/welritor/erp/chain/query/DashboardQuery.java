/*
 * Syncs dashboard KPI reports and user charts from the server into the local database, and turns
 * stored reports into grouped sections for display. The sync methods send a request and parse the
 * reply off the main thread. They replace the stored rows on an io thread and post
 * DASHBOARD_UPDATED on the main thread when rows were written; the observe methods then reread the
 * tables. KPI reports keep their old rows on an empty reply, while user charts are cleared first,
 * so an empty chart reply empties that table.
 */
package com.welritor.erp.chain.query;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.dao.KPIReportDao;
import com.welritor.erp.chain.db.dao.UserChartDao;
import com.welritor.erp.chain.db.entity.KPIReportEntity;
import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.chain.ui.dashboard.items.ExpandableSection;
import com.welritor.erp.chain.ui.dashboard.items.KpiItem;
import com.welritor.erp.chain.ui.dashboard.items.SectionHeaderItem;
import com.welritor.erp.library.session.CloudProtocol;
import com.welritor.ui.AppUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DashboardQuery {

    /**
     * Incremental sync for KPI reports: the newest stored Updated value becomes LASTTIME. An empty
     * table sends 0, so a first run asks from time zero.
     */
    public static void syncDashboardData() {
        // oldest is the row with the largest Updated value, because the query sorts descending and
        // takes one row.
        KPIReportEntity oldest = MessagesStorage.getInstance().openReadableDb().getReportDao().queryBuilder()
                .orderDesc(KPIReportDao.Properties.Updated)
                .limit(1)
                .unique();
        long LASTSYNCTIME = oldest == null ? 0L : oldest.getUpdated();

        HashMap<String, Object> params = new HashMap<>();
        params.put("LASTTIME", LASTSYNCTIME);

        XProtocol protocol = new XProtocol(ServerConfig.getServerUrl2(), "handle", "syncDashboardList", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(protocol, new XDelegate() {
            @Override
            public void run(JsonNode r, Exception e) {
                if (e == null) {
                    // A reply with an ERROR field is dropped silently; any other reply goes to
                    // saveKpiReports.
                    if (!r.has("ERROR")) {
                        saveKpiReports(r);
                    }
                } else {
                    AppUpdater.logError("DashboardListQuery.syncDashboardData()", e);
                }
            }
        });
    }

    /**
     * Full sync of the user's charts: an empty parameter map is sent, and the reply replaces every
     * stored chart.
     */
    public static void syncUserCharts() {
        //查询用户KPI
        Map<String, Object> requestParams = new FacadeArgs.MapBuilder()
                .build();
        // Uses CloudProtocol rather than XProtocol, with the same server URL, handler and token
        // pattern.
        CloudProtocol cloudProtocol = new CloudProtocol(ServerConfig.getServerUrl2(), "handle", "SyncTodayChart", requestParams);
        cloudProtocol.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(cloudProtocol, new XDelegate() {
            @Override
            public void run(JsonNode r, Exception e) {
                if (e == null) {
                    RxObservable.just(r)
                            .observeOn(Schedulers.computation())
                            .map(new Func1<JsonNode, List<UserChartEntity>>() {
                                @Override
                                public List<UserChartEntity> call(JsonNode node) {
                                    // Each array element is handed whole to the UserChartEntity
                                    // constructor, which does the field mapping.
                                    int cc = node.size();
                                    List<UserChartEntity> entityList = new ArrayList<>();
                                    for (int i = 0; i < cc; i++) {
                                        UserChartEntity entity = new UserChartEntity(node.get(i));
                                        entityList.add(entity);
                                    }
                                    return entityList;
                                }
                            })
                            .observeOn(Schedulers.io())
                            .map(new Func1<List<UserChartEntity>, Boolean>() {
                                @Override
                                public Boolean call(List<UserChartEntity> entityList) {
                                    UserChartDao userChartDao = MessagesStorage.getInstance().openWritableDb().getUserChartDao();
                                    // All charts are deleted before the size check, so an empty
                                    // reply leaves the table empty and returns false. For example,
                                    // 3 stored charts and a reply of 0 leave 0 stored and post no
                                    // DASHBOARD_UPDATED.
                                    userChartDao.deleteAll();
                                    if (entityList != null && entityList.size() > 0) {
                                        // insertOrReplaceInTx writes the whole list in one
                                        // transaction, replacing rows whose keys already exist.
                                        userChartDao.insertOrReplaceInTx(entityList);
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean saved) {
                                    if (saved) {
                                        // Posts the same notification name as the KPI report sync.
                                        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.DASHBOARD_UPDATED);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Parse and storage errors on this path go only to logcat.
                                    Log.e("a", throwable.getMessage());
                                }
                            });
                } else {
                    AppUpdater.logError("DashboardListQuery.queryUSerChart()", e);
                }
            }
        });
    }

    /**
     * Parses the reply array into report entities and swaps the stored reports for them; a null
     * node yields an empty list.
     */
    private static void saveKpiReports(JsonNode node) {
        RxObservable.just(node)
                .observeOn(Schedulers.io())
                .map(new Func1<JsonNode, List<KPIReportEntity>>() {
                    @Override
                    public List<KPIReportEntity> call(JsonNode node) {
                        List<KPIReportEntity> list = new ArrayList<KPIReportEntity>();
                        if (node != null) {
                            int cc = node.size();

                            for (int i = 0; i < cc; i++) {
                                // jsonToEntity maps one element, and the list keeps the reply's
                                // order.
                                KPIReportEntity entity = KPIReportEntity.jsonToEntity(node.get(i));
                                list.add(entity);
                            }
                        }
                        return list;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<List<KPIReportEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<KPIReportEntity> reportList) {
                        KPIReportDao kpiReportDao = MessagesStorage.getInstance().openWritableDb().getReportDao();
                        // Old reports are deleted only when the reply has rows, so an empty reply
                        // keeps the existing dashboard. For example, 5 stored rows and a reply of
                        // 0 leave the 5 in place and post nothing.
                        if (reportList != null && reportList.size() > 0) {
                            kpiReportDao.deleteAll();
                            kpiReportDao.insertOrReplaceInTx(reportList);
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Posted on the main thread only when rows were replaced.
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.DASHBOARD_UPDATED);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("DashboardQuery", "saveKpiReports", throwable);
                    }
                });
    }

    /**
     * Emits every stored user chart once per subscription, loaded on an io thread.
     */
    public static final Observable<List<UserChartEntity>> observeUserCharts() {
        return RxObservable.create(new Observable.OnSubscribe<List<UserChartEntity>>() {
            @Override
            public void call(Subscriber<? super List<UserChartEntity>> subscriber) {
                UserChartDao userChartDao = MessagesStorage.getInstance().openReadableDb().getUserChartDao();
                subscriber.onNext(userChartDao.loadAll());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Loads all reports sorted by OrgCode descending on io, then groups them on a computation
     * thread into one section per org code.
     */
    public static final Observable<List<ExpandableSection>> observeDashboardGroups() {
        return RxObservable.create(new Observable.OnSubscribe<List<KPIReportEntity>>() {
            @Override
            public void call(Subscriber<? super List<KPIReportEntity>> subscriber) {
                KPIReportDao dao = MessagesStorage.getInstance().openReadableDb().getReportDao();
                subscriber.onNext(dao.queryBuilder()
                        .orderDesc(KPIReportDao.Properties.OrgCode).list());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Func1<List<KPIReportEntity>, List<ExpandableSection>>() {
                    @Override
                    public List<ExpandableSection> call(List<KPIReportEntity> entities) {
                        List<ExpandableSection> rt = new ArrayList<>();

                        // Both maps always receive a key together, so sectionMap.get below never
                        // returns null.
                        final Map<String, SectionHeaderItem> headerMap = new HashMap<>();
                        final Map<String, List<KpiItem>> sectionMap = new HashMap<>();

                        if (entities != null) {
                            String orgCode;
                            for (KPIReportEntity reportEntity : entities) {
                                orgCode = reportEntity.getOrgCode();

                                // The first report seen for an org code creates its header and
                                // empty child list; later reports with that code only add a
                                // KpiItem.
                                if (!headerMap.containsKey(orgCode)) {
                                    // A null or empty org code gets a null header. Null and empty
                                    // are different HashMap keys, so they form two separate
                                    // header-less sections.
                                    SectionHeaderItem item = TextUtils.isEmpty(orgCode) ? null : new SectionHeaderItem(reportEntity.getOrgCode(), reportEntity.getOrgName());
                                    headerMap.put(orgCode, item);
                                    sectionMap.put(orgCode, new ArrayList<KpiItem>());
                                }

                                // Items within a section keep the order in which the query
                                // returned them.
                                sectionMap.get(orgCode).add(new KpiItem(reportEntity));
                            }
                        }

                        // Sections come out in HashMap iteration order, not in the query's OrgCode
                        // order. For example, codes B, A, A and an empty code give three sections:
                        // B with one item, A with two, and a null-header section holding the
                        // empty-code item.
                        for (Map.Entry<String, SectionHeaderItem> temp : headerMap.entrySet()) {
                            String orgCode = temp.getKey();
                            ExpandableSection item = new ExpandableSection(temp.getValue());
                            item.addChildren(sectionMap.get(orgCode));
                            rt.add(item);
                        }
                        return rt;
                    }
                });
    }

}
