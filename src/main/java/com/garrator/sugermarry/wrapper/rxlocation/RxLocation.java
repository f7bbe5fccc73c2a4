package com.garrator.sugermarry.wrapper.rxlocation;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One location fix from AMap's location client as an Observable:
 * {@code RxLocation.newBuilder(context).mode(...).needAddress(true).timeout(5000).build().locate()}.
 * It emits the fix and completes, or fails when the client reports an error or no fix comes within the
 * timeout. The client is created and driven on the main thread and is released when the subscription
 * ends (completed, failed or disposed).
 */
public final class RxLocation {

    private final Context context;
    private final AMapLocationClientOption option;
    private final long timeoutMs;

    private RxLocation(Builder builder) {
        // The client is built on the application context, so a client alive until the timeout
        // holds no Activity.
        this.context = builder.context.getApplicationContext();
        this.option = builder.option;
        this.timeoutMs = builder.timeoutMs;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Observable<AMapLocation> locate() {
        // subscribeOn runs this body, and so the client setup, on the main thread; unsubscribeOn
        // sends the cleanup there too.
        return Observable.<AMapLocation>create(emitter -> {
            final AMapLocationClient client = new AMapLocationClient(context);
            client.setLocationOption(option);
            client.setLocationListener(location -> {
                // A null callback is skipped, and only the timeout then ends the wait.
                if (location == null) {
                    return;
                }
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    emitter.onNext(location);
                    // Completing right after the first fix runs the cancellable, which stops and
                    // destroys the client, so at most one fix is emitted.
                    emitter.onComplete();
                } else {
                    // tryOnError drops the error if the subscriber is already gone, instead of
                    // passing it to RxJava's global error handler.
                    emitter.tryOnError(new IllegalStateException(
                            "location failed (" + location.getErrorCode() + "): " + location.getErrorInfo()));
                }
            });
            // Set before startLocation, so a callback that arrives at once still finds the cleanup
            // in place; timeout disposal runs it too.
            emitter.setCancellable(() -> {
                client.stopLocation();
                client.onDestroy();
            });
            client.startLocation();
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .timeout(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The options of the fix; each returns the builder. */
    public static final class Builder {
        private final Context context;
        /**
         * RxLocation keeps this same object, so builder calls after build() also change instances
         * already built.
         */
        private final AMapLocationClientOption option = new AMapLocationClientOption();
        /**
         * The default wait is 30 s; the client's own HTTP timeout is set only when timeout() is
         * called.
         */
        private long timeoutMs = 30000;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder mode(AMapLocationClientOption.AMapLocationMode mode) {
            option.setLocationMode(mode);
            return this;
        }

        /** Whether a cached fix may be used. */
        public Builder cache(boolean cache) {
            option.setLocationCacheEnable(cache);
            return this;
        }

        /** Whether to take the latest fix as soon as there is one. */
        public Builder onceLocationLatest(boolean latest) {
            option.setOnceLocationLatest(latest);
            return this;
        }

        /** Whether the fix should carry its address (province, city, ...). */
        public Builder needAddress(boolean needAddress) {
            option.setNeedAddress(needAddress);
            return this;
        }

        /** Whether mock locations are accepted. */
        public Builder mockEnable(boolean mockEnable) {
            option.setMockEnable(mockEnable);
            return this;
        }

        /** Whether to force a fresh Wi-Fi scan. */
        public Builder wifiScan(boolean wifiScan) {
            option.setWifiScan(wifiScan);
            return this;
        }

        /** How long to wait for the fix, in milliseconds. */
        public Builder timeout(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            option.setHttpTimeOut(timeoutMs);
            return this;
        }

        public RxLocation build() {
            return new RxLocation(this);
        }
    }
}
