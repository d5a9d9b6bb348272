/*
 * Contract for requesting service listings and ads for one ServiceType with a raw ResultCallback,
 * showing home-screen ads through an AdCallback, and cancelling an in-flight request.
 */
package com.talnerel.wallet.main.service;

import android.content.Context;

import com.talnerel.base.BaseModel;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.main.home.AdCallback;

public interface ServiceModel extends BaseModel {
    void requestServices(AdParam adParam, ServiceParam serviceParam, ServiceType serviceType, ResultCallback callback);

    void showInHome(Context context, AdCallback callback);

    /**
     * Stops the service request in flight, if any.
     */
    void cancel();
}
