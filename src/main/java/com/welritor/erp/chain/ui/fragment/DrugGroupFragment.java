/*
 * Shows drug groups in two panes inside a pull-to-refresh layout: root groups in a ListView on the
 * left and the selected root's child groups in a RecyclerView on the right. When the activity is
 * created, the groups are read from local storage if the "DrugGroup" cache is valid; otherwise
 * they are fetched from the facade server, and a non-empty result is stored and the cache marked
 * updated. Both paths end in loadGroups, which splits the stored rows into roots and a map of
 * children by parent GUID, then selects the first root. Tapping a child opens the drug list for
 * that group.
 */
package com.welritor.erp.chain.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.welritor.android.network.FacadeClient;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JsonParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseFragment;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.DataCacheManager;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.DrugGroupEntity;
import com.welritor.erp.chain.ui.activity.DrugSubGroupAdapter;
import com.welritor.erp.chain.ui.cells.DrugGroupCell;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrugGroupFragment extends BaseFragment {

    private DrugSubGroupAdapter detailAdapter;
    private DrugGroupAdapter groupAdapter;

    private RecyclerView recyclerView;
    private ListView listView;

    private LinearLayout container;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Groups whose parent GUID is empty, in storage order; indexes here match ListView positions
     * and selectedPosition.
     */
    List<DrugGroupEntity> rootEntities = new ArrayList<>();
    /**
     * Children keyed by parent GUID; every root gets an entry, possibly empty, and orphan children
     * still get an entry under their parent GUID.
     */
    HashMap<String, List<DrugGroupEntity>> childGroups = new HashMap<>();
    private int primaryColorRes;

    /**
     * -1 means nothing is selected; loadGroups resets it so that the following selectGroup(0)
     * counts as a change and refills the detail pane.
     */
    private int selectedPosition = -1;

    /**
     * Keeps its own list, so clearing rootEntities does not empty the adapter until setEntities is
     * called again.
     */
    class DrugGroupAdapter extends BaseAdapter {

        private List<DrugGroupEntity> entities = new ArrayList<>();
        private Context context;

        public DrugGroupAdapter(Context context) {

            this.context = context;
        }

        public DrugGroupEntity getEntity(int position) {
            return entities.get(position);
        }

        /**
         * Replaces the contents; null or empty input leaves the adapter empty.
         */
        public void setEntities(List<DrugGroupEntity> datas) {
            entities.clear();
            if ((datas != null) && (!datas.isEmpty())) {
                entities.addAll(datas);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells; the highlight comes from the fragment's selectedPosition, so
            // the adapter must be notified after each selection change.
            if (convertView == null) {
                convertView = new DrugGroupCell(context);
            }
            DrugGroupEntity groupEntity = getEntity(position);
            ((DrugGroupCell) convertView).setValue(groupEntity.getCaption(), false, position == selectedPosition);

            return convertView;
        }
    }


    /**
     * Example: rows A (no parent), B (parent A), C (parent X) give rootEntities [A] and
     * childGroups {A:[B], X:[C]}; C is never shown because X is not a root.
     */
    private void loadGroups() {
        List<DrugGroupEntity> groups = MessagesStorage.getInstance().loadAllDrugGroupData();
        rootEntities.clear();
        childGroups.clear();
        selectedPosition = -1;
        for (DrugGroupEntity one : groups) {
            if (TextUtils.isEmpty(one.getParentGuid())) {
                rootEntities.add(one);
                // A child seen before its root has already created this entry, so the check keeps
                // those children instead of replacing them.
                if (!childGroups.containsKey(one.getGuid())) {
                    childGroups.put(one.getGuid(), new ArrayList<>());
                }
            } else {
                if (!childGroups.containsKey(one.getParentGuid())) {
                    childGroups.put(one.getParentGuid(), new ArrayList<>());
                }
                childGroups.get(one.getParentGuid()).add(one);
            }
        }
        selectGroup(0);
    }

    private void selectGroup(int position) {
        if (!rootEntities.isEmpty()) {
            // Tapping the current root again skips setItems but still redraws and scrolls the
            // detail list to the top.
            boolean changed = position != selectedPosition;
            selectedPosition = position;
            groupAdapter.setEntities(rootEntities);
            groupAdapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(position);
            if (changed) {
                // Non-null for any root, because loadGroups creates an entry for every root.
                detailAdapter.setItems(childGroups.get(rootEntities.get(position).getGuid()));
            }
            detailAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Maps the response keys "GUID", "Caption" and "ParentGuid" onto entities; with null or empty
     * data nothing is written, but loadGroups still redisplays whatever storage holds.
     */
    private void onGroupsReceived(List<LinkedTreeMap<String, String>> data) {
        List<DrugGroupEntity> entities = new ArrayList<>();
        if (data != null) {
            for (LinkedTreeMap<String, String> item : data) {
                DrugGroupEntity drugGroupEntity = new DrugGroupEntity();
                drugGroupEntity.setGuid(item.get("GUID"));
                drugGroupEntity.setCaption(item.get("Caption"));
                drugGroupEntity.setParentGuid(item.get("ParentGuid"));
                entities.add(drugGroupEntity);
            }
        }
        if (entities.size() > 0) {
            MessagesStorage.getInstance().insertOrUpdateDrugGroup(entities);
            DataCacheManager.getInstance().updateCache("DrugGroup");
        }
        loadGroups();
    }

    /**
     * hasCache true uses stored groups when the cache is valid, false forces a server request; the
     * shown code only passes true.
     */
    private void loadData(boolean hasCache) {
        setRefreshing(true);
        // The indicator is switched on and then straight off, so the cache path still applies the
        // finished-state background.
        if (hasCache && DataCacheManager.getInstance().hasSafeCache("DrugGroup")) {
            setRefreshing(false);
            loadGroups();
        } else {
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeServer(), "handle", "GetDiseaseAll", null);
            protocol.withToken(AppFacadeToken.getInstance().getToken());
            RMConnect rmConnect = new RMConnect.Builder(DrugGroupFragment.class)
                    .withProtocol(protocol)
                    .withParser(new JsonParser<>(new TypeToken<List<LinkedTreeMap<String, String>>>() {
                    }))
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(Message protocol, Message errorMessage) {
                            // Cleared before the result is inspected, so success and failure both
                            // end the refresh.
                            setRefreshing(false);
                            if (errorMessage == null) {
                                // This unchecked cast relies on the parser's TypeToken producing a
                                // list of string maps.
                                ResponseProtocol<List<LinkedTreeMap<String, String>>> responseProtocol = (ResponseProtocol<List<LinkedTreeMap<String, String>>>) protocol.protocol;
                                List<LinkedTreeMap<String, String>> data = responseProtocol.getResponse();
                                onGroupsReceived(data);
                            } else {
                                // On failure only a toast is shown; stored groups are not
                                // reloaded.
                                Toast.makeText(getActivity(), "获取数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .build();
            ERPRequestSender.sendRequest(getActivity(), "facade_app", rmConnect);
        }
    }

    /**
     * Enabling the layout only while refreshing turns off the pull gesture once loading ends; the
     * grey background marks the finished state.
     */
    protected void setRefreshing(boolean value) {
        refreshLayout.setRefreshing(value);
        refreshLayout.setEnabled(value);
        if (!value) {
            container.setBackgroundColor(0xfff0f0f0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and onViewCreated, so the views and adapters used by loadData
        // and selectGroup already exist.
        loadData(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Colour resource id from the "primary_color" argument, defaulting to theme_primary
            // when the argument or the bundle is absent.
            primaryColorRes = bundle.getInt("primary_color", R.color.theme_primary);
        } else {
            primaryColorRes = R.color.theme_primary;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        LinearLayout fragmentView = new LinearLayout(context);

        refreshLayout = new SwipeRefreshLayout(context);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(context, refreshLayout);
        LinearLayout.LayoutParams refreshParam = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
        fragmentView.addView(refreshLayout, refreshParam);

        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
        // The horizontal container is the refresh layout's only child, holding both panes.
        refreshLayout.addView(this.container, layoutParams);

        listView = new ListView(context);
        listView.setBackgroundColor(0xffffffff);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        listView.setDrawSelectorOnTop(true);

        // Weights 2 and 4 give the group list one third of the width and the detail list two
        // thirds.
        LinearLayout.LayoutParams group_layoutParams = LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 2.0f);
        this.container.addView(listView, group_layoutParams);

        recyclerView = new RecyclerView(context);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(0xffffffff);
        recyclerView.setVerticalScrollBarEnabled(true);

        LinearLayout.LayoutParams detailLayoutParams = LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 4.0f, 6, 8, 6, 8);
        this.container.addView(recyclerView, detailLayoutParams);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (childGroups != null) {
                    selectGroup(position);
                }
            }
        });
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        FacadeClient.cancel(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupAdapter = new DrugGroupAdapter(getActivity());
        // A tapped child opens the drug list with its GUID and caption; a null entity is ignored.
        detailAdapter = new DrugSubGroupAdapter(getActivity(), new DrugSubGroupAdapter.Delegate() {
            @Override
            public void onDrugGroupClick(DrugGroupEntity drugGroupEntity) {
                if (drugGroupEntity != null) {
                    ActivityNavigator.openDrugList(getActivity(), drugGroupEntity.getGuid(), drugGroupEntity.getCaption());
                }
            }
        });
        // Adapters are attached here, after onCreateView has built listView and recyclerView.
        listView.setAdapter(groupAdapter);
        recyclerView.setAdapter(detailAdapter);
    }
}
