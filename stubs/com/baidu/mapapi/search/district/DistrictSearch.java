// Stand-in for the Baidu map SDK's district search (com.baidu.mapapi.search.district.DistrictSearch).
// It answers, on the main thread, with the city code of the known place
// (com.baidu.location.PlaceSetting) in the named city (and district, when one is named), or
// RESULT_NOT_FOUND with city code 0.
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.PlaceSetting;
import com.baidu.mapapi.search.core.SearchResult;

public class DistrictSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetDistricSearchResultListener listener;
    private boolean destroyed;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(DistrictSearchOption option) {
        if (destroyed || option == null || option.cityName == null) {
            return false;
        }
        final DistrictResult result = new DistrictResult();
        for (PlaceSetting.Place p : PlaceSetting.places()) {
            boolean districtOk = option.districtName == null || option.districtName.isEmpty()
                    || option.districtName.equals(p.district);
            if (option.cityName.equals(p.city) && districtOk) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                try {
                    result.cityCode = p.cityCode == null ? 0 : Integer.parseInt(p.cityCode);
                } catch (NumberFormatException e) {
                    result.cityCode = 0;
                }
                break;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDistrictResult(result);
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
