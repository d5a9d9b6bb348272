/*
 * Callbacks the ID-card presenter drives: a locating hint, a location failure or a result with
 * nearby POIs, request error text, and navigation to the page the server names.
 */
package com.talnerel.wallet.activity.auth.new_auth;

import com.talnerel.base.BaseView2;
import com.talnerel.http.entity.location.PoiItem;

import java.util.List;

public interface IdCardAuthView extends BaseView2<IdCardAuthPresenter> {
    void showLocatingHint(int code);
    void onLocationFailed();
    void showError(String msg);
    void showLocationResult(String latitude, String longitude, String adcode, String address, String city, List<PoiItem> poiItems);
    void navigateToNext(String nextPage);
}
