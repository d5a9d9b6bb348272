/*
 * Receives either the loaded city list or an error message to display.
 */
package com.talnerel.wallet.main.coupon.city;

import com.talnerel.wallet.bean.CityListBean;

import java.util.List;

public interface CityView {
    void showCities(List<CityListBean> result);
    void showError(String msg);
}
