// Stand-in for the location SDK (a device that cannot run here), written from the app's calls.
// The position comes from a setting: the shared preferences file "location" (keys "latitude" and
// "longitude" as strings, "address", "poi_name"). Without it each request ends in error 12.
package com.amap.api.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String PREFS = "location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    started = false;
                    listener.onLocationChanged(locate());
                }
            }
        });
    }

    private AMapLocation locate() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String lat = sp.getString("latitude", null);
        String lng = sp.getString("longitude", null);
        if (lat == null || lng == null) {
            return new AMapLocation(12, "no location set", 0, 0, null, null);
        }
        boolean address = option.needAddress;
        return new AMapLocation(0, "success", Double.parseDouble(lat), Double.parseDouble(lng),
                address ? sp.getString("address", "") : "", address ? sp.getString("poi_name", "") : "");
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
