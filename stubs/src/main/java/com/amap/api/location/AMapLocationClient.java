package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.garrator.stubserver.Backend;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for AMap's location client (the served SDK needs a device fix and AMap's servers): one
 * location per startLocation, the newest last known location of any provider of Android's
 * LocationManager, with its address from the backend stand-in's {@code GET /stub/amap/regeo} when the
 * option asks for one (left empty if that fails). Without a location the result carries error code 12
 * (no location permission) or 6 (no last known location). The listener is called on the main thread.
 */
public class AMapLocationClient {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * One result per call, read from the cached last known fix; AMap's client by default keeps
     * locating at an interval until stopLocation and takes fresh fixes.
     */
    public void startLocation() {
        started = true;
        Location fix;
        try {
            fix = lastKnownLocation();
        } catch (SecurityException e) {
            deliver(new AMapLocation(12, "no location permission: " + e.getMessage()));
            return;
        }
        if (fix == null) {
            deliver(new AMapLocation(6, "no last known location"));
            return;
        }
        final AMapLocation location = new AMapLocation(fix);
        location.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 0;
        location.locationDetail = "LocationManager " + fix.getProvider();
        if (!option.isNeedAddress()) {
            deliver(location);
            return;
        }
        HttpUrl url = HttpUrl.get(Backend.url()).resolve("stub/amap/regeo").newBuilder()
                .addQueryParameter("lat", String.valueOf(fix.getLatitude()))
                .addQueryParameter("lng", String.valueOf(fix.getLongitude()))
                .build();
        // Only the address flag and this timeout take effect; the mode, cache, mock and Wi-Fi scan
        // options are ignored, unlike in AMap's client.
        HTTP.newBuilder().callTimeout(option.getHttpTimeOut(), TimeUnit.MILLISECONDS).build()
                .newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(location);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                JSONObject json = new JSONObject(response.body().string());
                                location.address = json.optString("formattedAddress");
                                location.province = json.optString("province");
                                location.city = json.optString("city");
                                location.district = json.optString("district");
                            }
                        } catch (Exception e) {
                            // the address stays empty, as when the request fails
                        } finally {
                            response.close();
                        }
                        deliver(location);
                    }
                });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void deliver(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener target = listener;
                if (started && target != null) {
                    target.onLocationChanged(location);
                }
            }
        });
    }
}
