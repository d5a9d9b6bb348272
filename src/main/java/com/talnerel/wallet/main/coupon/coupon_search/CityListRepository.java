/*
 * Fetches the city list and reports either the cities or an error through a CityView callback.
 */
package com.talnerel.wallet.main.coupon.coupon_search;

import com.talnerel.wallet.main.coupon.city.CityView;

public interface CityListRepository {
    void fetchCities(CityView callback);
}
