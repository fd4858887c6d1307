/*
 * Reads the search keyword and radius from the intent, builds an action bar over a list backed by
 * PickLocationAdapter, and starts locating. When a fix arrives, the adapter gets it as the current
 * location and searches nearby points with the keyword and radius. A tap on a row returns that
 * place to the caller and closes the screen.
 */
package com.welritor.erp.chain.ui.sign;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.db.entity.LocationEntity;
import com.welritor.erp.chain.ui.sign.adapter.PickLocationAdapter;
import com.welritor.erp.library.ui.cells.ToastCell;

/**
 * Picks a place: the current location (row 1) or one of the points found around it for the
 * "target_word" keyword within "search_bound" metres. The choice is returned as result_name,
 * result_lat and result_lon.
 */
public class LocationActivity extends BaseLocationActivity {

    private PickLocationAdapter adapter;
    private String keyword;
    private int radius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to an empty bundle, so the defaults below apply: an empty
        // keyword, radius 0 and the default title.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        keyword = extras.getString("target_word", "");
        radius = extras.getInt("search_bound", 0);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(container, actionBar);
        actionBar.setTitle(extras.getString("Title", "选择位置"));

        adapter = new PickLocationAdapter(this);
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 1 is the current location, and any other row is looked up as a found point.
                // A tap does nothing when there is no entry or no location yet.
                if (position == 1) {
                    Location location = adapter.getMyLocation();
                    if (location != null) {
                        String name = location.getProvider();
                        // With no provider name, or "amap", the AMapLocation's address becomes the
                        // name; any other provider string is returned as the name itself.
                        if (TextUtils.isEmpty(name) || "amap".equals(name)) {
                            name = ((AMapLocation) location).getAddress();
                        }
                        returnResult(name, location.getLatitude(), location.getLongitude());
                    }
                } else {
                    LocationEntity entity = adapter.getLocation(position);
                    if (entity != null) {
                        returnResult(entity.title, entity.lat, entity.lon);
                    }
                }
            }
        });
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Locating starts last, after the adapter exists, because the callbacks write into it.
        startLocation();
    }

    private void returnResult(String name, double lat, double lon) {
        Intent data = new Intent();
        data.putExtra("result_name", name);
        data.putExtra("result_lat", lat);
        data.putExtra("result_lon", lon);
        // The result carries RESULT_OK; the caller reads result_name as a String and result_lat
        // and result_lon as doubles.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onLocationReceived(AMapLocation location) {
        adapter.setMyLocation(location);
        adapter.searchPois(keyword, location, radius);
    }

    @Override
    protected void onLocationFailed(AMapLocation location) {
        // On failure only a toast is shown; the screen stays open with no current location.
        ToastCell.show(this, "未能获取定位信息,请稍后重试!");
    }

    @Override
    protected void onDestroy() {
        // The adapter is cancelled before super.onDestroy releases the location client.
        adapter.cancel();
        super.onDestroy();
    }
}
