/*
 * Contract for loading service data for one ServiceType with its service and ad parameters, and
 * for requesting a view refresh.
 */
package com.talnerel.wallet.main.service;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.service.ServiceType;

public interface ServiceView extends BasePresenter2 {
    void loadServiceData(ServiceType serviceType, ServiceParam serviceParam, AdParam adParam);

    void refreshView();
}
