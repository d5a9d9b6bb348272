/*
 * Callback through which AdvertPresenter hands loaded adverts to its screen.
 */
package com.talnerel.wallet.activity.quick_trade.result;

import com.talnerel.http.entity.ad.AdvertModel;

import java.util.List;

public interface AdvertView {
    void onAdvertLoaded(List<AdvertModel> response);
}
