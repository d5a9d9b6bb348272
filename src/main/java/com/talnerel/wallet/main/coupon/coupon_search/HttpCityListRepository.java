/*
 * Fetches the area list from the server on the caller's thread and reports it to a CityView
 * callback. For a "00" reply, mobileData is parsed as a JSON array, and each element becomes a
 * CityListBean. Provinces whose name contains "北京" are skipped. Any other code reports the
 * server's msg. An exception from the request or the parsing is logged and reported as a localised
 * failure string.
 */
package com.talnerel.wallet.main.coupon.coupon_search;

import android.content.Context;
import android.util.Log;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CityListBean;
import com.talnerel.wallet.main.coupon.city.CityView;
import com.talnerel.wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpCityListRepository implements CityListRepository {
    private Context context;

    public HttpCityListRepository(Context context) {
        this.context = context;
    }

    @Override
    public void fetchCities(CityView callback) {
        try {
            // This call blocks until the reply arrives, so callers run it off the main thread, as
            // CityListPresenterImpl does.
            String response = ServerRequests.findRegulationsArea(context,
                    UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context));
            HttpClientBean client = WalletUtils.gsonInstance().fromJson(response, HttpClientBean.class);
            if ("00".equals(client.getCode())) {
                List<CityListBean> cities = new ArrayList<>();
                String info = client.getMobileData();
                // A null or malformed mobileData throws here and ends in the failure callback.
                JSONArray arr = new JSONArray(info);
                JSONObject json;
                for (int i = 0; i < arr.length(); i++) {
                    json = arr.getJSONObject(i);
                    CityListBean cityList = WalletUtils.gsonInstance().fromJson(json.toString(), CityListBean.class);
                    // getProvince() is dereferenced for every element, so a null province throws,
                    // and the whole call ends in the failure callback.
                    if (cityList.getProvince().contains("北京")) {
                        continue;
                    }
                    cities.add(cityList);
                }
                callback.showCities(cities);
            } else {
                callback.showError(client.getMsg());
            }
        } catch (Exception e) {
            LogUtils.verbose("Coupon", Log.getStackTraceString(e));
            callback.showError(context.getString(R.string.coupon_request_fail));
        }
    }
}
