/*
 * Shows a pull-to-refresh list of training articles fetched from the facade server, and opens an
 * article's link when it is tapped. onCreate builds the action bar, the SwipeRefreshLayout and the
 * RecyclerView with its TertiaryNewsAdapter, then calls loadNews, which is also the refresh
 * handler. loadNews clears newsList and sends a GetTrainData request. Its delegate turns the
 * returned JSON array into NewsEntity items and hands newsList to the adapter.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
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
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.model.NewsEntity;
import com.welritor.erp.chain.ui.BaseActionBarActivityWithAnalytics;
import com.welritor.erp.chain.ui.adapter.GenericNewsAdapter;
import com.welritor.erp.chain.ui.adapter.TertiaryNewsAdapter;
import com.welritor.erp.chain.ui.fragment.HomeNewsFragment;
import com.welritor.erp.library.common.RefreshLayoutHelper;
import com.welritor.erp.library.session.SessionAuthHandler;

import java.util.ArrayList;
import java.util.List;

public class TrainingKnowActivity extends BaseActionBarActivityWithAnalytics {
  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private TertiaryNewsAdapter newsAdapter;
  /**
   * Reused across loads: cleared at the start of each loadNews and refilled by its delegate before
   * being handed to the adapter.
   */
  private List<NewsEntity> newsList = new ArrayList<>();

  public void loadNews() {
    refreshLayout.setRefreshing(true);
    // Clearing before the request means a failed load leaves the adapter with an empty list.
    newsList.clear();
    // Calls the GetTrainData operation with the current app token.
    FacadeProtocol facadeProtocol = new FacadeProtocol(ServerConfig.getFacadeUrl(), "handle", "GetTrainData", null);
    facadeProtocol.withToken(AppFacadeToken.getInstance().getToken());
    RMConnect connect = new RMConnect.Builder(TrainingKnowActivity.class)
            .withProtocol(facadeProtocol)
            .withParser(new JSONNodeParser())
            .withDelegate(new Connect.AckDelegate() {
              @Override
              public void onResult(Message request, Message response) {
                refreshLayout.setRefreshing(false);
                // A null response is the branch that reads the parsed JSON from the request's
                // protocol. A non-null response shows an error toast instead.
                if (response == null) {
                  ResponseProtocol<JsonNode> responseProtocol = (ResponseProtocol<JsonNode>) request.protocol;
                  JsonNode result = responseProtocol.getResponse();
                  // Each array element becomes one NewsEntity built from its GUID, CAPTION,
                  // SHORTIMAGEURL, URLLINK and CREATEDATE fields. An element lacking one of these
                  // gives null from get, and the asText call on it throws.
                  for (int i = 0; i < result.size(); i++) {
                    JsonNode data = result.get(i);
                    NewsEntity entity = new NewsEntity(data.get("GUID").asText(), data.get("CAPTION").asText(),
                            data.get("SHORTIMAGEURL").asText(), data.get("URLLINK").asText(), data.get("CREATEDATE").asText());
                    newsList.add(entity);
                  }
                } else {
                  Toast.makeText(TrainingKnowActivity.this, "获取数据异常", Toast.LENGTH_SHORT).show();
                }
                // Runs on both branches, so the spinner stops and the list reflects the last
                // attempt.
                newsAdapter.setItems(newsList);
                newsAdapter.notifyDataSetChanged();
              }
            })
            .build();
    ConnectManager.getInstance().request(this, connect, new SessionAuthHandler(this, "facade_app"));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
    linearLayoutContainer.setBackgroundColor(0xffffffff);

    ActionBar actionBar = new ActionBar(this);
    linearLayoutContainer.addView(actionBar);

    setContentView(linearLayoutContainer, actionBar);
    setActionBarColor(actionBar, 0xfff4511e);

    refreshLayout = new SwipeRefreshLayout(this);
    RefreshLayoutHelper.setRefreshColors(refreshLayout);
    RefreshLayoutHelper.setRefreshOffset(this, refreshLayout);
    // The refresh layout fills the space below the action bar and hosts the list.
    linearLayoutContainer.addView(refreshLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        loadNews();
      }
    });

    actionBar.setTitle("培训知识");
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
      @Override
      public void onItemClick(int id) {
        // -1 is the action bar's back item.
        if (id == -1) {
          finish();
        }
      }
    });

    recyclerView = new RecyclerView(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    refreshLayout.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

    newsAdapter = new TertiaryNewsAdapter(this, new GenericNewsAdapter.NewsItemClickListener<NewsEntity>() {
      @Override
      public void onItemClick(NewsEntity item) {
        HomeNewsFragment.openNewsLink(TrainingKnowActivity.this, item, false, item.id);
      }
    });

    recyclerView.setAdapter(newsAdapter);
    // Called last because loadNews uses refreshLayout and newsAdapter, both of which are set
    // above.
    loadNews();
  }

  @Override
  protected void onDestroy() {
    // Uses the same class key that loadNews passes to the RMConnect builder.
    ConnectManager.getInstance().destroyInitiator(TrainingKnowActivity.class);
    super.onDestroy();
  }
}
