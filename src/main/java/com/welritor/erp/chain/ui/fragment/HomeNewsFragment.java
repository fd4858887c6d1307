/*
 * Shows a swipe-to-refresh list of company news, filtered by a read state and a share state, and
 * opens a tapped item in a shareable web view. Every load goes through loadNews, which observes
 * NewsQuery on the main thread and hands the result to showNews. Loads started by onResume or a
 * swipe also show the spinner and then start SyncService; a companyNewsUpdated notification
 * reloads without doing either. The filter pair is kept in filterState and changes only when the
 * confirm button of the lazily built NewsFilterView is pressed, at which point FilterAdapter turns
 * its checked options into that pair.
 */
package com.welritor.erp.chain.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.EmptyCell;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.Analytics;
import com.welritor.erp.chain.query.NewsQuery;
import com.welritor.erp.chain.web.WebShareIntentBuilder;
import com.welritor.erp.chain.model.CompanyNewsEntity;
import com.welritor.erp.chain.model.NewsEntity;
import com.welritor.erp.chain.service.SyncService;
import com.welritor.erp.chain.service.a.CompanyNewsSyncTask;
import com.welritor.erp.chain.ui.adapter.NewsListAdapter;
import com.welritor.erp.chain.ui.components.NewsFilterView;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.ui.cells.TextSelectCell;

import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeNewsFragment extends HomeBaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private NewsListAdapter newsAdapter;
    private NewsFilterView filterView;
    private FilterAdapter filterAdapter = new FilterAdapter();

    /**
     * The first element is the read state and the second the share state. Each is 0 for all, 1 for
     * read or shared, and 2 for unread or unshared, following FilterAdapter.getSelectedState.
     * onCreate sets the pair to (2, 2).
     */
    public Pair<Integer, Integer> filterState;
    /**
     * Copied from the "enable_Record" preference on every showNews and passed to each news web
     * view that is opened; it stays false until the first load completes.
     */
    private boolean recordEnabled = false;

    /**
     * Builds the label the adapter shows for the filter. It appends a read label for first 1 or 2,
     * then a comma only when both parts are nonzero, then a share label for second 1 or 2, and
     * falls back to the all label when nothing was appended. For example, (1, 0) gives only the
     * read label, (2, 2) gives both labels joined by a comma, and (0, 0) gives the all label.
     */
    private String describeFilter(Pair<Integer, Integer> filterState) {
        StringBuilder builder = new StringBuilder();
        if (filterState.first == 1) {
            builder.append("已读");
        } else if (filterState.first == 2) {
            builder.append("未读");
        }
        if (filterState.first != 0 && filterState.second != 0) {
            builder.append(",");
        }
        if (filterState.second == 1) {
            builder.append("已分享");
        } else if (filterState.second == 2) {
            builder.append("未分享");
        }
        if (TextUtils.isEmpty(builder)) {
            builder.append("全部");
        }
        return builder.toString();
    }

    /**
     * Static helper for callers holding any NewsEntity. It does nothing when value is empty;
     * otherwise it uses value as the URL, content as the title and iconUrl as the thumbnail, with
     * sharing controlled by showShare.
     */
    public static <E extends NewsEntity> void openNewsLink(Context context, E newsEntity, boolean showShare, String guid) {
        if (!TextUtils.isEmpty(newsEntity.value)) {
            final Intent intentNewsWebView = new WebShareIntentBuilder(newsEntity.value)
                    .setTitle(newsEntity.content)
                    .setThumbUrl(newsEntity.iconUrl)
                    .setShareable(showShare)
                    .setArticleGuid(guid)
                    .setWebType("HOME_NEWS")
                    .createIntent(context);
            context.startActivity(intentNewsWebView);
        }
    }

    /**
     * syncData decides three things together: whether the spinner is shown before the query,
     * whether it is hidden in both result callbacks, and whether SyncService is started after a
     * successful display. Both callbacks run on the main thread because they touch views.
     */
    private void loadNews(final Pair<Integer, Integer> filterState, final boolean syncData) {
        if (syncData) {
            setRefreshing(true);
        }
        NewsQuery.observeNews(filterState.first, filterState.second).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<CompanyNewsEntity>>() {
            @Override
            public void call(List<CompanyNewsEntity> entities) {
                if (syncData) {
                    setRefreshing(false);
                }
                // The news is shown before the sync starts, so the list reflects local data at
                // once.
                showNews(entities);
                if (syncData) {
                    SyncService.startSync(getActivity());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (syncData) {
                    setRefreshing(false);
                }
                // On any query error the adapter is cleared, and the empty message appears if the
                // adapter then reports empty.
                newsAdapter.setNews(null);
                showEmptyMessage(newsAdapter.isEmpty(), "暂未有新的企业信息");
            }
        });
    }

    /**
     * Builds the same kind of intent as openNewsLink, but from the entity getters. The link is
     * always shareable and carries the record flag from the last showNews; nothing happens when
     * the link is empty.
     */
    private void openNewsEntity(CompanyNewsEntity entity) {
        if (!TextUtils.isEmpty(entity.getUrlLink())) {
            final Intent intentNewsWebView = new WebShareIntentBuilder(entity.getUrlLink())
                    .setTitle(entity.getCaption())
                    .setThumbUrl(entity.getImageUrl())
                    .setShareable(true)
                    .setArticleGuid(entity.getGuid())
                    .setWebType("HOME_NEWS")
                    .setEnableRecord(recordEnabled)
                    .createIntent(getActivity());
            startActivity(intentNewsWebView);
        }

    }

    private void showNews(List<CompanyNewsEntity> entities) {
        // A missing preference defaults to "0", so recording stays off unless the stored value is
        // exactly "1".
        String enableRecord = CompanyNewsSyncTask.getPreferences().getString("enable_Record", "0");
        // Removes ended entries from the received list in place before it reaches the adapter, so
        // they are never shown, whatever the filter.
        Iterator<CompanyNewsEntity> iterator = entities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isEnd()) {
                iterator.remove();
            }
        }
        recordEnabled = TextUtils.equals("1", enableRecord);
        newsAdapter.setShowEndDate(recordEnabled);
        newsAdapter.setNews(entities);
        // The empty check runs after ended entries are removed, so a list holding only ended items
        // still shows the empty message.
        showEmptyMessage(newsAdapter.isEmpty(), "暂未有相关的企业信息");
    }

    /**
     * silence is passed straight on as loadNews's syncData, so true means a spinner plus a sync.
     */
    private void reloadNews(boolean silence) {
        loadNews(filterState, silence);
    }

    /**
     * Only updates the label; the caller must reload separately, as the confirm handler in
     * showFilter does.
     */
    private void applyFilter() {
        String filterDesc = describeFilter(filterState);
        newsAdapter.setFilterText(filterDesc);
    }

    protected void refreshNews() {
        reloadNews(true);
    }

    protected void setRefreshing(boolean value) {
        refreshLayout.setRefreshing(value);
    }

    protected void showEmptyMessage(boolean visible, CharSequence message) {
        // The text is set even when the view is hidden, so the next time it is shown it carries
        // the latest message.
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyView.setText(message);
    }

    /**
     * The filter view and its listener are built once and reused, so the FilterAdapter keeps the
     * user's checked options between openings. Confirming copies the selection into filterState,
     * refreshes the label, closes the view and reloads without a spinner or a sync.
     */
    public void showFilter() {
        if (filterView == null) {
            filterView = new NewsFilterView(getActivity(), "筛选", filterAdapter);
            filterView.setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterState = filterAdapter.getSelectedState();
                    applyFilter();
                    filterView.dismiss();
                    loadNews(filterState, false);
                }
            }, "确定", ThemeColors.backgroundColor);
        }
        // Avoids calling show again while the popup is already open, for example when the filter
        // row is tapped twice.
        if (!filterView.isShowing()) {
            filterView.show();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Reloads with syncData false, so handling the update does not call SyncService.startSync
        // again.
        if (id == NotificationCenter2.companyNewsUpdated) {
            reloadNews(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches FilterAdapter's initial choice of the unread and unshared options, so the first
        // load and the popup agree.
        filterState = new Pair<>(2, 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view tree in code. A vertical layout holds a frame; inside the frame the
        // refresh layout wraps the recycler view, and the empty text sits centred on top with 16dp
        // margins, hidden at start.
        FragmentActivity context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout contentFrameLayout = new FrameLayout(context);
        layout.addView(contentFrameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        contentFrameLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));


        emptyView = new TextView(context);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(16);
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
        emptyView.setGravity(Gravity.CENTER);
        contentFrameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 16, 16, 16));
        emptyView.setVisibility(View.GONE);

        return layout;
    }

    @Override
    public void onDestroy() {
        // Releases whatever ConnectManager holds under this fragment's class as initiator before
        // the fragment is destroyed.
        ConnectManager.getInstance().destroyInitiator(HomeNewsFragment.class);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is registered only between onResume and onPause, so updates that arrive
        // while paused are not handled; the reload in onResume fetches the current data instead.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.companyNewsUpdated);
        Analytics.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.companyNewsUpdated);
        Analytics.onResume(getActivity());
        // Every resume reloads with the spinner and starts a sync.
        reloadNews(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNews();
            }
        });

        // The adapter is created here rather than in onCreateView. onResume runs after this point,
        // so its load finds newsAdapter already set.
        newsAdapter = new NewsListAdapter(getActivity(), new NewsListAdapter.NewsClickListener() {
            @Override
            public void onFilterClick() {
                showFilter();
            }

            @Override
            public void onNewsClick(CompanyNewsEntity newsEntity) {
                openNewsEntity(newsEntity);
            }
        });
        newsAdapter.setFilterVisible(true);
        recyclerView.setAdapter(newsAdapter);

        // Sets the label for the current filterState on the newly built adapter.
        applyFilter();
    }

    /**
     * Positions are assigned in order by incrementing itemCount, and the instance initializer runs
     * before the constructor body. The read header therefore takes 0, then read unread 1, read
     * read 2, read all 3, share header 4, share unshared 5, share shared 6, share all 7 and footer
     * 8, giving 9 items. adapterHeight adds 38dp per header, 48dp per option group and 16dp for
     * the footer, 188dp in total.
     */
    static class FilterAdapter extends NewsFilterView.SelectAdapter {
        private int readState;
        private int shareState;

        private int adapterHeight = 0;
        private int itemCount = 0;

        private int readHeaderPosition;
        private int readUnreadPosition;
        private int readReadPosition;
        private int readAllPosition;

        private int shareHeaderPosition;
        private int shareUnsharedPosition;
        private int shareSharedPosition;
        private int shareAllPosition;

        private int footerPosition;

        /**
         * Position of the checked option in each group. Only the constructor and the click
         * handlers write these, and always with an option position from the matching group.
         */
        private int selectedReadPosition;
        private int selectedSharePosition;

        {
            this.readHeaderPosition = itemCount++;
        }

        public FilterAdapter() {
            adapterHeight += AndroidUtilities.dp(38);
            readUnreadPosition = itemCount++;
            readReadPosition = itemCount++;
            readAllPosition = itemCount++;
            adapterHeight += AndroidUtilities.dp(48);


            shareHeaderPosition = itemCount++;
            adapterHeight += AndroidUtilities.dp(38);
            shareUnsharedPosition = itemCount++;
            shareSharedPosition = itemCount++;
            shareAllPosition = itemCount++;
            adapterHeight += AndroidUtilities.dp(48);

            footerPosition = itemCount++;
            adapterHeight += AndroidUtilities.dp(16);

            selectedReadPosition = readUnreadPosition;
            selectedSharePosition = shareUnsharedPosition;
        }

        /**
         * Subscribes a clickNoDouble stream that marks this position as the read choice, then
         * redraws all cells so the old check clears. The selection stays inside the adapter until
         * the fragment calls getSelectedState.
         */
        private void bindReadOption(View view, final int position) {
            RxViewAction.clickNoDouble(view).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    selectedReadPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Works like bindReadOption but for the share group, so the two groups are chosen
         * independently.
         */
        private void bindShareOption(View view, final int position) {
            RxViewAction.clickNoDouble(view).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    selectedSharePosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Maps the checked positions back to the filter codes: unread 2, read 1 and all 0, then
         * unshared 2, shared 1 and all 0. With the constructor defaults this returns (2, 2). The
         * state fields would keep their previous values if a position matched nothing, but the
         * selection writers only ever store option positions.
         */
        public Pair<Integer, Integer> getSelectedState() {
            if (selectedReadPosition == readUnreadPosition) {
                readState = 2;
            } else if (selectedReadPosition == readReadPosition) {
                readState = 1;
            } else if (selectedReadPosition == readAllPosition) {
                readState = 0;
            }
            if (selectedSharePosition == shareUnsharedPosition) {
                shareState = 2;
            } else if (selectedSharePosition == shareSharedPosition) {
                shareState = 1;
            } else if (selectedSharePosition == shareAllPosition) {
                shareState = 0;
            }
            return new Pair<>(readState, shareState);
        }

        @Override
        public int getAdapterHeight() {
            return adapterHeight;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * View type 0 is a clickable select cell, 1 a header and 2 an empty footer cell. Any other
         * type yields a null holder, though getItemViewType only returns these three.
         */
        public NewsFilterView.Holder createCell(ViewGroup parent, int viewType) {
            NewsFilterView.Holder holder = null;
            View view;
            if (viewType == 0) {
                TextSelectCell cell = new TextSelectCell(parent.getContext());
                cell.setClickable(true);
                cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new NewsFilterView.Holder(cell);
            } else if (viewType == 1) {
                view = new HeaderCell(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new NewsFilterView.Holder(view);
            } else if (viewType == 2) {
                view = new EmptyCell(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new NewsFilterView.Holder(view);
            }
            return holder;
        }

        public void bindHolder(NewsFilterView.Holder holder, int position) {
            // Footer cells (type 2) get no binding. Each option cell is checked when its position
            // equals its group's selected position. The all option passes false for the third
            // setData flag, where the other options pass true.
            final int viewType = getItemViewType(position);
            if (viewType == 0) {
                TextSelectCell cell = (TextSelectCell) holder.itemView;
                if (position == readUnreadPosition) {
                    cell.setData("未读", position == selectedReadPosition, true, true);
                    bindReadOption(cell, readUnreadPosition);
                } else if (position == readReadPosition) {
                    cell.setData("已读", position == selectedReadPosition, true, true);
                    bindReadOption(cell, readReadPosition);
                } else if (position == readAllPosition) {
                    cell.setData("全部", position == selectedReadPosition, false, true);
                    bindReadOption(cell, readAllPosition);
                } else if (position == shareUnsharedPosition) {
                    cell.setData("未分享", position == selectedSharePosition, true, true);
                    bindShareOption(cell, shareUnsharedPosition);
                } else if (position == shareSharedPosition) {
                    cell.setData("已分享", position == selectedSharePosition, true, true);
                    bindShareOption(cell, shareSharedPosition);
                } else if (position == shareAllPosition) {
                    cell.setData("全部", position == selectedSharePosition, false, true);
                    bindShareOption(cell, shareAllPosition);
                }
            } else if (viewType == 1) {
                HeaderCell cell = (HeaderCell) holder.itemView;
                if (position == readHeaderPosition) {
                    cell.setText("阅读状态");
                } else if (position == shareHeaderPosition) {
                    cell.setText("分享状态");
                }
            }
        }

        @Override
        public int getSpanCount(int position) {
            // Headers and the footer take 3 spans and options take 1, so the three options of a
            // group share one row, matching the single 48dp counted per group in the constructor.
            int itemViewType = getItemViewType(position);
            return itemViewType == 1 || itemViewType == 2 ? 3 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position that is neither a header nor the footer is an option cell.
            if (position == readHeaderPosition || position == shareHeaderPosition) {
                return 1;
            } else if (position == footerPosition) {
                return 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(com.welritor.android.ui.support.widget.RecyclerView.ViewHolder holder, int position) {
            bindHolder((NewsFilterView.Holder) holder, position);
        }

        @Override
        public com.welritor.android.ui.support.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCell(parent, viewType);
        }
    }
}
