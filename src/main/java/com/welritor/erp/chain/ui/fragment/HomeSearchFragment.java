/*
 * Shows a search bar above a two-column grid of the app modules listed under "USERWORK", and
 * routes a tapped module to its screen. The list is loaded in onActivityCreated, which runs after
 * onViewCreated has set up the adapter, and again on each appModulesUpdated notification. The
 * observer stays registered from onCreate to onDestroy, so updates are handled while the fragment
 * is paused as well.
 */
package com.welritor.erp.chain.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.chain.auth.NotificationCenter2;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.navigation.Analytics;
import com.welritor.erp.chain.db.entity.AppMoudleEntity;
import com.welritor.erp.chain.ui.adapter.AppModuleAdapter;
import com.welritor.erp.chain.ui.components.GridItemDecoration;

import java.util.List;

public class HomeSearchFragment extends HomeBaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerView collectionView;
    private AppModuleAdapter searchAdapter;


    /**
     * Each call replaces the adapter's whole list with the modules AppModuleManager currently
     * returns.
     */
    private void loadAppModules() {
        List<AppMoudleEntity> appMoudleEntities = AppModuleManager.getInstance().getModules("USERWORK");
        searchAdapter.setModules(appMoudleEntities);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.appModulesUpdated) {
            loadAppModules();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAppModules();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.appModulesUpdated);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from resources. The action bar inside it gets a back button and a
        // title, and the recycler uses a two-column grid with an item decoration.
        View view = inflater.inflate(R.layout.fragment_home_search, container, false);
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        initActionBar(actionBar);
        setDefaultBackButton(actionBar);
        setActionBarTitle(actionBar, "知识");

        configureActionBar(actionBar, false);

        collectionView = (RecyclerView) view.findViewById(R.id.collection_view);
        collectionView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        collectionView.addItemDecoration(new GridItemDecoration());
        return view;
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.appModulesUpdated);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the bar opens the search screen and records an analytics event for it.
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openSearch(getActivity());
                Analytics.onEvent(getActivity(), "HOME_SEARCH_BAR");
            }
        });

        searchAdapter = new AppModuleAdapter(new AppModuleAdapter.AppModuleClickListener() {
            @Override
            public void onModuleClick(AppMoudleEntity entity) {
                // Each tap logs an event named after the module before any navigation happens.
                Analytics.onEvent(getActivity(), "HOME_SEARCH_" + entity.getName());
                // Known keys go to dedicated screens. PXZS, and any other key flagged as a web
                // action, opens the generic module screen; any other key logs the event and does
                // nothing else.
                if (TextUtils.equals("YPZS", entity.getKey())) {
                    ActivityNavigator.openDrugGroup(getActivity());
                } else if (TextUtils.equals("JBZS", entity.getKey())) {
                    ActivityNavigator.openDiseaseGroup(getActivity());
                } else if (TextUtils.equals("SMSY", entity.getKey())) {
                    ActivityNavigator.openScanner(getActivity());
                } else if (TextUtils.equals("PXZS", entity.getKey())) {
                    ActivityNavigator.openAppModule(getActivity(), entity);
                } else if (TextUtils.equals("HYDT", entity.getKey())) {
                    ActivityNavigator.openIndustryNews(getActivity());
                } else if (TextUtils.equals("GLYY", entity.getKey())) {
                    ActivityNavigator.openDiseaseSearch(getActivity());
                } else if (entity.isWebAction()) {
                    ActivityNavigator.openAppModule(getActivity(), entity);
                }
            }
        });
        collectionView.setAdapter(searchAdapter);
    }
}
