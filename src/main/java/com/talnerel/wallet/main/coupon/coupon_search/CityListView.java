/*
 * The presenter drives this screen: it toggles a progress indicator and shows a city list or an
 * error.
 */
package com.talnerel.wallet.main.coupon.coupon_search;

import com.talnerel.wallet.bean.CityListBean;

import java.util.List;

public interface CityListView {
    void showError(String message);

    void showCities(List<CityListBean> cities);

    void showProgress(int total);

    void hideProgress();
}
