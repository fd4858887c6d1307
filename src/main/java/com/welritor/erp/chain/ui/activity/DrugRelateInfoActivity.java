/*
 * Shows two text sections for the record named by the GUID extra, both fetched with a single
 * GetDiseaseKnowledgeInfo request. loadRelateInfo clears the loaded flag and sends the request.
 * Its reply stores the PHARMACY and PREVENT fields, then calls updateRows. updateRows rebuilds the
 * row indexes from the loaded flag, so the adapter shows either no rows or exactly three: a text
 * section, a shadow divider, then a second text section. The progress bar and the centered empty
 * message are toggled around this, and the empty message appears whenever the adapter has no rows.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.ui.cells.UseDrugIntroduceCell;
import com.welritor.erp.library.session.SessionAuthHandler;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugRelateInfoActivity extends BaseActionBarActivity {

    private ProgressBar progressBar;
    private TextView emptyView;
    private DrugRelateInfoAdapter adapter;

    /**
     * itemCount is the adapter size; the other three hold row positions, or -1 when hidden, so no
     * list position matches them.
     */
    private int itemCount;
    private int generalUseRow;
    private int combinedUseRow;
    private int shadowRow;

    private String guid;
    private String pharmacyInfo;
    private String preventInfo;
    /**
     * Set true only on a reply without an error message; it decides whether updateRows lays out
     * any rows.
     */
    private boolean loaded = false;

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Positions are handed out in order by post-increment. When loaded, the rows are general 0,
     * shadow 1 and combined 2, and itemCount ends at 3; otherwise it stays 0. Needs adapter to
     * exist, and ends by syncing the empty view with adapter.isEmpty(), which is true when the
     * count is 0.
     */
    private void updateRows() {
        itemCount = 0;

        if (loaded) {
            generalUseRow = itemCount++;
            shadowRow = itemCount++;
            combinedUseRow = itemCount++;
        } else {
            generalUseRow = -1;
            shadowRow = -1;
            combinedUseRow = -1;
        }

        adapter.notifyDataSetChanged();
        setEmptyVisible(adapter.isEmpty());
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets loaded and hides the empty message before sending; the visible rows change only when
     * updateRows runs from the reply.
     */
    public void loadRelateInfo() {
        setProgressVisible(true);
        setEmptyVisible(false);
        loaded = false;
        Map<String, String> parms = new HashMap<>();
        parms.put("GUID", guid);
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle", "GetDiseaseKnowledgeInfo", parms);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(DrugRelateInfoActivity.class)//
                .withProtocol(protocol)//
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message requestMessage, Message responseMessage) {
                        setProgressVisible(false);
                        // A null responseMessage means success. A non-null one carries the error
                        // text shown in the toast, and loaded stays false, so updateRows empties
                        // the list and the empty message appears.
                        if (responseMessage == null) {
                            loaded = true;
                            ResponseProtocol result = (ResponseProtocol) requestMessage.protocol;
                            try {
                                // The response is a JSON array held as a string, and only its
                                // first object is read. loaded is already true, so if parsing
                                // fails the rows still appear, showing any earlier values or the
                                // placeholder text.
                                JSONArray jsonArray = new JSONArray((String) result.getResponse());
                                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                pharmacyInfo = jsonObject.getString("PHARMACY");
                                preventInfo = jsonObject.getString("PREVENT");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastCell.show(DrugRelateInfoActivity.this, responseMessage.msg);
                        }
                        // Runs on both success and failure, so the rows and the empty message
                        // always match the outcome.
                        updateRows();
                    }
                })//
                .build();
        ConnectManager.getInstance().request(this, connect, new SessionAuthHandler(this, "app_server"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        guid = intent.getStringExtra("GUID");
        String title = intent.getStringExtra("TITLE");

        // Layout is built in code: the action bar on top, then a frame stacking the list, the
        // progress bar and the empty message.
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(container, actionBar);

        // Uses a fixed bar color rather than an intent extra.
        setActionBarColor(actionBar, 0xff0f9d58);
        actionBar.setBackButtonImage(R.drawable.ic_close_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });

        actionBar.setTitle(title);

        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.list_selector);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        frameLayout.addView(progressBar, LayoutHelper.createFrame(48, 48, Gravity.CENTER));

        emptyView = new TextView(this);
        emptyView.setTextColor(0xffffffff);
        emptyView.setTextSize(20);
        emptyView.setLineSpacing(AndroidUtilities.dp(4), 1.0f);
        emptyView.setGravity(Gravity.CENTER);
        // The empty message embeds the title, so it is formatted once here.
        emptyView.setText(String.format("没有检索到%s相关信息", title));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));

        adapter = new DrugRelateInfoAdapter(this);
        listView.setAdapter(adapter);
        // updateRows runs first, with a zero count, which shows the empty message; loadRelateInfo
        // then hides it while the request is in flight.
        updateRows();
        loadRelateInfo();
    }

    /**
     * Reads the row indexes and text fields straight from the activity; it holds no data of its
     * own.
     */
    class DrugRelateInfoAdapter extends BaseAdapter {

        private Context context;

        public DrugRelateInfoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // No row accepts clicks, matching areAllItemsEnabled returning false.
            return false;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the shadow divider and type 0 the text cells; a view-type count of 2 lets
            // the list recycle each kind separately.
            if (position == shadowRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new UseDrugIntroduceCell(context);
                    view.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                }
                UseDrugIntroduceCell textDetailCell = (UseDrugIntroduceCell) view;
                // The same cell class serves both text rows. The position picks which heading and
                // field fill it, and a null or empty field shows placeholder text.
                if (i == generalUseRow) {
                    textDetailCell.setValue("一般用药", TextUtils.isEmpty(pharmacyInfo) ? "暂无相关数据" : pharmacyInfo);
                } else if (i == combinedUseRow) {
                    textDetailCell.setValue("联合用药", TextUtils.isEmpty(preventInfo) ? "暂无相关数据" : preventInfo);
                }
            } else if (type == 1) {
                // The shadow cell takes no data, so a recycled view is returned unchanged.
                if (view == null) {
                    view = new ShadowSectionCell(context);
                }
            }
            return view;
        }
    }
}
