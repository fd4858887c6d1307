/*
 * Shows the manufacturers' drug entries for one drug name, passed as the "drugname" extra, and
 * opens a drug's detail page on tap. onCreate builds an action bar and a frame holding a spinner
 * and a list, then calls loadData with the name. loadData sends a GetDataForMateriel request
 * through XConnectionManager, and any reply without an ERROR field goes to loadFromJson.
 * loadFromJson maps the JSON array to entities on an IO thread and hands them to the adapter on
 * the main thread. A failure in either the request or the mapping clears the list.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout.LinearLayoutContainer;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.XConnectionManager;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XProtocol;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.db.entity.DrugSimpleEntity;
import com.welritor.erp.chain.ui.cells.DrugCell;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DrugFactoryDataActivity extends LibDarkActionBarActivity {

    /**
     * Stays null when the intent has no extras; it is then sent as the request key and set as the
     * title.
     */
    private String drugName;
    private DrugFactoryAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Each element must have Guid, MedicineTitle and FactoryName. A missing field makes get return
     * null and the mapping throw, which reaches the error action and clears the list.
     */
    private void loadFromJson(JsonNode drugs) {
        RxObservable.just(drugs)
                .observeOn(Schedulers.io())
                .map(new Func1<JsonNode, List<DrugSimpleEntity>>() {
                    @Override
                    public List<DrugSimpleEntity> call(JsonNode drugs) {
                        List<DrugSimpleEntity> items = new ArrayList<DrugSimpleEntity>();
                        // A null node maps to an empty list; e.g. an array of 3 elements yields 3
                        // entities in array order.
                        int _count = ((drugs == null) ? 0 : drugs.size());
                        for (int i = 0; i < _count; i++) {
                            JsonNode drug = drugs.get(i);
                            DrugSimpleEntity entity = new DrugSimpleEntity();
                            entity.setGuid(drug.get("Guid").asText());
                            entity.setTitle(drug.get("MedicineTitle").asText());
                            entity.setSubTitle(drug.get("FactoryName").asText(""));
                            items.add(entity);
                        }
                        return items;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DrugSimpleEntity>>() {
                    @Override
                    public void call(List<DrugSimpleEntity> _datas) {
                        adapter.setData(_datas);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        adapter.setData(null);
                    }
                });
    }

    /**
     * The spinner is turned on here and turned off at the top of the reply callback on every
     * outcome. A reply carrying an ERROR field is dropped silently: the spinner stops but the list
     * keeps its current rows.
     */
    private void loadData(String key) {
        setLoading(true);
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        XProtocol protocol = new XProtocol("http://drugdata.example:8021/", "UnHandle", "GetDataForMateriel", params);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        XConnectionManager.getInstance().sendXRequest(
                classGuid,
                protocol,
                new XDelegate() {
                    @Override
                    public void run(JsonNode data, Exception e) {
                        setLoading(false);
                        if (e == null) {
                            if (!data.has("ERROR")) {
                                loadFromJson(data);
                            }
                        } else {
                            // A transport failure clears the list and toasts the exception's
                            // message.
                            adapter.setData(null);
                            ToastCell.show(DrugFactoryDataActivity.this, e.getMessage());
                        }
                    }
                }
        );
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            drugName = bundle.getString("drugname");
        }

        LinearLayoutContainer root = new LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);

        setContentView(root, actionBar);
        actionBar.setTitle(drugName);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        // This frame fills the rest of the screen. The spinner is added before the list, so the
        // list is drawn on top of it.
        FrameLayout toolbarLayout = new FrameLayout(this);
        root.addView(toolbarLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        toolbarLayout.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

        listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        toolbarLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        adapter = new DrugFactoryAdapter(this);
        listView.setAdapter(adapter);

        // Loading starts only after adapter and progressBar exist, since the request callbacks use
        // both.
        loadData(drugName);
    }

    /**
     * Every row is clickable even though areAllItemsEnabled reports false, and isEmpty reports
     * false whatever the row count.
     */
    class DrugFactoryAdapter extends BaseAdapter {
        private final List<DrugSimpleEntity> items = new ArrayList<>();

        private Context context;

        public DrugFactoryAdapter(Context context) {
            this.context = context;
        }

        public DrugSimpleEntity getEntity(int i) {
            return items.get(i);
        }

        /**
         * A null list and an empty list both leave the adapter with no rows.
         */
        public void setData(List<DrugSimpleEntity> data) {
            items.clear();
            if (data != null && data.size() > 0) {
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

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each bind subscribes a click handler on the cell, filtered against double taps, that
         * captures this row's entity and title. A tap therefore opens the detail page for the guid
         * and title of the row being bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = new DrugCell(context);
            }

            final DrugCell cell = (DrugCell) v;
            final DrugSimpleEntity entity = getEntity(position);
            final String title = entity.getTitle();
            cell.setValue("药", title, entity.getSubTitle(), true);
            RxViewAction.clickNoDouble(cell).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    ActivityNavigator.openDrugDetailWeb(DrugFactoryDataActivity.this, entity.getGuid(), title);
                }
            });
            return v;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

}
