package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's geocoder (the served SDK needs AMap's servers): a place name is looked up among the
 * backend stand-in's places through {@link PoiSearch}; the matches, as geocode addresses, reach the
 * listener on the main thread with the search's code (1000 on success).
 */
public class GeocodeSearch {

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        PoiSearch search = new PoiSearch(context, new PoiSearch.Query(query.locationName, "", query.city));
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                GeocodeResult answer = null;
                if (result != null) {
                    List<GeocodeAddress> addresses = new ArrayList<>();
                    for (PoiItem poi : result.getPois()) {
                        addresses.add(new GeocodeAddress(poi.getLatLonPoint()));
                    }
                    answer = new GeocodeResult(addresses);
                }
                if (listener != null) {
                    listener.onGeocodeSearched(answer, rCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {
            }
        });
        search.searchPOIAsyn();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
