/*
 * Builds the home "today" dashboard as a swipe-to-refresh, 12-column grid list. One shared Items
 * list is cleared and rebuilt whenever any data source emits. Five section objects (to-do events,
 * KPI cards, user charts, today's action and today's tasks) each hold their latest data.
 * rebuildItems asks them to append their rows in the order of the config ids from
 * DashboardConfigManager. Load methods subscribe on the main thread to query observables, store
 * each result in its section, rebuild, and may ask the query to sync from the server;
 * NotificationCenter2 update notifications reload a section with that sync flag off. onCreate must
 * run before any rebuild, because it creates the sections, the adapter and the configs that
 * rebuildItems reads.
 */
package com.welritor.erp.chain.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.core.RxBusCenter;
import com.hyphenate.chatuidemo.event.NewMessageEvent;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.utils.TextSpannableStringUtils;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.FacadeLoginManager;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.db.entity.AppConfigEntity;
import com.welritor.erp.chain.db.entity.CRMTaskDBEntity;
import com.welritor.erp.chain.db.entity.CRMTaskEntity;
import com.welritor.erp.chain.db.entity.CRMTaskTargetEntity;
import com.welritor.erp.chain.db.entity.DashboardConfigEntity;
import com.welritor.erp.chain.db.entity.KeyValueEntity;
import com.welritor.erp.chain.db.entity.TodayActionEntity;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.db.entity.UserChartEntity;
import com.welritor.erp.chain.event.ActivityHandler;
import com.welritor.erp.chain.event.HomeNoticeEvent;
import com.welritor.erp.chain.im.CloudMessageManager;
import com.welritor.erp.chain.model.UserERPProfile;
import com.welritor.erp.chain.model.UserTodayChartData;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.navigation.Analytics;
import com.welritor.erp.chain.query.ActionQuery;
import com.welritor.erp.chain.query.DashboardQuery;
import com.welritor.erp.chain.query.TaskListQuery;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.query.UserERPProfileQuery;
import com.welritor.erp.chain.ui.dashboard.items.CrmTaskItem;
import com.welritor.erp.chain.ui.dashboard.items.EmptyItem;
import com.welritor.erp.chain.ui.dashboard.items.ExpandableSection;
import com.welritor.erp.chain.ui.dashboard.items.KpiItem;
import com.welritor.erp.chain.ui.dashboard.items.LabeledItem;
import com.welritor.erp.chain.ui.dashboard.items.MemberFaceItem;
import com.welritor.erp.chain.ui.dashboard.items.PagingItem;
import com.welritor.erp.chain.ui.dashboard.items.PlaceholderItem;
import com.welritor.erp.chain.ui.dashboard.items.SectionHeaderItem;
import com.welritor.erp.chain.ui.dashboard.items.SizedItem;
import com.welritor.erp.chain.ui.dashboard.items.TaskTargetItem;
import com.welritor.erp.chain.ui.dashboard.items.TextItem;
import com.welritor.erp.chain.ui.dashboard.items.TitleItem;
import com.welritor.erp.chain.ui.dashboard.items.TodayActionItem;
import com.welritor.erp.chain.ui.dashboard.items.TodoEventItem;
import com.welritor.erp.chain.ui.dashboard.items.UserChartItem;
import com.welritor.erp.chain.ui.dashboard.providers.CRMTaskProvider;
import com.welritor.erp.chain.ui.dashboard.providers.DividerProvider;
import com.welritor.erp.chain.ui.dashboard.providers.GroupExpandProvider;
import com.welritor.erp.chain.ui.dashboard.providers.GroupHeaderProvider;
import com.welritor.erp.chain.ui.dashboard.providers.HomeButtonProvider;
import com.welritor.erp.chain.ui.dashboard.providers.KpiProvider;
import com.welritor.erp.chain.ui.dashboard.providers.MoreItemProvider;
import com.welritor.erp.chain.ui.dashboard.providers.NoticeMemberProvider;
import com.welritor.erp.chain.ui.dashboard.providers.NoticeO2OProvider;
import com.welritor.erp.chain.ui.dashboard.providers.TagHeaderProvider;
import com.welritor.erp.chain.ui.dashboard.providers.TargetTaskProvider;
import com.welritor.erp.chain.ui.dashboard.providers.TextTagProvider;
import com.welritor.erp.chain.ui.dashboard.providers.TodayActivityProvider;
import com.welritor.erp.chain.ui.dashboard.providers.ToDoHomeProvider;
import com.welritor.erp.chain.ui.dashboard.providers.UserChartProvider;
import com.welritor.erp.chain.ui.dashboard.providers.UserProfileProvider;
import com.welritor.erp.chain.ui.fragment.HomeBaseFragment;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.grid.SpanConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import me.drakeet.multitype.MultiTypePool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Registers itself as a NotificationCenter2 observer in onCreate and removes itself in onDestroy;
 * didReceivedNotification dispatches each update id to the loader for the matching section.
 */
public class DashboardFragment extends HomeBaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * This single list instance is handed to the adapter in onCreate, so it must be cleared and
     * refilled in place rather than replaced; otherwise the adapter would keep showing the old
     * list.
     */
    private final Items items = new Items();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DashboardAdapter adapter;
    /**
     * Ordered section ids that decide which sections appear and in what order; null until
     * loadConfigs runs in onCreate, and both rebuildItems and reloadAll iterate it without a null
     * check.
     */
    private List<DashboardConfigEntity> configs;

    private boolean expanded = false;
    private boolean loaded = false;
    private long lastRefreshTime = 0;
    private boolean reloadPending = false;

    private UserTodayChartData todayChartData = new UserTodayChartData();
    /**
     * Created in onCreate and always added as the first row; the two profile subscriptions in
     * loadHomeData mutate this same object instead of replacing it.
     */
    private UserERPProfile profile;
    private TodoSection todoSection;
    private KpiSection kpiSection;
    private UserChartSection chartSection;
    private TodayActionSection todayActionSection;
    /**
     * Used by TodayActionSection to stamp the moment its data last arrived, e.g. 14:05:09.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TaskSection taskSection;

    /**
     * One key groups both RxBus subscriptions, so a single RxBusCenter.remove call drops them
     * together.
     */
    private final int rxGuid = RxBusCenter.generateClassGuid();

    /**
     * Runs the chart navigation through FacadeLoginManager.requireLogin: execute opens the chart
     * report, and handleResult starts whatever activity the login flow asks for, whose result
     * returns through onActivityResult.
     */
    private void openChartDetail(final UserChartEntity entity) {
        FacadeLoginManager.getInstance().requireLogin(new ActivityHandler() {
            @Override
            public void execute() {
                ActivityNavigator.openChartReport(getActivity(), "facade_app", entity);
            }

            @Override
            public void handleResult(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Builds a two-part coloured title, e.g. ("Tasks", "14:05:09", blue, light blue) gives "Tasks
     * 14:05:09", with the suffix in its own colour at 0.8 of the size. A null or empty subText
     * yields only the coloured title. titleText must not be null because its length is read.
     */
    private CharSequence createTitle(String titleText, String subText, int titleColor, int subColor) {
        SpannableStringBuilder spanTextBuilder = new SpannableStringBuilder();
        SpannableString title = new SpannableString(titleText);
        title.setSpan(new ForegroundColorSpan(titleColor), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTextBuilder.append(title);

        if (!TextUtils.isEmpty(subText)) {
            spanTextBuilder.append("  ");

            SpannableString endText = new SpannableString(subText);
            TextSpannableStringUtils.setForegroundColorSpan(endText, subColor, 0, endText.length());
            TextSpannableStringUtils.setRelativeSizeSpan(endText, 0.8F, 0, endText.length());
            spanTextBuilder.append(endText);
        }
        return spanTextBuilder;
    }

    /**
     * Each emission wraps the chart list in a new UserChartItem, stores it in chartSection and
     * rebuilds. Only when asyncLoad is set does it then ask for a server sync, so local data is
     * shown before the network is touched. On error the page is still rebuilt, so the other
     * sections stay visible.
     */
    private void loadChart(final boolean asyncLoad) {
        DashboardQuery.observeUserCharts().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<UserChartEntity>>() {
            @Override
            public void call(List<UserChartEntity> entities) {
                UserChartItem userChartItem = new UserChartItem();
                userChartItem.setCharts(entities);
                chartSection.setChart(userChartItem);
                rebuildItems();
                if (asyncLoad) {
                    DashboardQuery.syncUserCharts();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                rebuildItems();
            }
        });
    }

    /**
     * Replaces the list of section ids; callers rebuild afterwards, because this method does not
     * touch the items.
     */
    private void loadConfigs() {
        configs = DashboardConfigManager.getInstance().getHiddenConfigs();
    }

    /**
     * Starts two independent subscriptions that both write into the shared profile and rebuild.
     * The config stream sets the user key and, if requestServer, triggers queryUserInfo only after
     * the local config has arrived. The key-value stream fills the profile fields, and on failure
     * passes null to profile.update before rebuilding.
     */
    private void loadHomeData(final boolean requestServer) {
        UserERPProfileQuery.getUserInfoConfig().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AppConfigEntity>() {
            @Override
            public void call(AppConfigEntity entity) {
                profile.updateUserKey(entity);
                rebuildItems();
                if (requestServer) {
                    UserERPProfileQuery.queryUserInfo();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                rebuildItems();
            }
        });
        UserERPProfileQuery.getUserProfile().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<KeyValueEntity>>() {
            @Override
            public void call(List<KeyValueEntity> keyValueEntities) {
                profile.update(keyValueEntities);
                rebuildItems();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                profile.update(null);
                rebuildItems();
            }
        });
    }

    /**
     * Maps each row class to the provider that renders it, and wires provider click callbacks back
     * into this fragment's navigation and section state; the pool is registered on the adapter
     * once, in onCreate.
     */
    private MultiTypePool createTypePool() {
        MultiTypePool pool = new MultiTypePool();
        pool.register(UserERPProfile.class, new UserProfileProvider(getActivity()));
        pool.register(MemberFaceItem.class, new NoticeMemberProvider(getActivity()));
        pool.register(PlaceholderItem.class, new NoticeO2OProvider(getActivity()));
        pool.register(TodoEventItem.class, new ToDoHomeProvider());

        MoreItemProvider moreProvider = new MoreItemProvider();
        moreProvider.setListener(new MoreItemProvider.MoreListener() {
            @Override
            public void onMoreClick() {
                expanded = !expanded;
                rebuildItems();
            }
        });
        pool.register(PagingItem.class, moreProvider);

        HomeButtonProvider homeButtonProvider = new HomeButtonProvider();
        homeButtonProvider.setListener(new HomeButtonProvider.OnButtonClickListener() {
            @Override
            public void onClick() {
                // Request code 100 is matched in onActivityResult, where a RESULT_OK from the edit
                // screen reloads the section config and rebuilds.
                startActivityForResult(new Intent(getActivity(), DashboardEditActivity.class), 100);
            }
        });
        pool.register(TitleItem.class, homeButtonProvider);

        pool.register(EmptyItem.class, new DividerProvider());
        pool.register(TodayActionItem.class, new TodayActivityProvider(getActivity()));

        TagHeaderProvider tagHeaderProvider = new TagHeaderProvider();
        tagHeaderProvider.setListener(new TagHeaderProvider.OnTagHeaderClickListener() {
            @Override
            public void onItemClick(int index) {
                // Index 1 is set on the to-do header and index 2 on the today-action header, so
                // the "more" hint opens the matching full list; any other index does nothing.
                if (index == 1) {
                    ActivityNavigator.openToDoEvents(getActivity());
                } else if (index == 2) {
                    ActivityNavigator.openTodayAction(getActivity());
                }
            }
        });
        pool.register(LabeledItem.class, tagHeaderProvider);

        GroupHeaderProvider groupHeaderProvider = new GroupHeaderProvider();
        groupHeaderProvider.setListener(new GroupHeaderProvider.OnGroupHeaderClickListener() {
            @Override
            public void onItemClick(int index) {
                // Same index routing as the tag header; SizedItem headers built by the sections
                // carry these indices.
                if (index == 1) {
                    ActivityNavigator.openToDoEvents(getActivity());
                } else if (index == 2) {
                    ActivityNavigator.openTodayAction(getActivity());
                }
            }
        });
        pool.register(SizedItem.class, groupHeaderProvider);

        pool.register(TextItem.class, new TextTagProvider());

        pool.register(SectionHeaderItem.class, new GroupExpandProvider(new GroupExpandProvider.OnGroupExpandClickListener() {
            @Override
            public void onItemClick(SectionHeaderItem item) {
                // KpiSection finds the card by the header title, toggles it and rebuilds the list
                // itself.
                kpiSection.onCardClick(item);
            }
        }));

        pool.register(KpiItem.class, new KpiProvider(new KpiProvider.OnKpiClickListener() {
            @Override
            public void onItemClick(KpiItem item) {
                openFacade(item);
            }
        }));

        CRMTaskProvider taskProvider = new CRMTaskProvider();
        taskProvider.setListener(new CRMTaskProvider.CRMTaskListener() {
            @Override
            public void onTaskEntityClick(CRMTaskEntity task) {
                // Tasks are keyed by tarskId in the expansion map. toggleExpanded returns true in
                // every case, so each click on a task entity rebuilds the list and shows or hides
                // its target rows.
                if (task != null) {
                    if (taskSection.toggleExpanded(task.tarskId)) {
                        rebuildItems();
                    }
                }
            }

            @Override
            public void onTaskItemClick(CrmTaskItem item) {
                // A row click opens that task, while the toggle above only expands it in place.
                DashboardNavigator.openTodayTask(getActivity(), item.task);
            }
        });
        pool.register(CrmTaskItem.class, taskProvider);


        pool.register(TaskTargetItem.class, new TargetTaskProvider());

        pool.register(UserChartItem.class, new UserChartProvider(getActivity(), new UserChartProvider.UserChartListener() {
            @Override
            public void onChartClick(UserChartEntity chartEntity) {
                openChartDetail(chartEntity);
            }
        }));
        return pool;
    }

    /**
     * Stores the emitted card groups in kpiSection and rebuilds; asyncLoad additionally requests a
     * dashboard sync after the local result is shown. The error path still rebuilds with whatever
     * cards were kept.
     */
    private void loadKpi(final boolean asyncLoad) {
        DashboardQuery.observeDashboardGroups().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ExpandableSection>>() {
            @Override
            public void call(List<ExpandableSection> cards) {
                kpiSection.setCards(cards);
                rebuildItems();
                if (asyncLoad) {
                    DashboardQuery.syncDashboardData();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                rebuildItems();
            }
        });
    }

    /**
     * setEntity also records the current time, so even a null entity makes the section visible,
     * with a placeholder row. The sync runs only when asyncLoad is set.
     */
    private void loadTodayAction(final boolean asyncLoad) {
        ActionQuery.observeNewestTodayAction().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TodayActionEntity>() {
            @Override
            public void call(TodayActionEntity entity) {
                todayActionSection.setEntity(entity);
                rebuildItems();

                if (asyncLoad) {
                    ActionQuery.syncTodayActionData();
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                rebuildItems();
            }
        });
    }

    /**
     * The database rows are converted to task entities inside setTasks. Each new result also
     * collapses all tasks, because setTasks clears the expansion map.
     */
    private void loadTasks(final boolean asyncLoad) {
        TaskListQuery.getTodayTasks().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<CRMTaskDBEntity>>() {
            @Override
            public void call(List<CRMTaskDBEntity> entityList) {
                taskSection.setTasks(entityList);
                rebuildItems();
                if (asyncLoad) {
                    TaskListQuery.syncTaskList();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                rebuildItems();
            }
        });
    }

    /**
     * Rebuilds the whole list in a fixed order: profile, divider, any cloud notices, the
     * configured sections in config order, then the edit row. Ids that no section recognises add
     * nothing. notifyDataSetChanged redraws every row. Requires configs and adapter to exist,
     * which onCreate guarantees.
     */
    private void rebuildItems() {
        items.clear();
        items.add(profile);
        items.add(new EmptyItem());
        if (CloudMessageManager.getInstance().hasNotices()) {
            CloudMessageManager.getInstance().fillNotices(items);
        }

        for (int i = 0; i < configs.size(); i++) {
            String section = configs.get(i).getId();
            refreshSection(section);
        }

        // The first of the two leading spaces is covered by the settings icon span over range 0 to
        // 1; the second keeps a gap between the icon and the label.
        SpannableString spanText = new SpannableString("  编辑我的首页");
        spanText.setSpan(new ImageSpan(getContext(), R.drawable.ic_settings_grey600_24dp), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        items.add(new TitleItem(spanText));
        adapter.notifyDataSetChanged();
    }

    private void loadTodoEvents(final boolean requestServer) {
        ToDoQuery.getCurrentTodoEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<Integer, List<TodoEventEntity>>>() {
            @Override
            public void call(Pair<Integer, List<TodoEventEntity>> entities) {
                todoSection.setEvents(entities.first, entities.second);
                rebuildItems();
                if (requestServer) {
                    ToDoQuery.syncTodoEvents(getActivity());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                todoSection.setEvents(0, null);
                rebuildItems();
            }
        });
    }

    /**
     * Same login wrapping as openChartDetail, opening the KPI report for the clicked item once
     * login is satisfied.
     */
    private void openFacade(final KpiItem item) {
        FacadeLoginManager.getInstance().requireLogin(new ActivityHandler() {
            @Override
            public void execute() {
                DashboardNavigator.openKpiReport(getActivity(), item);
            }

            @Override
            public void handleResult(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Appends the rows of the section named by the id. Sections without data still add a header
     * and a placeholder text row, except today's action, which adds nothing until its first result
     * arrives.
     */
    private void refreshSection(String section) {
        if (TextUtils.equals(section, "TODOEVENT")) {
            todoSection.appendTo(items);
        } else if (TextUtils.equals(section, "KPIDASHBOARD")) {
            kpiSection.appendTo(items);
        } else if (TextUtils.equals(section, "USERCHAR")) {
            chartSection.appendTo(items);
        } else if (TextUtils.equals(section, "TODAYACTION")) {
            todayActionSection.appendTo(items);
        } else if (TextUtils.equals(section, "TODAYTASK")) {
            taskSection.appendTo(items);
        }
    }

    /**
     * Starts every configured loader with server sync. The spinner is switched off as soon as the
     * loads are started, while their results arrive later through the subscriptions.
     */
    private void reloadAll() {
        loadHomeData(true);
        for (int i = 0; i < configs.size(); i++) {
            String section = configs.get(i).getId();
            loadSection(section);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Same id-to-section mapping as refreshSection, but this starts loading instead of appending
     * rows; unknown ids are ignored.
     */
    private void loadSection(String section) {
        if (TextUtils.equals(section, "TODOEVENT")) {
            loadTodoEvents(true);
        } else if (TextUtils.equals(section, "KPIDASHBOARD")) {
            loadKpi(true);
        } else if (TextUtils.equals(section, "USERCHAR")) {
            loadChart(true);
        } else if (TextUtils.equals(section, "TODAYACTION")) {
            loadTodayAction(true);
        } else if (TextUtils.equals(section, "TODAYTASK")) {
            loadTasks(true);
        }
    }

    /**
     * Removes existing subscriptions first, so the resubscribe calls in the error handlers do not
     * stack duplicates under the same key. Incoming chat messages are only recorded as notices
     * here, and a HomeNoticeEvent rebuilds the list so the notices show up.
     */
    private void registerRxEvents() {
        unregisterRxEvents();
        RxBusCenter.add(rxGuid, RxBus.getDefault().toObservable(NewMessageEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NewMessageEvent>() {
            @Override
            public void call(NewMessageEvent event) {
                CloudMessageManager.getInstance().addNoticeFromMessage(event.emMessage);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // the subscription ends on error, so subscribe again
                registerRxEvents();
            }
        }));

        RxBusCenter.add(rxGuid, RxBus.getDefault().toObservable(HomeNoticeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HomeNoticeEvent>() {
            @Override
            public void call(HomeNoticeEvent event) {
                rebuildItems();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // As with the message stream, an error ends this subscription, so both are
                // registered again.
                registerRxEvents();
            }
        }));
    }

    private void unregisterRxEvents() {
        RxBusCenter.remove(rxGuid);
    }

    /**
     * Reloads run with the sync flag off, so reacting to an update never triggers another server
     * request. A dashboard data update reloads both KPI cards and charts. A config change reloads
     * the ids, rebuilds immediately with the data the sections already hold, and then reloads
     * every section with sync.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.todoEventDidUpdated) {
            loadTodoEvents(false);
        } else if (id == NotificationCenter2.dashboardDataDidUpdated) {
            loadKpi(false);
            loadChart(false);
        } else if (id == NotificationCenter2.userProfileDidUpdated) {
            loadHomeData(false);
        } else if (id == NotificationCenter2.crmTaskDidUpdated) {
            loadTasks(false);
        } else if (id == NotificationCenter2.todayActionDidUpdated) {
            loadTodayAction(false);
        } else if (id == NotificationCenter2.dashboardConfigDidChanged) {
            loadConfigs();
            rebuildItems();
            reloadAll();
        } else if (id == NotificationCenter2.dashboardConfigNeedRefresh) {
            DashboardConfigManager.getInstance().refresh();
        }
    }

    /**
     * Shows the spinner and builds the first list from empty sections before data arrives, so the
     * header and placeholders appear at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setRefreshing(true);
        rebuildItems();
        reloadAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FacadeLoginManager gets the first chance at the result and the super call is skipped
        // when it handles it; the edit-screen check below runs in either case.
        if (!FacadeLoginManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            // 100 is the request code used when launching DashboardEditActivity from the edit row.
            if (requestCode == 100) {
                loadConfigs();
                rebuildItems();
            }
        }
    }

    /**
     * Order matters: observers and bus subscriptions are set up, then the profile and sections are
     * created, then the adapter over the shared list, and finally the configs, so rebuildItems has
     * everything it reads before onActivityCreated calls it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.todoEventDidUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dashboardDataDidUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.userProfileDidUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.crmTaskDidUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.todayActionDidUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dashboardConfigDidChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dashboardConfigNeedRefresh);

        registerRxEvents();

        profile = new UserERPProfile();
        todoSection = new TodoSection();
        kpiSection = new KpiSection();
        chartSection = new UserChartSection();
        todayActionSection = new TodayActionSection();
        taskSection = new TaskSection();

        adapter = new DashboardAdapter(items);
        // The global pool is applied first and the dashboard providers are registered after it.
        adapter.applyGlobalMultiTypePool();
        adapter.registerAll(createTypePool());

        loadConfigs();
    }

    /**
     * Builds the layout in code: a vertical LinearLayout holding the action bar and a
     * SwipeRefreshLayout that wraps the RecyclerView. A pull-to-refresh runs reloadAll.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();

        LinearLayout contentView = new LinearLayout(getActivity());
        contentView.setBackgroundColor(0xFFF0F0F0);
        contentView.setOrientation(LinearLayout.VERTICAL);

        ActionBar actionBar = new ActionBar(context);
        contentView.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        initActionBar(actionBar);
        setDefaultBackButton(actionBar);
        setActionBarTitle(actionBar, "今日");
        configureActionBar(actionBar, false);

        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(context, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAll();
            }
        });
        contentView.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setPadding(AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f));

        // The grid has 12 columns, and each row asks its item for a span, so an item returning 12
        // fills a full row while one returning 4 takes a third of it.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.spanSizeAt(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        return contentView;
    }

    /**
     * Mirrors onCreate, removing the bus subscriptions and every notification observer, and resets
     * the DashboardConfigManager singleton so its state does not outlive this fragment.
     */
    @Override
    public void onDestroy() {
        unregisterRxEvents();
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.todoEventDidUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dashboardDataDidUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.userProfileDidUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.crmTaskDidUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.todayActionDidUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dashboardConfigDidChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dashboardConfigNeedRefresh);

        DashboardConfigManager.reset();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageResume(getActivity(), "HOME_TODAY_CHART");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created in onCreate but attached only once the RecyclerView exists;
        // rebuilds before this still fill the shared list.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Blue header with index 2, so its "more" hint opens the full today-action list through the
     * header listeners.
     */
    public class TodayActionSection extends SectionBase {
        private String timeText;
        private long timeMillis;
        private TodayActionEntity entity;

        public TodayActionSection() {

        }

        /**
         * Records when the data arrived, formatted like 09:30:15 and shown beside the title. The
         * entity may be null, in which case appendTo shows a placeholder row.
         */
        public void setEntity(TodayActionEntity entity) {
            Calendar calendar = Calendar.getInstance();
            timeMillis = calendar.getTimeInMillis();
            timeText = timeFormat.format(new Date(timeMillis));
            this.entity = entity;
        }

        public void appendTo(Items items) {
            // timeText stays null until the first setEntity, so before the first load this section
            // adds no rows at all, not even its divider.
            if (timeText != null) {
                SizedItem section = createHeader(createTitle("今日活动", timeText, 0xFF1E88E5, 0xFF42A5F5), "更多");
                section.index = 2;
                items.add(section);
                if (entity != null) {
                    TodayActionItem todayActionItem = new TodayActionItem(getContext());
                    todayActionItem.setAction(entity);
                    items.add(todayActionItem);
                } else {
                    TextItem empty = new TextItem();
                    empty.value = "暂无数据";
                    items.add(empty);
                }
                items.add(new EmptyItem());
            }
        }
    }

    /**
     * Holds today's tasks and a per-task expand flag keyed by tarskId; expanded tasks are followed
     * by one row per target.
     */
    public class TaskSection extends SectionBase {
        private final List<CRMTaskEntity> tasks = new ArrayList<>();
        private HashMap<String, Boolean> expandedTasks = new HashMap<>();

        public TaskSection() {

        }

        private void appendTargets(CRMTaskEntity taskEntity, Items items) {
            List<CRMTaskTargetEntity> targetEntities = taskEntity.getTargetEntities();
            if (targetEntities != null && targetEntities.size() > 0) {
                for (CRMTaskTargetEntity targetEntity : targetEntities) {
                    TaskTargetItem item = new TaskTargetItem();
                    item.setTarget(targetEntity);
                    items.add(item);
                }
            }
        }

        /**
         * A task never toggled counts as collapsed.
         */
        private boolean isExpanded(String taskID) {
            return expandedTasks.containsKey(taskID) ? expandedTasks.get(taskID) : false;
        }

        /**
         * Clears the expansion flags along with the tasks, so every new result collapses all rows.
         * The conversion runs only for non-null, non-empty input, and an empty result leaves the
         * list empty.
         */
        public void setTasks(List<CRMTaskDBEntity> tasks) {
            this.tasks.clear();
            this.expandedTasks.clear();

            List<CRMTaskEntity> entities = null;
            if (tasks != null && tasks.size() > 0) {
                entities = CRMTaskDBEntity.createTaskEntity(tasks);
            }
            if (entities != null && entities.size() > 0) {
                this.tasks.addAll(entities);
            }
        }

        /**
         * Example: two tasks, the first expanded with three targets, gives the header, task one,
         * its three target rows, task two and a divider. With no tasks it gives the header, a
         * placeholder text row and the divider.
         */
        public void appendTo(Items items) {
            String timeText = "";
            SizedItem section = createHeader(createTitle("今日任务", "(轻触每行右侧按钮展开任务进度)", 0xFF1E88E5, 0x60000000), timeText);
            items.add(section);
            if (tasks != null && tasks.size() > 0) {
                for (CRMTaskEntity task : tasks) {
                    CrmTaskItem item = new CrmTaskItem();
                    item.setTask(task);
                    items.add(item);

                    if (isExpanded(task.tarskId)) {
                        appendTargets(task, items);
                    }
                }
            } else {
                TextItem empty = new TextItem();
                empty.value = "暂无数据";
                items.add(empty);
            }
            items.add(new EmptyItem());
        }

        /**
         * First toggle of an unknown id stores true, a second stores false; the result is always
         * true, so callers always rebuild.
         */
        public boolean toggleExpanded(String taskID) {
            boolean isExpanded = isExpanded(taskID);
            expandedTasks.put(taskID, !isExpanded);
            return true;
        }
    }

    /**
     * Green header with index 1, so its hint opens the full to-do list; the fragment's expanded
     * flag decides how many events are shown.
     */
    public class TodoSection extends SectionBase {
        private List<TodoEventEntity> events = new ArrayList<>();
        private int expandIcon;
        private int hiddenCount = 0;

        public TodoSection() {

        }

        /**
         * Replaces the stored events; a null or empty list leaves the section empty, so appendTo
         * shows the placeholder text row.
         */
        public void setEvents(int hiddenCount, List<TodoEventEntity> readyEvents) {
            events.clear();
            if (readyEvents != null && readyEvents.size() > 0) {
                events.addAll(readyEvents);
            }
        }

        public void appendTo(Items items) {
            CharSequence title = createTitle("今日待办事项", "", 0xFF0A8F08, 0xFF2BAF2B);
            SizedItem section = new SizedItem(0xFFF1F8E9, title, "更多");
            section.setSize(0xFF0A8F08, 0xFF2BAF2B);
            section.index = 1;

            items.add(section);
            if (events != null && events.size() > 0) {
                final int count = events.size();
                // more than two events: show two, or all when expanded, plus a toggle row
                if (count > 2) {
                    int i;
                    if (expanded) {
                        for (i = 0; i < count; i++) {
                            TodoEventItem todoEventItem = new TodoEventItem(getContext());
                            todoEventItem.setEvent(events.get(i));
                            items.add(todoEventItem);
                        }
                        expandIcon = R.drawable.ic_expand_less_grey600_24dp;
                        hiddenCount = 0;
                    } else {
                        // Example: five events while collapsed adds the first two rows, sets
                        // hiddenCount to 3 and picks the expand-more icon; when expanded all five
                        // rows are added with hiddenCount 0 and the expand-less icon.
                        for (i = 0; i < 2; i++) {
                            TodoEventItem todoEventItem = new TodoEventItem(getContext());
                            todoEventItem.setEvent(events.get(i));
                            items.add(todoEventItem);
                        }
                        hiddenCount = count - 2;
                        expandIcon = R.drawable.ic_expand_more_grey600_24dp;
                    }
                    // The toggle row is handed the hidden count through setPage and the icon
                    // resource id through setPageCount; its click flips the fragment's expanded
                    // flag.
                    PagingItem paging = new PagingItem();
                    paging.setPage(hiddenCount);
                    paging.setPageCount(expandIcon);
                    items.add(paging);
                } else {
                    // Two or fewer events are all shown, and no toggle row is added.
                    for (int i = 0; i < count; i++) {
                        TodoEventItem todoEventItem = new TodoEventItem(getContext());
                        todoEventItem.setEvent(events.get(i));
                        items.add(todoEventItem);
                    }
                }
            } else {
                TextItem empty = new TextItem();
                empty.value = "暂无数据";
                items.add(empty);
            }
            items.add(new EmptyItem());
        }
    }

    /**
     * Keeps cards in a SparseArray keyed by their position among headed cards, with -1 reserved
     * for a headerless card, and indexByKey maps each header title to that key so a header click
     * can find its card.
     */
    public class KpiSection extends SectionBase {
        private final HashMap<String, Integer> indexByKey = new HashMap<>();
        private final SparseArray<ExpandableSection> cards = new SparseArray<>();

        public KpiSection() {

        }

        /**
         * Looks the card up by header title and toggles it; unknown titles and null items are
         * ignored. With duplicate titles the last card wins, e.g. titles A, B, A map A to key 2,
         * so clicking either A header toggles the third card.
         */
        public void onCardClick(SectionHeaderItem sectionHeaderItem) {
            if (sectionHeaderItem != null) {
                String key = sectionHeaderItem.title;
                if (indexByKey.containsKey(key)) {
                    int i = indexByKey.get(key);
                    ExpandableSection section = cards.get(i);
                    section.toggleExpanded();
                    rebuildItems();
                }
            }
        }

        /**
         * Example: [no header, A, B] is stored as -1 to the headerless card, 0 to A and 1 to B. A
         * second headerless card would replace the first under -1.
         */
        public void setCards(List<ExpandableSection> readyCards) {
            cards.clear();
            indexByKey.clear();
            if (readyCards != null) {
                int j = 0;
                for (int i = 0; i < readyCards.size(); i++) {
                    ExpandableSection card = readyCards.get(i);
                    // a card without a header is kept under key -1 and shown first
                    if (card.header == null) {
                        cards.put(-1, card);
                    } else {
                        cards.put(j, card);
                        String key = card.header.title;
                        indexByKey.put(key, j);
                        j = j + 1;
                    }
                }
            }
        }

        public void appendTo(Items items) {
            CharSequence timeText = createTitle("个人仪表盘", "(轻触仪表数据在ERP中查看详情)", 0xFFEF6C00, 0xFFFF9800);

            SizedItem section = new SizedItem(0xFFFFF3E0, timeText, "");
            section.setSize(0xFFEF6C00, 0xFFFF9800);

            items.add(section);
            if (cards != null && cards.size() > 0) {
                // The headerless card is flattened first and then skipped in the loop below, so it
                // is added once and always leads the section.
                if (cards.indexOfKey(-1) >= 0) {
                    ExpandableSection card = cards.get(-1);
                    card.flattenInto(items);
                }

                for (int i = 0, size = cards.size(); i < size; i++) {
                    int key = cards.keyAt(i);
                    if (key != -1) {
                        ExpandableSection card = cards.valueAt(i);
                        card.flattenInto(items);
                    }
                }
            } else {
                TextItem empty = new TextItem();
                empty.value = "暂无数据";
                items.add(empty);
            }
            items.add(new EmptyItem());
        }
    }

    /**
     * Holds the latest chart item, which stays null until the first chart load.
     */
    public class UserChartSection extends SectionBase {
        private UserChartItem chart;

        public UserChartSection() {

        }

        public void setChart(UserChartItem chart) {
            this.chart = chart;
        }

        public void appendTo(Items items) {
            CharSequence timeText = createTitle("今日图表", "(轻触仪表数据在ERP中查看详情)", 0xFFEF6C00, 0xFFFF9800);

            SizedItem section = new SizedItem(0xFFFFF3E0, timeText, "");
            section.setSize(0xFFEF6C00, 0xFFFF9800);
            items.add(section);
            boolean empty = true;
            // A missing chart and an empty chart both fall through to the placeholder row.
            if (chart != null) {
                empty = chart.isEmpty();
                if (!empty) {
                    items.add(chart);
                }
            }

            if (empty) {
                TextItem logicEmpty = new TextItem();
                logicEmpty.value = "暂无数据";
                items.add(logicEmpty);
            }
            items.add(new EmptyItem());
        }
    }

    /**
     * An inner class rather than a static one, so sections can use the fragment's createTitle,
     * expanded flag, getContext and rebuildItems.
     */
    public abstract class SectionBase {

        /**
         * Shared blue header used by the today-action and task sections, which set their own title
         * and hint text.
         */
        protected SizedItem createHeader(CharSequence timeText, String hintText) {
            SizedItem section = new SizedItem(0xFFE3F2FD, timeText, hintText);
            section.setSize(0xFF1E88E5, 0xFF42A5F5);
            return section;
        }
    }

    /**
     * Adds the span lookup the grid needs on top of the type-to-provider adapter.
     */
    class DashboardAdapter extends MultiTypeAdapter {
        public DashboardAdapter(List<?> items) {
            super(items);
        }

        /**
         * Casts the item at position to SpanConfig, so every row placed in the list must implement
         * it or layout throws a ClassCastException.
         */
        public int spanSizeAt(int position) {
            return ((SpanConfig) items.get(position)).getSpanCount();
        }
    }
}
