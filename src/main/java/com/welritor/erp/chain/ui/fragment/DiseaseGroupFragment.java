/*
 * Lists disease groups and opens a group's disease list when a row is tapped. On the first start
 * (onActivityCreated) it shows the stored groups if the "DiseaseGroup" cache is still valid.
 * Otherwise, and on every pull-to-refresh, it calls the facade method GetDiseaseGroup, converts
 * the returned list of maps into DiseaseGroupEntity rows, writes them to MessagesStorage and marks
 * the cache as updated. In either case the screen is filled by reading storage back through
 * showCachedData, so the adapter shows what is in storage, not the raw response. The adapter is
 * created in onViewCreated, which runs before onActivityCreated, so it already exists when the
 * first load shows data.
 */
package com.welritor.erp.chain.ui.fragment;

import android.content.Context;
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
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.DataCacheManager;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.DiseaseGroupEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.cells.DiseaseGroupCell;
import com.welritor.erp.library.request.ERPRequestSender;

import java.util.ArrayList;
import java.util.List;

public class DiseaseGroupFragment extends BaseListFragment {
    /**
     * Created in onViewCreated and null before that, so every path into showCachedData or openItem
     * needs the view to exist first.
     */
    private DiseaseGroupAdapter adapter;
    /**
     * Holds a color resource id, not a color value; when no argument is given it is
     * R.color.theme_primary.
     */
    private int themeColor;

    private void openItem(int position) {
        // getEntity indexes the list directly, so the position must be within the adapter's range;
        // the null check only catches null entries.
        DiseaseGroupEntity entity = adapter.getEntity(position);
        if (entity != null) {
            ActivityNavigator.openDiseaseList(getActivity(), entity.getGuid(), entity.getName());
        }
    }

    /**
     * For example, a response with two maps yields two entities, which are stored, and the cache
     * stamp is refreshed. A null or empty response stores nothing and leaves the cache stamp as it
     * was, but the screen still re-reads whatever storage already holds.
     */
    private void cacheAndShow(List<LinkedTreeMap<String, String>> dict) {
        List<DiseaseGroupEntity> list = new ArrayList<>();
        if (dict != null) {
            for (LinkedTreeMap<String, String> item : dict) {
                DiseaseGroupEntity e = new DiseaseGroupEntity();
                // The map keys GUID, Caption and ParentGuid fill the guid, name and parent guid
                // fields; a missing key leaves that field null.
                e.setGuid(item.get("GUID"));
                e.setName(item.get("Caption"));
                e.setParentGuid(item.get("ParentGuid"));
                list.add(e);
            }
        }

        if (list.size() > 0) {
            MessagesStorage.getInstance().insertOrUpdateDiseaseGroup(list);
            DataCacheManager.getInstance().updateCache("DiseaseGroup");
        }

        showCachedData();

    }

    private void requestData(boolean initial) {
        // The spinner is turned on for both paths. The cache path turns it off right away, and the
        // network path turns it off in the result callback, on success and on error.
        setRefreshing(true);
        // Only the first load may use the cache; pull-to-refresh passes false and always goes to
        // the network.
        if (initial && DataCacheManager.getInstance().hasSafeCache("DiseaseGroup")) {
            showCachedData();
            setRefreshing(false);
        } else {
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "GetDiseaseGroup", null);
            protocol.withToken(AppFacadeToken.getInstance().getToken());
            // The connection is registered under DrugGroupFragment.class, and onDestroy destroys
            // initiators under that same class key, so the two have to stay in step.
            RMConnect connect = new RMConnect.Builder(DrugGroupFragment.class).withProtocol(protocol)
                    .withParser(new JsonParser<List<LinkedTreeMap<String, String>>>(new TypeToken<List<LinkedTreeMap<String, String>>>() {
                    }))
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(Message msg, Message error) {
                            setRefreshing(false);
                            if (error == null) {
                                ResponseProtocol response = (ResponseProtocol) msg.protocol;
                                // The parser's TypeToken makes the response a list of string maps,
                                // which is what this unchecked cast expects.
                                List<LinkedTreeMap<String, String>> dict = (List<LinkedTreeMap<String, String>>) response.getResponse();
                                cacheAndShow(dict);
                            } else {
                                // On error nothing is cached or reloaded, so the list keeps the
                                // rows it already showed.
                                Toast.makeText(getActivity(), "获取数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).build();
            // Sent with the "facade_app" key; the result comes back through the AckDelegate built
            // above.
            ERPRequestSender.sendRequest(getActivity(), "facade_app", connect);
        }
    }

    private void showCachedData() {
        // Loads every stored group, in the order storage returns them, and replaces all rows in
        // the adapter.
        List<DiseaseGroupEntity> list = MessagesStorage.getInstance().loadAllDiseaseGroupData();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        // Scrolls back to the first row so that a reloaded list starts at its top.
        getListView().smoothScrollToPosition(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns the default when the key is absent.
            themeColor = args.getInt("primary_color", R.color.theme_primary);
        } else {
            themeColor = R.color.theme_primary;
        }
    }

    @Override
    protected void loadData() {
        requestData(false);
    }

    @Override
    public void onDestroy() {
        // Cancels pending work before super runs: connections registered under the class key and
        // facade calls tied to this fragment.
        ConnectManager.getInstance().destroyInitiator(DrugGroupFragment.class);
        FacadeClient.cancel(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });
        // The click listener is set first and the adapter is created here; both happen before
        // onActivityCreated starts the first load.
        adapter = new DiseaseGroupAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Keeps its own list of items, so later changes to a list passed to setItems do not alter the
     * rows.
     */
    public class DiseaseGroupAdapter extends BaseFragmentAdapter {
        private List<DiseaseGroupEntity> items = new ArrayList<>();
        private Context context;

        public DiseaseGroupAdapter(Context context) {
            this.context = context;
        }

        public DiseaseGroupEntity getEntity(int position) {
            return items.get(position);
        }

        public void setItems(List<DiseaseGroupEntity> items) {
            this.items.clear();
            // A null or empty input leaves the list empty.
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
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

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row's position, so ids do not stay with a group when the list is
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled cell when ListView supplies one; otherwise it builds a new
            // DiseaseGroupCell.
            if (view == null) {
                view = new DiseaseGroupCell(context);
            }
            DiseaseGroupCell cell = (DiseaseGroupCell) view;
            DiseaseGroupEntity group = items.get(position);
            String name = group.getName();
            // Every row gets the same fixed first argument and true as the third argument; only
            // the group name varies.
            cell.setValue("病", name, true);
            return view;
        }

        @Override
        public boolean isEmpty() {
            // Always returns false, so ListView never treats the list as empty, even when it has
            // zero rows.
            return false;
        }

    }

}
