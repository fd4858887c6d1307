/*
 * Builds the home screen as one vertical RecyclerView whose rows come from four sections stacked
 * in order: today's to-do items, today's activity, a today dashboard and today's tasks. Each
 * section's adjustValue takes the first free row position, records where its header, items and
 * footer fall, and returns the next free position; refreshViews chains the four calls to get the
 * item count. HomeAdapter asks each section in turn for a row's view type and offers every row to
 * every section, and each section binds only the positions it recorded. Loaders for to-dos,
 * activities and the chart fetch data asynchronously, store it in the sections or shared fields,
 * and call refreshViews to rebuild the layout.
 */
package com.welritor.erp.chain.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.TodayActionEntity;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.model.PersonTaskEntity;
import com.welritor.erp.chain.model.UserTodayChartData;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.navigation.Analytics;
import com.welritor.erp.chain.protocol.FacadeQueryProtocol;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.ui.base.BaseContextHelper;
import com.welritor.erp.chain.ui.cells.BadgeSectionCell;
import com.welritor.erp.chain.ui.cells.ToDoCell;
import com.welritor.erp.chain.ui.cells.TodayActivityCell;
import com.welritor.erp.chain.ui.cells.TodayTaskCell;
import com.welritor.erp.chain.ui.cells.UserTodayChartCell;
import com.welritor.erp.chain.ui.cells.UserTodaySectionCell;
import com.welritor.erp.chain.web.WebActivityLauncher;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created in onCreate so it exists before onViewCreated attaches it to the list; its item
     * count is the itemCount field.
     */
    private HomeAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The four sections are built in onViewCreated, and refreshViews dereferences all of them, so
     * it must not run before that.
     */
    private TodoSection todoSection;
    private ActivitySection activitySection;
    private ChartSection chartSection;
    private TaskSection taskSection;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TodayActionEntity todayAction;
    /**
     * Total rows across all sections, recomputed by refreshViews and returned by getItemCount.
     */
    private int itemCount;
    /**
     * Last activity load error message; when no activity is present, ActivitySection shows an
     * error row instead of the empty row if this is non-empty.
     */
    private String loadError;
    /**
     * True while a GetActivity request is in flight; loadActivities skips a new request while it
     * is set, and the activity header shows it as its spinner state.
     */
    private boolean refreshing = false;
    private long activityUpdated = 0;
    /**
     * Becomes true after the first GetActivity result, success or failure; until then
     * ActivitySection shows a loading row.
     */
    private boolean activityLoaded = false;
    /**
     * Same in-flight guard as refreshing, but for the chart request and the dashboard header
     * spinner.
     */
    private boolean chartRefreshing = false;
    private String chartError;
    /**
     * Filled in place by bindData when a chart response arrives.
     */
    private UserTodayChartData chartData = new UserTodayChartData();
    private long chartUpdated = 0;
    /**
     * Formats the time of the last successful load, which is shown as the value in the activity
     * and dashboard headers.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Each section is an inner class, so it can read fragment state such as activityLoaded,
     * loadError and the refresh flags.
     */
    private void createSections() {
        todoSection = new TodoSection(getActivity());
        activitySection = new ActivitySection(getActivity());
        chartSection = new ChartSection(getActivity());
        taskSection = new TaskSection(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new HomeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        // The SwipeRefreshLayout fills the vertical container and hosts the list, so a pull from
        // the top of the list triggers the listener.
        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(context, refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The global spinner is stopped at once; progress is shown per section instead,
                // through the header cells' changeRefreshing state.
                refreshLayout.setRefreshing(false);
                reloadAll();
            }
        });
        layout.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        recyclerView = new RecyclerView(context);
        // setClipToPadding(false) lets rows draw into the list's padding area while scrolling.
        recyclerView.setClipToPadding(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is attached before the sections exist; itemCount is still zero, so no
        // binding reaches the null sections until refreshViews runs.
        recyclerView.setAdapter(adapter);

        createSections();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lays out the rows with empty data first, so headers and the activity loading row appear
        // before any request returns.
        refreshViews();

        ToDoQuery.syncTodoEvents(getActivity());
        loadTodos();
        loadActivities();
        loadChart();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.todoEventsChanged) {
            loadTodos();
        }
    }

    @Override
    public void onResume() {
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.todoEventsChanged);
        super.onResume();
        // The analytics event is sent on every resume, not once per creation.
        Analytics.trackEvent(getActivity(), "HOME_TODAY_CHART");
    }

    @Override
    public void onPause() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.todoEventsChanged);
        super.onPause();
    }

    /**
     * The order of the four adjustValue calls fixes the on-screen order of the sections: each call
     * gets the first free position and returns the next one. Example: no to-dos, an activity
     * present and no tasks gives to-do rows 0–1, activity rows 2–5, dashboard rows 6–9, task
     * header 10 and footer 11, so itemCount is 12. synchronized keeps two callers from
     * interleaving the position updates; the whole list is then rebound with notifyDataSetChanged.
     */
    public synchronized void refreshViews() {
        itemCount = 0;
        itemCount = todoSection.adjustValue(itemCount);
        itemCount = activitySection.adjustValue(itemCount);
        itemCount = chartSection.adjustValue(itemCount);
        itemCount = taskSection.adjustValue(itemCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the activity error and relayouts, which switches ActivitySection to the error row
     * when the fragment's todayAction is null.
     */
    private void setLoadError(String err) {
        loadError = err;

        refreshViews();
    }

    /**
     * Runs the same three loaders as onActivityCreated; the activity and chart loaders drop the
     * call if their request is still running, while loadTodos always re-queries.
     */
    private void reloadAll() {
        loadTodos();
        loadActivities();
        loadChart();
    }

    // todos
    private void loadTodos() {
        ToDoQuery.getTodayTodoEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Integer, List<TodoEventEntity>>>() {
                    @Override
                    public void call(Pair<Integer, List<TodoEventEntity>> pair) {
                        todoSection.setTodos(pair.first, pair.second);
                        refreshViews();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the section is emptied with a zero count, leaving only its
                        // header and footer rows.
                        todoSection.setTodos(0, null);
                        refreshViews();
                    }
                });
    }

    /**
     * Rows: a badge header that opens the to-do list, one row per to-do, then a shadow footer.
     */
    public class TodoSection extends BaseContextHelper {
        /**
         * Count shown in the header badge; it is set separately from the list, so it may differ
         * from the number of to-do rows.
         */
        private int todoCount = 0;
        private final List<TodoEventEntity> todos = new ArrayList<>();

        /**
         * Position fields hold absolute adapter positions set by adjustValue; -1 means the row is
         * absent.
         */
        private int headerPos = -1;
        private int firstTodoPos = -1;
        private int lastTodoPos = -1;
        private int footerPos = -1;

        public TodoSection(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int position) {
            // Example: starting at 0 with three to-dos gives header 0, to-dos 1–3 and footer 4,
            // and returns 5; with none it gives header 0, footer 1 and returns 2.
            int pos = position;
            headerPos = pos;
            pos++;

            int todoSize = todos.size();
            if (todoSize > 0) {
                firstTodoPos = pos;
                pos += todoSize;
                lastTodoPos = pos - 1;
            } else {
                // With no to-dos both bounds are -1, so the range test pos >= -1 && pos <= -1
                // never matches a real position.
                firstTodoPos = -1;
                lastTodoPos = -1;
            }

            footerPos = pos;
            pos++;

            return pos;
        }

        /**
         * Copies into the section's own list; a null or empty list leaves it empty. refreshViews
         * must follow for the layout to change.
         */
        public void setTodos(int todoCount, List<TodoEventEntity> todos) {
            this.todoCount = todoCount;
            this.todos.clear();
            if (todos != null && todos.size() > 0) {
                this.todos.addAll(todos);
            }
        }

        /**
         * Called for every row; positions outside this section match none of the branches and are
         * ignored. The footer needs no binding.
         */
        public void bindItem(RecyclerView.ViewHolder holder, int pos) {
            CellHolder cellHolder = (CellHolder) holder;
            if (pos == headerPos) {
                BadgeSectionCell cell = (BadgeSectionCell) cellHolder.itemView;
                cell.setSectionTextColor(ThemeColors.backgroundColor);
                cell.setValue("今日待办事项", todoCount, true);
                // Tapping the header opens the full to-do event list through ActivityNavigator.
                RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ActivityNavigator.openToDoEvents(getActivity());
                    }
                });
            } else if (pos >= firstTodoPos && pos <= lastTodoPos) {
                ToDoCell cell = (ToDoCell) cellHolder.itemView;
                // pos - firstTodoPos maps the adapter position to a list index; with firstTodoPos
                // 1, position 3 is to-do index 2.
                cell.setTextAndValue(todos.get(pos - firstTodoPos), true);
            }
        }

        /**
         * Types must match the cells HomeAdapter creates: 8 badge header, 9 to-do cell, 3 shadow
         * footer; -1 lets the adapter ask the next section.
         */
        public int itemViewType(int pos) {
            if (pos == headerPos) {
                return 8;
            }
            if (pos >= firstTodoPos && pos <= lastTodoPos) {
                return 9;
            }
            if (pos == footerPos) {
                return 3;
            }
            return -1;
        }
    }

    // activities
    private void setRefreshing(boolean refreshing) {
        // Each change relayouts so the activity header spinner follows the flag.
        this.refreshing = refreshing;

        refreshViews();
    }

    private void loadActivities() {
        Map<String, Object> param = new HashMap<>();
        // The request always passes LASTTIME 0.
        param.put("LASTTIME", 0);

        // The refreshing flag makes this a no-op while a request is in flight, so header taps and
        // pull-to-refresh cannot stack requests.
        if (!refreshing) {
            setRefreshing(true);

            // Cleared before the request so a stale error does not outlive a later success.
            loadError = null;

            FacadeQueryProtocol protocol = new FacadeQueryProtocol(ServerConfig.getFacadeUrl(), "handle", "GetActivity", param);
            protocol.withToken(AppFacadeToken.getInstance().getToken());
            // JSONNodeParser makes the response a Jackson JsonNode, read below as an array of
            // activity objects; the request is sent with a SessionAuthHandler for facade_app.
            RMConnect connect = new RMConnect.Builder(HomeFragment.class)
                    .withProtocol(protocol)
                    .withParser(new JSONNodeParser())
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(Message req, Message res) {
                            // Set on every result, success or failure, so the loading row is
                            // replaced. setRefreshing relayouts once here and the success path
                            // relayouts again after the data is applied.
                            activityLoaded = true;
                            setRefreshing(false);
                            // A null res means success; a non-null res carries the error message.
                            if (res == null) {
                                ResponseProtocol responseProtocol = (ResponseProtocol) req.protocol;
                                JsonNode data = (JsonNode) responseProtocol.getResponse();
                                List<TodayActionEntity> todayActions = new ArrayList<>();
                                // Each array element becomes a TodayActionEntity built from its
                                // GUID, TITLE, CAPTION, STATE, PICTURE and UPDATED fields, with
                                // PICTURE stored through setPicter.
                                for (int i = 0; i < data.size(); i++) {
                                    TodayActionEntity todoAction = new TodayActionEntity();
                                    JsonNode action = data.get(i);
                                    todoAction.setGuid(action.get("GUID").asText());
                                    todoAction.setTitle(action.get("TITLE").asText());
                                    todoAction.setCaption(action.get("CAPTION").asText());
                                    todoAction.setState(action.get("STATE").asText());
                                    todoAction.setPicter(action.get("PICTURE").asText());
                                    todoAction.setUpdated(action.get("UPDATED").asLong());
                                    todayActions.add(todoAction);
                                }
                                //add to database
                                MessagesStorage.getInstance().insertOrUpdateTodayActionData(todayActions);
                                //get the newest todayAction
                                todayAction = MessagesStorage.getInstance().getNewestTodayActionData();
                                // todayAction was just read back from storage as the newest entry
                                // after merging this response, so it may not come from this
                                // response and may be null, which gives the empty row. The current
                                // time then becomes the header value, for example 14:05:32.
                                activityUpdated = Calendar.getInstance().getTimeInMillis();
                                String title = timeFormat.format(new Date(activityUpdated));

                                // The section's copy and the fragment's todayAction now hold the
                                // same entity; the fragment field decides the layout, the section
                                // copy is bound into cells.
                                activitySection.setActivity(todayAction, title);
                                refreshViews();
                            } else {
                                // Failure path: stores res.msg and relayouts.
                                setLoadError(res.msg);
                            }
                        }
                    }).build();

            ConnectManager.getInstance().request(getActivity(), connect, new SessionAuthHandler(getActivity(), "facade_app"));
        }
    }

    /**
     * Rows: a refreshable header, then a loading row, or the activity with a more-activities link,
     * or an error row, or an empty row, followed by a shadow footer.
     */
    public class ActivitySection extends BaseContextHelper {
        private TodayActionEntity todayAction;
        private String activityTitle;

        private int headerPos = -1;
        private int activityPos = -1;
        private int errorPos = -1;
        private int emptyPos = -1;
        private int moreLinkPos = -1;
        private int loadingPos = -1;
        private int footerPos = -1;

        public ActivitySection(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int position) {
            // Example from position 2: before the first result, header 2, loading 3, footer 4,
            // returning 5; loaded with an activity, header 2, activity 3, more link 4, footer 5,
            // returning 6; loaded with none, header 2, error or empty 3, footer 4, returning 5.
            int pos = position;
            headerPos = pos;
            pos++;

            if (activityLoaded) {
                loadingPos = -1;
                // Layout uses the fragment's todayAction, while bindItem reads this section's
                // copy; the success path sets both together.
                if (HomeFragment.this.todayAction != null) {
                    activityPos = pos;
                    pos++;

                    emptyPos = -1;
                    errorPos = -1;
                    moreLinkPos = pos;
                    pos++;
                } else {
                    activityPos = -1;
                    // The error row replaces the empty row only when loadError is non-empty.
                    if (!TextUtils.isEmpty(loadError)) {
                        errorPos = pos;
                        pos++;
                        emptyPos = -1;
                    } else {
                        errorPos = -1;
                        emptyPos = pos;
                        pos++;
                    }
                }
            } else {
                loadingPos = pos;
                pos++;
            }
            footerPos = pos;
            pos++;

            return pos;
        }

        public void setActivity(TodayActionEntity action, String title) {
            todayAction = action;
            activityTitle = title;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int pos) {
            CellHolder cellHolder = (CellHolder) holder;
            if (pos == headerPos) {
                UserTodaySectionCell cell = (UserTodaySectionCell) cellHolder.itemView;
                // The header's refresh control calls loadActivities, which ignores the tap while a
                // load is running; the spinner mirrors the refreshing flag.
                cell.setDelegate(new UserTodaySectionCell.RefreshDelegate() {
                    @Override
                    public void onRefresh() {
                        loadActivities();
                    }
                });
                // activityTitle is the last load time, null until the first success.
                cell.setTextAndValue("今日活动", activityTitle, true);
                cell.changeRefreshing(refreshing);
            } else if (pos == activityPos) {
                TodayActivityCell cell = (TodayActivityCell) cellHolder.itemView;
                cell.setValue(todayAction.getTitle(), todayAction.getPicter(), true);
                cell.setBackgroundResource(R.drawable.list_selector);
                cell.setClickable(true);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web page URL is the server base URL followed by Activity?GUID= and
                        // the activity GUID; the activity caption becomes the page title.
                        String url = String.format("%sActivity?GUID=%s", ServerAddress.getServerUrl(), HomeFragment.this.todayAction.getGuid());
                        WebActivityLauncher.startWebActivity(getActivity(), url, HomeFragment.this.todayAction.getCaption(), null);
                    }
                });
            } else if (pos == errorPos) {
                TextInfoCell cell = (TextInfoCell) cellHolder.itemView;
                cell.setText("加载出现错误");
            } else if (pos == emptyPos) {
                TextInfoCell cell = (TextInfoCell) cellHolder.itemView;
                cell.setText("暂无活动");
            } else if (pos == moreLinkPos) {
                TextInfoCell cell = (TextInfoCell) cellHolder.itemView;
                cell.setText("查看更多活动");
                cell.setClickable(true);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openTodayAction(getActivity());
                    }
                });
            } else if (pos == loadingPos) {
                // The loading cell needs no data.
                LoadingCell cell = (LoadingCell) cellHolder.itemView;
            } else if (pos == footerPos) {

            }
        }

        /**
         * 0 section header, 4 activity cell, 2 text info row for the error, empty and more-link
         * rows, 5 loading cell, 3 shadow footer.
         */
        public int itemViewType(int pos) {
            if (pos == headerPos) {
                return 0;
            }
            if (pos == activityPos) {
                return 4;
            }
            if (pos == errorPos || pos == emptyPos || pos == moreLinkPos) {
                return 2;
            }
            if (pos == loadingPos) {
                return 5;
            }
            if (pos == footerPos) {
                return 3;
            }
            return -1;
        }
    }

    // charts
    private void setChartRefreshing(boolean refreshing) {
        // Relayouts so the dashboard header spinner follows the flag.
        this.chartRefreshing = refreshing;

        refreshViews();
    }

    /**
     * Stores the message and relayouts.
     */
    private void setChartError(String err) {
        chartError = err;

        refreshViews();
    }

    private void loadChart() {
        // Skips the request while one is running. Unlike loadActivities, no parser and no
        // SessionAuthHandler are given, and the response is cast to String below.
        if (!chartRefreshing) {
            setChartRefreshing(true);

            chartError = null;

            // GetUserTodayChartData takes no arguments, so an empty map is sent.
            Map<String, Object> args = new FacadeArgs.MapBuilder()
                    .build();
            FacadeQueryProtocol protocol = new FacadeQueryProtocol(ServerConfig.getFacadeUrl(), "handle", "GetUserTodayChartData", args);
            protocol.withToken(AppFacadeToken.getInstance().getToken());

            RMConnect connect = new RMConnect.Builder(HomeFragment.class)
                    .withProtocol(protocol)
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(Message req, Message res) {
                            // Cleared on every result, before success or failure is handled.
                            setChartRefreshing(false);

                            if (res == null) {
                                ResponseProtocol responseProtocol = (ResponseProtocol) req.protocol;
                                // A failed cast or a bindData exception is reported as a data
                                // parsing error; chartUpdated and the header title change only on
                                // success.
                                try {
                                    String json = (String) responseProtocol.getResponse();
                                    chartData.bindData(json);
                                    chartUpdated = Calendar.getInstance().getTimeInMillis();
                                    String time = timeFormat.format(new Date(chartUpdated));
                                    chartSection.setChartTitle(time);
                                    refreshViews();
                                } catch (Exception e) {
                                    setChartError("解析数据异常");
                                }

                            } else {
                                setChartError(res.msg);
                            }
                        }
                    })
                    .build();

            ConnectManager.getInstance().request(getActivity(), connect);
        }
    }

    /**
     * Rows: a refreshable header, two value rows, then a row of type 3; the layout does not depend
     * on chartData.
     */
    public class ChartSection extends BaseContextHelper {
        private String chartTitle;

        private int headerPos = -1;
        private int salesPos = -1;
        private int bonusPos = -1;
        private int errorPos = -1;
        private int emptyPos = -1;
        private int chartPos = -1;

        public ChartSection(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int position) {
            // Always four rows; from position 6 the header is 6, the two value rows 7 and 8, and
            // the last row 9, returning 10.
            int pos = position;
            headerPos = pos;
            pos++;

            salesPos = pos;
            pos++;
            bonusPos = pos;
            pos++;

            chartPos = pos;
            pos++;

            return pos;
        }

        public void setChartTitle(String chartTitle) {
            this.chartTitle = chartTitle;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int pos) {
            CellHolder cellHolder = (CellHolder) holder;

            if (pos == headerPos) {
                UserTodaySectionCell cell = (UserTodaySectionCell) cellHolder.itemView;
                // The header's refresh control calls loadChart, which ignores the tap while a
                // chart request is running.
                cell.setDelegate(new UserTodaySectionCell.RefreshDelegate() {
                    @Override
                    public void onRefresh() {
                        loadChart();
                    }
                });
                cell.setTextAndValue("今日仪表盘", chartTitle, true);
                cell.changeRefreshing(chartRefreshing);
            } else if (pos >= salesPos && pos <= bonusPos) {
                TextSettingsCell cell = (TextSettingsCell) cellHolder.itemView;
                if (pos == salesPos) {
                    cell.setTextAndValue("个人销售额", "3000", true);
                } else if (pos == bonusPos) {
                    cell.setTextAndValue("个人预计奖金", "620", true);
                }
            } else if (pos == emptyPos) {
                TextInfoCell cell = (TextInfoCell) cellHolder.itemView;
                cell.setText("暂无数据");
            } else if (pos == errorPos) {
                TextInfoCell cell = (TextInfoCell) cellHolder.itemView;
                cell.setText("解析数据异常");
            }
        }

        /**
         * 0 header, 10 value rows, 3 for chartPos, 2 for the error or empty rows.
         */
        public int itemViewType(int pos) {
            if (pos == headerPos) {
                return 0;
            }
            if (pos >= salesPos && pos <= bonusPos) {
                return 10;
            }
            if (pos == chartPos) {
                return 3;
            }
            if (pos == errorPos || pos == emptyPos) {
                return 2;
            }
            return -1;
        }
    }

    // tasks
    public class TaskSection extends BaseContextHelper {
        private final List<PersonTaskEntity> tasks = new ArrayList<>();

        private int headerPos = -1;
        private int firstTaskPos = -1;
        private int lastTaskPos = -1;
        private int moreLinkPos = -1;
        private int footerPos = -1;

        public TaskSection(Context context) {
            super(context);
        }

        @Override
        public int adjustValue(int position) {
            int pos = position;
            headerPos = pos;
            pos++;

            // With an empty list lastTaskPos is firstTaskPos - 1, so the task range matches
            // nothing and the footer takes firstTaskPos. Example from 10: header 10, footer 11,
            // returning 12.
            firstTaskPos = pos;
            pos += tasks.size();
            lastTaskPos = pos - 1;

            footerPos = pos;
            pos++;

            return pos;
        }

        public void bindItem(RecyclerView.ViewHolder holder, int pos) {
            CellHolder cellHolder = (CellHolder) holder;
            PersonTaskEntity task;
            if (pos == headerPos) {
                UserTodaySectionCell cell = (UserTodaySectionCell) cellHolder.itemView;
                cell.setTextAndValue("今日任务", "", true);
                // This header has no refresh delegate and always shows as not refreshing.
                cell.changeRefreshing(false);
            } else if (pos == moreLinkPos) {
                TextSettingsCell cell = (TextSettingsCell) cellHolder.itemView;
                cell.setTextAndValue("", "查看更多", true);
            } else if (pos == footerPos) {

            } else if (pos >= firstTaskPos && pos <= lastTaskPos) {
                TodayTaskCell cell = (TodayTaskCell) cellHolder.itemView;
                task = tasks.get(pos - firstTaskPos);
            }
        }

        /**
         * 0 header, 6 task cell, 7 more link, 3 shadow footer.
         */
        public int itemViewType(int pos) {
            if (pos == headerPos) {
                return 0;
            } else if (pos >= firstTaskPos && pos <= lastTaskPos) {
                return 6;
            } else if (pos == moreLinkPos) {
                return 7;
            } else if (pos == footerPos) {
                return 3;
            }
            return -1;
        }
    }

    /**
     * Builds cells by view type and delegates type lookup and binding to the four sections.
     */
    class HomeAdapter extends RecyclerView.Adapter {
        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int pos) {
            CellHolder holder = null;
            View view = null;

            if (pos == 0) {
                view = new UserTodaySectionCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 1) {
                view = new UserTodayChartCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 2) {
                view = new TextInfoCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 3) {
                view = new ShadowSectionCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 4) {
                view = new TodayActivityCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 5) {
                view = new LoadingCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 6) {
                view = new TodayTaskCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 7) {
                view = new TextSettingsCell(parent.getContext());
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 8) {
                view = new BadgeSectionCell(parent.getContext());
                view.setBackgroundResource(R.drawable.list_selector);
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 9) {
                view = new ToDoCell(parent.getContext());
                view.setBackgroundResource(R.drawable.list_selector);
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            } else if (pos == 10) {
                view = new TextSettingsCell(parent.getContext());
                view.setBackgroundResource(R.drawable.list_selector);
                view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                holder = new CellHolder(view);
            }
            return holder;
        }

        /**
         * Every section sees every position; only the section whose recorded positions include pos
         * binds it, since the sections' ranges do not overlap.
         */
        public void bindCell(CellHolder holder, int pos) {
            todoSection.bindItem(holder, pos);
            activitySection.bindItem(holder, pos);
            chartSection.bindItem(holder, pos);
            taskSection.bindItem(holder, pos);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCell((CellHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int pos) {
            // Sections are asked in layout order and the first answer other than -1 wins; a
            // position none of them claims falls back to type 3, the shadow cell.
            int type;
            type = todoSection.itemViewType(pos);
            if (type == -1) {
                type = activitySection.itemViewType(pos);
                if (type == -1) {
                    type = chartSection.itemViewType(pos);
                    if (type == -1) {
                        type = taskSection.itemViewType(pos);
                        if (type == -1) {
                            type = 3;
                        }
                    }
                }
            }
            return type;
        }

    }

    /**
     * Plain holder; each section reaches the cell through itemView and casts it to the class its
     * view type creates.
     */
    class CellHolder extends RecyclerView.ViewHolder {
        public CellHolder(View itemView) {
            super(itemView);
        }
    }
}
