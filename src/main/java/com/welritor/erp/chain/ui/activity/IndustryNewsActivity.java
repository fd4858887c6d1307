/*
 * Shows a pull-to-refresh list of news rows loaded from the server's "handle" facade with the
 * query "GetHealthNews". loadNews clears the shared list and sends a token-carrying request. Its
 * reply callback turns each JSON row into a NewsEntity and hands the list to the adapter; on error
 * it shows a toast but still refreshes the adapter. onCreate builds the action bar, refresh
 * layout, list and adapter, then loads once, and each swipe loads again. Requests are built under
 * this activity's class, so onDestroy can release them through destroyInitiator with the same
 * class.
 */
package com.welritor.erp.chain.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.model.NewsEntity;
import com.welritor.erp.chain.ui.adapter.GenericNewsAdapter;
import com.welritor.erp.chain.ui.adapter.PrimaryNewsAdapter;
import com.welritor.erp.chain.ui.fragment.HomeNewsFragment;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.session.SessionAuthHandler;

import java.util.ArrayList;
import java.util.List;

public class IndustryNewsActivity extends BaseActionBarActivity {
    private PrimaryNewsAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One list instance is reused for every load and passed to the adapter each time.
     */
    private List<NewsEntity> news = new ArrayList<NewsEntity>();

    /**
     * The list is cleared before the request, so a failed load leaves the adapter with an empty
     * list.
     */
    public void loadNews() {
        refreshLayout.setRefreshing(true);
        news.clear();
        // Arguments are the server URL, handler "handle", query "GetHealthNews" and null
        // parameters.
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getServerUrl(), "handle",
                "GetHealthNews", null);
        protocol.withToken(AppFacadeToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(IndustryNewsActivity.class)
                .withProtocol(protocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message response, Message ex) {
                        // The spinner stops on both success and failure.
                        refreshLayout.setRefreshing(false);
                        if (ex == null) {
                            ResponseProtocol ack = (ResponseProtocol) response.protocol;
                            // The reply is read as a JSON array: three rows give three entities,
                            // in server order. Each row must carry GUID, CAPTION, SHORTIMAGEURL,
                            // URLLINK and CREATEDATE, since JsonNode.get returns null for an
                            // absent key and asText would then throw.
                            JsonNode resultData = (JsonNode) ack.getResponse();
                            for (int i = 0; i < resultData.size(); i++) {
                                JsonNode rowData = resultData.get(i);
                                NewsEntity result = new NewsEntity(rowData.get("GUID").asText(),
                                        rowData.get("CAPTION").asText(),
                                        rowData.get("SHORTIMAGEURL").asText(),
                                        rowData.get("URLLINK").asText(),
                                        rowData.get("CREATEDATE").asText());
                                news.add(result);
                            }
                        } else {
                            Toast.makeText(IndustryNewsActivity.this, "获取数据异常", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both paths, so the list always reflects the latest load.
                        adapter.setItems(news);
                        adapter.notifyDataSetChanged();
                    }
                }).build();
        // SessionAuthHandler with "facade_app" handles session auth for this request.
        ConnectManager.getInstance().request(this, connect, new SessionAuthHandler(this, "facade_app"));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        root.setBackgroundColor(Color.WHITE);
        ActionBar actionBar = new ActionBar(this);
        root.addView(actionBar);
        setContentView(root, actionBar);
        // ARGB color applied to this screen's action bar.
        int color = 0xfff4511e;
        setActionBarColor(actionBar, color);

        refreshLayout = new SwipeRefreshLayout(this);
        RefreshLayoutHelper.setRefreshColors(refreshLayout);
        RefreshLayoutHelper.setRefreshOffset(this, refreshLayout);
        root.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });

        actionBar.setTitle("行业动态");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    // Item id -1 closes the screen.
                    finish();
                }
            }
        });

        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside the refresh layout, so pulling down on it triggers onRefresh.
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        adapter = new PrimaryNewsAdapter(this, new GenericNewsAdapter.NewsItemClickListener<NewsEntity>() {
            @Override
            public void onItemClick(NewsEntity item) {
                // Opens the tapped item's link, passing the item and its id.
                HomeNewsFragment.openNewsLink(IndustryNewsActivity.this, item, true, item.id);
            }
        });
        recyclerView.setAdapter(adapter);
        // Initial load, made once the adapter is attached, so the callback always has an adapter.
        loadNews();
    }

    @Override
    protected void onDestroy() {
        // Same class as the initiator given to RMConnect.Builder in loadNews.
        ConnectManager.getInstance().destroyInitiator(IndustryNewsActivity.class);
        super.onDestroy();
    }
}
