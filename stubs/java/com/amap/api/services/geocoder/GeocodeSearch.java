// Stand-in for the AMap search SDK (not served): reverse geocoding answers with the address set by setAddress
// (code 1000), or with code 1800 and no result when none is set.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static volatile String address;
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public static void setAddress(String formatAddress) {
        address = formatAddress;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The query is never read, so every point gets the last address passed to setAddress.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final String answer = address;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(answer == null ? null : new RegeocodeResult(new RegeocodeAddress(answer)), answer == null ? 1800 : 1000);
                }
            }
        });
    }
}
