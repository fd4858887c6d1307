/*
 * Shows the list of medication reminders and keeps it in step with the server and a local cache.
 * onCreate builds an action bar with an add button and a ListView that draws DrugRemindAdapter
 * through a SectionHeaderAdapter, with a progress bar and an empty-state cell layered over it,
 * then calls loadDrugReminds. That request parses the JSON array response on a computation thread
 * and, back on the main thread, passes a non-empty result to
 * MessageController.updateDrugRemindData and into the adapter. A drugRemindCacheUpdated
 * notification reloads rows from MessagesStorage's cache instead, and a RESULT_OK return from the
 * add screen triggers a fresh server load.
 */
package com.welritor.erp.chain.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.db.MessageController;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.DrugRemindEntity;
import com.welritor.erp.chain.im.adapter.SectionHeaderAdapter;
import com.welritor.erp.chain.im.cell.UseGrugRemindListCell;
import com.welritor.erp.chain.ui.cells.TextInfoCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements NotificationCenterDelegate so didReceivedNotification gets called, but only for the
 * notification id registered in onCreate and removed again in onDestroy.
 */
public class DrugRemindListActivty extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Holds the actual rows; the ListView is bound to listAdapter, which wraps this one, so every
     * data change goes through remindAdapter.setItems.
     */
    private DrugRemindAdapter remindAdapter;
    private SectionHeaderAdapter listAdapter;
    /**
     * Both this and emptyView are created in onCreate and centered over the list in the same
     * FrameLayout, so the load methods below must not run before onCreate.
     */
    private ProgressBar progressBar;
    private TextInfoCell emptyView;
    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the cached reminders synchronously on the calling thread; a non-empty list replaces
     * the adapter rows and hides the empty cell, while a null or empty list only shows the empty
     * cell.
     */
    private void loadCachedReminders() {
        List<DrugRemindEntity> cachedReminders = MessagesStorage.getInstance().loadDrugRemindFromCache();
        if (cachedReminders != null && cachedReminders.size() > 0) {
            emptyView.setVisibility(View.GONE);
            remindAdapter.setItems(cachedReminders);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner and sends getEventForReminderTimeList with the current token, registered
     * under this class so onDestroy can release it.
     */
    public void loadDrugReminds() {
        setProgressVisible(true);
        MessagesStorage instance = MessagesStorage.getInstance();
        long uploadDateUpTime = instance.getndDateUpTime();

        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("LASTTIME", 0l);
        SimpleRxConnectManager.request(this, DrugRemindListActivty.class,
                new FacadeProtocol(ServerConfig.getServerUrl2(), "handle", "getEventForReminderTimeList", arguments)
                        .withToken(AppFacadeToken.getInstance().getToken()), new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> observable) {
                        // The parsing runs off the main thread; any exception thrown inside map,
                        // including the RxException below, skips the success subscriber and
                        // reaches the error subscriber instead.
                        observable.observeOn(Schedulers.computation())
                                .map(new Func1<Pair<Message, Message>, List<DrugRemindEntity>>() {
                                    @Override
                                    public List<DrugRemindEntity> call(Pair<Message, Message> pair) {
                                        // A non-null second message carries the error, so its msg
                                        // becomes the exception text shown in the toast.
                                        if (pair.second != null) {
                                            throw new RxException(pair.second.msg);
                                        }
                                        ResponseProtocol protocol = (ResponseProtocol) pair.first.protocol;
                                        JsonNode response = (JsonNode) protocol.getResponse();
                                        List<DrugRemindEntity> items = new ArrayList<DrugRemindEntity>();
                                        // A null response yields an empty list, which the
                                        // subscriber turns into the empty-state cell.
                                        if (response != null) {
                                            int size = response.size();
                                            // The response is read as a JSON array: for example
                                            // three elements give three entities from
                                            // DrugRemindEntity.jsonToEntity, in server order.
                                            for (int i = 0; i < size; i++) {
                                                JsonNode jsonNode = response.get(i);
                                                DrugRemindEntity entity = DrugRemindEntity.jsonToEntity(jsonNode);
                                                items.add(entity);
                                            }
                                        }
                                        return items;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<DrugRemindEntity>>() {
                                    @Override
                                    public void call(List<DrugRemindEntity> list) {
                                        // The spinner is hidden first so both branches below leave
                                        // it off.
                                        setProgressVisible(false);
                                        // Only a non-empty result is handed to MessageController
                                        // and the adapter; an empty one just shows the empty cell
                                        // and leaves the current rows as they are.
                                        if (list != null && list.size() > 0) {
                                            MessageController.getInstance().updateDrugRemindData(list);
                                            emptyView.setVisibility(View.GONE);
                                            remindAdapter.setItems(list);
                                        } else {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // On failure the spinner is hidden and a toast shows the
                                        // throwable's text; the list and empty cell keep their
                                        // previous state.
                                        setProgressVisible(false);
                                        ToastCell.show(DrugRemindListActivty.this, throwable + "加载订单发生异常...");
                                    }
                                });
                    }
                });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for request code 0, which is the code used when the add screen is launched
        // from the menu, and only if it returned RESULT_OK with a RESULT extra.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data.hasExtra("RESULT")) {
            loadDrugReminds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setTitle("用药提醒管理");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the screen; id 0 matches the add item created on the menu below.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    Intent intent = new Intent(DrugRemindListActivty.this, VIPDrugRemindActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 0);
                    intent.putExtras(bundle);
                    // Request code 0 is what onActivityResult checks to decide on a reload.
                    startActivityForResult(intent, 0);
                }
            }
        });
        ActionBarMenu actionBarMenu = actionBar.createMenu();
        actionBarMenu.addItem(0, R.drawable.ic_add_white_24dp);

        // Children are added in the order list, progress bar, empty cell, so the last two draw on
        // top of the list when visible.
        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        ListView listView = new ListView(this);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        frameLayout.addView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextInfoCell(this);
        emptyView.setValue("暂无数据", false);
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        remindAdapter = new DrugRemindAdapter(this);

        // The ListView talks to the section wrapper, which delegates its rows to remindAdapter.
        listAdapter = new SectionHeaderAdapter(this, remindAdapter);
        listAdapter.setPadding(16, 8, 0, 8);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Registered before the first load so a cache update arriving during the request is still
        // handled.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter2.drugRemindCacheUpdated);
        loadDrugReminds();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter2.drugRemindCacheUpdated);
        // Releases requests registered under this class, matching the key passed in
        // loadDrugReminds.
        SimpleRxConnectManager.onConnectClientDestroy(DrugRemindListActivty.class);
        super.onDestroy();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Any other notification id is ignored.
        if (id == NotificationCenter2.drugRemindCacheUpdated) {
            loadCachedReminders();
        }
    }

    /**
     * Owns its own list; callers' lists are copied in, so later changes to them do not affect the
     * rows until setItems is called again.
     */
    private class DrugRemindAdapter extends BaseAdapter {
        private List<DrugRemindEntity> items = new ArrayList<DrugRemindEntity>();
        private Context context;

        public DrugRemindAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clears first, so passing null or an empty list empties the list, then notifies the
         * ListView to redraw.
         */
        public void setItems(List<DrugRemindEntity> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; the cast below holds because this adapter only ever
            // creates UseGrugRemindListCell views.
            View itemView = convertView;
            if (itemView == null) {
                itemView = new UseGrugRemindListCell(context);
            }
            UseGrugRemindListCell cell = (UseGrugRemindListCell) itemView;
            cell.setData(items.get(position));
            return itemView;
        }
    }
}
