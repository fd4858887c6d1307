// Stand-in for the AMap location SDK (not served): answers startLocation with the location set by setLocation
// (a setting or a test's own call), or with error 12 (no location) when none is set.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
    public static final int ERROR_NO_LOCATION = 12;
    private static volatile AMapLocation location;
    private static final List<AMapLocationClient> STARTED = new CopyOnWriteArrayList<AMapLocationClient>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    /**
     * The context is ignored here; the SDK client needs it to run locating.
     */
    public AMapLocationClient(Context context) {
    }

    /** Sets the device's location and hands it to every started client. */
    public static void setLocation(AMapLocation newLocation) {
        location = newLocation;
        for (AMapLocationClient client : STARTED) {
            client.deliver();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
        deliver();
    }

    public void stopLocation() {
        STARTED.remove(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver() {
        final AMapLocation answer = location != null ? location : new AMapLocation(ERROR_NO_LOCATION);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && STARTED.contains(AMapLocationClient.this)) {
                    listener.onLocationChanged(answer);
                }
            }
        });
    }
}
