/*
 * Contract for the ID-card step's presenter: it starts and listens for location, and submits the
 * card data.
 */
package com.talnerel.wallet.activity.auth.new_auth;

import com.talnerel.base.BasePresenter;
import com.talnerel.http.entity.auth.IdCardParam;

public interface IdCardAuthPresenter extends BasePresenter {
    void startLocate();
    void listenLocation();
    void submitIdCard(IdCardParam param);
}
