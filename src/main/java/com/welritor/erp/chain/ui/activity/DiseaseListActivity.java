/*
 * Shows the diseases under one parent group, named by the intent's "guid" extra, in a
 * fast-scrolling list that opens a detail page on tap. onCreate sets up the action bar and list,
 * then calls loadDiseases(true). If DataCacheManager reports a usable cache for the group key, the
 * rows come straight from local storage; otherwise the server's GetDiseaseList handler is asked.
 * Server rows pass through saveDiseases into MessagesStorage, and every path ends in refreshList,
 * which re-reads the group from storage, so the list always shows stored rows rather than the raw
 * response. Pull-to-refresh (onRefresh3) always skips the cache.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.DataCacheManager;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.DiseaseSimpleEntity;
import com.welritor.erp.chain.ui.cells.DrugCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiseaseListActivity extends BaseListActivity {

    /**
     * Group id from the intent; it scopes the server query, the stored rows, the cache key and the
     * storage read, so all four refer to the same group. It stays null if the extra is missing.
     */
    private String parentGuid;
    private DiseaseListAdapter adapter;

    /**
     * Turns raw server maps into entities tagged with this group, with property1 always set to an
     * empty string. Null or empty input stores nothing and leaves the cache stamp alone, but the
     * list is still refreshed from storage, so previously stored rows stay visible.
     */
    private void saveDiseases(List<LinkedTreeMap<String, String>> diseaseMaps) {
        List<DiseaseSimpleEntity> items = new ArrayList<>();
        if (diseaseMaps != null) {
            for (LinkedTreeMap<String, String> obj : diseaseMaps) {
                DiseaseSimpleEntity entity = new DiseaseSimpleEntity();
                entity.setGuid(obj.get("GUID"));
                entity.setTitle(obj.get("NAME"));
                entity.setSubTitle(obj.get("SUMMARIZE"));
                entity.setParentGuid(parentGuid);
                entity.setProperty1("");

                items.add(entity);
            }
        }
        // The cache key is stamped only after rows were actually written, so an empty or missing
        // response never records this group as cached.
        if (items.size() > 0) {
            MessagesStorage.getInstance().insertOrUpdateDiseaseSimple(items);

            String cacheKey = getCacheKey();
            DataCacheManager.getInstance().updateCache(cacheKey);
        }
        refreshList();
    }

    /**
     * Fixed prefix plus the group id, e.g. group id "A1" gives "DiseaseGroupA1"; a null id gives
     * "DiseaseGroupnull".
     */
    private String getCacheKey() {
        return "DiseaseGroup" + parentGuid;
    }

    /**
     * With allowCache true, a usable cache short-circuits the network: the spinner is turned off
     * and the list is filled from storage at once. With false, or with no usable cache, the
     * request is always sent. The spinner is switched on first, so every path must switch it off
     * again.
     */
    private void loadDiseases(boolean allowCache) {
        setRefreshing(true);
        if (allowCache) {
            String cacheKey = getCacheKey();
            if (DataCacheManager.getInstance().hasSafeCache(cacheKey)) {
                setRefreshing(false);
                refreshList();
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("GUID", parentGuid);
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "GetDiseaseList", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());

        // The body is parsed as a list of string-to-string maps, which onResult casts back before
        // handing it to saveDiseases.
        FacadeClient.request(
                this,
                new Message.MessageBuilder()
                        .withParser(new JsonParser<List<LinkedTreeMap<String, String>>>(new TypeToken<List<LinkedTreeMap<String, String>>>() {
                        }))
                        .withProtocol(protocol)
                        .build(),
                new FacadeClient.FacadeCallback() {

                    // On token timeout the null path of saveDiseases still refreshes the list from
                    // whatever storage already holds.
                    @Override
                    public void onTokenTimeout(Message msg) {
                        setRefreshing(false);
                        saveDiseases(null);
                    }

                    @Override
                    public void onResult(Message response, Message error) {
                        setRefreshing(false);
                        // On error nothing is saved or refreshed; the adapter keeps its current
                        // rows and only a short toast is shown.
                        if (error == null) {
                            ResponseProtocol protocol = (ResponseProtocol) response.protocol;
                            saveDiseases((List<LinkedTreeMap<String, String>>) protocol.getResponse());
                        } else {
                            Toast.makeText(DiseaseListActivity.this, "获取数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Reads the group back from storage, replaces every adapter row and scrolls to the top. It
     * uses adapter, so it must not run before onCreate has created it.
     */
    private void refreshList() {
        List<DiseaseSimpleEntity> items = MessagesStorage.getInstance().loadAllDiseaseSimpleData(parentGuid);
        adapter.setData(items);
        getListView().smoothScrollToPosition(0);
    }

    /**
     * Pull-to-refresh path: passes false so the cache check is skipped and the server is always
     * asked.
     */
    @Override
    protected void onRefresh3() {
        loadDiseases(false);
    }

    /**
     * Reads intent extras: "title" for the bar title, "guid" for the group, and "primary_color"
     * for the bar colour, falling back to ThemeColors.secondaryColor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        final String barTitle = intent.getStringExtra("title");

        this.parentGuid = intent.getStringExtra("guid");

        final int actionBarColor = intent.getIntExtra("primary_color", ThemeColors.secondaryColor);
        final ActionBar actionBar = getMyActionBar();
        setActionBarColor(actionBar, actionBarColor);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the bar's back item; id 0 is the search item added below, which opens
                // search with type 1.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    ActivityNavigator.openSearchByType(DiseaseListActivity.this, 1);
                }
            }
        });
        actionBar.createMenu()
                .addItem(0, R.drawable.ic_search_white_24dp);
        actionBar.setTitle(barTitle);

        ListView listView = getListView();
        // setFastScrollAlwaysVisible exists only from Honeycomb on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setFastScrollAlwaysVisible(true);
        }
        listView.setFastScrollEnabled(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter rows directly; the detail page is opened with
                // that row's guid and title.
                DiseaseSimpleEntity entity = adapter.getEntity(i);
                String guid = entity.getGuid();
                String title = entity.getTitle();
                ActivityNavigator.openDiseaseDetailWeb(DiseaseListActivity.this, guid, title);
            }
        });

        // The adapter must exist before loadDiseases(true), because a cache hit calls refreshList
        // immediately.
        adapter = new DiseaseListAdapter(this);
        listView.setAdapter(adapter);

        loadDiseases(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open action-bar search field whenever the screen leaves the foreground.
        if (getMyActionBar() != null) {
            getMyActionBar().closeSearchField();
        }
    }

    /**
     * Keeps its own row list, which setData replaces wholesale. Every row is clickable even though
     * areAllItemsEnabled reports false, and isEmpty reports false whatever the row count.
     */
    class DiseaseListAdapter extends BaseFragmentAdapter {
        private List<DiseaseSimpleEntity> items = new ArrayList<>();

        private Context context;

        public DiseaseListAdapter(Context context) {
            this.context = context;
        }

        public DiseaseSimpleEntity getEntity(int i) {
            return items.get(i);
        }

        /**
         * A null list just clears the rows; elements are copied into the adapter's own list, so
         * later changes to the caller's list are not seen.
         */
        public void setData(List<DiseaseSimpleEntity> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Reuses a recycled view when one is given; the cast relies on every view here being a
         * DrugCell. Each row shows a fixed one-character badge, the title and the summary.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View v;
            if (convertView == null) {
                v = new DrugCell(context);
            } else {
                v = convertView;
            }

            final DrugCell cell = (DrugCell) v;
            final DiseaseSimpleEntity entity = items.get(position);
            cell.setValue("病", entity.getTitle(), entity.getSubTitle(), true);

            return v;
        }

        @Override
        public Object getItem(int i) {
            return getEntity(i);
        }

        /**
         * Every row reports id 0 and ids are declared unstable, so the list tracks rows by
         * position only.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
