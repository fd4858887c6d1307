/*
 * Lists the drugs of one group, named by the parent_guid extra, with a block of featured drugs
 * shown above them. loadDrugs starts the featured request first. It then shows the group from
 * local storage when DataCacheManager reports a usable cache for the group's key, and otherwise
 * asks the server for the list. Server rows are parsed off the main thread, written to
 * MessagesStorage, and the cache key is marked as updated. refreshList then rereads the group from
 * storage, so the list always shows stored rows rather than the raw response. The refresh callback
 * bypasses the cache, and tapping a row opens that drug's detail page.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.DataCacheManager;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;
import com.welritor.erp.chain.ui.cells.DrugCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DrugListActivity extends BaseListActivity {

    private DrugListAdapter adapter;

    /**
     * Group id taken from the intent; it is sent as the request GUID, forms part of the cache key,
     * and is stamped on every parsed entity.
     */
    private String parentGuid;

    /**
     * Turns the response array into entities, and a null node yields an empty list. Guid and
     * MedicineTitle are read without a presence check. FactoryName falls back to empty text, and
     * PZWH is copied only when the row has it.
     */
    private List<DrugSimpleEntity> parseDrugs(JsonNode arrayNode) {
        List<DrugSimpleEntity> result = new ArrayList<>();
        final int size = arrayNode == null ? 0 : arrayNode.size();
        for (int i = 0; i < size; i++) {
            JsonNode rowNode = arrayNode.get(i);
            DrugSimpleEntity item = new DrugSimpleEntity();
            item.setGuid(rowNode.get("Guid").asText());
            item.setTitle(rowNode.get("MedicineTitle").asText());
            item.setSubTitle(rowNode.get("FactoryName").asText(""));
            // Stamps the current group on each row; refreshList later reads rows back by this same
            // parentGuid.
            item.setParentGuid(parentGuid);

            if (rowNode.has("PZWH")) {
                item.setProperty1(rowNode.get("PZWH").asText(""));
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Stores a non-empty result and marks the group's cache key as updated; a null or empty list
     * leaves storage and cache untouched. refreshList runs in every case, so after a failure the
     * list still shows whatever was stored earlier.
     */
    private void cacheDrugList(List<DrugSimpleEntity> drugSimpleEntities) {
        if (drugSimpleEntities != null && drugSimpleEntities.size() > 0) {
            MessagesStorage.getInstance().insertOrUpdateDrugData(drugSimpleEntities);
            String cacheKey = getCacheKey();
            DataCacheManager.getInstance().updateCache(cacheKey);
        }
        refreshList();
    }

    /**
     * Key is the literal prefix joined to the group guid, e.g. guid abc gives DrugGroupabc, so
     * each group is cached on its own.
     */
    private String getCacheKey() {
        return "DrugGroup" + parentGuid;
    }

    /**
     * fromCache is true on first open and false from the refresh callback, where it forces a
     * network fetch. Featured products are requested every time, before the cache check, so they
     * refresh even when the main list comes from storage.
     */
    private void loadDrugs(boolean fromCache) {
        setRefreshing(true);
        loadFeaturedProducts();
        if (fromCache) {
            String cacheKey = getCacheKey();
            // With a usable cache, the stored rows are shown directly and no request is sent, so
            // the spinner is stopped here.
            if (DataCacheManager.getInstance().hasSafeCache(cacheKey)) {
                setRefreshing(false);
                refreshList();
                return;
            }
        }
        Map<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("GUID", parentGuid);
        FacadeProtocol facadeProtocol = new FacadeProtocol("http://drugs.example:8021/", "handle", "GetMedicineByDisease", parmsMap);
        facadeProtocol.withToken(AppFacadeToken.getInstance().getToken());
        SimpleRxConnectManager.request(this, DrugListActivity.class, facadeProtocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                // Parsing runs on the computation scheduler; results then hop back to the main
                // thread before they touch the spinner or the adapter.
                observable.observeOn(Schedulers.computation())//
                        .map(new Func1<Pair<Message, Message>, List<DrugSimpleEntity>>() {
                            @Override
                            public List<DrugSimpleEntity> call(Pair<Message, Message> pair) {
                                // A non-null second message carries the error; throwing routes it
                                // to the error subscriber below instead of the success path.
                                if (pair.second != null) {
                                    throw new RxException(pair.second.msg);
                                }
                                ResponseProtocol hisProtocol = (ResponseProtocol) pair.first.protocol;
                                return parseDrugs((JsonNode) hisProtocol.getResponse());
                            }
                        })//
                        .observeOn(AndroidSchedulers.mainThread())//
                        .subscribe(new Action1<List<DrugSimpleEntity>>() {
                            @Override
                            public void call(List<DrugSimpleEntity> drugSimpleEntities) {
                                setRefreshing(false);
                                cacheDrugList(drugSimpleEntities);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // After the toast, cacheDrugList(null) still rebuilds the list
                                // from storage, so previously cached rows stay visible.
                                setRefreshing(false);
                                ToastCell.show(DrugListActivity.this, "获取数据异常");
                                cacheDrugList(null);
                            }
                        });
            }
        });
    }

    /**
     * Uses the same request pattern as loadDrugs, with a different method name and no caching.
     * Results go straight into the adapter's featured block, and any failure clears that block.
     */
    private void loadFeaturedProducts() {
        Map<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("GUID", parentGuid);
        FacadeProtocol facadeProtocol = new FacadeProtocol("http://drugs.example:8021/", "handle", "GetFeaturedProducts", parmsMap);
        facadeProtocol.withToken(AppFacadeToken.getInstance().getToken());
        SimpleRxConnectManager.request(this, DrugListActivity.class, facadeProtocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                observable.observeOn(Schedulers.computation())//
                        .map(new Func1<Pair<Message, Message>, List<DrugSimpleEntity>>() {
                            @Override
                            public List<DrugSimpleEntity> call(Pair<Message, Message> pair) {
                                if (pair.second != null) {
                                    throw new RxException(pair.second.msg);
                                }
                                ResponseProtocol hisProtocol = (ResponseProtocol) pair.first.protocol;
                                return parseDrugs((JsonNode) hisProtocol.getResponse());
                            }
                        })//
                        .observeOn(AndroidSchedulers.mainThread())//
                        .subscribe(new Action1<List<DrugSimpleEntity>>() {
                            @Override
                            public void call(List<DrugSimpleEntity> drugSimpleEntities) {
                                adapter.setFeaturedItems(drugSimpleEntities);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                adapter.setFeaturedItems(null);
                            }
                        });
            }
        });
    }

    /**
     * Reloads the group from MessagesStorage, replaces the regular items, and scrolls back to the
     * top.
     */
    private void refreshList() {
        List<DrugSimpleEntity> drugSimpleEntities = MessagesStorage.getInstance().loadDrugDataByGroup(parentGuid);
        adapter.setItems(drugSimpleEntities);
        getListView().smoothScrollToPosition(0);
    }

    @Override
    protected void onRefresh3() {
        // Always goes to the network, since fromCache is false.
        loadDrugs(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        parentGuid = intent.getStringExtra("parent_guid");
        // Falls back to ThemeColors.secondaryColor here, unlike DrugGroupActivity, which falls
        // back to primaryColor.
        int primaryColor = intent.getIntExtra("primary_color", ThemeColors.secondaryColor);

        ActionBar actionBar = getMyActionBar();
        setActionBarColor(actionBar, primaryColor);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 finishes the activity; id 0 is the search item added below.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    ActivityNavigator.openSearchByType((Context) DrugListActivity.this, 0);
                }
            }
        });

        actionBar.createMenu().addItem(0, R.drawable.ic_search_white_24dp);

        actionBar.setTitle(title);

        ListView listView = getListView();
        // setFastScrollAlwaysVisible exists only from Honeycomb on, so the call is guarded by the
        // SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setFastScrollAlwaysVisible(true);
        }
        listView.setFastScrollEnabled(true);
        listView.setVerticalScrollBarEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the combined index across featured and regular rows; getItemEntity
                // resolves which list it falls in.
                DrugSimpleEntity entity = adapter.getItemEntity(position);
                ActivityNavigator.openDrugDetailWeb(DrugListActivity.this, entity.getGuid(), entity.getTitle());
            }
        });

        // The adapter must exist before loadDrugs runs, since both the featured and list callbacks
        // write into it.
        adapter = new DrugListAdapter(this);
        listView.setAdapter(adapter);
        loadDrugs(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open search field in the action bar when the screen is left.
        if (getMyActionBar() != null) {
            getMyActionBar().closeSearchField();
        }
    }

    /**
     * Shows the featured items first, followed by the regular items.
     */
    class DrugListAdapter extends BaseFragmentAdapter {

        /**
         * Both lists belong to the adapter and change only through the setters, which clear them
         * and add the passed items.
         */
        private final List<DrugSimpleEntity> featuredItems = new ArrayList<>();
        private final List<DrugSimpleEntity> items = new ArrayList<>();

        private Context context;

        public DrugListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Maps a combined position: indexes below the featured count read featuredItems, and the
         * rest are shifted down by that count. With 2 featured and 5 regular items, position 1 is
         * featuredItems[1] and position 4 is items[2].
         */
        public DrugSimpleEntity getItemEntity(int position) {
            DrugSimpleEntity entity;
            final int featuredSize = featuredItems.size();
            if (featuredSize > 0 && position < featuredSize) {
                entity = featuredItems.get(position);
            } else {
                final int index = position - featuredSize;
                entity = items.get(index);
            }
            return entity;
        }

        /**
         * Clears first, so null or an empty list leaves no regular rows; notifyDataSetChanged
         * makes the list redraw with the new count.
         */
        public void setItems(List<DrugSimpleEntity> drugSimpleEntities) {
            items.clear();
            if (drugSimpleEntities != null && drugSimpleEntities.size() > 0) {
                items.addAll(drugSimpleEntities);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Same clear-then-add rule as setItems, so null or an empty list removes the featured
         * block entirely.
         */
        public void setFeaturedItems(List<DrugSimpleEntity> drugSimpleEntities) {
            featuredItems.clear();
            if (drugSimpleEntities != null && drugSimpleEntities.size() > 0) {
                featuredItems.addAll(drugSimpleEntities);
            }
            notifyDataSetChanged();
        }

        /**
         * True only for positions inside the featured block; with no featured items, every
         * position is regular.
         */
        public boolean isFeatured(int position) {
            final int featuredSize = featuredItems.size();
            return (featuredSize > 0 && position < featuredSize);
        }

        @Override
        public int getCount() {
            // Total rows are featured plus regular, which matches the index split in
            // getItemEntity.
            return featuredItems.size() + items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemEntity(position);
        }

        @Override
        public long getItemId(int position) {
            // No per-row id is given; hasStableIds reports false, so the list does not rely on
            // ids.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled DrugCell when one is passed; every row uses the same cell class,
            // so the cast holds for both blocks.
            View view = convertView;
            if (view == null) {
                view = new DrugCell(context);
            }
            DrugCell cell = (DrugCell) view;
            DrugSimpleEntity entity = getItemEntity(position);
            boolean isFeatured = isFeatured(position);
            // Passes whether the row lies in the featured block; the last argument is always true
            // here.
            cell.setValue("药", entity.getTitle(), entity.getSubTitle(), isFeatured, true);
            return view;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty whatever the row count.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }
}
