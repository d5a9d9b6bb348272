// Stand-in for the Baidu map SDK's POI search (com.baidu.mapapi.search.poi.PoiSearch). An in-city
// search answers, on the main thread, with the POIs of the known places
// (com.baidu.location.PlaceSetting) in that city whose name or address holds the keyword, one page
// at a time; none found is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.PlaceSetting;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.city == null) {
            return false;
        }
        String key = option.keyword == null ? "" : option.keyword;
        List<PoiInfo> found = new ArrayList<>();
        for (PlaceSetting.Place p : PlaceSetting.places()) {
            if (!option.city.equals(p.city)) {
                continue;
            }
            for (String[] poi : p.pois) {
                if (poi[0].contains(key) || poi[1].contains(key)) {
                    PoiInfo info = new PoiInfo();
                    info.name = poi[0];
                    info.address = poi[1];
                    found.add(info);
                }
            }
        }
        final PoiResult result = new PoiResult();
        int size = Math.max(1, option.pageCapacity);
        int from = option.pageNum * size;
        for (int i = from; i < found.size() && i < from + size; i++) {
            result.allPoi.add(found.get(i));
        }
        result.error = result.allPoi.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
