/*
 * Gives a view one call that starts loading the city list.
 */
package com.talnerel.wallet.main.coupon.coupon_search;

public interface CityListPresenter {
    void loadCities();
}
