package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.garrator.stubserver.Backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for AMap's place search (the served SDK needs AMap's servers): searchPOIAsyn asks the backend
 * stand-in's {@code GET /stub/amap/poi} (keywords, city, the bound's centre and radius, page, size; nearest first)
 * and calls the listener on the main thread with code 1000 and the page, or with code 1900 and no result
 * when the request fails. A full page means there may be one more.
 */
public class PoiSearch {

    static final int CODE_OK = 1000;
    static final int CODE_FAILED = 1900;
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        HttpUrl.Builder url = HttpUrl.get(Backend.url()).resolve("stub/amap/poi").newBuilder()
                .addQueryParameter("keywords", query.keyword)
                .addQueryParameter("city", query.city)
                .addQueryParameter("page", String.valueOf(query.pageNum))
                .addQueryParameter("size", String.valueOf(query.pageSize));
        if (bound != null) {
            url.addQueryParameter("lat", String.valueOf(bound.center.getLatitude()))
                    .addQueryParameter("lng", String.valueOf(bound.center.getLongitude()))
                    .addQueryParameter("radius", String.valueOf(bound.radius));
        }
        HTTP.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, CODE_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) {
                PoiResult result = null;
                try {
                    if (response.isSuccessful()) {
                        result = parse(new JSONObject(response.body().string()));
                    }
                } catch (Exception e) {
                    result = null;
                } finally {
                    response.close();
                }
                deliver(result, result != null ? CODE_OK : CODE_FAILED);
            }
        });
    }

    private PoiResult parse(JSONObject json) throws Exception {
        JSONArray array = json.getJSONArray("pois");
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject poi = array.getJSONObject(i);
            pois.add(new PoiItem(new LatLonPoint(poi.getDouble("lat"), poi.getDouble("lng")),
                    poi.optString("name"), poi.optString("address"), poi.optString("city"),
                    poi.optString("province")));
        }
        // Estimates rather than counts pages, where AMap's result reports the total page count:
        // with size 20, page 1 returning 20 places gives 2, and returning 13 gives 1.
        int pageCount = pois.size() >= query.pageSize ? query.pageNum + 1 : query.pageNum;
        return new PoiResult(query, pois, pageCount);
    }

    private void deliver(final PoiResult result, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** What to look for: keywords, a category (not used by the backend stand-in) and a city. */
    public static class Query {

        final String keyword;
        final String city;
        private int pageNum = 1;
        private int pageSize = 20;

        /**
         * The category is dropped here and a null keyword or city becomes empty; AMap's query uses
         * the category to filter places by type.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.city = city == null ? "" : city;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /** The centre to sort by distance from and the radius in metres to search within. */
    public static class SearchBound {

        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
