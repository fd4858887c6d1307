/*
 * Base list adapter that holds POI search results and debounces two asynchronous map lookups.
 * scheduleSearch and scheduleReverseGeocode each cancel any pending Timer, so only the latest
 * request in a burst runs; after a short delay it moves to the UI thread and calls searchPois or
 * reverseGeocode. searchPois refills the shared locations list sorted by distance, clears loading,
 * and notifies both the view and the LocationListener. reverseGeocode passes a resolved address to
 * onAddressResolved, which subclasses override, and cancel stops later search results from being
 * applied.
 */
package com.welritor.erp.chain.ui.sign.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.adapter.BaseFragmentAdapter;
import com.welritor.erp.chain.db.entity.LocationEntity;
import com.welritor.erp.chain.navigation.DeviceCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class LocationAdapter extends BaseFragmentAdapter {
    /**
     * Receives the adapter's own locations list after every finished or failed search, not a copy
     * of it.
     */
    public interface LocationListener {
        void onLocationsChanged(ArrayList<LocationEntity> locations);
    }

    protected Context context;
    protected ArrayList<LocationEntity> locations = new ArrayList<>();
    /**
     * Once cancel sets this, search results that arrive later are dropped without touching the
     * list; nothing here resets it.
     */
    protected boolean cancelled = false;
    private Timer searchTimer;
    /**
     * True from the start of a search until its result or failure arrives; subclasses use it to
     * decide whether to show a loading row.
     */
    protected boolean loading;
    private LocationListener listener;
    private Timer regeocodeTimer;
    /**
     * Centre of the last search; searchPois skips a new search closer than 100 m to it, and
     * scheduleSearch clears it so debounced searches always run.
     */
    private Location currentLocation;

    public LocationAdapter(Context context) {
        this.context = context;
    }

    public void cancel() {
        cancelled = true;
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Only result code 1000 with a non-null formatted address reaches onAddressResolved; every
     * other reply is ignored.
     */
    private void reverseGeocode(LatLonPoint point) {
        DeviceCheck.regeocode(context, point, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                    onAddressResolved(result.getRegeocodeAddress());
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }
        });
    }

    /**
     * Debounce: each call cancels the previous timer, so of several quick calls only the last
     * point is geocoded, about 200 ms after that call. A null point returns early and leaves any
     * pending lookup in place.
     */
    public void scheduleReverseGeocode(final LatLonPoint point) {
        if (point == null) {
            return;
        }
        try {
            if (regeocodeTimer != null) {
                regeocodeTimer.cancel();
            }
        } catch (Exception e) {
            FileLog.e("BaseLocationAdapter", e);
        }
        regeocodeTimer = new Timer();
        // The 500 ms period never repeats, because the task cancels its own timer the first time
        // it runs.
        regeocodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    regeocodeTimer.cancel();
                    regeocodeTimer = null;
                } catch (Exception ex) {
                    FileLog.e("BaseLocationAdapter", ex);
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        reverseGeocode(point);
                    }
                });
            }
        }, 200, 500);
    }

    /**
     * Empty hook called with a successful reverse-geocode result; subclasses override it to use
     * the address.
     */
    protected void onAddressResolved(RegeocodeAddress address) {

    }

    /**
     * An empty or null keyword clears the results at once; any other keyword is searched about 200
     * ms after the last call.
     */
    public void scheduleSearch(final String keyword, final Location location, final int radius) {
        if (keyword == null || keyword.length() == 0) {
            locations.clear();
            notifyDataSetChanged();
        } else {
            try {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
            } catch (Exception e) {
                FileLog.e("yunuoim", e);
            }
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        searchTimer.cancel();
                        searchTimer = null;
                    } catch (Exception e) {
                        FileLog.e("yunuoim", e);
                    }
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the stored centre makes searchPois skip its 100 m check, so
                            // a new keyword is searched even at the same spot.
                            currentLocation = null;
                            searchPois(keyword, location, radius);
                        }
                    });
                }
            }, 200, 500);
        }
    }

    public void searchPois(String keyword, final Location location, int radius) {
        // Searches when there is no previous centre or the new location is 100 m or more away; for
        // example, a move of 60 m reuses the old results and a move of 150 m searches again.
        if (currentLocation == null || !(location.distanceTo(currentLocation) < 100)) {
            currentLocation = location;
            if (loading) {
                loading = false;
            }
            try {
                loading = true;
                Bundle bundle = currentLocation.getExtras();
                // The city code comes from the location's "CityCode" extra and is empty when there
                // are no extras or no such key.
                String cityCode = bundle != null && bundle.containsKey("CityCode") ? bundle.getString("CityCode", "") : "";
                //搜索类型
                String type = TextUtils.isEmpty(keyword) ? "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施" : "";
                //构造 PoiSearch 对象，并设置监听。
                PoiSearch.Query query = new PoiSearch.Query(keyword, type, cityCode);
                // Only the first page of up to 50 results is requested; the category type filter
                // above applies only to an empty keyword, which scheduleSearch never passes.
                query.setPageSize(50);
                query.setPageNum(0);
                PoiSearch poiSearch = new PoiSearch(context, query);

                // A positive radius limits results to that distance around the given location;
                // zero or less leaves the search bounded only by city code.
                if (radius > 0) {
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), radius));
                }
                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult result, int rCode) {
                        if (cancelled) {
                            return;
                        }
                        // The list is cleared before it is refilled, so a null result leaves it
                        // empty rather than stale.
                        locations.clear();
                        //判断搜索成功
                        if (result != null) {
                            ArrayList<PoiItem> pois = result.getPois();
                            if (pois != null) {
                                for (PoiItem item : pois) {
                                    locations.add(new LocationEntity(item));
                                }
                            }
                            // Ascending distance, so distances 300, 50 and 120 become 50, 120,
                            // 300; Collections.sort is stable, so equal distances keep the search
                            // order.
                            Collections.sort(locations, new Comparator() {
                                @Override
                                public int compare(Object o, Object o1) {
                                    return compareByDistance((LocationEntity) o, (LocationEntity) o1);
                                }

                                public int compareByDistance(LocationEntity item1, LocationEntity item2) {
                                    if (item1.distance > item2.distance) {
                                        return 1;
                                    } else if (item1.distance < item2.distance) {
                                        return -1;
                                    }
                                    return 0;
                                }
                            });
                        }
                        loading = false;
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onLocationsChanged(locations);
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItem, int i) {
                    }
                });
                poiSearch.searchPOIAsyn();
            } catch (Exception e) {
                FileLog.e("yunuoim", e);
                loading = false;
                if (listener != null) {
                    listener.onLocationsChanged(locations);
                }
            }
            // Refreshes right away so the view can show the loading state before the asynchronous
            // result arrives.
            notifyDataSetChanged();
        }
    }
}
